/*
 * Runs the focus-tracker rules through the service's shell executor, passing the
 * background-exceptions flag along.
 */
package unnamed

import com.norlavik.shizuwall.services.ForegroundDetectionService

suspend fun ForegroundDetectionService.invoke(allowBackgroundExceptions: Boolean) {
    applyFocusTrackerRules(shellExecutor, allowBackgroundExceptions)
}
