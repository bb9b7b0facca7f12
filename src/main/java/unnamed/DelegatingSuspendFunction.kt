package unnamed

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.FlowCollector

class DelegatingSuspendFunction(
    val state: Int,
    val target: Any,
    val block: Any
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Any nonzero state hands the value to onConstraintsStateChanged and forwards nothing downstream.
        if (state != 0) {
            (target as OnConstraintsStateChangedListener).onConstraintsStateChanged(block as WorkSpec, value as ConstraintsState)
            return
        }

        // Runs the action for each value, then forwards the value downstream
        @Suppress("UNCHECKED_CAST")
        val downstream = target as FlowCollector<Any?>
        @Suppress("UNCHECKED_CAST")
        val action = block as suspend (Any?) -> Unit
        // If the action throws, the value is not forwarded.
        action(value)
        downstream.emit(value)
    }
}
