package unnamed

import android.content.Context
import com.norlavik.shizuwall.shizuku.IShizuWallUserService
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Runs one shell command with the rights of a working mode. */
interface ShellExecutor {
    suspend fun execute(command: String): ShellResult
}

/** Runs [argv] as a local process, feeding it [input], and collects its output and exit code. */
fun runProcess(argv: List<String>, input: String? = null): ShellResult = try {
    val process = ProcessBuilder(argv).start()
    var stderr = ""
    val errReader = thread { stderr = process.errorStream.bufferedReader().readText() }
    process.outputStream.use { out -> if (input != null) out.write((input + "\n").toByteArray()) }
    val stdout = process.inputStream.bufferedReader().readText()
    val exitCode = process.waitFor()
    errReader.join()
    ShellResult(stdout, exitCode, stderr)
} catch (e: Exception) {
    ShellResult("", -1, e.message ?: e.toString())
}

/** Shizuku mode: the command runs in the app's Shizuku user service. */
class ShizukuShellExecutor(private val context: Context) : ShellExecutor {
    override suspend fun execute(command: String): ShellResult {
        val service: IShizuWallUserService = ShizukuUserServiceManager.getOrBindService()
            ?: return ShellResult("", -1, "Shizuku user service is not available")
        return withContext(Dispatchers.IO) {
            runCatching { service.execute(command) }.getOrElse { ShellResult("", -1, it.message ?: it.toString()) }
        }
    }
}

/** Root mode: the command runs in the pooled root shell, one command at a time (SuspendTask2 kind 10). */
class RootShellExecutor : ShellExecutor {
    @Suppress("UNCHECKED_CAST")
    override suspend fun execute(command: String): ShellResult =
        withContext(Dispatchers.IO, SuspendTask2(command, null) as suspend CoroutineScope.() -> ShellResult)
}

/**
 * Wireless-ADB mode: the command goes to the app's helper daemon on 127.0.0.1:18522 (token line,
 * command line, then the reply); a reply starting with "Error:" is a failure.
 */
class DirectShellExecutor(private val context: Context) : ShellExecutor {
    override suspend fun execute(command: String): ShellResult {
        val reply = DaemonManager(context).sendCommand(command) as String
        return if (reply.startsWith("Error:")) ShellResult("", 1, reply.trim()) else ShellResult(reply, 0, "")
    }
}

/** The executor the firewall code uses: runs each command through [executor], in order. */
class CompositeShellExecutor(private val context: Context, private val executor: ShellExecutor) : CommandRunner {
    override suspend fun check(item: String): ShellResult = executor.execute(item)

    override suspend fun checkAll(items: List<String>): List<ShellResult> = execute(items)

    suspend fun execute(commands: List<String>?): List<ShellResult> =
        CommandRunner.collectResults(this, commands.orEmpty())
}

object RootSupport {
    /** True when `su` runs commands as uid 0. */
    fun isRootAvailable(): Boolean = runProcess(listOf("su"), "id").stdout.contains("uid=0")
}

/** The app's helper daemon (daemon.SystemDaemon), started through wireless ADB. */
class DaemonManager(private val context: Context) {
    fun isDaemonRunning(): Boolean = DaemonBootstrap.probeWithTimeout()

    /** The daemon's reply to [command], or an "Error: Daemon not responding - ..." text (CoroutineTask kind 4). */
    @Suppress("UNCHECKED_CAST")
    suspend fun sendCommand(command: String): Any? =
        withContext(Dispatchers.IO, CoroutineTask(DaemonBootstrap(context), command, null, 4) as suspend CoroutineScope.() -> Any?)

    /** The shell command that starts the daemon: the launcher asset with the app's APK and the token. */
    suspend fun launchCommand(bootstrap: DaemonBootstrap = DaemonBootstrap(context)): String =
        "sh ${bootstrap.extractAssetOnce(LAUNCHER_ASSET)} ${context.packageCodePath} ${bootstrap.getDaemonToken()}"

    /** Starts the daemon in the wireless-ADB shell; true once it answers ping. */
    suspend fun startDaemon(): Boolean = withContext(Dispatchers.IO) {
        val started = LadbShellExecutor(context).execute(launchCommand())
        started.isSuccess && (1..100).any { sendCommand("ping") == "pong" || run { delay(100); false } }
    }

    companion object {
        const val LAUNCHER_ASSET = "shizuwall_daemon.sh"

        /** Stops the daemon by the pid it wrote, and any other copy by its class name. */
        const val KILL_COMMAND = "kill \$(cat /data/local/tmp/daemon.pid 2>/dev/null) 2>/dev/null; pkill -f 'com.norlavik.shizuwall.daemon.[S]ystemDaemon'"
    }
}

/** Wireless-ADB shell: the command runs in adbd's `shell:` service over the app's ADB connection. */
class LadbShellExecutor(private val context: Context) : ShellExecutor {
    override suspend fun execute(command: String): ShellResult = LadbManager.getInstance(context).runShellCommand(command)
}
