/*
 * Turns a firewall chain on or off through the backend that the saved working mode selects, and
 * reports success only when that backend answers OK.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.norlavik.shizuwall.shizuku.IShizuWallUserService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun chainEnableTask(context: Context, enabled: Boolean): Boolean {
    val state = if (enabled) "1" else "0"
    val command = "fw-chain $state"
    val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
    val output = runCatching {
        when (WorkingMode.fromString(prefs.getString("working_mode", null))) {
            WorkingMode.LADB -> DirectShellExecutor(context).execute(command).stdout
            WorkingMode.ROOT -> withContext(Dispatchers.IO) {
                // The result is cast to String?, so a result that is not a string throws inside
                // runCatching and ends as false.
                SuspendTask(FileLocations.executableFile(context).absolutePath, command)(this) as String?
            }
            // Chain mode toggles the chain through the Shizuku user service as well
            WorkingMode.SHIZUKU, WorkingMode.VPN -> {
                val service = ShizukuUserServiceManager.getOrBindService() as IShizuWallUserService?
                service?.setFirewallChainEnabled(enabled)
            }
        }
    }.getOrElse {
        // Cancellation is rethrown so runCatching does not swallow it; any other failure is logged
        // and yields false.
        if (it is CancellationException) throw it
        Log.w("PerUidFirewall", "Chain fallback failed", it)
        null
    }
    // Whitespace is trimmed, so OK followed by a newline still counts, while a null output, such
    // as from an unbound service, gives false.
    return output?.trim() == "OK"
}
