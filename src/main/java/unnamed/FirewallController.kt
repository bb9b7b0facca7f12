/*
 * Keeps the firewall's on/off state, working mode and per-package block sets in the ShizuWallPrefs
 * preferences, and brings the device in line with them. ensureFirewallState is the main path.
 * Under stateLock it reads the mode and selectable apps and builds rules. It runs Syncer.sync on
 * the main thread under syncLock, saves the result on the IO dispatcher under syncLock again, and
 * announces the new state to widgets and services. isFirewallEnabled treats a stored
 * elapsed-realtime stamp as part of the on state, so setFirewallEnabled and ensureFirewallState
 * both store that stamp when they turn the firewall on.
 */
package unnamed

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.SystemClock
import android.widget.Toast

import androidx.core.content.edit

import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.receivers.FirewallControlReceiver
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.services.ScreenLockMonitorService
import com.norlavik.shizuwall.widgets.FirewallWidgetProvider
import com.norlavik.shizuwall.widgets.ProfileWidgetProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import rikka.shizuku.Shizuku

object FirewallController {
    /**
     * Guards the Syncer run and each later preference save so they do not overlap. A coroutine
     * Mutex is not reentrant, so code already holding it must not take it again.
     */
    val syncLock = Mutex()

    /** Held through a whole ensureFirewallState, so no other call runs between its sync and save. */
    val stateLock = Mutex()

    /**
     * Maps the stored working mode to the string resource of its failure, with 0 meaning ready.
     * ROOT needs root access and LADB a running daemon. VPN is always ready. Any other value,
     * including a missing key, is treated as Shizuku, which needs a live binder and a granted
     * permission; a Shizuku call that throws counts as a failure.
     */
    fun checkWorkingModeAvailable(context: Context, showToast: Boolean): Boolean {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val mode = prefs.getString("working_mode", "SHIZUKU") ?: "SHIZUKU"

        val errorMsgRes = when (mode) {
            "ROOT" -> if (RootSupport.isRootAvailable()) 0 else R.string.root_not_found_message
            "LADB" -> if (DaemonManager(context).isDaemonRunning()) 0 else R.string.daemon_not_running
            "VPN" -> 0
            else -> {
                val running = runCatching { Shizuku.pingBinder() }.getOrDefault(false)
                when {
                    !running -> R.string.shizuku_not_running
                    runCatching { Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED }.getOrDefault(
                        false
                    ) -> 0

                    else -> R.string.shizuku_permission_required
                }
            }
        }
        // A toast is shown only on failure and only when the caller asked for it; the return value
        // does not depend on it.
        if (errorMsgRes != 0 && showToast) {
            Toast.makeText(context, context.getString(errorMsgRes), Toast.LENGTH_SHORT).show()
        }
        return errorMsgRes == 0
    }

    /**
     * Whether the firewall is on, when its mode is not to change (setFirewallMode stores a mode
     * only when this answers false); with [showToast] a toast says so.
     */
    fun isModeLocked(context: Context, prefs: SharedPreferences, showToast: Boolean): Boolean {
        val on = isFirewallEnabled(prefs)
        if (on && showToast) Toast.makeText(context, R.string.firewall_mode_locked, Toast.LENGTH_SHORT).show()
        return on
    }

    fun firewallMode(prefs: SharedPreferences): FirewallMode {
        // A missing key reads as DEFAULT; how other strings map is left to
        // FirewallMode.fromString.
        return FirewallMode.fromString(prefs.getString("firewall_mode", "DEFAULT"))
    }

    fun isSelfOrSystemPackage(context: Context, packageName: String): Boolean {
        return packageName == context.packageName || AppFilter.isSystemPackage(
            context,
            packageName
        )
    }

    fun activePackages(prefs: SharedPreferences): Set<String> {
        return prefs.getStringSet("active_packages", emptySet()) ?: emptySet()
    }

    @JvmStatic
    fun isFirewallEnabled(prefs: SharedPreferences): Boolean {
        if (!prefs.getBoolean("firewall_enabled", false)) return false
        // A true flag with no saved stamp still reads as disabled, so the stamp is part of the on
        // state.
        val savedElapsed = prefs.getLong("firewall_saved_elapsed", -1L)
        if (savedElapsed == -1L) return false
        // elapsedRealtime restarts at boot, so a stamp saved before a reboot is usually larger
        // than the current clock and reads as disabled. For example, saved 5,000,000 and now
        // 60,000 gives false. BootReceiver drops a smaller one at boot.
        return SystemClock.elapsedRealtime() >= savedElapsed
    }

    /**
     * Drops system packages and this app from the saved selection; a null saved set gives an empty
     * list. The order follows the set's iteration order.
     */
    fun selectableApps(context: Context, prefs: SharedPreferences): List<String> {
        val own = context.packageName
        val saved = prefs.getStringSet("selected_apps", emptySet()) ?: return emptyList()
        return saved
            .filter { !AppFilter.isSystemPackage(context, it) && it != own }
            .toList()
    }

