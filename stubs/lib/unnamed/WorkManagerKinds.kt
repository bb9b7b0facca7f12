package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.concurrent.futures.await
import androidx.work.Constraints
import com.google.common.util.concurrent.ListenableFuture
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/*
 * Stand-ins for the WorkManager internals that SuspendTask2's WorkManager kinds (9, 11, 12) use:
 * members that WorkManager keeps private, and the lambdas of its network constraint and worker.
 */

/** Stands in for WorkManager's NetworkRequestConstraintController, whose connectivity manager and timeout are private. */
class NetworkConstraintController(val connectivityManager: ConnectivityManager, val timeoutMillis: Long)

/** WorkManager's Logger, as BackgroundCoroutine names it. */
object WorkLog {
    fun instance(): Logger = Logger.get()
}

/** BaseConstraintController's listener on its tracker: each state goes to the flow as met or not met. */
class StateListener(private val controller: BaseConstraintController, private val scope: ProducerScope<ConstraintsState>) : ConstraintListener<Any?> {
    override fun onConstraintChanged(value: Any?) {
        scope.trySend(if (controller.isConstrained(value)) ConstraintsState.ConstraintsNotMet(controller.reason) else ConstraintsState.ConstraintsMet)
    }
}

/** The awaitClose block of BaseConstraintController.track (kind 0): the listener leaves the tracker, which stops with its last one. */
class ListenerRemoval(private val kind: Int, private val controller: BaseConstraintController, private val listener: ConstraintListener<Any?>) : () -> Unit {
    override fun invoke() {
        val tracker = controller.tracker
        synchronized(tracker.lock) {
            if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) tracker.stopTracking()
        }
    }
}

/** ConstraintTracker's lock, listeners and current state (private there), and its read of the system state. */
val ConstraintTracker<*>.lock: Any get() = privateField(this, "lock")!!
@Suppress("UNCHECKED_CAST")
val ConstraintTracker<*>.listeners: LinkedHashSet<ConstraintListener<Any?>> get() = privateField(this, "listeners") as LinkedHashSet<ConstraintListener<Any?>>
var ConstraintTracker<*>.currentState: Any?
    get() = privateField(this, "currentState")
    set(value) { ConstraintTracker::class.java.getDeclaredField("currentState").apply { isAccessible = true }.set(this, value) }
fun ConstraintTracker<*>.readState(): Any? = readSystemState()

/** The network callback of the network constraint: met on a network with the capabilities, not met when it is lost. */
class ConstraintNetworkCallback(private val timeoutJob: Job, private val producer: ProducerScope<Any?>) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        timeoutJob.cancel(null)
        producer.trySend(ConstraintsState.ConstraintsMet)
    }

    override fun onLost(network: Network) {
        producer.trySend(ConstraintsState.ConstraintsNotMet(7))
    }
}

/** The unregistering of the network constraint's callback when its flow closes (kind 2, the only one used). */
class CallbackCleanup(private val kind: Int, private val controller: NetworkConstraintController, private val callback: ConnectivityManager.NetworkCallback) : () -> Unit {
    override fun invoke() = controller.connectivityManager.unregisterNetworkCallback(callback)
}

/** WorkConstraintsTracker.listen's collector (kind 1): the combined states, the first unmet one or met, go to the listener. */
class ConstraintsCollector(private val kind: Int, private val listener: OnConstraintsStateChangedListener, private val workSpec: WorkSpec) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val states = value as Array<*>
        val state = states.firstOrNull { it != ConstraintsState.ConstraintsMet } ?: ConstraintsState.ConstraintsMet
        listener.onConstraintsStateChanged(workSpec, state as ConstraintsState)
    }
}

/** The foreground step of an expedited worker: its foreground info goes to the updater. */
class ForegroundInfoTask(
    private val worker: ListenableWorker,
    private val workSpec: WorkSpec,
    private val updater: ForegroundUpdater,
    private val context: Context,
    completion: Continuation<*>?,
) : RawFunction2 {
    override fun invoke(scope: Any?, continuation: Any?): Any? = callSuspend(continuation as Continuation<*>) {
        val info = worker.getForegroundInfoAsync().await()
        updater.setForegroundAsync(context, worker.id, info).await()
    }
}

fun Constraints.requiredNetworkRequest() = requiredNetworkRequest

/** WorkManager's internal awaitWithin: the future awaited, and cancelled when the worker stops. */
suspend fun <T> ListenableFuture<T>.awaitWithin(worker: ListenableWorker): T =
    suspendCoroutineUninterceptedOrReturn { WorkerWrapperFunctions.awaitWork(this, worker, it) }

/** WorkConstraintsTracker's controllers (private there). */
@Suppress("UNCHECKED_CAST")
val WorkConstraintsTracker.controllers: List<ConstraintController> get() = privateField(this, "controllers") as List<ConstraintController>

/** WorkerWrapper's context and task executor (private there). */
val WorkerWrapper.appContext: Context get() = privateField(this, "appContext") as Context
val WorkerWrapper.workTaskExecutor: TaskExecutor get() = privateField(this, "workTaskExecutor") as TaskExecutor

private fun privateField(owner: Any, name: String): Any? {
    var type: Class<*> = owner.javaClass
    while (type.declaredFields.none { it.name == name }) type = type.superclass
    return type.getDeclaredField(name).apply { isAccessible = true }.get(owner)
}
