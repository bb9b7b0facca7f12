package unnamed

import android.content.Context
import com.norlavik.shizuwall.services.ForegroundDetectionService
import com.norlavik.shizuwall.shizuku.IForegroundWatchCallback
import java.io.File
import java.io.InputStream
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

/** Told the package of the app in front each time it changes. */
interface ForegroundListener {
    fun onForegroundChanged(packageName: String)
}

/** Hands each line of a foreground watch (kind 1, the only one used: ForegroundLineParser's format) to [listener]. */
class ListenerCallback(private val listener: ForegroundListener, private val kind: Int) : (String) -> Unit {
    override fun invoke(line: String) {
        (ForegroundLineParser.parseLine(line) as? DaemonEvent.ForegroundChanged)?.let { listener.onForegroundChanged(it.packageName) }
    }
}

/** An event of a foreground watch stream. */
sealed class DaemonEvent {
    /** The app in front is now [packageName]. */
    data class ForegroundChanged(val packageName: String) : DaemonEvent()
}

/**
 * The line format of the foreground watches (the daemon's `fg-watch`, the watcher process): a line
 * `fg:<package>` each time another app comes to the front. Any other line, such as an "Error: ..."
 * reply, is no event.
 */
object ForegroundLineParser {
    private val foreground = Regex("fg:([A-Za-z]\\w*(\\.[A-Za-z]\\w*)+)")

    fun parseLine(line: String): DaemonEvent? =
        foreground.matchEntire(line.trim())?.let { DaemonEvent.ForegroundChanged(it.groupValues[1]) }
}

/** How the running foreground watch gets its samples. */
enum class WatchSource { WATCH_SHIZUKU, WATCH_ACCESSIBILITY, WATCH_ADB, WATCH_SHELL }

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
 * SuspendTask2 kind 3's names for ForegroundWatcher's watch and its one state: the daemon's fg-watch
 * (startWatch), the Shizuku user service's watch (startShizukuWatch) and stopWatch; the running
 * watch is ForegroundWatcher's isWatching and watchState.
 */
object ForegroundTaskWatcher {
    val instance: ForegroundWatcher get() = ForegroundWatcher.VARIANT_1

    /** The working mode whose watch runs, or null; stored as the kind of that watch. */
    var activeMode: WorkingMode?
        get() = ForegroundWatcher.watchState?.let { state -> WorkingMode.entries.firstOrNull { watchOf(it) == state } }
        set(mode) {
            ForegroundWatcher.watchState = mode?.let(::watchOf)
        }

    var isRunning: Boolean by ForegroundWatcher.Companion::isWatching

    /** Shizuku and the VPN mode watch through the Shizuku user service. */
    private fun watchOf(mode: WorkingMode): WatchSource = when (mode) {
        WorkingMode.LADB -> WatchSource.WATCH_ADB
        WorkingMode.ROOT -> WatchSource.WATCH_SHELL
        WorkingMode.SHIZUKU, WorkingMode.VPN -> WatchSource.WATCH_SHIZUKU
    }

    fun stopWatching() = ForegroundWatcher.stopWatch()

    fun startInProcess(context: Context, listener: ForegroundListener) = ForegroundWatcher.startWatch(context, listener)
}

/** startShizukuWatch for a caller that hands over its continuation. */
fun ForegroundWatcher.startWithShell(listener: ForegroundListener, continuation: Continuation<Boolean>): Any? =
    callSuspend(continuation) { startShizukuWatch(listener) }

/** The running watch as the reconcile loop reads it: ForegroundTaskWatcher's state. */
object RunningWatch {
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
    suspend fun readForegroundPackage(context: Context): String? {
        val prefs = context.getSharedPreferences("ShizuWallPrefs", Context.MODE_PRIVATE)
        val executor = Syncer.executorFor(context, WorkingMode.fromString(prefs.getString("working_mode", null)))
        return parseForeground(executor.check(QUERY).stdout)
    }

    /** Hands each sample to the service until the channel closes (SuspendTask2 kind 2). */
    @Suppress("UNCHECKED_CAST")
    suspend fun consume(samples: Channel<String>, service: ForegroundDetectionService) {
        coroutineScope(SuspendTask2(samples, service, null, 2) as suspend CoroutineScope.() -> Unit)
    }

    /** Starts the watch of the working mode in place of any running one (SuspendTask2 kind 3). */
    @Suppress("UNCHECKED_CAST")
    suspend fun refreshWatch(context: Context, onPackage: (String) -> Unit) {
        val listener = object : ForegroundListener {
            override fun onForegroundChanged(packageName: String) = onPackage(packageName)
        }
        coroutineScope(SuspendTask2(context, listener, null, 3) as suspend CoroutineScope.() -> Boolean)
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
class ForegroundWatchCallback(private val listener: ForegroundListener) : IForegroundWatchCallback.Stub() {
    override fun onForegroundChanged(packageName: String) = listener.onForegroundChanged(packageName)
}
