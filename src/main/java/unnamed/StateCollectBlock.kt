package unnamed

import android.view.View
import com.norlavik.shizuwall.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * The block collectActivityState repeats while MainActivity is started: it collects the
 * [StateViewModel]'s backend checks into the screen (BackgroundCoroutine case 6).
 */
class StateCollectBlock(
    private val viewModel: StateViewModel,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        BackgroundCoroutine(viewModel, activity, 6).invoke(scope)
    }
}

/**
 * Each backend check into the screen: an available backend hides the backend banner; an
 * unavailable one shows it, worded for the working mode (updateBackendBanner).
 */
class MainStateCollector(private val activity: MainActivity) : FlowCollector<CheckResult?> {
    override suspend fun emit(value: CheckResult?) {
        when {
            value == null -> Unit
            value.available -> if (activity.isBackendBannerInitialized) activity.backendBanner.visibility = View.GONE
            else -> updateBackendBanner(activity)
        }
    }
}
