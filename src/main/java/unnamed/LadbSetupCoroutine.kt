/*
 * Runs one setup step for a LadbSetupActivity chosen by kind. Blocking checks and resets run on
 * Dispatchers.IO through withContext, while log, status and view updates happen in the calling
 * context. Kind 4 reuses kind 3 through a second instance, and only the else branch reads port.
 */
package unnamed

import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class LadbSetupCoroutine(
    val kind: Int,
    val activity: LadbSetupActivity,
    val port: Int = 0
) {
    /**
     * Returns the branch's own result for kinds 2, 3 and 5, and Unit for every other kind.
     */
    suspend fun run(): Any? {
        when (kind) {
            0 -> {
                val ladbManager = activity.ladbManager
                withContext(Dispatchers.IO) {
                    LadbConnectionCheck(ladbManager, 1).invoke()
                }
            }
            1 -> {
                // Polls every 2 seconds and never returns; it ends only when the enclosing
                // coroutine is cancelled, which delay responds to.
                while (true) {
                    val isDaemonAlive = withContext(Dispatchers.IO) {
                        BackendAvailabilityTask(activity, 1).invoke() as Boolean
                    }

                    // updateStatus is called only when the value changes.
                    if (activity.isDaemonRunning != isDaemonAlive) {
                        activity.isDaemonRunning = isDaemonAlive
                        activity.updateStatus()
                    }

                    delay(2000)
                }
            }
            2 -> {
                val isConnected = activity.ladbManager.connectionState() == ConnectionState.CONNECTED
                // The same kill command goes through the ADB shell when connected and through the
                // daemon otherwise.
                if (isConnected) {
                    activity.ladbManager.runShellCommand("kill \$(cat /data/local/tmp/daemon.pid 2>/dev/null) 2>/dev/null; pkill -f 'com.norlavik.shizuwall.daemon.[S]ystemDaemon'")
                } else {
                    activity.daemonManager.sendCommand("kill \$(cat /data/local/tmp/daemon.pid 2>/dev/null) 2>/dev/null; pkill -f 'com.norlavik.shizuwall.daemon.[S]ystemDaemon'")
                }

                // Starts the daemon after a 300 ms pause and hands back whatever startDaemon
                // returns.
                delay(300)

                return activity.daemonManager.startDaemon()
            }
            3 -> {
                val ladbManager = activity.ladbManager
                return withContext(Dispatchers.IO) {
                    ConfigResetAction(ladbManager).clearAllConfig()
                }
            }
            4 -> {
                withContext(Dispatchers.IO) {
                    // The config reset's result is discarded; the status update and the unpaired
                    // log line follow only once it finishes.
                    LadbSetupCoroutine(3, activity).run()
                }

                activity.updateStatus()
                activity.appendLog(activity.getString(R.string.log_device_unpaired))
            }
            5 -> {
                val ladbManager = activity.ladbManager
                return withContext(Dispatchers.IO) {
                    LadbConnectionCheck(ladbManager, 0).invoke()
                }
            }
            6 -> {
                // The reply is cast to String, so a non-string reply throws; surrounding
                // whitespace is trimmed before it is compared with pong.
                val response = (activity.daemonManager.sendCommand("ping") as String).trim()
                activity.isDaemonRunning = response == "pong"
                activity.appendLog(
                    if (activity.isDaemonRunning) "\u2713 Daemon is alive and responding!"
                    else "\u2717 Ping failed: $response"
                )

                val snackbarMessage = if (activity.isDaemonRunning) {
                    R.string.helper_ping_ok
                } else {
                    R.string.ladb_daemon_restart_reason_unresponsive
                }
                Snackbar.make(activity.rootView, activity.rootView.resources.getText(snackbarMessage), Snackbar.LENGTH_SHORT).show()
                activity.updateStatus()
            }
            7 -> {
                // If staging throws, the failure is logged and shown in tvAdbCommand, and
                // adbCommand keeps its previous value.
                val command = try {
                    withContext(Dispatchers.IO) {
                        BackendAvailabilityTask(activity.adbBootstrap, 0).invoke() as String
                    }
                } catch (e: Exception) {
                    activity.appendLog("Failed to stage ADB command: ${e.message}")
                    activity.tvAdbCommand.text = activity.getString(R.string.ladb_command_prepare_failed, e.message.orEmpty())
                    null
                }

                if (command != null) {
                    activity.adbCommand = command
                    activity.tvAdbCommand.text = command
                }
            }
            else -> {
                // Any other kind only logs port, which defaults to 0 when not given.
                activity.appendLog("Real connect port found: $port")
            }
        }
        return Unit
    }
}
