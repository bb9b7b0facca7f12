package unnamed

import kotlinx.coroutines.yield

class ValueEmitter(
    val channel: RoomDatabaseCallback,
    val index: Int
) : SuspendFlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        channel.send(IndexedEmission(index, value))
        // Yields after every send so other collectors can run between emissions.
        yield()
    }
}
