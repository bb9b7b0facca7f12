package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * kotlinx.coroutines' Mutex as the project's state machines call it: besides the suspend members,
 * lock takes the caller's continuation and returns COROUTINE_SUSPENDED while it waits.
 */
class Mutex : kotlinx.coroutines.sync.Mutex by kotlinx.coroutines.sync.Mutex() {
    fun lock(continuation: Continuation<Unit>): Any? =
        suspend { lock() }.startCoroutineUninterceptedOrReturn(continuation)
}
