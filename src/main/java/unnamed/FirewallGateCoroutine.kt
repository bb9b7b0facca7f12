package unnamed

import com.norlavik.shizuwall.services.ForegroundDetectionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

class FirewallGateCoroutine(
    private val service: ForegroundDetectionService,
    private val modeNames: MutableSet<String>,
    private val fallback: Any?,
    private val block: suspend () -> Any?,
) {
    // Runs the block under the firewall lock only when the firewall is enabled and the active key is in the set.
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        // Checks and block share one lock, so code also holding FirewallState.mutex sees them as
        // one step.
        return FirewallState.mutex.withLock {
            // A missing preference counts as disabled.
            if (!service.sharedPreferences.getBoolean("firewall_enabled", false)) {
                return@withLock fallback
            }
            if (!modeNames.contains(FirewallState.activeKey(service.sharedPreferences))) {
                return@withLock fallback
            }
            block()
        }
    }
}
