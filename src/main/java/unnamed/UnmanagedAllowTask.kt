/*
 * Sends the allow command for one package, skips a repeat for the same package within two seconds
 * of its last success, and logs failures instead of throwing them.
 */
package unnamed

import android.util.Log
import com.norlavik.shizuwall.services.ForegroundDetectionService
import java.util.concurrent.CancellationException

suspend fun unmanagedAllowTask(
    service: ForegroundDetectionService,
    packageName: String,
) {
    try {
        val now = System.currentTimeMillis()
        val shouldSkip =
            packageName == service.lastUnmanagedAllowedPackage &&
                now - service.lastUnmanagedAllowedAtMs < 2_000L
        if (shouldSkip) return

        val result = service.execWithRetry(service.getShellExecutor(), FirewallCommands.allowCommand(packageName))
        if (result.isIgnorable()) {
            service.lastUnmanagedAllowedPackage = packageName
            service.lastUnmanagedAllowedAtMs = now
            return
        }

        Log.w(
            "ForegroundDetection",
            "Failed to allow unmanaged package $packageName: ${result.stderr.ifEmpty { result.stdout }}",
        )
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (e: Exception) {
        Log.w("ForegroundDetection", "Failed unmanaged allow for $packageName", e)
    }
}
