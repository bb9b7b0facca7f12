package com.norlavik.shizuwall.ui

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch
import com.norlavik.shizuwall.R
import unnamed.ChainCommandExecutor
import unnamed.CompositeShellExecutor
import unnamed.DirectShellExecutor
import unnamed.FirewallController2
import unnamed.FirewallMode
import unnamed.PackageChecker
import unnamed.RootShellExecutor
import unnamed.ShellResult
import unnamed.ShizukuShellExecutor
import unnamed.WorkingMode

/** The main screen: the app list, the selection and the firewall switch. */
class MainActivity : BaseActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var recyclerView: RecyclerView
    lateinit var selectedCountText: TextView
    lateinit var firewallToggle: MaterialSwitch
    lateinit var backendBanner: View
    lateinit var backendBannerMessage: TextView
    lateinit var backendBannerAction: Button
    lateinit var backendBannerOpenShizuku: View

    /** Packages the firewall currently holds blocked. */
    @JvmField
    val activeFirewallPackages: MutableSet<String> = linkedSetOf()

    /** Package -> error text of the last operation's failures. */
    @JvmField
    val lastOperationErrorDetails: MutableMap<String, String> = linkedMapOf()

    @JvmField
    var isFirewallEnabled = false

    @JvmField
    var firewallMode = FirewallMode.DEFAULT

    @JvmField
    var isFirewallProcessRunning = false

    @JvmField
    var profileEnableActive = false

    @JvmField
    var lastSelectedCountToastTime = 0L

    @JvmField
    var defaultItemAnimator: RecyclerView.ItemAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedPreferences = getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        recyclerView = requireViewById<RecyclerView>(R.id.app_list)
        selectedCountText = requireViewById<TextView>(R.id.selected_count)
        firewallToggle = requireViewById<MaterialSwitch>(R.id.firewall_toggle)
        backendBanner = requireViewById<View>(R.id.backend_banner)
        backendBannerMessage = requireViewById<TextView>(R.id.backend_banner_message)
        backendBannerAction = requireViewById<Button>(R.id.backend_banner_action)
        backendBannerOpenShizuku = requireViewById<View>(R.id.backend_banner_open_shizuku)
        recyclerView.layoutManager = LinearLayoutManager(this)
        defaultItemAnimator = recyclerView.itemAnimator

        firewallMode = FirewallController2.firewallMode(sharedPreferences)
        isFirewallEnabled = FirewallController2.isFirewallEnabled(sharedPreferences)
        activeFirewallPackages.addAll(loadActivePackages())
        setToggleChecked(isFirewallEnabled)
        updateSelectedCount()
    }

    fun setToggleChecked(checked: Boolean) {
        firewallToggle.isChecked = checked
    }

    fun updateSelectedCount() {
        selectedCountText.text = getString(R.string.selected_count, loadSelectedApps().size)
    }

    fun loadSelectedApps(): Set<String> = sharedPreferences.getStringSet("selected_apps", emptySet()) ?: emptySet()

    fun loadFavoriteApps(): Set<String> = sharedPreferences.getStringSet("favorite_apps", emptySet()) ?: emptySet()

    fun loadActivePackages(): Set<String> = FirewallController2.activePackages(sharedPreferences)

    fun saveActivePackages(packages: Set<String>) {
        FirewallController2.saveActivePackages(sharedPreferences, packages.toSet())
    }

    fun saveFirewallEnabled(enabled: Boolean) {
        FirewallController2.setFirewallEnabled(this, sharedPreferences, enabled)
    }

    fun currentWorkingMode(): WorkingMode = WorkingMode.fromString(sharedPreferences.getString("working_mode", "SHIZUKU"))

    fun isBackendAvailable(): Boolean = FirewallController2.checkWorkingModeAvailable(this, false)

    /** Runs the commands through the working mode, one result per command. */
    suspend fun runCommandsDetailed(commands: List<String>): List<ShellResult> {
        val executor: PackageChecker = when (currentWorkingMode()) {
            WorkingMode.SHIZUKU -> CompositeShellExecutor(this, ShizukuShellExecutor(this))
            WorkingMode.ROOT -> CompositeShellExecutor(this, RootShellExecutor())
            WorkingMode.LADB -> CompositeShellExecutor(this, DirectShellExecutor(this))
            WorkingMode.VPN -> ChainCommandExecutor(this)
        }
        return executor.checkAll(commands)
    }

    /** The error dialog: each failed package with the error the device gave for it. */
    fun showOperationErrorsDialog(failedPackages: List<String>, details: Map<String, String>) {
        val text = failedPackages.joinToString("\n\n") { pkg -> details[pkg]?.let { "$pkg\n$it" } ?: pkg }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.operation_errors_title)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    companion object {
        @JvmStatic
        fun showKeyboard(view: View) {
            view.requestFocus()
            view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
