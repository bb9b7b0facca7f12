/*
 * Blocks one package through the detection service's shell executor, adds it to the
 * active_packages preference set, clears smart_foreground_app, then runs stopDetectionIfUnneeded
 * on the main thread. A failed command is only logged and the package is still recorded; any
 * exception is logged, not thrown.
 */
package unnamed

import android.util.Log
import com.norlavik.shizuwall.services.ForegroundDetectionService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PackageBlocker(private val service: ForegroundDetectionService, private val packageName: String) {
    suspend fun create(): Any = try {
        val executor = service.getShellExecutor()
        val result = service.execWithRetry(executor, FirewallCommands.buildCommand(packageName, false))
        if (!result.isSuccess()) {
            Log.w("ForegroundDetection", "Failed to block $packageName: ${result.stderr}")
        }
        val prefs = service.sharedPreferences
        // The stored set is copied first, since the set returned by getStringSet must not be
        // modified.
        val active = prefs.getStringSet("active_packages", emptySet())?.toMutableSet() ?: mutableSetOf()
        active.add(packageName)
        service.sharedPreferences.edit().putStringSet("active_packages", active).putString("smart_foreground_app", "").apply()
        withContext(Dispatchers.Main) {
            stopDetectionIfUnneeded(service)
        }
        Unit
    } catch (e: Exception) {
        Log.e("ForegroundDetection", "Error blocking $packageName", e)
    }
}
