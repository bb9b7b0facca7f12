/*
 * Runs the suspend bodies behind foreground-app detection, LADB connection and pairing, root shell
 * commands, the main screen's mobile-only toggle, WorkManager constraint tracking and worker
 * start-up, with one class for all of them. The immutable kind picks both how create copies the
 * captured arguments and which branch invokeSuspend runs. Each branch is a resumable state
 * machine: before a suspending call it stores what it needs in arg0 or arg1 and moves label
 * forward, returns COROUTINE_SUSPENDED, and on resume picks up again from label. invoke is the
 * entry point; it calls create for a fresh instance and then runs it with Unit.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

import android.content.Context
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.norlavik.shizuwall.LadbSetupActivity
import com.norlavik.shizuwall.R
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.ui.MainActivity
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.CancellationException
import androidx.work.Constraints
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec
import kotlin.jvm.internal.Ref.IntRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import unnamed.RawChannel as Channel
import unnamed.RawChannelFlow as ChannelFlow
import unnamed.RawContinuation as Continuation
import unnamed.RawFlowCollector as FlowCollector
import unnamed.RawFunction2 as Function2
import unnamed.RawObjectRef as ObjectRef

/**
 * Suspend block shared by several call sites. [kind] selects the body that runs,
 * [label] holds the resume point (for kind 5 it carries the pairing port instead).
 */
