package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateCrtKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Where the wireless-ADB (LADB) link stands. */
enum class ConnectionState { UNCONFIGURED, PAIRED, CONNECTED, ERROR }

/**
 * The app's link to the device's wireless debugging: pairing by code, then an ADB connection that
 * runs `shell:` commands. Host, ports and the pairing flag live in prefs "ladb_prefs"; the app's
 * RSA key (key "adb_key") stays there across resets.
 */
class LadbManager private constructor(val context: Context) {
    /** Taken around connect by its callers, so one connect runs at a time; connect itself never takes it. */
    val mutex = Mutex()
    val state = AtomicReference(if (isPaired()) ConnectionState.PAIRED else ConnectionState.UNCONFIGURED)
    val connection = AtomicReference<AdbConnection?>(null)

    /** Host and pairing port waiting for the code that the pairing notification asks for. */
    val pendingPairing = AtomicReference<Pair<String, Int>?>(null)

    /** The message of the last failure, null after a successful connect. */
    @Volatile
    var lastError: String? = null
        private set

    private var keys: Pair<PrivateKey, X509Certificate>? = null

    fun connectionState(): ConnectionState = state.get()

    fun preferences(): SharedPreferences = context.getSharedPreferences("ladb_prefs", Context.MODE_PRIVATE)

    fun host(): String? = preferences().getString("host", null)

    /** The saved connect port, -1 when none. */
    fun port(): Int = preferences().getInt("port", -1)

    /** The saved pairing port, -1 when none. */
    fun pairingPort(): Int = preferences().getInt("pairing_port", -1)

    fun isPaired(): Boolean = preferences().getBoolean("is_paired", false)

    /** The paired device's host, or null when not paired. */
    fun pairedDevice(): String? = if (isPaired()) host() else null

    fun lastError(): String? = lastError

    /** The last failure's log: op, host, port and exception lines. */
    fun lastOutput(): String? = preferences().getString("last_error_log", null)

    fun clearPendingPairing() = pendingPairing.set(null)

    fun logError(op: String, host: String?, port: Int?, e: Throwable) {
        lastError = e.message ?: e.javaClass.simpleName
        val text = "op=$op\nhost=$host\nport=$port\nexception=$lastError"
        preferences().edit().putString("last_error_log", text).apply()
        Log.w(TAG, text, e)
    }

    /**
     * Pairs with the wireless-debugging pairing service at [host]:[port] using the six-digit code
     * (SuspendTask2 kind 5, which never suspends).
     */
    fun pair(host: String, port: Int, code: String?): Boolean = SuspendTask2(host, port, this, code, null).invokeSuspend(Unit) as Boolean

    /**
     * Opens the ADB connection to [host]:[port], or to the saved host and port where null. Keeps a
     * live connection to the same address. Callers hold [mutex].
     */
    fun connect(host: String? = null, port: Int? = null): Boolean {
        val targetHost = host ?: host()
        val targetPort = port ?: port()
        if (targetHost.isNullOrBlank() || targetPort <= 0) {
            logError("connect", targetHost, targetPort, IllegalStateException("Connect host/port is not configured"))
            return false
        }
        connection.get()?.let {
            if (it.host == targetHost && it.port == targetPort && state.get() == ConnectionState.CONNECTED) return true
        }
        connection.getAndSet(null)?.close()
        return try {
            val (key, certificate) = keyPair()
            connection.set(AdbConnection.open(targetHost, targetPort, key, certificate.publicKey as RSAPublicKey))
            lastError = null
            state.set(ConnectionState.CONNECTED)
            true
        } catch (e: Exception) {
            logError("connect", targetHost, targetPort, e)
            state.set(ConnectionState.ERROR)
            false
        }
    }

    /** Connects under [mutex] (SuspendTask2 kind 4) and, once connected, saves the address as the connect config. */
    @Suppress("UNCHECKED_CAST")
    suspend fun connectAuto(host: String, port: Int?): Boolean {
        val connected = coroutineScope(SuspendTask2(this, host, port, null, 4) as suspend CoroutineScope.() -> Boolean)
        if (connected) connection.get()?.let { saveConnectConfig(it.host, it.port) }
        return connected
    }

