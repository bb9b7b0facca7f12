/*
 * Runs one shell command on the IO dispatcher over the connection held by a LadbManager, returning
 * a ShellResult of the output with 0, or of -1 with a message. It checks and, if needed,
 * reconnects under the manager's mutex, runs the command outside the lock, and on any error has
 * the manager recover the connection first.
 */
package unnamed

import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CommandExecutor(private val manager: LadbManager, private val command: String) {

    suspend fun execute(): ShellResult = withContext(Dispatchers.IO) {
        // A failed command is retried once; a timeout ends at once
        repeat(2) { attempt ->
            val conn = manager.mutex.withLock {
                if (manager.connection.get() == null || manager.state.get() != ConnectionState.CONNECTED) {
                    if (!manager.connect(null, null)) return@withContext ShellResult("", -1, "Not connected")
                }
                manager.connection.get()
            }
            
            if (conn == null) return@withContext ShellResult("", -1, "Failed to establish connection")
            
            try {
                val out = conn.execute(command)
                return@withContext ShellResult(out, 0, "")
            } catch (e: SocketTimeoutException) {
                manager.recover(conn)
                return@withContext ShellResult("", -1, "timeout")
            } catch (e: Exception) {
                val lastError = e.message ?: "Error executing command"
                manager.recover(conn)
                // A failure on attempt 0 falls through to a second try; on attempt 1 its message
                // is returned.
                if (attempt == 1) return@withContext ShellResult("", -1, lastError)
            }
        }
        ShellResult("", -1, "Failed to execute command")
    }
}
