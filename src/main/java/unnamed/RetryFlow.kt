package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] wrapper over the upstream [Flow] whose behaviour is selected by [kind].
 *
 * With kind 0 the upstream is collected again when an exception occurs, based on the provided [predicate].
 * The [predicate] is called with the exception and the current attempt number (starting from 0).
 * If it returns `true`, the flow is collected again from the beginning.
 * If it returns `false`, the exception is rethrown.
 *
 * With any other kind the upstream is collected through a [DelegatingSuspendFunction]
 * built from the collector and [predicate].
 *
 * @param T the type of elements emitted by the flow
 * @property upstream the source [Flow] to collect
 * @property predicate a suspending lambda that decides whether to retry based on the exception and attempt count
 * @property kind selects the collecting mode
 */
class RetryFlow<T>(
    private val upstream: Flow<T>,
    private val predicate: suspend (cause: Throwable, attempt: Long) -> Boolean,
    private val kind: Int,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        if (this.kind != 0) {
            // This mode keeps no attempt counter here and passes 0 instead.
            upstream.collect(DelegatingSuspendFunction(0, collector, this.predicate))
        } else {
            var attempt = 0L
            while (true) {
                // A null cause means collection finished and ends the loop.
                val cause = try { upstream.collect(collector); null } catch (e: Throwable) { e }
                if (cause == null) {
                    break
                }
                // The first failure is attempt 0. A retry collects upstream from the start, so
                // earlier elements may reach the collector again.
                val shouldRetry = predicate(cause, attempt)
                if (!shouldRetry) {
                    throw cause
                }
                attempt++
            }
        }
    }
}
