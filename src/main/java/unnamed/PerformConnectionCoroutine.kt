/*
 * Resolves a host and port for an LADB connection, connects on the IO dispatcher, and then either
 * starts the daemon or reports the failure. The address comes from the manager, then from polling
 * the manager, then from a port scan of a candidate host. Each later stage runs only while the
 * host is blank or the port is not positive.
 */
package unnamed

import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Connects LADB to the configured or scanned host and port, then starts the daemon if needed.
 */
class PerformConnectionCoroutine(private val activity: LadbSetupActivity) {
    suspend fun run() {
        activity.appendLog(activity.getString(R.string.log_starting_connection))
        // Ref holders pass the host and port cells themselves to SuspendTask2, not copies of their
        // values.
        val connectHost = Ref.ObjectRef<String?>()
        val connectPort = Ref.IntRef()
        connectHost.value = activity.ladbManager.host()
        connectPort.value = activity.ladbManager.port()
        if (connectHost.value.isNullOrBlank() || connectPort.value <= 0) {
            activity.appendLog(activity.getString(R.string.log_no_connect_config))
            // Poll the manager up to 30 times, 100 ms apart, for a connect config
            var attempts = 0
            // This first delay plus 29 more between failed checks gives 30 waits of 100 ms, about
            // 3 s, before the 30th failed check breaks out.
            delay(100L)
            while (true) {
                connectHost.value = activity.ladbManager.host()
                connectPort.value = activity.ladbManager.port()
                if (connectHost.value.isNullOrBlank() || connectPort.value <= 0) {
                    attempts++
                    if (attempts >= 30) break
                    delay(100L)
                } else {
                    activity.appendLog(activity.getString(R.string.log_connect_config_found))
                    break
                }
            }
        }
        if (connectHost.value.isNullOrBlank() || connectPort.value <= 0) {
            // The local IP is used only when the host is null; a blank, non-null host is kept and
            // skips the scan.
            var candidateHost = connectHost.value
            if (candidateHost == null) {
                candidateHost = activity.localIp
            }
            if (!candidateHost.isNullOrBlank()) {
                var hasDetectedPorts: Boolean
                // The read happens under the list's lock, and the scan runs only if some detected
                // entry already matches the candidate host.
                synchronized(activity.detectedConnectPorts) { hasDetectedPorts = activity.detectedConnectPorts.any { it.first == candidateHost } }
                if (hasDetectedPorts) {
                    activity.appendLog(activity.getString(R.string.log_scanning_ports))
                    // A null scan result becomes -1, which fails the positive check, so host and
                    // port stay unchanged.
                    val scannedPort = withContext(Dispatchers.IO) { PortScanCoroutine(activity, candidateHost).scanAndSave() ?: -1 }
                    if (scannedPort > 0) {
                        connectHost.value = candidateHost
                        connectPort.value = scannedPort
                    }
                }
            }
        }
        if (connectHost.value.isNullOrBlank() || connectPort.value <= 0) {
            activity.appendLog(activity.getString(R.string.log_no_connect_config_final))
            val rootView = activity.rootView
            Snackbar.make(rootView, rootView.getResources().getText(R.string.no_connection_config_found), Snackbar.LENGTH_LONG).show()
        } else {
            activity.appendLog(activity.getString(R.string.log_connecting_to, connectHost.value, connectPort.value))
            val ok = withContext(Dispatchers.IO) { (SuspendTask2(activity, connectHost, connectPort, null, 6) as suspend CoroutineScope.() -> Boolean)(this) }
            // Status is refreshed whether or not the connection succeeded.
            activity.updateStatus()
            if (ok) {
                activity.appendLog(activity.getString(R.string.log_connection_success))
                if (activity.isDaemonRunning) {
                    activity.appendLog(activity.getString(R.string.log_daemon_running_skipping))
                } else {
                    activity.startDaemon()
                }
            } else {
                val lastError = activity.ladbManager.lastError()
                val errorMsg = if (lastError.isNullOrBlank()) activity.getString(R.string.ladb_connection_failed_help) else lastError
                activity.appendLog(activity.getString(R.string.log_connection_failed, errorMsg))
                // The dialog appears only after this setup task returns. It shows the manager's
                // last error, or the help string when that error is blank.
                withContext(Dispatchers.IO) { LadbSetupCoroutine(5, activity).run() }
                activity.showLadbErrorDialog(activity.getString(R.string.ladb_error_title), errorMsg)
            }
        }
    }
}
