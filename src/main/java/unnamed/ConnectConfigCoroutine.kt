/*
 * Stores connection and pairing settings under a shared "host" key and pairs using the saved
 * values. The two save functions check the input and write only when it is valid; otherwise they
 * log and return false. Pairing reads what was saved and needs a host and pairing port first.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LadbManager.pairWithSavedConfig(pairingCode: String?): Boolean {
        val host = preferences().getString("host", null)
        val pairingPort = preferences().getInt("pairing_port", -1)
        // A missing port reads as -1 and fails here, as does a stored 0, which marks the state
        // UNCONFIGURED.
        if (host.isNullOrBlank() || pairingPort <= 0) {
            logError(
                "pair_using_saved",
                host,
                pairingPort,
                IllegalStateException("Pairing host/port is not configured")
            )
            state.set(ConnectionState.UNCONFIGURED)
            return false
        }
        // The pair call runs on the IO dispatcher, and its result is returned directly.
        return withContext(Dispatchers.IO) {
            pair(host, pairingPort, pairingCode)
        }
    }

suspend fun LadbManager.saveConnectConfig(host: String, port: Int): Boolean {
        var saved = false
        try {
            // Ports must be in 1..65535; for example, 70000 is logged and returns false.
            if (!host.isBlank() && port > 0 && port <= 65535) {
                preferences().edit().putString("host", host).putInt("port", port).apply()
                saved = true
            } else {
                logError("save_connect_config", host, port, IllegalArgumentException("Invalid host/port"))
            }
        } catch (e: Exception) {
            logError("save_connect_config", host, port, e)
        }
        return saved
    }

suspend fun LadbManager.savePairingConfig(host: String, pairingPort: Int): Boolean {
        var saved = false
        try {
            if (!host.isBlank() && pairingPort > 0 && pairingPort <= 65535) {
                // This shares the "host" key with the connection settings, so whichever function
                // saves last sets the host for both.
                preferences().edit().putString("host", host).putInt("pairing_port", pairingPort).apply()
                saved = true
            } else {
                logError("save_pairing_config", host, pairingPort, IllegalArgumentException("Invalid pairing host/port"))
            }
        } catch (e: Exception) {
            logError("save_pairing_config", host, pairingPort, e)
        }
        return saved
    }
