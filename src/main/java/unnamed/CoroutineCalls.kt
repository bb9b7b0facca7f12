package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import java.util.concurrent.Executor

/*
 * The coroutine calls of SuspendTask2, a state machine written out by hand: each suspend call of
 * kotlinx.coroutines or the standard library is made with the caller's continuation and returns
 * COROUTINE_SUSPENDED while it waits, and the generic types it names are named raw.
 */

typealias RawContinuation = Continuation<Any?>
typealias RawFunction2 = Function2<Any?, Any?, Any?>
typealias RawFlowCollector = FlowCollector<Any?>
typealias RawChannel = Channel<Any?>
typealias RawObjectRef = Ref.ObjectRef<Any?>

/** Runs the suspend [block] for a caller that hands over its [continuation]. */
@Suppress("UNCHECKED_CAST")
fun <T> callSuspend(continuation: Continuation<*>, block: suspend () -> T): Any? =
    block.startCoroutineUninterceptedOrReturn(continuation as Continuation<T>)

object CoroutineSingletons {
    val COROUTINE_SUSPENDED: Any get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object CoroutineFunctions {
    @Suppress("UNCHECKED_CAST")
    fun withContext(context: CoroutineContext, block: RawFunction2, continuation: Continuation<*>): Any? =
        callSuspend(continuation) { kotlinx.coroutines.withContext(context, block as suspend CoroutineScope.() -> Any?) }

    /** `launch` with its defaults (the flags of the Java form: 1 context, 2 start). */
    @Suppress("UNCHECKED_CAST")
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: RawFunction2, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block as suspend CoroutineScope.() -> Unit)

    /** `Channel(capacity, onBufferOverflow)`, the undelivered-element handler left out. */
    fun createChannel(capacity: Int, onBufferOverflow: BufferOverflow, defaults: Int): RawChannel =
        Channel(capacity, onBufferOverflow)

    /** Runs the watcher script at [path] under `su`; each line it prints goes to [onLine]. */
    fun startProcessWatch(path: String, onLine: (String) -> Unit): Boolean {
        val process = ProcessBuilder("su", "-c", "sh $path").start()
        shellWatchProcess = process
        readLines(process.inputStream, onLine)
        return process.isAlive
    }
}

object CoroutineExtensions {
    fun awaitClose(scope: ProducerScope<*>, block: () -> Unit, continuation: Continuation<*>): Any? =
        callSuspend(continuation) { scope.awaitClose(block) }

    fun distinctUntilChanged(flow: Flow<Any?>): CollectedFlow = CollectedFlow(flow.distinctUntilChanged())

    fun asCoroutineDispatcher(executor: Executor) = executor.asCoroutineDispatcher()
}

/** A flow collected with the caller's continuation. */
class CollectedFlow(private val flow: Flow<Any?>) {
    fun collect(collector: FlowCollector<Any?>, continuation: Continuation<*>): Any? =
        callSuspend(continuation) { flow.collect(collector) }
}

/** A channel's iterator, asked for the next element with the caller's continuation. */
class ChannelReceiveIterator(channel: ReceiveChannel<Any?>) {
    private val iterator = channel.iterator()

    fun hasNext(continuation: Continuation<*>): Any? = callSuspend(continuation) { iterator.hasNext() }

    fun next(): Any? = iterator.next()
}

var <T> Ref.ObjectRef<T>.value: T
    get() = element
    set(value) { element = value }

var Ref.IntRef.value: Int
    get() = element
    set(value) { element = value }
