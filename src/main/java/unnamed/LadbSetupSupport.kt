package unnamed

import com.norlavik.shizuwall.LadbSetupActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Checks the wireless-ADB link: kind 0 whether the open connection still runs a command (a dead
 * one is dropped); kind 1 also connects with the saved address when it does not, under the manager's
 * lock (SuspendTask2 kind 4).
 */
class LadbConnectionCheck(private val manager: LadbManager, private val kind: Int) {
    suspend fun invoke(): Boolean {
        val open = manager.connection.get()
        if (open != null && runCatching { open.execute("true") }.isSuccess) return true
        open?.let { manager.recover(it) }
        @Suppress("UNCHECKED_CAST")
        return kind == 1 && manager.isPaired() &&
            coroutineScope(SuspendTask2(manager, manager.host().orEmpty(), null, null, 4) as suspend CoroutineScope.() -> Boolean)
    }
}

/**
 * The LADB setup's daemon steps: kind 0 (target: the DaemonBootstrap) the adb command that starts
 * the daemon by hand; kind 1 (target: the setup screen) whether the daemon answers.
 */
class BackendAvailabilityTask(private val target: Any, private val kind: Int) {
    suspend fun invoke(): Any = when (kind) {
        0 -> (target as DaemonBootstrap).let { "adb shell " + DaemonManager(it.context).launchCommand(it) }
        else -> (target as LadbSetupActivity).daemonManager.isDaemonRunning()
    }
}

object LadbConnectionProber {
    /** Whether [host]:[port] accepts a TCP connection within a second (CoroutineTask kind 1). */
    @Suppress("UNCHECKED_CAST")
    suspend fun isReachable(host: String, port: Int?): Boolean =
        withContext(Dispatchers.IO, CoroutineTask(host, port, null, 1) as suspend CoroutineScope.() -> Boolean)
}

/** A step of the LADB setup that the screen runs while it shows itself busy. */
class LadbAction(private val block: suspend () -> Unit) {
    suspend fun run() = block()
}

/** An action held until it is called: a confirmed setup step, or a block of work. */
class PendingAction(private val block: () -> Any?) : () -> Any? {
    override fun invoke(): Any? = block()
}

/** A per-uid firewall rule: the app's uid, its user, and the firewall chain it goes to. */
data class FirewallRule(val uid: Int, val userId: Int, val chain: Int)

/**
 * Whether the daemon still answers after it was told to stop: it gets a second to go. Built as
 * DaemonCheckTask(activity, null, 2), the shape of the lambda that its caller expects.
 */
class DaemonCheckTask(private val activity: LadbSetupActivity, completion: Any?, arity: Int) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        repeat(10) {
            if (!activity.daemonManager.isDaemonRunning()) return false
            delay(100)
        }
        return true
    }
}