    fun logDaemonFailures(
        context: Context,
        packages: List<String>,
        results: List<ShellResult>
    ) {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        // Only the LADB working mode logs anything; every other mode returns at once.
        val isLadb = prefs.getString("working_mode", null) == "LADB"
        if (!isLadb) return
        // results must line up with packages by index and be at least as long, or results[i]
        // throws.
        packages.forEachIndexed { i, packageName ->
            val result = results[i]
            if (!result.isSuccess) {
                // stderr is used unless it is blank, then stdout. If the trimmed text is empty the
                // exit code is logged instead, for example "exit=1".
                val errOut = (result.stderr.takeIf { !it.isBlank() } ?: result.stdout)
                    .trim()
                    .toString()
                val msg = errOut.ifEmpty { "exit=${result.exitCode}" }
                AppLog.log(context, "Firewall daemon failure: $packageName | $msg")
            }
        }
    }

    fun buildRules(
        context: Context,
        prefs: SharedPreferences,
        packages: List<String>
    ): List<String> {
        val firewallMode = firewallMode(prefs)
        // A missing keyguard service counts as unlocked.
        val isDeviceLocked = (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
            ?.isDeviceLocked ?: false
        // A missing app_modes_json reads as an empty JSON object. The choice of targets from mode,
        // lock state and per-app modes is left to resolveTargetPackages.
        val blockedModes = parseAppModes(prefs.getString("app_modes_json", "{}"))

        return resolveTargetPackages(
            firewallMode = firewallMode,
            packages = packages,
            isDeviceLocked = isDeviceLocked,
            blockedModes = blockedModes
        )
    }

    fun notifyIfActive(context: Context, prefs: SharedPreferences, pkg: String) {
        val selectedApps = prefs.getStringSet("selected_apps", emptySet()) ?: emptySet()
        val isFirewallEnabled = isFirewallEnabled(prefs)
        // In WHITELIST mode any package triggers while the firewall is on; in other modes only a
        // selected package does.
        val shouldNotify = if (firewallMode(prefs) == FirewallMode.WHITELIST) {
            isFirewallEnabled
        } else {
            isFirewallEnabled && selectedApps.contains(pkg)
        }
        if (shouldNotify) {
            // The broadcast carries state true and no package list.
            val intent = Intent(context, FirewallControlReceiver::class.java).apply {
                action = "shizuwall.CONTROL"
                putExtra("state", true)
            }
            context.sendBroadcast(intent)
        }
    }

    /** A package's allow rule is applied unless the firewall still holds it blocked. */
    fun isRuleApplied(context: Context, packageName: String): Boolean =
        packageName !in activePackages(context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE))

    /** Packages whose allow command succeeded leave the active set. */
    fun saveResults(context: Context, packages: List<String>, results: List<ShellResult>) {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        // Pairs packages and results by index. Only packages whose result is ignorable leave the
        // set: active {a,b,c}, packages [a,b] and results [ignorable, failed] leave {b,c}.
        val allowed = packages.filterIndexed { i, _ -> results[i].isIgnorable() }.toSet()
        saveActivePackages(prefs, activePackages(prefs) - allowed)
    }

    // --- Saves ---
    fun saveActivePackages(prefs: SharedPreferences, packages: Set<String>) {
        // Saves asynchronously through apply and stamps the update time, but not the elapsed stamp
        // or the flag, so the enabled state is unchanged.
        prefs.edit()
            .putStringSet("active_packages", packages)
            .putLong("firewall_update_ts", System.currentTimeMillis())
            .apply()
    }

    fun setFirewallEnabled(context: Context, prefs: SharedPreferences, enabled: Boolean) {
        // One clock reading of each kind is shared by both copies below, so they hold identical
        // values.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val currentTimeMillis = System.currentTimeMillis()

        prefs.edit {
            putBoolean("firewall_enabled", enabled)
            // Disabling removes the elapsed stamp, and isFirewallEnabled reads a missing stamp as
            // off.
            if (enabled) putLong("firewall_saved_elapsed", elapsedRealtime)
            else remove("firewall_saved_elapsed")
            putLong("firewall_update_ts", currentTimeMillis)
        }

        // Writes the same values to device-protected storage, which Android keeps readable before
        // the first unlock. A failure there is ignored, and the announcement still runs.
        try {
            val protectedContext = context.createDeviceProtectedStorageContext()
            protectedContext.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
                .edit {
                    putBoolean("firewall_enabled", enabled)
                    if (enabled) putLong("firewall_saved_elapsed", elapsedRealtime)
                    else remove("firewall_saved_elapsed")
                    putLong("firewall_update_ts", currentTimeMillis)
                }
        } catch (e: Exception) {
        }
        announceFirewallState(context)
    }

