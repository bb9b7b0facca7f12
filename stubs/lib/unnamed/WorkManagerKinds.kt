package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.concurrent.futures.await
import androidx.work.Constraints
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/*
 * Stand-ins for the WorkManager internals that SuspendTask2's WorkManager kinds (9, 11, 12) use:
 * members that WorkManager keeps private, and the lambdas of its network constraint and worker.
 */

/** Stands in for WorkManager's NetworkRequestConstraintController, whose connectivity manager and timeout are private. */
class NetworkConstraintController(val connectivityManager: ConnectivityManager, val timeoutMs: Long)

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

/** WorkConstraintsTracker's controllers (private there). */
@Suppress("UNCHECKED_CAST")
val WorkConstraintsTracker.controllers: List<ConstraintController> get() = privateField(this, "controllers") as List<ConstraintController>

/** WorkerWrapper's context and task executor (private there). */
val WorkerWrapper.appContext: Context get() = privateField(this, "appContext") as Context
val WorkerWrapper.workTaskExecutor: TaskExecutor get() = privateField(this, "workTaskExecutor") as TaskExecutor

private fun privateField(owner: Any, name: String): Any? =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
