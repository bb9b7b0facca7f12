package unnamed

import android.content.SharedPreferences
import android.util.Log
import com.norlavik.shizuwall.services.ForegroundDetectionService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The firewall's on/off state and mode as foreground detection reads them, under the firewall's lock. */
object FirewallState {
    /** The lock the firewall's sync holds (FirewallController.syncLock). */
    val mutex get() = FirewallController.syncLock

    /** The name of the firewall mode in force. */
    fun activeKey(prefs: SharedPreferences): String = FirewallController.firewallMode(prefs).name
}

/** The modes in which the app in front keeps its network. */
private val FOREGROUND_MODES = setOf(FirewallMode.HYBRID, FirewallMode.FOCUS_TRACKER)

/**
 * The detection's coroutine, started with the service: packages left blocked and no longer
 * selected are allowed again, the focus tracker blocks the selected apps not in front, then the
 * reconcile loop (SuspendTask kind 1) keeps the watch of the app in front running.
 */
fun startDetection(service: ForegroundDetectionService): Job =
    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
        try {
            service.cleanupStaleBlockedPackages()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("ForegroundDetection", "Stale block cleanup failed", e)
        }
        syncForegroundDetection(service, true)
        SuspendTask(service)(this)
    }

/** Runs [command], and again up to twice after a short pause while it fails. */
suspend fun ForegroundDetectionService.execWithRetry(executor: CommandRunner, command: String): ShellResult {
    var result = executor.check(command)
    for (attempt in 1..2) {
        if (result.isIgnorable()) break
        delay(250L * attempt)
        result = executor.check(command)
    }
    return result
}

/**
 * Runs [block] while the firewall is on in one of [modes], under the firewall's lock
 * (FirewallGateCoroutine); otherwise gives [fallback].
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> ForegroundDetectionService.whileIn(
    modes: Set<FirewallMode>,
    fallback: T,
    block: suspend ForegroundDetectionService.() -> T,
): T = coroutineScope {
    FirewallGateCoroutine(this@whileIn, modes.mapTo(HashSet()) { it.name }, fallback) { block() }(this) as T
}

/**
 * A sample of the app in front. A selected app gets its network and the selected app that was in
 * front before is blocked again (ForegroundRuleUpdater); for any other app, the selected app that
 * was in front is blocked (PackageBlocker) and the app in front is allowed (unmanagedAllowTask).
 * The remembered app in front is pref smart_foreground_app.
 */
suspend fun ForegroundDetectionService.onForegroundSample(packageName: String) {
    whileIn(FOREGROUND_MODES, Unit) {
        val previous = sharedPreferences.getString("smart_foreground_app", null).orEmpty()
        if (packageName == previous || packageName == this.packageName) return@whileIn
        if (packageName in FirewallController.selectableApps(this, sharedPreferences)) {
            if (ForegroundRuleUpdater(this, packageName, previous)()) {
                sharedPreferences.edit().putString("smart_foreground_app", packageName).apply()
            }
        } else {
            if (previous.isNotEmpty()) PackageBlocker(this, previous).create()
            unmanagedAllowTask(this, packageName)
        }
    }
}

/** The focus tracker's rules through the service's own executor (FocusTrackerRulesCoroutine). */
suspend fun ForegroundDetectionService.applyFocusTrackerRules(enableState: Boolean) = invoke(enableState)

/**
 * The focus tracker's rules: with [enableState] every selected app but the one in front is
 * blocked, else they are allowed again; active_packages follows the commands that succeeded.
 */
suspend fun ForegroundDetectionService.applyFocusTrackerRules(executor: CommandRunner, enableState: Boolean) {
    val front = sharedPreferences.getString("smart_foreground_app", null)
    val targets = FirewallController.selectableApps(this, sharedPreferences).filter { it != front }
    val results = executor.checkAll(FirewallCommands.buildCommands(targets, enable = !enableState))
    val done = targets.filterIndexed { i, _ -> results[i].isIgnorable() }
    val active = FirewallController.activePackages(sharedPreferences)
    FirewallController.saveActivePackages(sharedPreferences, if (enableState) active + done else active - done.toSet())
}

/** After a block: detection ends once the firewall is no longer on in a foreground-aware mode. */
fun stopDetectionIfUnneeded(service: ForegroundDetectionService) {
    val prefs = service.sharedPreferences
    if (!FirewallController.isFirewallEnabled(prefs) || !FirewallController.firewallMode(prefs).isDynamic()) {
        service.stopDetection()
    }
}
