package unnamed

import android.view.View
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The block collectActivityState repeats while MainActivity is started: it collects the
 * [StateViewModel]'s backend checks into the screen. An available backend hides the backend
 * banner; an unavailable one shows it, worded for the working mode (updateBackendBanner).
 */
class Reducer(
    private val viewModel: StateViewModel,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.state.collect { result ->
            when {
                result == null -> Unit
                result.available -> if (activity.isBackendBannerInitialized) activity.backendBanner.visibility = View.GONE
                else -> updateBackendBanner(activity)
            }
        }
    }
}
