package unnamed

import java.io.Serializable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flow

/** Flow that runs a flow builder block (mode 0) or combines the latest values of several flows. */
internal class CombinedFlow(
    private val mode: Int,
    private val payload: Serializable,
) : Flow<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            // Mode 0 requires a flow builder block as payload; any other mode requires an array of
            // flows, or the cast fails.
            0 -> flow(payload as suspend FlowCollector<Any?>.() -> Unit).collect(collector)
            else -> {
                val flows = payload as Array<Flow<Any?>>
                // Emits the latest values array whenever any flow emits, once every flow has
                // emitted.
                combineTransform(*flows) { values -> emit(values) }.collect(collector)
            }
        }
    }
}
