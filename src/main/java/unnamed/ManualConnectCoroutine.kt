/*
 * Runs a manual connect from the setup screen: probes the host, drops any earlier session to it,
 * auto-connects, then reports the result through status text, log and an error dialog. Blocking
 * calls go to the IO dispatcher while view changes stay on the caller's context, which must
 * therefore be the main thread.
 */
package unnamed

import android.view.View
import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ManualConnectCoroutine {

    suspend fun connect(activity: LadbSetupActivity, host: String, port: Int?) {
        activity.btnCheckAndConnect.isEnabled = false
        activity.checkConnectProgress.visibility = View.VISIBLE
        activity.tvManualConnectStatus.visibility = View.VISIBLE
        activity.tvManualConnectStatus.text = activity.getString(R.string.manual_connect_checking)

        // On a failed probe the button and spinner are reset but the status stays visible with the
        // not-available text.
        val reachable = withContext(Dispatchers.IO) { LadbConnectionProber.isReachable(host, port) }
        if (!reachable) {
            activity.tvManualConnectStatus.text = activity.getString(R.string.manual_connect_not_available)
            activity.btnCheckAndConnect.isEnabled = true
            activity.checkConnectProgress.visibility = View.GONE
            return
        }

        // A null port throws here, because disconnect asserts port is non-null.
        withContext(Dispatchers.IO) { LadbConnectTask(activity, host, port).disconnect() }

        activity.appendLog(activity.getString(R.string.log_connecting_to, host, port))
        activity.tvManualConnectStatus.text = activity.getString(R.string.manual_connect_authorize)

        val connected = withContext(Dispatchers.IO) { LadbConnectTask(activity, host, port).run() } as Boolean

        activity.updateStatus()
        if (connected) {
            activity.tvManualConnectStatus.text = activity.getString(R.string.manual_connect_success)
            activity.appendLog(activity.getString(R.string.log_connection_success))
        } else {
            // A failed connect with state PAIRED asks for pairing; any other state shows the
            // timeout text plus the error dialog when lastError has text.
            if (activity.ladbManager.connectionState() == ConnectionState.PAIRED) {
                activity.tvManualConnectStatus.text = activity.getString(R.string.manual_connect_needs_pairing)
            } else {
                activity.tvManualConnectStatus.text = activity.getString(R.string.manual_connect_authorize_timeout)
                activity.ladbManager.lastError?.takeIf { it.isNotBlank() }?.let {
                    activity.showLadbErrorDialog(activity.getString(R.string.ladb_error_title), it)
                }
            }
        }

        // Runs after either outcome so a retry is possible.
        activity.btnCheckAndConnect.isEnabled = true
        activity.checkConnectProgress.visibility = View.GONE
    }

    suspend fun firewall(
        activity: MainActivity,
        packageNames: List<String>,
        updatedRules: List<FirewallRule>,
        enable: Boolean,
    ): Pair<Int, Int> {
        // updatedRules is only passed on when enable is true.
        return if (enable) activity.enableFirewall(packageNames, updatedRules)
        else activity.disableFirewall(packageNames)
    }
}
