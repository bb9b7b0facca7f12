/*
 * Wraps a flow collector in one of two modes fixed by the constructor. Mode 0 forwards only values
 * that differ from the previous one. Mode 1 forwards every value but records any exception the
 * downstream collector throws in the shared state holder before rethrowing it.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class SafeCollectorWrapper : FlowCollector<Any?> {
        val delegate: FlowCollector<Any?>

        /**
         * Passed in by the creator, so whatever is stored here is visible to it.
         */
        val state: Ref.ObjectRef<Any?>

        val kind: Int

        override suspend fun emit(value: Any?) {
            when (kind) {
                0 -> {
                    // pass on the first value and every value that differs from the last one
                    val previous = state.element
                    // Compares with equals: for 1, 1, 2 the second 1 is dropped, so 1 and then 2
                    // go downstream. The stored value is what the next comparison uses.
                    if (previous === NullMarker.NULL || previous != value) {
                        state.element = value
                        delegate.emit(value)
                    }
                }

                else -> {
                    try {
                        delegate.emit(value)
                    } catch (e: Throwable) {
                        // keep the failure before passing it on
                        state.element = e
                        throw e
                    }
                }
            }
        }

        constructor(scope: CoroutineScopeHolder, state: Ref.ObjectRef<Any?>, delegate: FlowCollector<Any?>) {
            kind = 0
            this.state = state
            this.delegate = delegate
        }

        constructor(delegate: FlowCollector<Any?>, state: Ref.ObjectRef<Any?>) {
            kind = 1
            this.delegate = delegate
            this.state = state
        }
    }
