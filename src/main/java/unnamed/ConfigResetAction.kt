/*
 * Tears down the connection and stored pairing settings held by a LadbManager. clearAllConfig and
 * resetConnection both hold manager.mutex while they detach the live connection with
 * getAndSet(null) and close it, so the two teardowns cannot interleave. clearAllConfig also wipes
 * the saved host and port keys and moves the state to UNCONFIGURED, or to ERROR when that step
 * throws. savePairingPortUsingSavedHost takes no lock and stores a pairing port only when a host
 * is already saved.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class ConfigResetAction(private val manager: LadbManager) {
    suspend fun clearAllConfig(): Boolean {
        val state = manager.state
        val mtx = manager.mutex
        mtx.lock()
        try {
            try {
                // Close errors are swallowed so the settings below are still cleared; the finally
                // block unlocks even on the early return false.
                val connection = manager.connection.getAndSet(null)
                connection?.close()
            } catch (_: Exception) {
            }
            try {
                manager.pendingPairing.set(null)
                manager.preferences().edit().remove("host").remove("port").remove("pairing_port").remove("is_paired").remove("last_error_log").apply()
                state.set(ConnectionState.UNCONFIGURED)
            } catch (e: Exception) {
                manager.logError("clear_all_config", null, null, e)
                state.set(ConnectionState.ERROR)
                return false
            }
        } finally {
            mtx.unlock()
        }
        return true
    }

    fun savePairingPortUsingSavedHost(port: Int): Boolean {
        val savedHost = manager.preferences().getString("host", null)
        return try {
            // A port of 0 or 70000, or a missing or blank saved host, logs an
            // IllegalArgumentException and returns false.
            if (savedHost != null && !savedHost.isBlank() && port > 0 && port <= 65535) {
                manager.preferences().edit().putInt("pairing_port", port).apply()
                true
            } else {
                manager.logError("save_pairing_port_using_saved_host", savedHost, port, IllegalArgumentException("Invalid saved host or pairing port"))
                false
            }
        } catch (e: Exception) {
            manager.logError("save_pairing_port_using_saved_host", savedHost, port, e)
            false
        }
    }

    suspend fun resetConnection() = withContext(Dispatchers.IO) {
        val mtx = manager.mutex
        mtx.lock()
        try {
            val connection = manager.connection.getAndSet(null)
            withTimeoutOrNull(200) { connection?.close() }
        } catch (_: Exception) {
        } finally {
            // Runs after a close that times out or throws.
            manager.clearPendingPairing()
            mtx.unlock()
        }
    }
}
