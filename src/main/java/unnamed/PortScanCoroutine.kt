/*
 * Picks an open connect port for one device from ports the setup screen already detected. If it
 * finds one, it logs the port and starts connecting.
 */
package unnamed

import androidx.lifecycle.lifecycleScope

import com.norlavik.shizuwall.LadbSetupActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PortScanCoroutine(private val activity: LadbSetupActivity, private val deviceSerial: String) {
    suspend fun findFirstOpenPort() {
        // Copies this device's ports while holding the list's lock, so the slower port check below
        // runs without the lock.
        val candidates = synchronized(activity.detectedConnectPorts) {
            activity.detectedConnectPorts
                .filter { (serial, _) -> serial == deviceSerial }
                .map { (_, port) -> port }
                .toList()
        }
        val port = activity.firstOpenPort(deviceSerial, candidates)
        // Switches to the main thread because reportPort writes to the log and launches work from
        // the activity.
        withContext(Dispatchers.Main) {
            reportPort(port)
        }
    }

    suspend fun scanAndSave(): Int? = activity.scanAndSaveConnectPort(deviceSerial)

    fun reportPort(port: Int) {
        // -1 stands for no open port
        if (port != -1) {
            activity.appendLog("Real connect port found: $port")
            // Launched in lifecycleScope, so the connection attempt is cancelled if the activity
            // is destroyed.
            activity.lifecycleScope.launch {
                activity.connectAndLaunch(deviceSerial, port)
            }
        }
    }
}
