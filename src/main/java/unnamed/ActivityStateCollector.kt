package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.norlavik.shizuwall.ui.MainActivity

/**
 * Runs StateCollectBlock each time the activity reaches STARTED, cancelling it below STARTED.
 */
suspend fun collectActivityState(activity: MainActivity, viewModel: StateViewModel) =
    activity.repeatOnLifecycle(Lifecycle.State.STARTED, StateCollectBlock(viewModel, activity))
