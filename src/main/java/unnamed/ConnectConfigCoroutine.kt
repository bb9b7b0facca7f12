package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConnectionManager.connectWithSavedConfig(onError: String?): Boolean {
        val host = prefs().getString("host", null)
        val pairingPort = prefs().getInt("pairing_port", -1)
        // A missing pairing port reads as -1, so an unset or blank config sets UNCONFIGURED
        // without pairing.
        if (host.isNullOrBlank() || pairingPort <= 0) {
            logFailure(
                "pair_using_saved",
                host,
                pairingPort,
                IllegalStateException("Pairing host/port is not configured")
            )
            state.set(ConnectionState.UNCONFIGURED)
            return false
        }
        return withContext(Dispatchers.IO) {
            pair(host, pairingPort, onError)
        }
    }

suspend fun ConnectionManager.saveConnectConfig(host: String, port: Int): Boolean {
        var saved = false
        try {
            if (!host.isBlank() && port > 0 && port <= 65535) {
                // Shares the "host" key with savePairingConfig, so either save overwrites the
                // host; apply() writes asynchronously, so true does not mean it is on disk.
                prefs().edit().putString("host", host).putInt("port", port).apply()
                saved = true
            } else {
                logFailure("save_connect_config", host, port, IllegalArgumentException("Invalid host/port"))
            }
        } catch (e: Exception) {
            logFailure("save_connect_config", host, port, e)
        }
        return saved
    }

suspend fun ConnectionManager.savePairingConfig(host: String, pairingPort: Int): Boolean {
        var saved = false
        try {
            // Valid ports are 1..65535; rejected input and thrown exceptions both return false.
            if (!host.isBlank() && pairingPort > 0 && pairingPort <= 65535) {
                prefs().edit().putString("host", host).putInt("pairing_port", pairingPort).apply()
                saved = true
            } else {
                logFailure("save_pairing_config", host, pairingPort, IllegalArgumentException("Invalid pairing host/port"))
            }
        } catch (e: Exception) {
            logFailure("save_pairing_config", host, pairingPort, e)
        }
        return saved
    }
