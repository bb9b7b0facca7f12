package unnamed

import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The main screen's backend check: whether the working mode's backend answers, and what it holds. */
object ActivityStateChecker {

    /**
     * Asks the working mode's backend whether it is available (off the main thread). When it is,
     * the result lists the packages the firewall holds blocked (active) and the selected ones it
     * does not (inactive); otherwise it is [CheckResult.UNAVAILABLE]. The result is published to
     * the activity's [StateViewModel], whose collector shows or hides the backend banner.
     */
    @JvmStatic
    suspend fun runCheck(activity: MainActivity): CheckResult {
        val result = withContext(Dispatchers.IO) {
            if (!activity.isBackendAvailable()) {
                CheckResult.UNAVAILABLE
            } else {
                val active = activity.loadActivePackages()
                CheckResult(active.toList(), activity.loadSelectedApps().filter { it !in active })
            }
        }
        activity.stateViewModel.publish(result)
        return result
    }

    /** True once the last backend check of this screen found the backend available. */
    @JvmStatic
    fun isBackendReady(activity: MainActivity): Boolean = activity.stateViewModel.state.value?.available == true
}
