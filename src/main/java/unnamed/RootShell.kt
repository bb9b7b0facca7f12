package unnamed

import java.io.BufferedReader
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The root shell that root commands share, one command at a time under [mutex]. */
object RootShellPool {
    val mutex = Mutex()
    var shell: RootShell? = null
}

/** A root shell kept open between commands: `su` reading them on its standard input. */
class RootShell(val process: Process) {
    private val stdin = process.outputStream.bufferedWriter()
    private val stdout = process.inputStream.bufferedReader()
    private val stderr = process.errorStream.bufferedReader()

    /**
     * Runs [command] and reads its output up to a marker line that the shell prints after it, with
     * the exit code; null when the shell has gone.
     */
    fun run(command: String): ShellResult? = try {
        val marker = "shizuwall-end-${UUID.randomUUID()}"
        stdin.write("$command\necho \"$marker \$?\"; echo $marker >&2\n")
        stdin.flush()
        val out = readUntil(stdout, marker)
        val err = readUntil(stderr, marker)
        if (out == null || err == null) null
        else ShellResult(out.first, out.second.trim().toInt(), err.first)
    } catch (e: IOException) {
        null
    }

    /** The text before [marker] and what follows it on its line; null at the end of the stream. */
    private fun readUntil(reader: BufferedReader, marker: String): Pair<String, String>? {
        val text = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: return null
            val at = line.indexOf(marker)
            if (at >= 0) return text.append(line, 0, at).toString() to line.substring(at + marker.length)
            text.append(line).append('\n')
        }
    }

    fun close() {
        runCatching { stdin.close() }
        process.destroy()
    }
}

object SharedFunctions {
    /** kotlinx's emitAll of a channel's elements; with consume, the channel is cancelled when the collector fails. */
    fun emitAllImpl(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean, continuation: Continuation<*>): Any? =
        callSuspend(continuation) { collector.emitAll(channel) }

    /** Opens a root shell, or null when `su` does not start or does not answer as root. */
    fun openRootShell(): RootShell? {
        val shell = runCatching { RootShell(ProcessBuilder("su").start()) }.getOrNull() ?: return null
        if (shell.run("id")?.stdout?.contains("uid=0") == true) return shell
        shell.close()
        return null
    }
}

object ShellResults {
    /** The result of a command that found no root shell to run in. */
    fun unavailable(command: String): ShellResult = ShellResult("", -1, "Root is not available: $command")
}

/**
 * The persistent root helper: the helper file run under `su`, which prints READY once it is up, then
 * answers each command line with one line.
 */
class RootHelper(val process: Process) {
    private val input = process.outputStream.bufferedWriter()
    private val output = process.inputStream.bufferedReader()

    fun readLine(): String? = runCatching { output.readLine() }.getOrNull()

    /** The helper's reply to [command], or null when it no longer answers. */
    fun exec(command: String): String? = try {
        input.write(command + "\n")
        input.flush()
        output.readLine()
    } catch (e: IOException) {
        null
    }

    fun close() {
        runCatching { input.close() }
        process.destroy()
    }

    companion object {
        /** Held while a caller uses or replaces [current]. */
        val lock = Mutex()
        var current: RootHelper? = null
    }
}

object RootHelperLauncher {
    /** Starts the helper at [path] under `su`; null unless it reports READY within 20 s. */
    fun start(path: String): RootHelper? {
        val helper = runCatching { RootHelper(ProcessBuilder("su", "-c", path).start()) }.getOrNull() ?: return null
        val ready = runCatching { CompletableFuture.supplyAsync { helper.readLine() }.get(20, TimeUnit.SECONDS) }.getOrNull()
        if (ready?.trim() == "READY") return helper
        helper.close()
        return null
    }
}
