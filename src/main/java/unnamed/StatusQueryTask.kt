package unnamed

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import java.text.DateFormat
import java.util.Date

/**
 * The status text of the app-info dialog for [packageName] of user [userId]: the first line is the
 * firewall state of the app, the following lines its version, install date, uid and internet
 * permission. [completion] is unused; the block runs in whatever scope withContext gives it.
 */
class StatusQueryTask(
    private val userId: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val activity: MainActivity,
    private val packageName: String,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val key = if (userId == 0) packageName else "$userId:$packageName"
        val blocked = activity.isFirewallEnabled && key in activity.activeFirewallPackages
        val lines = mutableListOf(activity.getString(if (blocked) R.string.app_status_blocked else R.string.app_status_allowed))
        val info = try {
            activity.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        if (info == null) {
            lines += activity.getString(R.string.app_info_unavailable)
        } else {
            info.versionName?.takeIf { it.isNotBlank() }?.let { lines += activity.getString(R.string.app_info_version, it) }
            lines += activity.getString(R.string.app_info_installed, DateFormat.getDateInstance().format(Date(info.firstInstallTime)))
            info.applicationInfo?.let { lines += activity.getString(R.string.app_info_uid, it.uid) }
            val internet = info.requestedPermissions?.contains(android.Manifest.permission.INTERNET) == true
            lines += activity.getString(if (internet) R.string.app_info_internet_yes else R.string.app_info_internet_no)
        }
        return lines.joinToString("\n")
    }
}

/**
 * Fills the app-info dialog once [text] (from StatusQueryTask) is ready: the loading [container]
 * goes, the header ([titleView], [subtitleView]) and the status lines in [statusView] appear.
 */
fun showStatusResult(
    @Suppress("UNUSED_PARAMETER") activity: MainActivity,
    text: String,
    container: View,
    titleView: TextView,
    subtitleView: TextView,
    statusView: TextView,
) {
    container.visibility = View.GONE
    titleView.visibility = View.VISIBLE
    subtitleView.visibility = View.VISIBLE
    statusView.text = text
    statusView.visibility = View.VISIBLE
}
