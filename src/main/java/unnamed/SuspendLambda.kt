package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The base of the project's hand-written suspend lambdas. The Kotlin runtime's own
 * (kotlin.coroutines.jvm.internal.SuspendLambda) is internal, and Kotlin code cannot override its
 * invokeSuspend in the raw form that these classes use; this is the same machinery in the open.
 * [invokeSuspend] gets the raw outcome of what it waited for (the value, or a failure that
 * CoroutineUtils.throwOnFailure throws), runs on its context's dispatcher as an intercepted
 * continuation does, and its own outcome goes on to the completion. [create] makes the copy that
 * each call runs on.
 */
abstract class SuspendLambda(val arity: Int, completion: Continuation<*>?) : Continuation<Any?> {
    @Suppress("UNCHECKED_CAST")
    private val completion = completion as Continuation<Any?>?

    override val context: CoroutineContext get() = completion!!.context

    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> =
        throw UnsupportedOperationException("create has not been overridden")

    override fun resumeWith(result: Result<Any?>) {
        val raw = result.getOrElse { CoroutineUtils.failure(it) }
        val dispatcher = context[ContinuationInterceptor] as? CoroutineDispatcher
        if (dispatcher != null && dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { resume(raw) })
        } else {
            resume(raw)
        }
    }

    private fun resume(raw: Any?) {
        val outcome = try {
            invokeSuspend(raw)
        } catch (e: Throwable) {
            completion!!.resumeWith(Result.failure(e))
            return
        }
        if (outcome !== COROUTINE_SUSPENDED) completion!!.resumeWith(Result.success(outcome))
    }
}
