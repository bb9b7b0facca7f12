/*
 * Runs one of several coroutine bodies, picked by caseIndex, behind a single suspend (Any?) ->
 * Any? function type. Each branch casts subject, target and the invoke input to the types it
 * needs, so a mismatched pairing fails with ClassCastException when invoked. Branches 0, 1 and 7
 * feed ProducerScope channels, and 2 and 6 move flow values. The rest do shell, file, update or UI
 * work, moving blocking tasks to Dispatchers.IO. Any index outside 0 to 12 emits the input to
 * target as a FlowCollector.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast

import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.ShizuWallApp
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.ui.MainActivity
import com.norlavik.shizuwall.ui.SettingsActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

import java.io.File
import androidx.work.WorkInfo
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet

@Suppress("ClassNaming", "FunctionNaming", "ParameterName", "UNCHECKED_CAST")
class BackgroundCoroutine(
    private val subject: Any?,
    private val target: Any?,
    private val caseIndex: Int,
) : suspend (Any?) -> Any? {
    /**
     * Leaves subject null, so it only fits branches that read target and input alone, not 3, 5, 6,
     * 7 or 11.
     */
    constructor(target: Any?, caseIndex: Int) : this(null, target, caseIndex)

    override suspend fun invoke(input: Any?): Any? =
        when (caseIndex) {
    0 -> {
                    val scope = input as ProducerScope<ConstraintsState>
                    val controller = target as BaseConstraintController
                    val listener = StateListener(controller, scope)
                    val tracker = controller.tracker
                    // register the listener and publish the current state to it
                    synchronized(tracker.lock) {
                        // add returns false for a listener that is already present; then nothing
                        // is sent and tracking is not restarted.
                        if (tracker.listeners.add(listener)) {
                            // Only the first listener reads a fresh state and starts tracking;
                            // later listeners get the cached currentState.
                            if (tracker.listeners.size == 1) {
                                tracker.currentState = tracker.readState()
                                WorkLog.instance()
                                tracker.startTracking()
                            }
                            // A constrained state maps to ConstraintsNotMet carrying
                            // controller.reason, and any other state maps to ConstraintsMet.
                            val result =
                                if (controller.isConstrained(tracker.currentState)) {
                                    ConstraintsNotMet(controller.reason)
                                } else {
                                    ConstraintsMet
                                }
                            // trySend does not suspend, so it can run while the tracker lock is
                            // held.
                            scope.trySend(result)
                        }
                    }
                    // Keeps the producer alive until the channel is closed or cancelled, then runs
                    // ListenerRemoval to unregister the listener.
                    scope.awaitClose(ListenerRemoval(0, controller, listener))
                    Unit
                }
                1 -> {
                    (target as ChannelSource).produceInto(input as ProducerScope<Any?>)
                    Unit
                }
                2 -> {
                    (target as FlowRelay).upstream.collect(input as FlowCollector<Any?>)
                    Unit
                }
                // Exceptions from the casts or the shell command are swallowed, so this branch
                // returns Unit either way.
                3 -> {
                    try {
                        val service = subject as ForegroundDetectionService
                        service.getShellExecutor().run(FirewallCommands.allowCommand(target as String))
                    } catch (e: Exception) {
                    }
                    Unit
                }
                // The daemon check runs on Dispatchers.IO, and its result is stored on the
                // activity before the log message and status are updated.
                4 -> {
                    val ladbSetupActivity = target as LadbSetupActivity
                    ladbSetupActivity.isDaemonRunning =
                        withContext(
                            Dispatchers.IO,
                            DaemonCheckTask(ladbSetupActivity, null, 2),
                        )
                    // Because the check is == true, a null result takes the success message, the
                    // same as false.
                    val message = if (ladbSetupActivity.isDaemonRunning == true) {
                        ladbSetupActivity.getString(R.string.log_kill_failed, "")
                    } else {
                        ladbSetupActivity.getString(R.string.log_kill_success)
                    }
                    ladbSetupActivity.appendLog(message)
                    ladbSetupActivity.updateStatus()
                    Unit
                }
                5 -> {
                    val activity = subject as LadbSetupActivity
                    activity.setBusy(true)
                    // finally clears the busy flag and refreshes the status even when run throws,
                    // and the exception still propagates.
                    try {
                        (target as LadbAction).run()
                    } finally {
                        activity.setBusy(false)
                        activity.updateStatus()
                    }
                    Unit
                }
                // Collects the state flow into a MainStateCollector for the activity, suspending
                // for as long as the flow emits and the coroutine stays active.
                6 -> {
                    (subject as StateViewModel).state.collect(MainStateCollector(target as MainActivity))
                }
                7 -> {
                    val watcher = subject as NetworkConstraintController
                    // Waits timeoutMillis, then reports the constraint as not met with the
                    // connectivity stop reason; if the coroutine is cancelled first, nothing is
                    // sent.
                    delay(watcher.timeoutMillis)
                    WorkLog.instance()
                    (target as ProducerScope<ConstraintsState>).trySend(ConstraintsNotMet(WorkInfo.STOP_REASON_CONSTRAINT_CONNECTIVITY))
                    Unit
                }
                8 -> {
                    (target as KeyResolver).resolve(input as String)
                }
                // The path is read here and FileContentTask runs on Dispatchers.IO; its result
                // becomes this branch's return value.
                9 -> {
                    val name = input as String
                    val path = (target as File).absolutePath
                    withContext(Dispatchers.IO, FileContentTask(path, name, null))
                }
                10 -> {
                    val ctx = target as Context
                    try {
                        // If working_mode is unset, SHIZUKU is used before the executor is chosen.
                        val raw = ctx.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE).getString("working_mode", "SHIZUKU")
                        val executor = Syncer.executorFor(ctx, WorkingMode.fromString(raw))
                        executor.run("cmd statusbar collapse")
                    } catch (t: Throwable) {
                        // collapsing the status bar is best effort
                    }
                    Unit
                }
                11 -> {
                    val settingsActivity = subject as SettingsActivity
                    // A null result shows the failure toast, a newer version opens the update
                    // dialog, and anything else shows the up-to-date toast; after any of these,
                    // the view is re-enabled.
                    val info = withContext(Dispatchers.IO, UpdateFetchTask(2, null, 1)) as ReleaseInfo?
                    if (info == null) {
                        Toast.makeText(settingsActivity, R.string.update_check_failed, Toast.LENGTH_SHORT).show()
                    } else if (UpdateChecker.isNewerVersion(info.version)) {
                        UpdateChecker.showUpdateDialog(settingsActivity, info)
                    } else {
                        Toast.makeText(settingsActivity, R.string.update_up_to_date, Toast.LENGTH_SHORT).show()
                    }
                    (target as View).isEnabled = true
                    Unit
                }
                12 -> {
                    // Any Throwable from the Shizuku check is logged as a warning rather than
                    // propagated.
                    try {
                        (target as ShizuWallApp).enableIfShizukuStarted()
                    } catch (t: Throwable) {
                        Log.w("ShizuWallApp", "Shizuku start check failed", t)
                    }
                    Unit
                }
                else -> {
                    (target as FlowCollector<Any?>).emit(input)
                    Unit
                }
            }
}
