package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import org.json.JSONObject

/** Pref-key prefix of the per-uid sync result meta JSON. */
const val K_DAEMON_RESULT_META_PREFIX = "daemon_result_meta_"

/** The backend a sync ran through; its name matches the working mode's. */
enum class BackendType { SHIZUKU, ROOT, LADB, VPN }

class SyncResult(
    val backend: BackendType,
    val daemonEligible: Boolean,
    /** Packages the sync left blocked. */
    val active: Set<String>,
    /** Packages whose command failed. */
    val invalid: Set<String>,
    val failureReason: String?,
    /** Succeeded package -> whether the daemon applied it. */
    val resultsMap: Map<String, Boolean>,
    val lastModifiedByKey: Map<String, String>?,
    val cleanedNames: Map<String, String>,
)

/** Per-app modes from pref "app_modes_json": {"<package>": "<mode>"}; unreadable JSON gives none. */
fun parseAppModes(json: String?): Map<String, String> {
    val obj = runCatching { JSONObject(json ?: "{}") }.getOrNull() ?: return emptyMap()
    return obj.keys().asSequence().associateWith { obj.optString(it) }
}

/**
 * The packages the firewall blocks when it turns on, wherever it is turned on. Screen-lock mode
 * blocks only while the device is locked; hybrid mode follows each app's hybrid mode, and the
 * focus tracker leaves blocking to foreground detection. Adaptive mode
 * leaves out apps whose per-app mode limits them to one network ("wifi" or "mobile"): those go
 * through the VPN's network-specific sets.
 */
fun resolveTargetPackages(
    firewallMode: FirewallMode,
    packages: List<String>,
    isDeviceLocked: Boolean,
    blockedModes: Map<String, *>,
): List<String> = when {
    firewallMode == FirewallMode.SCREEN_LOCK_MODE && !isDeviceLocked -> emptyList()
    // RuleApplyCoroutine's hybrid rule: per-app mode 1 is not blocked, 2 only while locked.
    firewallMode == FirewallMode.HYBRID -> packages.filter {
        when (blockedModes[it]) { "1" -> false; "2" -> isDeviceLocked; else -> true }
    }
    firewallMode.isDynamic() -> emptyList()
    firewallMode == FirewallMode.ADAPTIVE -> packages.filter { blockedModes[it] != "wifi" && blockedModes[it] != "mobile" }
    else -> packages
}

/** Applies the firewall through the working mode's executor. */
object Syncer {
    /**
     * Enabling blocks [rules] (in whitelist mode every other user app), allows again the active
     * packages that are no longer among them, and turns the chain on; disabling allows the active
     * packages again and turns the chain off. Null when the working mode is unavailable or the
     * chain switch failed.
     */
    suspend fun sync(
        context: Context,
        packages: List<String>,
        rules: List<String>,
        enable: Boolean,
        mode: FirewallMode,
    ): SyncResult? {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val workingMode = WorkingMode.fromString(prefs.getString("working_mode", "SHIZUKU"))
        if (!FirewallController.checkWorkingModeAvailable(context, false)) return null
        val executor = executorFor(context, workingMode)
        val targets = when {
            !enable -> FirewallController.activePackages(prefs).toList()
            mode == FirewallMode.WHITELIST -> userApps(context) - packages.toSet()
            else -> rules
        }
        val stale = if (enable) FirewallController.activePackages(prefs) - targets.toSet() else emptySet()
        if (stale.isNotEmpty()) executor.checkAll(FirewallCommands.buildCommands(stale.toList(), enable = true))
        val results = executor.checkAll(FirewallCommands.buildCommands(targets, enable = !enable))
        if (!executor.check("cmd connectivity set-chain3-enabled $enable").isIgnorable()) return null
        val succeeded = targets.filterIndexed { i, _ -> results[i].isIgnorable() }.toSet()
        val daemon = workingMode == WorkingMode.LADB
        return SyncResult(
            backend = BackendType.valueOf(workingMode.name),
            daemonEligible = daemon,
            active = if (enable) succeeded else emptySet(),
            invalid = targets.toSet() - succeeded,
            failureReason = results.firstOrNull { !it.isIgnorable() }?.let { it.stderr.ifBlank { "exit=${it.exitCode}" } },
            resultsMap = succeeded.associateWith { daemon },
            lastModifiedByKey = null,
            cleanedNames = emptyMap(),
        )
    }

    /** The executor that runs commands with the rights of [mode]. */
    fun executorFor(context: Context, mode: WorkingMode): CommandRunner = when (mode) {
        WorkingMode.SHIZUKU -> CompositeShellExecutor(context, ShizukuShellExecutor(context))
        WorkingMode.ROOT -> CompositeShellExecutor(context, RootShellExecutor())
        WorkingMode.LADB -> CompositeShellExecutor(context, DirectShellExecutor(context))
        WorkingMode.VPN -> ChainCommandExecutor(context)
    }

    /** The installed user apps, this app left out. */
    fun userApps(context: Context): List<String> =
        context.packageManager.getInstalledApplications(0)
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
            .map { it.packageName }
}