    /** Tells the new firewall state to the widgets and to the services that follow it. */
    fun announceFirewallState(context: Context) {
        val intent = Intent(context, FirewallWidgetProvider::class.java).apply {
            action = "com.example.shizuwall.ACTION_FIREWALL_STATE_CHANGED"
        }
        context.sendBroadcast(intent)
        FirewallWidgetProvider.updateWidgets(context)
        ProfileWidgetProvider.updateWidgets(context)

        ScreenLockMonitorService.updateState(context)
        ForegroundDetectionService.updateState(context)
    }

    /**
     * Entering VPN moves uid-tagged selections into vpn_parked_apps. Any other mode merges every
     * parked entry back into the selection and clears the parked set. For example, selected
     * {"10123:com.a", "com.b"} entering VPN leaves {"com.b"} selected and parks "10123:com.a".
     */
    fun setWorkingMode(prefs: SharedPreferences, mode: WorkingMode) {
        val isEnteringVpn = mode == WorkingMode.VPN

        val selected = prefs.getStringSet("selected_apps", emptySet()) ?: emptySet()
        val parked = prefs.getStringSet("vpn_parked_apps", emptySet()) ?: emptySet()

        // Entries of the form "<uid>:<package>" with a non-zero uid
        val uidSelected = selected.filter {
            val sep = it.indexOf(':')
            // sep > 0 skips entries with no colon or a leading colon. A prefix that is not an
            // integer, or is 0, also counts as 0 and keeps the entry selected.
            val uid = if (sep > 0) {
                it.substring(0, sep).toIntOrNull()
            } else null
            (uid ?: 0) != 0
        }.toMutableSet()

        val nextSelected: Set<String>
        val nextParked: Set<String>

        if (isEnteringVpn) {
            nextSelected = selected - uidSelected
            nextParked = parked + uidSelected
        } else {
            // This runs for every non-VPN mode, even when the previous mode was not VPN.
            nextSelected = selected + parked
            nextParked = emptySet()
        }

        val editor = prefs.edit()
            .putString("working_mode", mode.name)
            .putStringSet("selected_apps", nextSelected)
            .putInt("selected_count", nextSelected.size)
            .putStringSet("vpn_parked_apps", nextParked)

        // For VPN, dynamic and screen-lock firewall modes are replaced by ADAPTIVE, and the enable
        // confirmation is flagged to be skipped.
        if (isEnteringVpn) {
            val firewallMode = firewallMode(prefs)
            if (firewallMode.isDynamic() || firewallMode == FirewallMode.SCREEN_LOCK_MODE) {
                editor.putString("firewall_mode", "ADAPTIVE")
                editor.putBoolean("skip_enable_confirm", true)
            }
        }

        // Mode, selection, selected_count and parked set go out in one asynchronous apply, so the
        // count matches the stored set.
        editor.apply()
    }

    // --- Helper for Package Management ---
    fun updateActivePackages(
        prefs: SharedPreferences,
        packages: ArrayList<String>,
        selectedPackages: List<String>,
        blocked: Boolean,
        addSelectedMode: Boolean
    ) {
        val active = activePackages(prefs)
        val newActive = active.toMutableSet()
        // blocked adds the packages to the active set; otherwise it removes them.
        if (blocked) newActive.addAll(packages) else newActive.removeAll(packages.toSet())

        prefs.edit {
            putStringSet("active_packages", newActive)
            // Rewrites the elapsed stamp without touching the flag, so when the flag is already
            // set, isFirewallEnabled measures from this moment.
            putLong("firewall_saved_elapsed", SystemClock.elapsedRealtime())
            putLong("firewall_update_ts", System.currentTimeMillis())

            if (addSelectedMode) {
                // Reads selected_apps and firewall_mode from the preferences as stored before this
                // edit commits.
                val selectedApps = prefs.getStringSet("selected_apps", emptySet()) ?: emptySet()
                val newSelectedApps = selectedApps.toMutableSet()
                val isWhitelist = firewallMode(prefs) == FirewallMode.WHITELIST
                // Adds when blocked differs from whitelist mode. Blocking outside WHITELIST adds,
                // and unblocking inside WHITELIST adds. The other two cases remove the packages
                // from the selection.
                if (blocked != isWhitelist) newSelectedApps.addAll(selectedPackages)
                else newSelectedApps.removeAll(selectedPackages.toSet())
                putStringSet("selected_apps", newSelectedApps)
                putInt("selected_count", newSelectedApps.size)
            }
        }
    }

