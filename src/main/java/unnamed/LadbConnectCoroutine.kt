/*
 * Coroutine helpers for LadbSetupActivity and MainActivity that run ADB-manager and app-settings
 * calls on the IO dispatcher, then act on the results.
 */
package unnamed

import android.widget.Toast
import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectLadbSetup(activity: LadbSetupActivity, serverIp: String, serverPort: Int) {
    val manager = activity.ladbManager

    // The no-argument connect runs first and its result is discarded; only the address-specific
    // attempt decides what is reported.
    withContext(Dispatchers.IO) {
        manager.connect()
    }

    val connected = withContext(Dispatchers.IO) {
        manager.connect(serverIp, serverPort)
    }

    withContext(Dispatchers.Main) {
        activity.onConnectionResult(connected)
    }
}

suspend fun saveDiscoveredPort(activity: LadbSetupActivity, serverIp: String, serverPort: Int) {
    val manager = activity.ladbManager

    // A discovered port is saved only when the manager reports pairing and has a paired device.
    if (!manager.isPaired() || manager.pairedDevice() == null) {
        activity.appendLog("Connect port found but not saving config (device not paired)")
        return
    }

    val saved = withContext(Dispatchers.IO) {
        manager.saveConnectConfig(serverIp, serverPort)
    }

    if (saved) {
        activity.appendLog("Connect config saved")
        activity.updateStatus()

        // Auto-connection is attempted only when the manager is not already connected.
        if (manager.connectionState() != ConnectionState.CONNECTED) {
            activity.appendLog("Discovered port - attempting auto-connection...")
            activity.performConnection()
        }
    } else {
        activity.appendLog("Failed to save connect config")
    }
}

suspend fun showAppInfo(activity: MainActivity, userId: Int, packageName: String) {
    val result = withContext(Dispatchers.IO) {
        openAppSettings(activity.applicationContext, packageName, userId)
    }
    // A null result, a failed command, or stdout containing "Error" each show the unavailable
    // toast.
    if (result == null || !result.isSuccess || result.stdout.contains("Error")) {
        Toast.makeText(activity, R.string.app_info_unavailable, Toast.LENGTH_SHORT).show()
    }
}
