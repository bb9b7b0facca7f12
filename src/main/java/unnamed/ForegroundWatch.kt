package unnamed

import android.content.Context
import android.util.Log
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.shizuku.IForegroundWatchCallback
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CancellationException
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.Channel
import rikka.shizuku.Shizuku

/** Told the package of the app in front each time it changes. */
interface WatchListener {
    fun onForegroundChanged(packageName: String)
}

typealias ForegroundListener = WatchListener

/** Hands each line of a foreground watch (kind 1, the only one used: ListenerAction's format) to [listener]. */
class ListenerCallback(private val listener: ForegroundListener, private val kind: Int) : (String) -> Unit {
    override fun invoke(line: String) {
        (ListenerAction.parseLine(line) as? DaemonEvent.ForegroundChanged)?.let { listener.onForegroundChanged(it.packageName) }
    }
}

/** An event of a foreground watch stream. */
sealed class DaemonEvent {
    /** The app in front is now [packageName]. */
    data class ForegroundChanged(val packageName: String) : DaemonEvent()
}

/**
 * The line format of the foreground watches (the daemon's `fg-watch`, the watcher process): each
 * line is the package name of the app now in front. Any other line, such as an "Error: ..." reply,
 * is no event.
 */
object ListenerAction {
    private val packageName = Regex("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+")

    fun parseLine(line: String): DaemonEvent? =
        line.trim().takeIf { packageName.matches(it) }?.let { DaemonEvent.ForegroundChanged(it) }
}

/** How the running foreground watch gets its samples. */
enum class AppSettings { WATCH_SHIZUKU, WATCH_ACCESSIBILITY, WATCH_ADB, WATCH_SHELL }

/** The watcher process of the root mode, while it runs. */
@Volatile
var shellWatchProcess: Process? = null

/** Hands each line of [input] to [onLine] on a daemon thread, until the stream ends or fails. */
internal fun readLines(input: InputStream, onLine: (String) -> Unit) {
    thread(isDaemon = true) { runCatching { input.bufferedReader().forEachLine(onLine) } }
}

object DaemonFiles {
    /** The watcher script (asset fg-watch.sh), copied where `su` can run it. */
    fun watcherFile(context: Context): File = File(DaemonBootstrap(context).extractAsset("fg-watch.sh", "fg-watch.sh"))
}

/**
 * The foreground watch of the working mode. Until ForegroundWatcher.kt is in the build,
 * startInProcess and startWithShell stand in for its startWatch (the daemon's fg-watch) and
 * startShizukuWatch (the Shizuku user service's watch).
 */
object ForegroundTaskWatcher {
    val instance: ForegroundTaskWatcher get() = this

    /** The working mode whose watch runs, or null. */
    @Volatile
    var activeMode: WorkingMode? = null

    @Volatile
    var isRunning = false

    @Volatile
    private var daemonSocket: Socket? = null

    /** Stops whichever watch runs. */
    fun stopWatching() {
        runCatching { ShizukuUserServiceManager.getAliveService()?.stopForegroundWatch() }
        runCatching { daemonSocket?.close() }
        daemonSocket = null
        shellWatchProcess?.destroy()
        shellWatchProcess = null
        activeMode = null
        isRunning = false
    }

    /** The daemon's fg-watch, read on a thread of this process. */
    fun startInProcess(context: Context, listener: ForegroundListener) {
        val socket = Socket()
        socket.connect(InetSocketAddress("127.0.0.1", 18522), 2000)
        socket.getOutputStream().write("${DaemonBootstrap(context).init()}\nfg-watch\n".toByteArray())
        daemonSocket = socket
        readLines(socket.getInputStream(), ListenerCallback(listener, 1))
    }

    /** The Shizuku user service's watch, a suspend call with its continuation; false without the service. */
    fun startWithShell(listener: ForegroundListener, continuation: Continuation<Boolean>): Any? =
        suspend { startShizukuWatch(listener) }.startCoroutineUninterceptedOrReturn(continuation)
}

private suspend fun startShizukuWatch(listener: ForegroundListener): Boolean {
    val service = if (Shizuku.pingBinder()) ShizukuUserServiceManager.getOrBindService() else null
    service?.startForegroundWatch(ForegroundWatchCallback(listener))
    return service != null
}

/** The running watch as the reconcile loop reads it: ForegroundTaskWatcher's state. */
object UnnamedState {
    val watchingFlag get() = ForegroundTaskWatcher.isRunning
    val watchState get() = ForegroundTaskWatcher.activeMode

    fun reset() = ForegroundTaskWatcher.stopWatching()
}

/** What foreground detection's reconcile loop (SuspendTask kind 1) asks of the watch. */
object ForegroundWatch {
    /** The device command that shows the resumed activity, the app in front. */
    const val QUERY = "dumpsys activity activities"
    private val resumed = Regex("ResumedActivity[:=]\\s*ActivityRecord\\{\\S+ u\\d+ ([\\w.]+)/")
    private val changes = Channel<Unit>(Channel.CONFLATED)

    /** The package of the app in front in a [QUERY] output, or null. */
    fun parseForeground(dump: String): String? = resumed.find(dump)?.groupValues?.get(1)

    /** The app in front, asked once through the working mode; null when the device does not say. */
    suspend fun readNetworkName(context: Context): String? {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val executor = Syncer.executorFor(context, WorkingMode.fromString(prefs.getString("working_mode", null)))
        return parseForeground(executor.check(QUERY).stdout)
    }

    /** Hands each sample to the service until the channel closes; a failed sample is logged. */
    suspend fun consume(samples: Channel<String>, service: ForegroundDetectionService) {
        for (packageName in samples) {
            try {
                service.onForegroundSample(packageName)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("ForegroundDetection", "Foreground sample handling failed", e)
            }
        }
    }

    /**
     * Starts the watch of the working mode in place of any running one: the daemon's fg-watch for
     * LADB, the watcher process for root, the Shizuku user service otherwise. Stands in for
     * SuspendTask2 kind 3 until that file is in the build.
     */
    suspend fun refreshWatch(context: Context, onPackage: (String) -> Unit) {
        val listener = object : WatchListener {
            override fun onForegroundChanged(packageName: String) = onPackage(packageName)
        }
        ForegroundTaskWatcher.stopWatching()
        val mode = WorkingMode.fromString(context.getSharedPreferences("ShizuWallPrefs", 0).getString("working_mode", null))
        val started = try {
            when (mode) {
                WorkingMode.LADB -> {
                    ForegroundTaskWatcher.startInProcess(context, listener)
                    true
                }
                WorkingMode.ROOT -> CoroutineFunctions.startProcessWatch(DaemonFiles.watcherFile(context).absolutePath, ListenerCallback(listener, 1))
                else -> startShizukuWatch(listener)
            }
        } catch (e: Exception) {
            Log.w("ForegroundTaskWatcher", "Foreground watch failed to start", e)
            false
        }
        ForegroundTaskWatcher.activeMode = if (started) mode else null
        ForegroundTaskWatcher.isRunning = started
    }

    /** Signals a change of the firewall's state to the reconcile loop. */
    fun signalChange() {
        changes.trySend(Unit)
    }

    /** Suspends until the next signalled change. */
    suspend fun awaitChange(service: ForegroundDetectionService) {
        changes.receive()
    }
}

/** The binder callback of the Shizuku user service's watch: hands each change to [listener]. */
class ForegroundWatchCallback(private val listener: WatchListener) : IForegroundWatchCallback.Stub() {
    override fun onForegroundChanged(packageName: String) = listener.onForegroundChanged(packageName)
}
