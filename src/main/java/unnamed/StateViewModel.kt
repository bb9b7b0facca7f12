package unnamed

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The main screen's state that outlives a configuration change: the last backend check
 * (null until the first one has run). [StateCollectBlock] collects it into MainActivity.
 */
class StateViewModel : ViewModel() {
    private val mutableState = MutableStateFlow<CheckResult?>(null)

    val state: StateFlow<CheckResult?> = mutableState.asStateFlow()

    /** Sets the last backend check; safe from any thread. */
    fun publish(result: CheckResult) {
        mutableState.value = result
    }
}