    /** Closes the connection to [host]:[port] if it is the open one. */
    fun disconnect(host: String, port: Int) {
        val open = connection.get() ?: return
        if (open.host == host && open.port == port) recover(open)
    }

    /** Runs [command] in adbd's shell, connecting first if needed. */
    suspend fun runShellCommand(command: String): ShellResult = CommandExecutor(this, command).execute()

    /** Drops [conn] after a failure, so the next command connects again. */
    fun recover(conn: AdbConnection) {
        if (!connection.compareAndSet(conn, null)) return
        runCatching { conn.close() }
        state.compareAndSet(ConnectionState.CONNECTED, if (isPaired()) ConnectionState.PAIRED else ConnectionState.UNCONFIGURED)
    }

    /** The app's RSA-2048 ADB key, made once and kept, with a self-signed certificate for it. */
    @Synchronized
    fun keyPair(): Pair<PrivateKey, X509Certificate> {
        keys?.let { return it }
        val factory = KeyFactory.getInstance("RSA")
        val stored = preferences().getString("adb_key", null)
        val key = if (stored != null) {
            factory.generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(stored)))
        } else {
            KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private.also {
                preferences().edit().putString("adb_key", Base64.getEncoder().encodeToString(it.encoded)).apply()
            }
        }
        val rsa = key as RSAPrivateCrtKey
        val publicKey = factory.generatePublic(RSAPublicKeySpec(rsa.modulus, rsa.publicExponent))
        return Pair(key, certificate(key, publicKey)).also { keys = it }
    }

    /** An X.509 v3 certificate, CN=ShizuWall, for [publicKey], signed SHA256withRSA by [key]. */
    private fun certificate(key: PrivateKey, publicKey: PublicKey): X509Certificate {
        val rsaOid = byteArrayOf(0x2a, 0x86.toByte(), 0x48, 0x86.toByte(), 0xf7.toByte(), 0x0d, 1, 1, 11)
        val algorithm = AdbPairing.encodeTlv(0x30, AdbPairing.encodeTlv(0x06, rsaOid), byteArrayOf(5, 0))
        val commonName = AdbPairing.encodeTlv(0x30, AdbPairing.encodeTlv(0x06, byteArrayOf(0x55, 4, 3)), AdbPairing.encodeTlv(0x0c, "ShizuWall".toByteArray()))
        val name = AdbPairing.encodeTlv(0x30, AdbPairing.encodeTlv(0x31, commonName))
        val format = SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        val validity = AdbPairing.encodeTlv(
            0x30,
            AdbPairing.encodeTlv(0x17, format.format(Date(now - day)).toByteArray()),
            AdbPairing.encodeTlv(0x17, format.format(Date(now + 3650 * day)).toByteArray()),
        )
        val version = AdbPairing.encodeTlv(0xa0, AdbPairing.encodeTlv(0x02, byteArrayOf(2)))
        val tbs = AdbPairing.encodeTlv(0x30, version, AdbPairing.encodeTlv(0x02, byteArrayOf(1)), algorithm, name, validity, name, publicKey.encoded)
        val signature = Signature.getInstance("SHA256withRSA").run { initSign(key); update(tbs); sign() }
        val der = AdbPairing.encodeTlv(0x30, tbs, algorithm, AdbPairing.encodeTlv(0x03, byteArrayOf(0), signature))
        return CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate
    }

    companion object {
        private const val TAG = "LadbManager"
        private var instance: LadbManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LadbManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: LadbManager(app).also { instance = it }
        }
    }
}

/** The two steps of pairing from the pairing notification's reply. */
object LadbPairingReply {
    /** Saves the reply's pairing port for the host saved before. */
    @JvmStatic
    fun savePairingPort(manager: LadbManager, port: Int): Boolean = ConfigResetAction(manager).savePairingPortUsingSavedHost(port)

    /** Pairs with the saved host and pairing port and the reply's [code]. */
    @JvmStatic
    suspend fun pairWithCode(manager: LadbManager, code: String): Boolean = manager.pairWithSavedConfig(code)
}
