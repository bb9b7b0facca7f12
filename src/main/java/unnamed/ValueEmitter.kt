package unnamed

import kotlin.collections.IndexedValue as IndexedEmission
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector as SuspendFlowCollector
import kotlinx.coroutines.yield

class ValueEmitter(
    val channel: SendChannel<IndexedEmission<Any?>>,
    val index: Int
) : SuspendFlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        channel.send(IndexedEmission(index, value))
        // Yields after every send so other collectors can run between emissions.
        yield()
    }
}
