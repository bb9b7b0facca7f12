package com.norlavik.shizuwall.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.appbar.MaterialToolbar
import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import unnamed.ClickDispatcher
import unnamed.FirewallController
import unnamed.RadioCheckListener
import unnamed.WorkingMode

/**
 * The working mode: Shizuku, root, wireless ADB (LADB) or VPN. A choice is stored
 * (setWorkingMode) and checked at once (checkWorkingModeAvailable says what is missing). LADB
 * opens its setup screen; VPN first says what it changes, then asks for Android's VPN consent.
 */
class BackendSettingsActivity : BaseActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var modeGroup: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backend_settings)
        sharedPreferences = getSharedPreferences("ShizuWallPrefs", MODE_PRIVATE)
        requireViewById<MaterialToolbar>(R.id.backend_toolbar).setNavigationOnClickListener(ClickDispatcher(2, this))
        modeGroup = requireViewById(R.id.backend_mode_group)
        val names = resources.getStringArray(R.array.working_mode_names)
        for (mode in WorkingMode.entries) modeGroup.addView(RadioButton(this).apply { id = MODE_ID + mode.ordinal; text = names[mode.ordinal] })
        showStoredMode()
        modeGroup.setOnCheckedChangeListener(RadioCheckListener(this, 0))
        requireViewById<View>(R.id.backend_ladb_setup).setOnClickListener(ClickDispatcher(1, this))
    }

    fun storedMode() = WorkingMode.fromString(sharedPreferences.getString("working_mode", "SHIZUKU"))

    fun showStoredMode() = modeGroup.check(MODE_ID + storedMode().ordinal)

    fun applyWorkingMode(mode: WorkingMode) {
        FirewallController.setWorkingMode(sharedPreferences, mode)
        FirewallController.checkWorkingModeAvailable(this, true)
        if (mode == WorkingMode.LADB) handleBackendClick(this, modeGroup)
        if (mode == WorkingMode.VPN) VpnService.prepare(this)?.let { startActivity(it) }
    }

    companion object {
        /** The radio buttons' ids: this plus the mode's ordinal. */
        private const val MODE_ID = 1

        /** Pref: the VPN confirmation is not shown again. */
        const val KEY_SKIP_VPN_CONFIRM = "skip_vpn_confirm"

        @JvmStatic
        fun onBackendOptionChecked(activity: BackendSettingsActivity, group: RadioGroup, checkedId: Int) {
            val mode = WorkingMode.entries.getOrNull(checkedId - MODE_ID) ?: return
            if (mode == activity.storedMode()) return
            if (mode == WorkingMode.VPN && !activity.sharedPreferences.getBoolean(KEY_SKIP_VPN_CONFIRM, false)) {
                activity.showConfirmDialog(R.string.vpn_mode_confirm, 1)
            } else {
                activity.applyWorkingMode(mode)
            }
        }

        /** The VPN confirmation's answer; the box stops it from being asked again. */
        @JvmStatic
        fun onConfirmDialogClick(checkBox: CheckBox, activity: BackendSettingsActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which != DialogInterface.BUTTON_POSITIVE) return activity.showStoredMode()
            if (checkBox.isChecked) activity.sharedPreferences.edit().putBoolean(KEY_SKIP_VPN_CONFIRM, true).apply()
            activity.applyWorkingMode(WorkingMode.VPN)
        }

        /** Opens the wireless-ADB setup (its button, and the choice of LADB). */
        @JvmStatic
        fun handleBackendClick(activity: BackendSettingsActivity, view: View) {
            activity.startActivity(Intent(activity, LadbSetupActivity::class.java))
        }
    }
}
