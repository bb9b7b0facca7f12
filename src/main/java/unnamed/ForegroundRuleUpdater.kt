/*
 * Updates firewall rules for a package: runs the allow command through the service's shell
 * executor with retries, and may then block a second package. It then rewrites the
 * "active_packages" preference set. The result is true only when both steps succeed. Failures are
 * logged and yield false, while cancellation is rethrown so the calling coroutine still stops.
 */
package unnamed

import android.util.Log
import com.norlavik.shizuwall.services.ForegroundDetectionService
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

class ForegroundRuleUpdater(
    private val service: ForegroundDetectionService,
    private val packageName: String,
    private val targetPackage: String?,
) {
    // Allows packageName, blocks targetPackage if it differs, and records the result in "active_packages".
    suspend operator fun invoke(): Boolean {
        var updated = false
        try {
            val executor = service.getShellExecutor()
            val allowCommand = FirewallCommands.allowCommand(packageName)
            val allowResult = service.execWithRetry(executor, allowCommand)
            val allowed = allowResult.isSuccess()
            // Returning here leaves "active_packages" untouched.
            if (!allowed) {
                val error = allowResult.stderr
                // The log shows stderr, or stdout when stderr is empty.
                Log.w(
                    "ForegroundDetection",
                    "Failed to allow " + packageName + ": " + (if (error.length == 0) allowResult.stdout else error)
                )
                return false
            }
            allowResult.lowerCaseOutput.value
            // With packageName "a", a targetPackage of "a", null or "" means no block command is
            // run.
            val shouldBlock = !targetPackage.isNullOrEmpty() && targetPackage != packageName
            val blockResult = if (shouldBlock) {
                val blockCommand = FirewallCommands.buildCommand(targetPackage!!, false)
                service.execWithRetry(executor, blockCommand)
            } else {
                null
            }
            // When no block is attempted this is true; otherwise a result counts as blocked when
            // isIgnorable() returns true.
            val blocked = blockResult?.isIgnorable() ?: true
            if (!blocked) {
                val error = blockResult?.stderr?.ifEmpty { blockResult.stdout } ?: ""
                Log.w("ForegroundDetection", "Failed to block " + targetPackage + ": " + error)
            }
            // The set from getStringSet must not be changed, so it is copied into a new
            // LinkedHashSet.
            val activePackages: MutableSet<String> =
                service.sharedPreferences.getStringSet("active_packages", emptySet())?.let { LinkedHashSet(it) }
                    ?: LinkedHashSet()
            if (blocked && shouldBlock) {
                activePackages.add(targetPackage!!)
            }
            if (allowed) {
                activePackages.remove(packageName)
            }
            service.sharedPreferences.edit().putStringSet("active_packages", activePackages).apply()
            // Example: allow succeeds, block not ignorable gives false, and the target is not
            // added.
            updated = allowed && blocked
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ForegroundDetection", "Error updating firewall rules", e)
        }
        return updated
    }
}
