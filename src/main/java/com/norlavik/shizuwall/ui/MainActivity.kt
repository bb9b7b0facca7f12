package com.norlavik.shizuwall.ui
import android.content.DialogInterface
import android.content.pm.LauncherApps
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import rikka.shizuku.Shizuku
import unnamed.AppCategory
import unnamed.AppInfo
import unnamed.AppListAdapter
import unnamed.AppListOrder
import unnamed.AppSortOrder
import unnamed.AppsCacheCoroutine
import unnamed.CoroutineTask
import unnamed.FirewallCommands
import unnamed.MainDialogClickListener
import unnamed.SelectedCountGestureListener
import unnamed.UserProfiles
import unnamed.toggleFirewall
import unnamed.AppActionListener
import unnamed.MainClickListener
import unnamed.FirewallRule
import unnamed.showAppInfo
import unnamed.ruleApplyCoroutine
import android.content.ActivityNotFoundException
import androidx.activity.viewModels
import unnamed.StateViewModel
import unnamed.UpdateChecker
import unnamed.checkForUpdate
import unnamed.collectActivityState
import unnamed.refreshBackendState
import unnamed.updateBackendBanner
import java.util.concurrent.ConcurrentHashMap
import unnamed.TrackerRule
import unnamed.TrackerMarkDecoration
import unnamed.TrackerScanner
import unnamed.TrackingSuccess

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
import unnamed.FirewallController
import unnamed.FirewallMode
import unnamed.ShellResult
import unnamed.ScheduledRunnable
import unnamed.StatusDialogUpdater
import unnamed.Syncer
import unnamed.WorkingMode
import unnamed.MainCallback
import unnamed.MainTask
import com.google.android.material.button.MaterialButton
import unnamed.PiconCatalog
import unnamed.Profile
import unnamed.ProfileStore
import unnamed.ProfilesBottomSheet
import android.content.Intent
import android.widget.CheckBox
import unnamed.DialogClickListener
import unnamed.AppMonitorNotifier
import unnamed.refreshAppList
import unnamed.ApplyFirewallCoroutine
import unnamed.DelegatingRunnable
import unnamed.SuspendTask2
import unnamed.applyRules
import unnamed.parseAppModes
import android.widget.RadioGroup
import unnamed.FileLocations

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
        val openInfo = AppActionListener { app -> openSystemAppSettings(app) }
        appListAdapter = AppListAdapter(AppActionListener { app -> onAppClicked(app) }, openInfo, openInfo, AppActionListener { app -> showAppInfoDialog(app) })
        appListAdapter.modeListener = AppActionListener { app -> setAppHybridMode(app) }
        recyclerView.adapter = appListAdapter
        firewallToggle.setOnClickListener(MainClickListener(this, 0))
        requireViewById<View>(R.id.sort_button).setOnClickListener(MainClickListener(this, 2))
        requireViewById<View>(R.id.filter_button).setOnClickListener { showAppCategoryDialog() }
        requireViewById<View>(R.id.menu_button).setOnClickListener(MainClickListener(this, 6))
        requireViewById<View>(R.id.profile_button).setOnClickListener { showProfilesSheet() }
        updateProfileButtonIcon()

        loadFirewallState()
        initAppList()
        recyclerView.post(DelegatingRunnable(4, this))
        AppMonitorNotifier.syncAppMonitorService(this)
    }

    /**
     * A row's selection changed ([app] is the changed entry): the selection is saved, and while
     * the firewall is on the app is blocked or allowed at once.
     */
    private fun onAppClicked(app: AppInfo) {
        val index = appList.indexOfFirst { it.key() == app.key() }
        if (index < 0) return
        appList[index] = app
        saveSelectedApps()
        updateSelectedCount()
        sortAndFilterApps(true)
        if (isFirewallEnabled && !isFirewallProcessRunning) {
            lifecycleScope.launch { ruleApplyCoroutine(app.isSelected, app, listOf(app.packageName)) }
        }
    }

    /**
     * The row's mode button chose [app]'s hybrid mode (AppListAdapter.NETWORK_ICONS' order: 0
     * always blocked, 1 allowed while in front, 2 blocked while locked): stored in the per-app
     * modes (pref app_modes_json) and applied as a row change is.
     */
    private fun setAppHybridMode(app: AppInfo) {
        val modes = JSONObject(sharedPreferences.getString("app_modes_json", null) ?: "{}")
        if (app.mode == 0) modes.remove(app.packageName) else modes.put(app.packageName, app.mode.toString())
        sharedPreferences.edit().putString("app_modes_json", modes.toString()).apply()
        onAppClicked(app)
    }

    /**
     * The app-info dialog's network choice ("all", "wifi" or "mobile"): MobileOnlyTask
     * (SuspendTask2 kind 8) stores and applies it.
     */
    private fun setAppNetworkMode(app: AppInfo, mode: String) {
        val task = SuspendTask2(this, app, mode, null, 8)
        lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            (task as suspend CoroutineScope.() -> Unit)(this)
        }
    }

    /** Opens the system's settings page of [app] through the working mode (showAppInfo). */
    private fun openSystemAppSettings(app: AppInfo) {
        lifecycleScope.launch { showAppInfo(this@MainActivity, app.userId, app.packageName) }
    }

    /**
     * The info icon's dialog: the app's firewall state and details, loaded by StatusDialogUpdater
     * while a progress indicator shows, and a button to the system's settings page of the app.
     */
    fun showAppInfoDialog(app: AppInfo) {
        val view = layoutInflater.inflate(R.layout.dialog_app_info, null)
        val title = view.requireViewById<TextView>(R.id.app_info_title)
        title.text = app.appName
        val subtitle = view.requireViewById<TextView>(R.id.app_info_subtitle)
        subtitle.text = app.packageName
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(view)
            .setPositiveButton(R.string.app_info_open_settings) { _, _ -> openSystemAppSettings(app) }
            .setNegativeButton(R.string.app_info_close, null)
            .show()
        // The VPN's per-network sets are the only rules that tell Wi-Fi and mobile data apart.
        val network = view.requireViewById<RadioGroup>(R.id.app_info_network)
        if (currentWorkingMode() == WorkingMode.VPN) {
            network.visibility = View.VISIBLE
            network.check(when (app.packageName) {
                in FileLocations.getBlockedWifi(this) -> R.id.app_info_network_wifi
                in FileLocations.getBlockedMobile(this) -> R.id.app_info_network_mobile
                else -> R.id.app_info_network_all
            })
            network.setOnCheckedChangeListener { _, id ->
                setAppNetworkMode(app, when (id) {
                    R.id.app_info_network_wifi -> "wifi"
                    R.id.app_info_network_mobile -> "mobile"
                    else -> "all"
                })
            }
        }
        val updater = StatusDialogUpdater(this, app.packageName, app.userId, dialog,
            view.requireViewById(R.id.app_info_loading), title, subtitle, view.requireViewById(R.id.app_info_status))
        lifecycleScope.launch { updater(this) }
    }

    /**
     * Takes the stored firewall mode, on/off state and active packages (the tile, a broadcast or
     * a settings screen may have changed them); the switch, the selected count and the rows follow.
     */
    fun loadFirewallState() {
        firewallMode = FirewallController.firewallMode(sharedPreferences)
        isFirewallEnabled = FirewallController.isFirewallEnabled(sharedPreferences)
        activeFirewallPackages.clear()
        activeFirewallPackages.addAll(loadActivePackages())
        setToggleChecked(isFirewallEnabled)
        updateSelectedCount()
        sortAndFilterApps(true)
    }

    fun setToggleChecked(checked: Boolean) {
        firewallToggle.isChecked = checked
    }

    fun updateSelectedCount() {
        selectedCountText.text = getString(R.string.selected_count, loadSelectedApps().size)
    }

    fun loadSelectedApps(): Set<String> = sharedPreferences.getStringSet("selected_apps", emptySet()) ?: emptySet()

    fun loadFavoriteApps(): Set<String> = sharedPreferences.getStringSet("favorite_apps", emptySet()) ?: emptySet()

    fun loadActivePackages(): Set<String> = FirewallController.activePackages(sharedPreferences)

    fun saveActivePackages(packages: Set<String>) {
        FirewallController.saveActivePackages(sharedPreferences, packages.toSet())
    }

    fun saveFirewallEnabled(enabled: Boolean) {
        FirewallController.setFirewallEnabled(this, sharedPreferences, enabled)
    }

    fun currentWorkingMode(): WorkingMode = WorkingMode.fromString(sharedPreferences.getString("working_mode", "SHIZUKU"))

    fun isBackendAvailable(): Boolean = FirewallController.checkWorkingModeAvailable(this, false)

    /** Runs the commands through the working mode, one result per command. */
    suspend fun runCommandsDetailed(commands: List<String>): List<ShellResult> =
        Syncer.executorFor(this, currentWorkingMode()).checkAll(commands)

    /**
     * The error dialog: each failed package with the error the device gave for it, unless pref
     * "skip_error_dialog" is on, which its box sets (onConfirmDialogClick).
     */
    fun showOperationErrorsDialog(failedPackages: List<String>, details: Map<String, String>) {
        if (sharedPreferences.getBoolean("skip_error_dialog", false)) return
        val text = failedPackages.joinToString("\n\n") { pkg -> details[pkg]?.let { "$pkg\n$it" } ?: pkg }
        val checkBox = CheckBox(this).apply { id = android.R.id.checkbox; setText(R.string.dont_show_again) }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.operation_errors_title)
            .setMessage(text)
            .setView(checkBox)
            .setPositiveButton(android.R.string.ok, DialogClickListener(5, checkBox, this))
            .show()
    }

    // ---- The app list: loading, cache, search, sort, categories, bulk selection ----

    /** Every installed app the screen knows, in load order; the rows on screen are [filteredAppList]. */
    @JvmField
    val appList: MutableList<AppInfo> = ArrayList()

    /** The rows last handed to the adapter: [appList] in the current category, searched and sorted. */
    @JvmField
    var filteredAppList: List<AppInfo> = emptyList()

    /** The search box's text, matched against labels and package names. */
    @JvmField
    var searchQuery: String = ""

    @JvmField
    var sortOrder: AppSortOrder = AppSortOrder.NAME_ASC

    @JvmField
    var appCategory: AppCategory = AppCategory.ALL

    private var appListLoadingView: View? = null

    private var appListLoadJob: Job? = null

    /** Whether the full-list loading indicator is showing. */
    val isAppListLoadingVisible: Boolean
        get() = appListLoadingView?.visibility == View.VISIBLE

    /**
     * Reads the list settings, wires the search box and the selected-count gestures, and starts
     * loading the installed apps. Called once from onCreate, after appListAdapter is set.
     */
    fun initAppList() {
        sortOrder = AppSortOrder.fromString(sharedPreferences.getString(KEY_SORT_ORDER, null))
        appCategory = AppCategory.fromString(sharedPreferences.getString(KEY_APP_CATEGORY, null))
        findViewById<EditText>(R.id.search_input)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onSearchQueryChanged(s?.toString().orEmpty())
            }
        })
        val gestures = GestureDetector(this, SelectedCountGestureListener(this))
        selectedCountText.setOnTouchListener { _, event ->
            gestures.onTouchEvent(event)
            true
        }
        reloadAppList()
    }

    /**
     * (Re)loads the installed apps off the main thread and shows them sorted and filtered. A load
     * still running is replaced. The first load shows the cached list at once, if there is one.
     */
    fun reloadAppList() {
        appListLoadJob?.cancel()
        appListLoadJob = lifecycleScope.launch { refreshInstalledApps() }
    }

    /** The body of [reloadAppList]: the cached list first when the list is empty, then refreshAppList. */
    suspend fun refreshInstalledApps() {
        if (appList.isEmpty()) {
            val cached = withContext(Dispatchers.IO) { loadAppsCache() }
            if (cached.isNotEmpty()) {
                appList.addAll(cached)
                sortAndFilterApps(silent = true)
            }
        }
        refreshAppList(this, true)
        scanTrackersInBackground()
    }

    /** The list-refresh indicator, above the list. */
    val appListRefreshFader: ProgressFader by lazy { ProgressFader(requireViewById(R.id.app_list_refresh)) }

    /** Selected apps that the firewall cannot act on (AppInfo.isSelectable) are unselected. */
    fun dropUnsupportedSelections() {
        val unsupported = appList.filter { it.isSelected && !it.isSelectable() }.mapTo(HashSet()) { it.key() }
        if (unsupported.isNotEmpty()) setSelection(unsupported, false)
    }

    /** The filter button names the category of apps shown. */
    fun updateCategoryChips() {
        requireViewById<Button>(R.id.filter_button).text = getString(CATEGORY_LABELS[appCategory.ordinal])
    }

    /**
     * The installed apps of this user, each built by CoroutineTask kind 2 (disabled apps and this
     * app left out), and a check of whether a selection key ("pkg" or "userId:pkg") is installed.
     */
    suspend fun loadAppList(): Pair<List<AppInfo>, (String) -> Boolean> {
        val installed = packageManager.getInstalledPackages(0).mapTo(HashSet()) { it.packageName }
        val apps = ArrayList<AppInfo>(installed.size)
        for (pkg in installed.sorted()) {
            if (pkg == packageName) continue
            val app = withContext(Dispatchers.IO, suspendBlock<AppInfo?>(CoroutineTask(this, pkg, null, 2))) ?: continue
            apps.add(app)
        }
        return apps to { key: String -> isPackageKeyInstalled(key, installed) }
    }

    /** Splits selection keys into (installed, not installed), each in the given order. */
    fun filterInstalledPackages(packages: List<String>): Pair<List<String>, List<String>> {
        val installed = packageManager.getInstalledPackages(0).mapTo(HashSet()) { it.packageName }
        return packages.partition { isPackageKeyInstalled(it, installed) }
    }

    private fun isPackageKeyInstalled(key: String, installed: Set<String>): Boolean {
        val sep = key.indexOf(':')
        if (sep < 0) return key in installed
        val userId = key.substring(0, sep).toIntOrNull() ?: return false
        val pkg = key.substring(sep + 1)
        val user = UserProfiles.handleOf(userId)
        if (user == android.os.Process.myUserHandle()) return pkg in installed
        // A profile of this user: LauncherApps can read its packages.
        return runCatching {
            getSystemService(LauncherApps::class.java)?.getApplicationInfo(pkg, 0, user) != null
        }.getOrDefault(false)
    }

    /** Writes the app list cache (everything but the selection and favourites, which prefs hold). */
    fun saveAppsCache(apps: List<AppInfo>) {
        val array = JSONArray()
        for (app in apps) {
            array.put(
                JSONObject()
                    .put("name", app.appName)
                    .put("package", app.packageName)
                    .put("system", app.isSystem)
                    .put("installTime", app.installTime)
                    .put("updateTime", app.updateTime)
                    .put("userId", app.userId)
                    .put("uid", app.uid)
                    .put("internet", app.hasInternet)
            )
        }
        val file = File(filesDir, APPS_CACHE_FILE)
        val tmp = File(filesDir, "$APPS_CACHE_FILE.tmp")
        tmp.writeText(array.toString())
        if (!tmp.renameTo(file)) {
            file.writeText(array.toString())
            tmp.delete()
        }
    }

    /** The cached app list with the current selection and favourites, or empty without a cache. */
    fun loadAppsCache(): List<AppInfo> {
        val file = File(filesDir, APPS_CACHE_FILE)
        if (!file.isFile) return emptyList()
        return try {
            val array = JSONArray(file.readText())
            val selected = loadSelectedApps()
            val favorites = loadFavoriteApps()
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                val app = AppInfo(
                    o.getString("name"),
                    o.getString("package"),
                    isSystem = o.optBoolean("system"),
                    installTime = o.optLong("installTime"),
                    updateTime = o.optLong("updateTime"),
                    userId = o.optInt("userId"),
                    uid = o.optInt("uid", -1),
                    hasInternet = o.optBoolean("internet", true),
                )
                app.copy(isSelected = app.key() in selected, badgeVisible = app.key() in favorites)
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Saves the app list cache on IO through AppsCacheCoroutine mode 1. */
    suspend fun saveAppListCache(apps: List<AppInfo>) {
        withContext(Dispatchers.IO, suspendBlock<Any?>(AppsCacheCoroutine(this, apps, null, 1)))
    }

    /** The icon of [app] (CoroutineTask kind 3), or null when it cannot be loaded. */
    suspend fun loadIcon(app: AppInfo): Drawable? =
        withContext(Dispatchers.IO, suspendBlock<Drawable?>(CoroutineTask(this, app, null, 3)))

    /** A suspend lambda object (arity 2: scope, continuation) as the block of withContext. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> suspendBlock(lambda: Any): suspend CoroutineScope.() -> T = lambda as suspend CoroutineScope.() -> T

    /**
     * Hands the adapter [appList] in the current category, searched and sorted. [silent] skips the
     * row animations; [anchorViewport] keeps the list at its top when it was there, so rows added
     * above the first one are shown rather than scrolled out of view.
     */
    @JvmOverloads
    fun sortAndFilterApps(silent: Boolean = false, anchorViewport: Boolean = false) {
        submitAppRows(silent, anchorViewport && !recyclerView.canScrollVertically(-1))
    }

    private fun submitAppRows(silent: Boolean, scrollToTop: Boolean) {
        val rows = AppListOrder.sortAndFilter(
            appList,
            sortOrder,
            appCategory,
            searchQuery,
            sharedPreferences.getBoolean(KEY_MOVE_SELECTED_TOP, false),
            sharedPreferences.getBoolean(KEY_SHOW_SYSTEM_APPS, false),
        )
        val modes = parseAppModes(sharedPreferences.getString("app_modes_json", "{}"))
        filteredAppList = rows.map { it.withMode(modes[it.packageName]?.toIntOrNull() ?: 0) }
        if (!::appListAdapter.isInitialized) return
        appListAdapter.setMode(firewallMode)
        if (silent) recyclerView.itemAnimator = null
        appListAdapter.submitList(filteredAppList) {
            if (scrollToTop) recyclerView.scrollToPosition(0)
            if (silent) recyclerView.post(ScheduledRunnable(this, recyclerView))
        }
    }

    /** The search box changed: show the apps matching [query]. */
    fun onSearchQueryChanged(query: String) {
        if (query == searchQuery) return
        searchQuery = query
        submitAppRows(silent = true, scrollToTop = true)
    }

    /** Sets, saves and applies the list order. */
    fun applySortOrder(order: AppSortOrder) {
        sortOrder = order
        sharedPreferences.edit().putString(KEY_SORT_ORDER, order.name).apply()
        submitAppRows(silent = false, scrollToTop = true)
    }

    /** Sets, saves and applies the list category. */
    fun applyAppCategory(category: AppCategory) {
        appCategory = category
        sharedPreferences.edit().putString(KEY_APP_CATEGORY, category.name).apply()
        submitAppRows(silent = true, scrollToTop = true)
        updateCategoryChips()
    }

    /** A single-choice dialog of the list orders. */
    fun showSortOrderDialog() {
        val orders = AppSortOrder.entries
        val labels = arrayOf<CharSequence>(
            getString(R.string.sort_by_name),
            getString(R.string.sort_by_name_desc),
            getString(R.string.sort_by_install_time),
            getString(R.string.sort_by_update_time),
        )
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.sort_apps)
            .setSingleChoiceItems(labels, orders.indexOf(sortOrder)) { dialog, which ->
                applySortOrder(orders[which])
                dialog.dismiss()
            }
            .show()
    }

    /** A single-choice dialog of the list categories. */
    fun showAppCategoryDialog() {
        val categories = AppCategory.entries
        val labels = Array<CharSequence>(CATEGORY_LABELS.size) { getString(CATEGORY_LABELS[it]) }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.app_category_title)
            .setSingleChoiceItems(labels, categories.indexOf(appCategory)) { dialog, which ->
                applyAppCategory(categories[which])
                dialog.dismiss()
            }
            .show()
    }

    /** Shows or hides the loading indicator above the list (made on first use). */
    fun setAppListLoadingVisible(visible: Boolean) {
        var view = appListLoadingView
        if (view == null) {
            if (!visible) return
            val parent = recyclerView.parent as? ViewGroup ?: return
            view = ProgressBar(this).apply {
                isIndeterminate = true
                contentDescription = getString(R.string.loading_apps)
            }
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { gravity = android.view.Gravity.CENTER_HORIZONTAL }
            parent.addView(view, parent.indexOfChild(recyclerView), params)
            appListLoadingView = view
        }
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The working mode's permission, asked for with [requestCode] when Shizuku can still grant
     * it. True only when it is available now; otherwise a toast says why.
     */
    fun checkPermission(requestCode: Int): Boolean {
        if (currentWorkingMode() != WorkingMode.SHIZUKU) {
            return FirewallController.checkWorkingModeAvailable(this, true)
        }
        return try {
            when {
                !Shizuku.pingBinder() -> {
                    Toast.makeText(this, R.string.shizuku_not_running, Toast.LENGTH_SHORT).show()
                    false
                }
                Shizuku.checkSelfPermission() == android.content.pm.PackageManager.PERMISSION_GRANTED -> true
                Shizuku.shouldShowRequestPermissionRationale() -> {
                    // Denied for good: Shizuku shows no dialog any more.
                    Toast.makeText(this, R.string.shizuku_permission_required, Toast.LENGTH_SHORT).show()
                    false
                }
                else -> {
                    Shizuku.requestPermission(requestCode)
                    false
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, R.string.shizuku_not_running, Toast.LENGTH_SHORT).show()
            false
        }
    }

    /** Saves the selection of [appList] into pref "selected_apps", keeping keys of apps not listed. */
    fun saveSelectedApps() {
        val selected = HashSet(loadSelectedApps())
        for (app in appList) {
            if (app.isSelected) selected.add(app.key()) else selected.remove(app.key())
        }
        sharedPreferences.edit().putStringSet("selected_apps", selected).apply()
    }

    /**
     * Selects ([select] true) or unselects every app that would change, offering the shown apps
     * or all apps when they differ.
     */
    fun showBulkSelectDialog(select: Boolean) {
        val changes = { app: AppInfo -> app.isSelected != select && (!select || app.isSelectable()) }
        val shown = filteredAppList.filter(changes)
        val all = appList.filter(changes)
        if (all.isEmpty()) {
            Toast.makeText(this, R.string.bulk_nothing_to_change, Toast.LENGTH_SHORT).show()
            return
        }
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(if (select) R.string.select_all else R.string.unselect_all)
            .setNegativeButton(android.R.string.cancel, null)
        if (shown.size == all.size) {
            builder.setMessage(getString(R.string.bulk_all_apps, all.size))
                .setPositiveButton(android.R.string.ok) { _, _ -> applyBulkSelection(all, select) }
        } else {
            val options = arrayOf<CharSequence>(
                getString(R.string.bulk_shown_apps, shown.size),
                getString(R.string.bulk_all_apps, all.size),
            )
            builder.setItems(options) { _, which ->
                val targets = if (which == 0) shown else all
                if (targets.isNotEmpty()) applyBulkSelection(targets, select)
            }
        }
        builder.show()
    }

    /**
     * Sets the selection of [targets], saves it and re-sorts. While the firewall is on in the
     * blacklist or whitelist mode the change is applied to the device at once (applyRules, whose
     * firewallOn is true when the apps leave the selection); the other modes follow the saved
     * selection in their own services.
     */
    fun applyBulkSelection(targets: List<AppInfo>, select: Boolean) {
        setSelection(targets.mapTo(HashSet()) { it.key() }, select)
        val packages = targets.filter { it.userId == 0 }.map { it.packageName }
        if (!isFirewallEnabled || !firewallMode.appliesSelectionAtOnce() || packages.isEmpty()) return
        lifecycleScope.launch {
            isFirewallProcessRunning = true
            try {
                applyRules(this@MainActivity, !select, packages, true, 0)
            } finally {
                isFirewallProcessRunning = false
            }
        }
    }

    private fun setSelection(keys: Set<String>, select: Boolean) {
        for (i in appList.indices) {
            if (appList[i].key() in keys) appList[i] = appList[i].withSelected(select)
        }
        saveSelectedApps()
        updateSelectedCount()
        sortAndFilterApps(false, true)
    }

    lateinit var appListAdapter: AppListAdapter

    /** Shows the wavy border round the switch (WavyBorderView) while a firewall operation runs. */
    class ProgressFader(private val view: View) {
        fun setActive(active: Boolean) {
            view.visibility = if (active) View.VISIBLE else View.GONE
        }

        fun setRefreshing(refreshing: Boolean) = setActive(refreshing)
    }

    val firewallProgressFader: ProgressFader by lazy { ProgressFader(requireViewById(R.id.firewall_progress)) }

    /** The list and the switch take input only while no firewall operation runs. */
    fun applyListInteractionState() {
        if (::appListAdapter.isInitialized) appListAdapter.setEnabled(!isFirewallProcessRunning)
        updateInteractiveViews()
    }

    fun updateInteractiveViews() {
        firewallToggle.isEnabled = !isFirewallProcessRunning
    }

    /** Foreground-aware modes rely on foreground detection, which the VPN working mode lacks. */
    fun warnIfForegroundDetectionUnavailable() {
        if (currentWorkingMode() == WorkingMode.VPN) {
            Toast.makeText(this, R.string.foreground_detection_unavailable, Toast.LENGTH_LONG).show()
        }
    }

    /** (installed, not installed) of the given selection keys ("package" or "userId:package"). */
    fun partitionInstalledPackages(packages: List<String>): Pair<List<String>, List<String>> =
        packages.partition { key ->
            runCatching { packageManager.getApplicationInfo(key.substringAfter(':'), 0) }.isSuccess
        }

    /** User apps other than this one: whitelist mode blocks those that are not selected. */
    fun installedUserApps(): List<String> = Syncer.userApps(this)

    suspend fun runCommandDetailed(command: String): ShellResult = runCommandsDetailed(listOf(command)).first()

    /**
     * Turns the firewall on or off through the working mode and returns (succeeded, failed)
     * packages; the failures' error texts go to lastOperationErrorDetails.
     *
     * On: blocks what the firewall mode's rules give for [apps] (FirewallController.buildRules;
     * in whitelist mode every other user app), allows the previously active
     * packages that are no longer blocked, then turns the chain on. Off: allows [packagesToDisable]
     * and [apps], then turns the chain off. A failed chain switch fails every package.
     */
    suspend fun runFirewallOperation(
        apps: List<String>,
        packagesToDisable: List<String>,
        enabled: Boolean,
    ): Pair<List<String>, List<String>> {
        lastOperationErrorDetails.clear()
        val targets = when {
            !enabled -> (packagesToDisable + apps).distinct()
            firewallMode == FirewallMode.WHITELIST -> installedUserApps() - apps.toSet()
            else -> FirewallController.buildRules(this, sharedPreferences, apps)
        }
        val stale = if (enabled) packagesToDisable - targets.toSet() else emptyList()
        val packages = stale + targets
        val commands = FirewallCommands.buildCommands(stale, true) +
            FirewallCommands.buildCommands(targets, !enabled) +
            "cmd connectivity set-chain3-enabled $enabled"
        val results = runCommandsDetailed(commands)
        val chain = results.last()
        val succeeded = mutableListOf<String>()
        val failed = mutableListOf<String>()
        packages.forEachIndexed { i, pkg ->
            val result = if (!results[i].isIgnorable()) results[i] else chain
            if (result.isIgnorable()) {
                if (i >= stale.size) succeeded += pkg
            } else {
                failed += pkg
                lastOperationErrorDetails[pkg] =
                    result.stderr.ifBlank { result.stdout }.trim().ifEmpty { "exit=${result.exitCode}" }
            }
        }
        return succeeded to failed
    }

    /**
     * Turns the firewall on for [packageNames] and saves the state; (blocked, failed) counts.
     * [updatedRules] are the per-uid rules that these packages were given.
     */
    suspend fun enableFirewall(packageNames: List<String>, updatedRules: List<FirewallRule>): Pair<Int, Int> {
        val (blocked, failed) = runFirewallOperation(packageNames, emptyList(), true)
        activeFirewallPackages.addAll(blocked)
        saveActivePackages(activeFirewallPackages)
        if (failed.isEmpty()) {
            isFirewallEnabled = true
            saveFirewallEnabled(true)
        }
        return blocked.size to failed.size
    }

    /**
     * Turns the firewall on for [packageNames] in place of the active packages: those no longer
     * listed are allowed again. The failed packages and their labels go to [failedOut] and
     * [failedLabelsOut]; the result is (the packages now blocked, the failed ones).
     */
    suspend fun enableFirewall(
        packageNames: List<String>,
        failedOut: MutableList<String>,
        failedLabelsOut: ArrayList<String>,
    ): Pair<List<String>, List<String>> {
        val result = runFirewallOperation(packageNames, activeFirewallPackages.toList(), true)
        failedOut += result.second
        result.second.mapTo(failedLabelsOut) { pkg -> appList.firstOrNull { it.packageName == pkg }?.appName ?: pkg }
        return result
    }

    /**
     * Turns the firewall off for [packageNames] (null: the active packages) and saves the state;
     * (allowed, failed) counts.
     */
    suspend fun disableFirewall(packageNames: List<String>?): Pair<Int, Int> {
        val packages = packageNames ?: activeFirewallPackages.toList()
        val (allowed, failed) = runFirewallOperation(emptyList(), packages, false)
        activeFirewallPackages.removeAll(allowed.toSet())
        saveActivePackages(activeFirewallPackages)
        if (failed.isEmpty()) {
            isFirewallEnabled = false
            saveFirewallEnabled(false)
        }
        return allowed.size to failed.size
    }

    /**
     * In the wireless-ADB mode a failure because the helper daemon does not answer gets a dialog
     * about restarting it instead of the error list; true when that dialog was shown.
     */
    fun maybeShowLadbDaemonRecoveryDialog(failedPackages: List<String>, details: Map<String, String>): Boolean {
        if (currentWorkingMode() != WorkingMode.LADB) return false
        if (failedPackages.none { details[it]?.contains("Daemon not responding") == true }) return false
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.ladb_daemon_recovery_title)
            .setMessage(R.string.ladb_daemon_recovery_message)
            .setPositiveButton(android.R.string.ok, MainDialogClickListener(this, 1))
            .show()
        return true
    }

    /** Sets the selection of [packages] (keys or package names) back to [selected] and saves it. */
    fun revertSelection(packages: List<String>, selected: Boolean) {
        val keys = packages.toSet()
        for (i in appList.indices) {
            val app = appList[i]
            if (app.key() in keys || app.packageName in keys) appList[i] = app.copy(isSelected = selected)
        }
        saveSelectedApps()
        updateSelectedCount()
        sortAndFilterApps(false)
    }

    /** Selects (or clears) every selectable app of the list. */
    fun setAllSelected(selected: Boolean) {
        for (i in appList.indices) {
            val app = appList[i]
            if (app.isSelectable() || !selected) appList[i] = app.copy(isSelected = selected)
        }
        saveSelectedApps()
        updateSelectedCount()
        sortAndFilterApps(false)
    }

    // ---- Startup checks: the backend banner and the update check (StartupChecksCoroutine) ----

    /** The screen's state across configuration changes: the last backend check. */
    val stateViewModel: StateViewModel by viewModels()

    /** Whether onCreate has found the backend banner (StartupChecksCoroutine asks before using it). */
    val isBackendBannerInitialized: Boolean
        get() = ::backendBanner.isInitialized

    /** The update check runs once per screen, on its first resume. */
    private var updateCheckStarted = false

    /** Wires the backend banner's buttons and collects the screen state while the screen is started. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        UpdateChecker.init(this)
        backendBannerAction.setOnClickListener { onBackendBannerAction() }
        backendBannerOpenShizuku.setOnClickListener { openShizuku() }
        val viewModel = stateViewModel
        lifecycleScope.launch { collectActivityState(this@MainActivity, viewModel) }
    }

    /**
     * Each time the screen comes to the front the firewall's stored state is taken again, the
     * backend is checked again (the user may have just started Shizuku) and the banner follows;
     * the first time, an update is looked for unless pref "auto_update_check" is off.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirewallProcessRunning) loadFirewallState()
        lifecycleScope.launch {
            refreshBackendState(this@MainActivity)
            updateBackendBanner(this@MainActivity)
        }
        if (!updateCheckStarted && sharedPreferences.getBoolean(UpdateChecker.KEY_AUTO_UPDATE_CHECK, true)) {
            updateCheckStarted = true
            lifecycleScope.launch { checkForUpdate(this@MainActivity) }
        }
    }

    /** The banner's action: the Shizuku setup steps in Shizuku mode, otherwise the settings. */
    fun onBackendBannerAction() {
        if (currentWorkingMode() == WorkingMode.SHIZUKU) {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.shizuku_setup_guide)
                .setMessage(R.string.shizuku_setup_steps)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } else {
            onSettingsButtonClick(this, backendBannerAction)
        }
    }

    /** Opens the Shizuku app, or says that it is not installed. */
    fun openShizuku() {
        val intent = packageManager.getLaunchIntentForPackage(SHIZUKU_PACKAGE)
        try {
            if (intent != null) {
                startActivity(intent)
                return
            }
        } catch (e: ActivityNotFoundException) {
            // Falls through to the message below.
        }
        Toast.makeText(this, R.string.shizuku_not_installed, Toast.LENGTH_SHORT).show()
    }

    // ---- Tracker marks: known tracker SDKs found in the listed apps (TrackerScanner) ----

    /** Row key ("pkg" or "userId:pkg") -> the tracker rules found in that app's dex files. */
    @JvmField
    val trackerResults: MutableMap<String, List<TrackerRule>> = ConcurrentHashMap()

    private var trackerScanJob: Job? = null

    private var trackerMarkDecoration: TrackerMarkDecoration? = null

    /**
     * Scans every listed app for known tracker code (TrackerScanner.scanTrackers, off the main
     * thread, one app after another; results are cached per app version), and marks each row with
     * its tracker count as soon as that app is done. A scan still running is replaced. Called once
     * the app list has loaded.
     */
    fun scanTrackersInBackground() {
        if (trackerMarkDecoration == null) {
            val decoration = TrackerMarkDecoration { app -> trackerResults[app.key()] }
            recyclerView.addItemDecoration(decoration)
            trackerMarkDecoration = decoration
        }
        trackerScanJob?.cancel()
        val apps = appList.toList()
        val scanner = TrackerScanner()
        trackerScanJob = lifecycleScope.launch {
            for (app in apps) {
                val result = withContext(Dispatchers.IO) {
                    scanner.scanTrackers(app.packageName, this@MainActivity, app.userId)
                }
                if (result is TrackingSuccess) {
                    @Suppress("UNCHECKED_CAST")
                    trackerResults[app.key()] = result.trackers as List<TrackerRule>
                } else {
                    trackerResults.remove(app.key())
                }
                recyclerView.invalidate()
            }
        }
    }

    /** The trackers found in [app] so far: empty until its scan is done, or when none. */
    fun trackersOf(app: AppInfo): List<TrackerRule> = trackerResults[app.key()].orEmpty()

    // ---- Profiles: the profile sheet and the profile button (ProfilesBottomSheet, ProfileStore) ----

    /** The profile sheet last opened from the profile button. */
    var profilesBottomSheet: ProfilesBottomSheet? = null

    fun showProfilesSheet() {
        profilesBottomSheet = ProfilesBottomSheet(this).also { it.show() }
    }

    /**
     * Applies a saved profile (ProfileStore.apply) and shows what it set: the selection, the
     * firewall mode and the system-app view.
     */
    fun applyProfile(profile: Profile) {
        ProfileStore.apply(this, profile)
        firewallMode = FirewallController.firewallMode(sharedPreferences)
        val selected = loadSelectedApps()
        for (i in appList.indices) appList[i] = appList[i].withSelected(appList[i].key() in selected)
        updateSelectedCount()
        sortAndFilterApps(false, true)
        profilesBottomSheet?.updateActiveProfile(profile.id)
        updateProfileButtonIcon()
        // With the firewall on, the device follows the profile at once.
        if (isFirewallEnabled && !isFirewallProcessRunning) {
            isFirewallProcessRunning = true
            val modes = parseAppModes(sharedPreferences.getString("app_modes_json", "{}"))
            lifecycleScope.launch {
                ApplyFirewallCoroutine(this@MainActivity, modes, activeFirewallPackages.toList(), profile, selected.toList(), ArrayList()).apply()
            }
        }
    }

    /** The profile button shows the active profile's icon. */
    fun updateProfileButtonIcon() {
        val profile = ProfileStore.findById(this, ProfileStore.activeId(this))
        requireViewById<MaterialButton>(R.id.profile_button).setIconResource(PiconCatalog.getIconResource(profile?.icon))
    }

    companion object {
        /** The names of the list categories, in AppCategory's order. */
        val CATEGORY_LABELS = intArrayOf(
            R.string.app_category_all, R.string.app_category_user, R.string.app_category_system,
            R.string.app_category_selected, R.string.app_category_unselected, R.string.app_category_favorites,
        )

        /** The Shizuku app's package, opened by the backend banner's button. */
        const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"

        /** Pref: the app list order (AppSortOrder name). */
        const val KEY_SORT_ORDER = "sort_order"

        /** Pref: the app list category (AppCategory name). */
        const val KEY_APP_CATEGORY = "app_category"

        /** Pref: whether selected apps are listed before the others. */
        const val KEY_MOVE_SELECTED_TOP = "move_selected_top"

        /** Pref: whether the "all apps" category lists system apps that are not selected. */
        const val KEY_SHOW_SYSTEM_APPS = "show_system_apps"

        /** The app list cache, a JSON array in the files folder. */
        const val APPS_CACHE_FILE = "apps_cache.json"

        /** The main switch: turns the firewall on for the selected apps, or off for the active ones. */
        @JvmStatic
        fun onFirewallButtonClick(activity: MainActivity, view: View) {
            if (activity.isFirewallProcessRunning) return
            activity.isFirewallProcessRunning = true
            val enable = !activity.isFirewallEnabled
            activity.lifecycleScope.launch {
                toggleFirewall(activity, enable, activity.loadSelectedApps().toList(), activity.activeFirewallPackages.toList())
            }
        }

        @JvmStatic
        fun onSearchButtonClick(activity: MainActivity, view: View) {
            showKeyboard(activity.requireViewById<EditText>(R.id.search_input))
        }

        @JvmStatic
        fun onSortButtonClick(activity: MainActivity, view: View) {
            activity.showSortOrderDialog()
        }

        @JvmStatic
        fun onSettingsButtonClick(activity: MainActivity, view: View) {
            activity.startActivity(Intent(activity, SettingsActivity::class.java))
        }

        @JvmStatic
        fun onSelectAllClick(activity: MainActivity, view: View) {
            if (activity.isFirewallEnabled) {
                Toast.makeText(activity, R.string.bulk_selection_firewall_on, Toast.LENGTH_SHORT).show()
            } else {
                activity.setAllSelected(true)
            }
        }

        @JvmStatic
        fun onClearSelectionClick(activity: MainActivity, view: View) {
            if (activity.isFirewallEnabled) {
                Toast.makeText(activity, R.string.bulk_selection_firewall_on, Toast.LENGTH_SHORT).show()
            } else {
                activity.setAllSelected(false)
            }
        }

        /** A menu of the actions above: settings, select all, clear selection. */
        @JvmStatic
        fun onMenuButtonClick(activity: MainActivity, view: View) {
            val items = arrayOf(
                activity.getString(R.string.settings),
                activity.getString(R.string.select_all),
                activity.getString(R.string.clear_selection),
            )
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.menu)
                .setItems(items, MainDialogClickListener(activity, 3))
                .show()
        }

        /** The sort dialog's choice: the list is sorted in that order. */
        @JvmStatic
        fun onDialogOptionChosen(activity: MainActivity, dialog: DialogInterface, which: Int) {
            activity.applySortOrder(AppSortOrder.entries[which])
            dialog.dismiss()
        }

        /** A dialog's confirming button: the dialog closes. */
        @JvmStatic
        fun onDialogButtonClicked(activity: MainActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        /** A yes/no choice on the firewall: yes turns it on or off, no closes the dialog. */
        @JvmStatic
        fun onDialogChoiceMade(activity: MainActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) onFirewallButtonClick(activity, activity.firewallToggle)
        }

        /** The menu's items, in the order onMenuButtonClick lists them. */
        @JvmStatic
        fun onDialogActionSelected(activity: MainActivity, dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> onSettingsButtonClick(activity, activity.firewallToggle)
                1 -> onSelectAllClick(activity, activity.firewallToggle)
                2 -> onClearSelectionClick(activity, activity.firewallToggle)
            }
        }

        /** The error dialog's OK: with its box ticked, the dialog is not shown again. */
        @JvmStatic
        fun onConfirmDialogClick(checkBox: CheckBox, activity: MainActivity, dialog: DialogInterface, which: Int) {
            if (checkBox.isChecked) activity.sharedPreferences.edit().putBoolean("skip_error_dialog", true).apply()
            dialog.dismiss()
        }

        /** The search field, focused with its keyboard once posted (DelegatingRunnable kind 15). */
        @JvmStatic
        fun runPostedMainAction(activity: MainActivity) = onSearchButtonClick(activity, activity.recyclerView)

        /** A task posted to the main screen (DelegatingRunnable kind 16). */
        @JvmStatic
        fun runPostedTask(task: MainTask) = task.run()

        /** A callback posted to the main screen (DelegatingRunnable kind 17). */
        @JvmStatic
        fun runPostedCallback(callback: MainCallback) = callback.onPosted()

        @JvmStatic
        fun showKeyboard(view: View) {
            view.requestFocus()
            view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