class SuspendTask2 private constructor(
    val kind: Int,
    var arg0: Any?,
    var arg1: Any?,
    val arg2: Any?,
    completion: Continuation?
) : SuspendLambda(2, completion), Function2 {
    /**
     * Resume point for every kind except 5: 0 means not yet started, and each suspending call sets
     * the next value before it is made. Any value a branch does not expect throws
     * IllegalStateException. Kind 5 never suspends, so it uses this field to hold the pairing
     * port.
     */
    var label: Int = 0

    /**
     * Builds kind 5. The manager goes into arg1 and the pairing code into arg2, so that create and
     * invokeSuspend read them back from those slots.
     */
    constructor(host: String, port: Int, manager: LadbManager, pairingCode: String?, completion: Continuation?) :
        this(5, host, manager, pairingCode, completion) {
        // The port is kept in label. For example, pairing on port 37000 leaves label at 37000
        // before the body starts.
        label = port
    }

    /**
     * General form that fills all three slots in order. create uses it for kinds 1, 4, 6, 8, 11
     * and 12.
     */
    constructor(arg0: Any?, arg1: Any?, arg2: Any?, completion: Continuation?, kind: Int) :
        this(kind, arg0, arg1, arg2, completion)

    /**
     * Leaves arg0 null so it can be filled later: create puts the receiver value there for kinds
     * 0, 7 and 9, and kind 2 keeps its channel iterator there between suspensions.
     */
    constructor(arg1: Any?, arg2: Any?, completion: Continuation?, kind: Int) :
        this(kind, null, arg1, arg2, completion)

    /**
     * Builds kind 10. The command goes in arg2, and arg0 and arg1 stay free for the mutex and
     * command that are saved across the lock wait.
     */
    constructor(command: String, completion: Continuation?) : this(10, null, null, command, completion)

    /**
     * Returns a new, unstarted instance with label 0 that carries the same captured arguments. A
     * running instance's state is never reused.
     */
    override fun create(value: Any?, completion: Continuation): Continuation {
        return when (kind) {
            // Kinds 0, 7 and 9 have a receiver (a scope or a producer). It comes in as value and
            // is stored in arg0, where the body reads it.
            0 -> {
                val task = SuspendTask2(arg1 as FlowCollector, arg2 as ChannelFlow, completion, 0)
                task.arg0 = value
                task
            }
            1 -> SuspendTask2(arg0 as ForegroundDetectionService, arg1 as String, arg2 as Set<*>, completion, 1)
            2 -> SuspendTask2(arg1 as Channel, arg2 as ForegroundDetectionService, completion, 2)
            3 -> SuspendTask2(arg1 as Context, arg2 as ForegroundListener, completion, 3)
            4 -> SuspendTask2(arg0 as LadbManager, arg1 as String, arg2 as Int?, completion, 4)
            // Passes label on as the port. For kind 5 it has held the port since construction and
            // never changes.
            5 -> SuspendTask2(arg0 as String, label, arg1 as LadbManager, arg2 as String?, completion)
            6 -> SuspendTask2(arg0 as LadbSetupActivity, arg1 as ObjectRef, arg2 as IntRef, completion, 6)
            7 -> {
                val task = SuspendTask2(arg1 as Function2, arg2 as FutureCompleter, completion, 7)
                task.arg0 = value
                task
            }
            8 -> SuspendTask2(arg0 as MainActivity, arg1 as AppInfo, arg2 as String, completion, 8)
            9 -> {
                val task = SuspendTask2(arg1 as Constraints, arg2 as NetworkConstraintController, completion, 9)
                task.arg0 = value
                task
            }
            // Kind 10 copies only the command. The mutex and saved command slots start empty
            // again.
            10 -> SuspendTask2(arg2 as String, completion)
            11 -> SuspendTask2(
                arg0 as WorkConstraintsTracker,
                arg1 as WorkSpec,
                arg2 as OnConstraintsStateChangedListener,
                completion,
                11
            )
            else -> SuspendTask2(arg0 as WorkerWrapper, arg1 as ListenableWorker, arg2 as ForegroundUpdater, completion, 12)
        }
    }

    /**
     * Entry point for callers that hold this as a two-argument function. p1 becomes the receiver
     * for kinds that use one, and p2 is the continuation that will get the result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation) as SuspendTask2).invokeSuspend(Unit)
    }

    /**
     * Dispatches on kind. Each branch returns either its final value or COROUTINE_SUSPENDED, and a
     * later resume comes back here with the same kind and an updated label.
     */
    override fun invokeSuspend(result: Any?): Any? {
        return when (kind) {
            0 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                // Label 1 means emitAll has already finished. Only a failure needs to be rethrown,
                // and the branch then ends with Unit.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    CoroutineUtils.throwOnFailure(result)
                } else {
                    CoroutineUtils.throwOnFailure(result)
                    val scope = arg0 as CoroutineScope
                    val collector = arg1 as FlowCollector
                    val flow = arg2 as ChannelFlow
                    val context = flow.context
                    val capacity = flow.capacity
                    // A capacity of -3 is passed to the channel as -2, and every other value goes
                    // through unchanged. For example, capacity 64 gives a 64-slot channel.
                    val produceCapacity = if (capacity == -3) -2 else capacity
                    val overflow = flow.onBufferOverflow
                    val start = CoroutineStart.ATOMIC
                    val block = ScopedTask(flow, null, 1)
                    // The channel is created before the producer, so the producer starts with a
                    // buffer that uses the flow's capacity and overflow policy.
                    val channel = CoroutineFunctions.createChannel(produceCapacity, overflow, 4)
                    // The producer context merges the collecting scope's context with the flow's
                    // own context.
                    val producerContext = CoroutineUtils.newCoroutineContext(scope, context)
                    val producer = ProducerCoroutine(producerContext, channel)
                    // Starting with ATOMIC means the producer's block runs even if cancellation
                    // comes before it is first dispatched.
                    producer.start(start, producer, block)
                    // label is set before emitAllImpl because that call may suspend, and the
                    // resume must land in the label-1 path.
                    label = 1
                    // Forwards every element the producer sends to the collector. The true
                    // argument is passed through to emitAllImpl unchanged.
                    val emitted = SharedFunctions.emitAllImpl(collector, producer, true, this)
                    if (emitted == suspended) {
                        return suspended
                    }
                }
                Unit
            }
            1 -> {
                val service = arg0 as ForegroundDetectionService
                val packageName = arg1 as String
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    CoroutineUtils.throwOnFailure(result)
                }
                // A single try covers both the first pass and the resume, so shell failures from
                // either one are handled the same way.
                try {
                    val execResult: Any?
                    if (label == 1) {
                        CoroutineUtils.throwOnFailure(result)
                        execResult = result
                    } else {
                        val executor = service.shellExecutor
                        val command = FirewallCommands.allowCommand(packageName)
                        label = 1
                        // label becomes 1 before the call. If execWithRetry suspends, the resume
                        // skips straight to checking the result.
                        execResult = service.execWithRetry(executor, command, this)
                        if (execResult == suspended) {
                            return suspended
                        }
                    }
                    // Preferences change only when the allow command succeeded. A failed
                    // ShellResult leaves the stored state as it was.
                    if ((execResult as ShellResult).isSuccess()) {
                        // Throws if sharedPreferences was never set. Because that happens inside
                        // the try, it is logged as a failed heal rather than passed to the caller.
                        val preferences = service.sharedPreferences
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property sharedPreferences has not been initialized"
                            )
                        // The package is added to the captured set. For example, {"a"} plus "b"
                        // stores {"a","b"}, and adding a package that is already there changes
                        // nothing. The same package is also saved as the smart foreground app.
                        @Suppress("UNCHECKED_CAST")
                        preferences.edit().putStringSet("active_packages", (arg2 as Set<String>) + packageName)
                            .putString("smart_foreground_app", packageName).apply()
                    }
                    Unit
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("ForegroundDetection", "Heal allow failed for $packageName", e)
                }
            }
            2 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                // A ChannelReceiveIterator is kept in arg0 across suspensions, so a resume
                // continues from the same position in the channel.
                val iterator: ChannelReceiveIterator
                var hasNextResult: Any? = null
                var failure: Exception? = null
                // 0: ask for the next sample, 1: handle it, 2: log a failed sample
                var step: Int
                // The label is turned into a loop step. Label 1 resumes with the hasNext answer,
                // and label 2 resumes after a sample was handled. If that handling failed, the
                // step is set to log it.
                when (label) {
                    0 -> {
                        CoroutineUtils.throwOnFailure(result)
                        iterator = ChannelReceiveIterator(arg1 as Channel)
                        step = 0
                    }
                    1 -> {
                        iterator = arg0 as ChannelReceiveIterator
                        CoroutineUtils.throwOnFailure(result)
                        hasNextResult = result
                        step = 1
                    }
                    // When a sample's handling fails on resume, the loop only logs it and keeps
                    // receiving. One bad sample does not stop the stream.
                    2 -> {
                        iterator = arg0 as ChannelReceiveIterator
                        try {
                            CoroutineUtils.throwOnFailure(result)
                            step = 0
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            failure = e
                            step = 2
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs until hasNext reports false. At that point the branch returns Unit, so the
                // loop has no other exit.
                while (true) {
                    when (step) {
                        0 -> {
                            // The iterator is saved before every suspension, because the resume
                            // reads it from arg0.
                            arg0 = iterator
                            label = 1
                            // Suspends while the channel is empty. The resume comes in with label
                            // 1 and the Boolean answer.
                            hasNextResult = iterator.hasNext(this)
                            if (hasNextResult == suspended) {
                                return suspended
                            }
                            step = 1
                        }
                        1 -> {
                            // False means the channel was closed and emptied, and the branch ends
                            // normally.
                            if (!(hasNextResult as Boolean)) {
                                return Unit
                            }
                            // next() is called only after hasNext returned true, as the iterator
                            // requires.
                            val packageName = iterator.next() as String
                            try {
                                val service = arg2 as ForegroundDetectionService
                                arg0 = iterator
                                // Label 2 marks that this sample's handler may still be running.
                                // The resume treats that as finished, or as failed if result holds
                                // an error.
                                label = 2
                                if (service.onForegroundSample(packageName, this) == suspended) {
                                    return suspended
                                }
                                step = 0
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                failure = e
                                step = 2
                            }
                        }
                        else -> {
                            // Logs the failure and then goes back to step 0, so the next sample is
                            // still asked for.
                            Log.w("ForegroundDetection", "Foreground sample handling failed", failure)
                            step = 0
                        }
                    }
                }
                // Never reached, because the loop above only leaves by returning.
                @Suppress("UNREACHABLE_CODE")
                Unit
            }
            3 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val mode: WorkingMode
                // started stays false unless a mode's start path succeeds. A thrown error
                // therefore leaves the watcher recorded as not running.
                var started = false
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume the mode is taken back from arg0, where it was saved just before
                    // the shell start suspended.
                    mode = arg0 as WorkingMode
                    try {
                        CoroutineUtils.throwOnFailure(result)
                        // A failed shell start is logged here instead of being thrown, so the mode
                        // and running fields below are still updated.
                        started = result as Boolean
                    } catch (e: Throwable) {
                        Log.w("ForegroundTaskWatcher", "Foreground watch failed to start", e)
                    }
                } else {
                    CoroutineUtils.throwOnFailure(result)
                    val watcher = ForegroundTaskWatcher.instance
                    // Any running watch is stopped before a new one starts, so a watch started
                    // under an earlier mode does not carry on.
                    ForegroundTaskWatcher.stopWatching()
                    val sharedPreferences = (arg1 as Context).getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
                    val modeValue = sharedPreferences.getString("working_mode", null)
                    // The mode comes from the stored working_mode string. A missing key passes
                    // null to fromString.
                    mode = WorkingMode.fromString(modeValue)
                    try {
                        // Shizuku and VPN start through the shell, LADB starts in process, and root
                        // uses the watcher file.
                        when (mode) {
                            WorkingMode.LADB -> {
                                ForegroundTaskWatcher.startInProcess(arg1 as Context, arg2 as ForegroundListener)
                                started = true
                            }
                            WorkingMode.ROOT -> {
                                val absolutePath = DaemonFiles.watcherFile(arg1 as Context).absolutePath
                                val listener = arg2 as ForegroundListener
                                // In root mode the watcher file path is given to a process watch,
                                // and the listener is wrapped in a callback. Whether the watch
                                // started is taken from that call's Boolean result.
                                started = CoroutineFunctions.startProcessWatch(absolutePath, ListenerCallback(listener, 1))
                            }
                            WorkingMode.SHIZUKU, WorkingMode.VPN -> {
                                val listener = arg2 as ForegroundListener
                                // Only the shell path can suspend, so only it needs the mode saved
                                // for the resume.
                                arg0 = mode
                                label = 1
                                val startResult = watcher.startWithShell(listener, this)
                                if (startResult == suspended) {
                                    return suspended
                                }
                                started = startResult as Boolean
                            }
                        }
                    } catch (e: Throwable) {
                        Log.w("ForegroundTaskWatcher", "Foreground watch failed to start", e)
                    }
                }
                // activeMode holds a mode only while the watch is running. After a failure both
                // fields show that nothing is active.
                ForegroundTaskWatcher.activeMode = if (started) mode else null
                ForegroundTaskWatcher.isRunning = started
                started
            }
            4 -> {
                val manager = arg0 as LadbManager
                // One manager-wide mutex lets only one connect run at a time. Each path below
                // unlocks it exactly once, whether connect returns or throws.
                val mutex = manager.mutex
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                var connectResult: Any? = null
                // Label 2 resumes after connect, with the mutex still held. A failure there is
                // rethrown only after unlocking.
                if (label == 2) {
                    try {
                        CoroutineUtils.throwOnFailure(result)
                        connectResult = result
                    } catch (e: Throwable) {
                        // The lock is released before rethrowing, so a failed connect does not
                        // leave later connects waiting forever.
                        mutex.unlock(null)
                        throw e
                    }
                } else {
                    // The first pass takes the mutex before anything else. If the mutex is busy,
                    // the branch suspends with label 1.
                    if (label == 0) {
                        CoroutineUtils.throwOnFailure(result)
                        label = 1
                        if (mutex.lock(this) == suspended) {
                            return suspended
                        }
                    } else if (label == 1) {
                        CoroutineUtils.throwOnFailure(result)
                    } else {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        val host = arg1 as String
                        val port = arg2 as Int?
                        label = 2
                        // The port may be null and is passed to connect as it is. Label is already
                        // 2, so a suspended connect resumes above.
                        connectResult = manager.connect(host, port)
                        if (connectResult == suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        mutex.unlock(null)
                        throw e
                    }
                }
                // Even the cast of the result releases the mutex on failure, before the exception
                // leaves.
                val connected = try {
                    connectResult as Boolean
                } catch (e: Throwable) {
                    mutex.unlock(null)
                    throw e
                }
                // Normal exit: the mutex is released and the connect result is returned.
                mutex.unlock(null)
                connected
            }
            5 -> {
                val errorState = ConnectionState.ERROR
                // The port is read from label, where the kind 5 constructor stored it.
                val port = label
                val host = arg0 as String
                val manager = arg1 as LadbManager
                val state = manager.state
                CoroutineUtils.throwOnFailure(result)
                try {
                    // Only a non-blank host with a port from 1 to 65535 goes on to pairing. For
                    // example, port 0 or port 70000 sets the state to UNCONFIGURED and returns
                    // false.
                    if (!host.isBlank() && port > 0 && port <= 65535) {
                        val rawCode = arg2 as String?
                        val code = rawCode?.trim() ?: ""
                        // The code is trimmed first, so a null or all-blank code counts as
                        // missing. The error is logged, the state is set to ERROR, and the branch
                        // returns false.
                        if (code.length == 0) {
                            val e = IllegalArgumentException("Pairing code is required")
                            manager.logError("pair", host, port, e)
                            state.set(errorState)
                            false
                        } else {
                            // Host and pairing port are saved before the pairing attempt, so they
                            // stay stored even if pairing then fails.
                            manager.preferences().edit().putString("host", host).putInt("pairing_port", port).apply()
                            val keys = manager.keyPair()
                            val privateKey = keys.first as PrivateKey
                            val certificate = keys.second as X509Certificate
                            val codeBytes = code.toByteArray(Charsets.UTF_8)
                            // Pairing runs on the calling thread with the manager's key pair and
                            // the code as UTF-8 bytes. An exception from it lands in the catch
                            // below.
                            AdbPairingClient.pair(host, port, codeBytes, privateKey, certificate)
                            // is_paired and the PAIRED state are set only after pair returns
                            // without throwing.
                            manager.preferences().edit().putBoolean("is_paired", true).apply()
                            state.set(ConnectionState.PAIRED)
                            true
                        }
                    } else {
                        val e = IllegalArgumentException("Invalid host/port")
                        manager.logError("pair", host, port, e)
                        state.set(ConnectionState.UNCONFIGURED)
                        false
                    }
                } catch (e: Exception) {
                    // Every pairing failure is logged with host and port, the state goes to ERROR,
                    // and false is returned. Nothing is rethrown.
                    manager.logError("pair", host, port, e)
                    state.set(errorState)
                    false
                }
            }
            6 -> {
                when (label) {
                    0 -> {
                        CoroutineUtils.throwOnFailure(result)
                        val manager = (arg0 as LadbSetupActivity).ladbManager
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property ladbManager has not been initialized"
                            )
                        // Host and port are read from shared reference holders when the call is
                        // made, so the values set last before the launch are the ones used.
                        val host = (arg1 as ObjectRef).element as String
                        val port = (arg2 as IntRef).element
                        label = 1
                        // Runs kind 4 (locked connect) on the IO dispatcher. If withContext
                        // suspends, its COROUTINE_SUSPENDED is returned directly as this branch's
                        // value.
                        CoroutineFunctions.withContext(Dispatchers.IO, SuspendTask2(manager, host, port, null, 4), this)
                    }
                    // On resume, the connect Boolean is passed on unchanged as the result.
                    1 -> {
                        CoroutineUtils.throwOnFailure(result)
                        result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            7 -> {
                // Bridges a suspend block to a completer-backed future. Every outcome ends in
                // exactly one of three ways: set the value, cancel the future, or set the
                // exception.
                val completer = arg2 as FutureCompleter
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    CoroutineUtils.throwOnFailure(result)
                }
                try {
                    val blockResult: Any?
                    if (label == 1) {
                        CoroutineUtils.throwOnFailure(result)
                        blockResult = result
                    } else {
                        val scope = arg0 as CoroutineScope
                        val block = arg1 as Function2
                        label = 1
                        // The block runs with the scope saved in arg0 by create, as its receiver.
                        blockResult = block.invoke(scope, this)
                        if (blockResult == suspended) {
                            return suspended
                        }
                    }
                    // The block's return value completes the future.
                    completer.set(blockResult)
                } catch (e: CancellationException) {
                    // On cancellation, the completer is marked as attempted whether or not
                    // cancelling works.
                    completer.attemptedSetting = true
                    val future = completer.future
                    // The completer's references are cleared only when the future exists and its
                    // delegate accepted the cancel.
                    if (future != null && future.delegate.cancel(true)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                } catch (e: Throwable) {
                    // Any other error fails the future with that exception.
                    completer.setException(e)
                }
                Unit
            }
            8 -> {
                val app = arg1 as AppInfo
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val applied: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    CoroutineUtils.throwOnFailure(result)
                    // On resume, the result of the mobile-only task comes in as result.
                    applied = result
                } else {
                    CoroutineUtils.throwOnFailure(result)
                    val activity = arg0 as MainActivity
                    val preferences = activity.sharedPreferences
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property sharedPreferences has not been initialized"
                        )
                    val packageName = app.packageName
                    val mode = arg2 as String
                    label = 1
                    // Saving the mobile-only setting for the package runs on the IO dispatcher,
                    // with the chosen mode string.
                    applied = CoroutineFunctions.withContext(
                        Dispatchers.IO,
                        MobileOnlyTask(preferences, activity, mode, packageName, null),
                        this
                    )
                    if (applied == suspended) {
                        return suspended
                    }
                }
                // Only a false result shows the long toast that names the app. Success shows
                // nothing.
                if (!(applied as Boolean)) {
                    val context: Context = arg0 as MainActivity
                    Toast.makeText(
                        context,
                        context.getString(R.string.app_info_mobile_only_failed, app.appName),
                        Toast.LENGTH_LONG
                    ).show()
                }
                Unit
            }
            9 -> {
                // Feeds network-constraint changes into the producer from arg0 until the producer
                // is closed.
                val controller = arg2 as NetworkConstraintController
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    CoroutineUtils.throwOnFailure(result)
                } else {
                    CoroutineUtils.throwOnFailure(result)
                    val producer = arg0 as ProducerCoroutine
                    // Constraints without a required network request close the producer at once,
                    // so collectors see an empty stream.
                    val request: NetworkRequest? = (arg1 as Constraints).requiredNetworkRequest()
                    if (request == null) {
                        producer.close(null)
                    } else {
                        // A child job is launched in the producer's scope and given to the network
                        // callback together with the producer.
                        val job = CoroutineFunctions.launch(producer, null, null, ScopedTask(controller, producer, null, 7), 3)
                        val callback = ConstraintNetworkCallback(job, producer)
                        Logger.get()
                        // The callback is registered with the constraint's own request, so it only
                        // gets events for networks that match.
                        controller.connectivityManager.registerNetworkCallback(request, callback)
                        // This cleanup holds the controller and callback. awaitClose runs it when
                        // the producer closes.
                        val unregister = CallbackCleanup(2, controller, callback)
                        label = 1
                        // Suspends until the producer is closed. The branch then ends with Unit.
                        if (CoroutineExtensions.awaitClose(producer, unregister, this) == suspended) {
                            return suspended
                        }
                    }
                }
                Unit
            }
            10 -> {
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                val command: String
                val mutex: Mutex
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // After waiting for the lock, command and mutex are read back from the slots
                    // saved before the suspension.
                    command = arg1 as String
                    mutex = arg0 as Mutex
                    CoroutineUtils.throwOnFailure(result)
                } else {
                    CoroutineUtils.throwOnFailure(result)
                    mutex = RootShellPool.mutex
                    command = arg2 as String
                    // Mutex and command are saved before lock, because a suspended lock resumes in
                    // the label-1 path.
                    arg0 = mutex
                    arg1 = command
                    label = 1
                    // Only one root command runs at a time, and they all share a single cached
                    // shell.
                    if (mutex.lock(this) == suspended) {
                        return suspended
                    }
                }
                val shellResult: Any?
                try {
                    // Reuse the cached root shell while its process is alive, otherwise open a new one
                    var shell = RootShellPool.shell
                    // A cached shell whose process has exited is closed and dropped here, so a new
                    // root shell is opened in its place.
                    if (shell != null && !shell.process.isAlive) {
                        // A dead process is closed before it is dropped, so its resources are
                        // released before a new shell replaces it.
                        shell.close()
                        shell = null
                    }
                    if (shell == null) {
                        // A new shell is cached only when opening it succeeded. A null open leaves
                        // the pool empty, so the next call tries again.
                        shell = SharedFunctions.openRootShell()
                        if (shell != null) {
                            RootShellPool.shell = shell
                        }
                    }
                    if (shell == null) {
                        // With no root shell, the caller gets an unavailable result for the
                        // command instead of an exception.
                        shellResult = ShellResults.unavailable(command)
                    } else {
                        val runResult = shell.run(command)
                        // A null run result means the shell cannot be used. It is closed and
                        // removed from the pool, so the next command opens a fresh one.
                        if (runResult == null) {
                            shell.close()
                            RootShellPool.shell = null
                            shellResult = ShellResults.unavailable(command)
                        } else {
                            shellResult = runResult
                        }
                    }
                } finally {
                    // The unlock is in finally, so the mutex is released even when opening or
                    // running the shell throws.
                    mutex.unlock(null)
                }
                shellResult
            }
            11 -> {
                // Reports constraint state for one WorkSpec by merging every tracker controller
                // that applies to it.
                val workSpec = arg1 as WorkSpec
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    CoroutineUtils.throwOnFailure(result)
                } else {
                    CoroutineUtils.throwOnFailure(result)
                    val tracker = arg0 as WorkConstraintsTracker
                    // Only controllers that report a constraint on this WorkSpec are tracked. With
                    // no match, an empty array is combined.
                    val matching = tracker.controllers.filter { it.hasConstraint(workSpec) }
                    val flows = matching.map { it.track(workSpec.constraints) }
                    val flowArray = flows.toList().toTypedArray()
                    // The controller flows are combined into one and repeated equal values are
                    // dropped, so the listener hears only real changes.
                    val combined = CoroutineExtensions.distinctUntilChanged(CombinedFlow(1, flowArray))
                    // The collector passes each merged state to the listener along with the
                    // WorkSpec.
                    val collector = ConstraintsCollector(1, arg2 as OnConstraintsStateChangedListener, workSpec)
                    label = 1
                    // Suspends while collecting. The branch ends with Unit only when the combined
                    // flow completes.
                    if (combined.collect(collector, this) == suspended) {
                        return suspended
                    }
                }
                Unit
            }
            else -> {
                // Starts a worker for its wrapper. Expedited work on devices below Android S is
                // first set up as foreground work on the main thread.
                val worker = arg1 as ListenableWorker
                val wrapper = arg0 as WorkerWrapper
                val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        CoroutineUtils.throwOnFailure(result)
                        val appContext = wrapper.appContext
                        val workSpec = wrapper.workSpec
                        val updater = arg2 as ForegroundUpdater
                        val taskExecutor = wrapper.workTaskExecutor
                        label = 1
                        // Stays Unit unless the foreground step suspends. It only decides whether
                        // to return early.
                        var foregroundResult: Any? = Unit
                        // Expedited work on pre-S devices has to run as foreground work first
                        if (workSpec.expedited && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            val executor = taskExecutor.mainThreadExecutor
                            // Runs the foreground-info step through the task executor's
                            // main-thread executor, used as a dispatcher.
                            val setResult = CoroutineFunctions.withContext(
                                CoroutineExtensions.asCoroutineDispatcher(executor),
                                ForegroundInfoTask(worker, workSpec, updater, appContext, null),
                                this
                            )
                            // The value is only copied when it signals suspension. Any other
                            // result from the foreground step is not used.
                            if (setResult == suspended) {
                                foregroundResult = setResult
                            }
                        }
                        if (foregroundResult == suspended) {
                            return suspended
                        }
                    }
                    // Label 1 resumes after the foreground step. Only a failure is rethrown, and
                    // then the worker is started.
                    1 -> CoroutineUtils.throwOnFailure(result)
                    // Label 2 resumes after awaitWork, and its result is returned as the worker's
                    // outcome.
                    2 -> {
                        CoroutineUtils.throwOnFailure(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                Logger.get()
                // startWork is called only after any foreground setup above has finished.
                val future = worker.startWork()
                // Label is set to 2 before awaiting, so a suspended await resumes in the branch
                // that returns the result.
                label = 2
                // This call's value is returned as is: COROUTINE_SUSPENDED while the future is
                // pending, or the finished result otherwise.
                WorkerWrapperFunctions.awaitWork(future, worker, this)
            }
        }
    }
}
