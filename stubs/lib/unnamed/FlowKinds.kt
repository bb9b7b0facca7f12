@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import androidx.work.impl.constraints.ConstraintsState
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.flow.internal.ChannelFlowAccess
import kotlinx.coroutines.launch

typealias RawChannelFlow = ChannelFlow<Any?>

/** A ChannelFlow as BackgroundCoroutine case 1 names it: produceInto is its protected collectTo. */
typealias ChannelSource = ChannelFlow<Any?>

suspend fun ChannelSource.produceInto(scope: ProducerScope<Any?>): Any? =
    suspendCoroutineUninterceptedOrReturn { ChannelFlowAccess.collectTo(this, scope, it) }

/** Stands in for kotlinx's ChannelFlowOperator (internal), whose upstream flow BackgroundCoroutine case 2 collects. */
class FlowRelay(val upstream: Flow<Any?>)

/** The name resolver of BackgroundCoroutine case 8. */
fun interface KeyResolver {
    suspend fun resolve(name: String): Any?
}

/** BackgroundCoroutine case 9's read of a file's text: [name] in the folder [path]. */
class FileContentTask(private val path: String, private val name: String, completion: Continuation<*>?) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String = java.io.File(path, name).readText()
}

/**
 * Stands in for kotlinx.coroutines' ProducerCoroutine (internal): the coroutine of a `produce`
 * block, which sends into [channel] and closes it when the block ends; it is the channel's reading
 * end for the collector.
 */
class ProducerCoroutine(context: CoroutineContext, channel: Channel<Any?>) : ProducerScope<Any?>, Channel<Any?> by channel {
    override val coroutineContext: CoroutineContext = context + Job(context[Job])
    override val channel: SendChannel<Any?> get() = this

    @Suppress("UNCHECKED_CAST")
    fun start(start: CoroutineStart, receiver: Any?, block: RawFunction2) {
        launch(start = start) {
            try {
                (block as suspend Any?.() -> Any?)(receiver)
                close()
            } catch (e: Throwable) {
                close(e)
                throw e
            }
        }
    }
}

/**
 * Stands in for two merged kotlinx / WorkManager lambdas: kind 1 is ChannelFlow's collectToFun
 * (the flow's protected collectTo into the producer), kind 7 the timeout job of WorkManager's
 * network constraint (after the timeout, the constraint is not met).
 */
class ScopedTask(private val target: Any?, private val producer: Any?, completion: Continuation<*>?, private val kind: Int) : RawFunction2 {
    constructor(target: Any?, completion: Continuation<*>?, kind: Int) : this(target, null, completion, kind)

    override fun invoke(receiver: Any?, continuation: Any?): Any? = callSuspend(continuation as Continuation<*>) {
        if (kind == 1) {
            (target as ChannelSource).produceInto(receiver as ProducerScope<Any?>)
        } else {
            delay((target as NetworkConstraintController).timeoutMillis)
            (producer as ProducerScope<Any?>).trySend(ConstraintsState.ConstraintsNotMet(7))
        }
    }
}