    // --- Core Logic ---
    suspend fun ensureFirewallState(
        context: Context,
        prefs: SharedPreferences,
        enable: Boolean
    ): Boolean {
        stateLock.withLock {
        // The sync runs on the main thread. A null result returns false before any preference is
        // written or any announcement is made, and the inline withLock releases both locks.
        val syncResult = withContext(Dispatchers.Main) {
            syncLock.withLock {
                val mode = firewallMode(prefs)
                val apps = selectableApps(context, prefs)
                val rules = buildRules(context, prefs, apps)
                Syncer.sync(
                    context = context,
                    packages = apps,
                    rules = rules,
                    enable = enable,
                    mode = mode
                )
            }
        } ?: return false

        // syncLock is released between sync and save; stateLock keeps other callers out till the end.
        val saved = if (enable) {
            withContext(Dispatchers.IO) {
                syncLock.withLock {
                    prefs.edit {
                        val isVpn = syncResult.backend == BackendType.VPN

                        // Reset the sync mappings when the backend changed
                        val daemonFlagKey = "daemon_mode_${syncResult.backend.name}"
                        val lastBackend = prefs.getString("last_active_backend", null)

                        if (lastBackend != syncResult.backend.name) {
                            putStringSet("last_synced_mappings", emptySet())
                            putStringSet("last_daemon_sync_mappings", emptySet())
                        }

                        // The daemon flag key is per backend, for example daemon_mode_VPN, so each
                        // backend keeps its own value.
                        putBoolean(daemonFlagKey, syncResult.daemonEligible)
                        putString("last_active_backend", syncResult.backend.name)

                        putBoolean("firewall_enabled", true)
                        putLong("firewall_saved_elapsed", SystemClock.elapsedRealtime())
                        putLong("firewall_update_ts", System.currentTimeMillis())
                        var newActive = syncResult.active
                        // Invalid entries are subtracted and recorded only for a VPN backend with
                        // a failure reason and no daemon eligibility. For example, active {1,2,3}
                        // with invalid {3} saves {1,2}.
                        if (isVpn && syncResult.failureReason != null && !syncResult.daemonEligible) {
                            val validActive = syncResult.active
                            val invalidActive = syncResult.invalid
                            newActive = validActive - invalidActive
                            AppLog.log(
                                context,
                                "Firewall: VPN Policy: Enabled ${newActive.size} apps, Skipped ${invalidActive.size} apps (reason: ${syncResult.failureReason})"
                            )
                            putStringSet("vpn_last_invalid_uids", syncResult.invalid)
                        }
                        // Disabling allows exactly what this enable left blocked.
                        putStringSet("active_packages", newActive)
                        // The VPN baseline is kept only while VPN is the backend; any other
                        // backend removes it.
                        if (isVpn) putStringSet("vpn_baseline_blocked_uids", newActive)
                        else remove("vpn_baseline_blocked_uids")

                        for ((uidKey, isDaemon) in syncResult.resultsMap) {
                            // With no lastModifiedByKey map, no meta entry is written at all. A
                            // missing or unparsable timestamp falls back to the current time.
                            val modifiedAt =
                                if (syncResult.lastModifiedByKey == null) null else (syncResult.lastModifiedByKey.get(
                                    uidKey
                                )?.toLongOrNull() ?: System.currentTimeMillis())
                            if (modifiedAt != null) {
                                val cleanedName = syncResult.cleanedNames.get(uidKey) ?: ""
                                // Double quotes in the name are backslash-escaped before it goes
                                // into the hand-built JSON string. A missing cleaned name gives an
                                // empty package_name. The key is the meta prefix followed by the
                                // uid key.
                                val safeName = cleanedName.replace("\"", "\\\"")
                                val metaStr = "{\"daemon\":$isDaemon,\"modified_at\":$modifiedAt,\"package_name\":\"$safeName\"}"
                                putString("${K_DAEMON_RESULT_META_PREFIX}${uidKey}", metaStr)
                            }
                        }
                    }
                }
                // Once the sync returned a result, the enable path reports true.
                true
            }
        } else {
            withContext(Dispatchers.IO) {
                syncLock.withLock {
                    prefs.edit {
                        // firewall_saved_elapsed is left in place, but the false flag alone makes
                        // isFirewallEnabled return false.
                        putBoolean("firewall_enabled", false)
                        // Clears the backend bookkeeping, so the next enable sees no last backend
                        // and resets both mapping sets.
                        remove("last_synced_mappings")
                        remove("daemon_mode_mappings")
                        remove("vpn_baseline_blocked_uids")
                        remove("last_active_backend")
                        remove("last_daemon_sync_mappings")
                        remove("vpn_last_invalid_uids")
                        putStringSet("active_packages", emptySet())
                        putLong("firewall_update_ts", System.currentTimeMillis())
                    }
                }
                true
            }
        }
        // Announces after the save and still inside stateLock, so listeners read the state just
        // written.
        announceFirewallState(context)
        return saved
        }
    }
}
