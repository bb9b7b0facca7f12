/*
 * Speaks the ADB wire protocol to adbd over a plain TCP socket and runs shell commands through it.
 * open connects, sends CNXN and answers AUTH requests until adbd replies with its own CNXN, then
 * hands back the connection. execute opens one shell stream, acknowledges each WRTE with OKAY and
 * collects the output until the matching CLSE. write and read frame every message with a 24-byte
 * little-endian header. Both use the one socket, so execute is synchronized and draws its local
 * stream id from a counter.
 */
package unnamed

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.PrivateKey
import java.security.interfaces.RSAPublicKey
import javax.crypto.Cipher

/**
 * One ADB connection to adbd over TCP, carrying [Message]s: CNXN, AUTH with the app's RSA key,
 * then one `shell:` stream at a time (OPEN, WRTE / OKAY, CLSE).
 */
class AdbConnection private constructor(private val socket: Socket, val host: String, val port: Int) : Closeable {
    /**
     * Buffered so that the separate readFully calls for header and payload do not each go to the
     * socket.
     */
    private val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
    private val output = socket.getOutputStream()
    /**
     * Starts at 1 and grows by one per execute, so each stream on this connection gets its own
     * local id.
     */
    private var nextLocalId = 1

    private fun write(message: Message) {
        // Six ints: command, arg0, arg1, payload length, the unsigned byte sum of the payload
        // (bytes 0x01 and 0xFF give 256) and the command with every bit inverted.
        val header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(message.cmd).putInt(message.arg0).putInt(message.arg1).putInt(message.data.size)
            .putInt(message.data.sumOf { it.toInt() and 0xff }).putInt(message.cmd.inv())
        // Header and payload go out in a single write, so a message is never split by another
        // writer.
        output.write(header.array() + message.data)
        output.flush()
    }

    private fun read(): Message {
        // readFully blocks until all 24 bytes arrive. It throws EOFException if the stream ends
        // first, which open turns into the key-not-authorised error.
        val header = ByteBuffer.wrap(ByteArray(24).also { input.readFully(it) }).order(ByteOrder.LITTLE_ENDIAN)
        val cmd = header.int
        val arg0 = header.int
        val arg1 = header.int
        val data = ByteArray(header.int)
        // Reads past the checksum so that the next int is the inverted-command field.
        header.int
        if (header.int != cmd.inv()) throw IOException("Bad ADB message header")
        input.readFully(data)
        return Message(cmd, arg0, arg1, data)
    }

    /** Runs [command] in adbd's shell service and returns its output. */
    @Synchronized
    fun execute(command: String): String {
        val localId = nextLocalId++
        write(Message(A_OPEN, localId, 0, "shell:$command\u0000".toByteArray()))
        val out = ByteArrayOutputStream()
        while (true) {
            val message = read()
            // Only messages addressed to this stream's local id are handled; any other message is
            // read and dropped.
            if (message.arg1 != localId) continue
            when (message.cmd) {
                A_WRTE -> {
                    out.write(message.data)
                    // The OKAY carries the local id first and adbd's remote id second.
                    write(Message(A_OKAY, localId, message.arg0, ByteArray(0)))
                }
                A_CLSE -> {
                    // The CLSE is echoed only when adbd named a remote id (nonzero); either way
                    // the stream ends here.
                    if (message.arg0 != 0) write(Message(A_CLSE, localId, message.arg0, ByteArray(0)))
                    return out.toString(Charsets.UTF_8.name())
                }
            }
        }
    }

    override fun close() = socket.close()

    companion object {
        const val A_CNXN = 0x4e584e43
        const val A_AUTH = 0x48545541
        const val A_OPEN = 0x4e45504f
        const val A_OKAY = 0x59414b4f
        const val A_CLSE = 0x45534c43
        const val A_WRTE = 0x45545257
        private const val AUTH_TOKEN = 1
        private const val AUTH_SIGNATURE = 2
        private const val AUTH_RSAPUBLICKEY = 3

        /**
         * Connects and authenticates: the first token is signed with [key]; when adbd asks again, it
         * gets the public key and the device decides. A device that refuses closes the connection.
         */
        fun open(host: String, port: Int, key: PrivateKey, publicKey: RSAPublicKey): AdbConnection {
            val socket = Socket()
            try {
                // A five-second connect timeout.
                socket.connect(InetSocketAddress(host, port), 5000)
                // From here on, any read that waits more than 30 s throws, and this holds in
                // execute too.
                socket.soTimeout = 30000
                val conn = AdbConnection(socket, host, port)
                conn.write(Message(A_CNXN, 0x01000001, 1024 * 1024, "host::\u0000".toByteArray()))
                // Records whether a token has already been signed, so the next token request gets
                // the public key instead.
                var signed = false
                while (true) {
                    val message = try {
                        conn.read()
                    } catch (e: EOFException) {
                        throw IOException("The device closed the connection: this app's key is not authorised", e)
                    }
                    when {
                        // adbd sends CNXN only once authentication has succeeded, so the
                        // connection is ready.
                        message.cmd == A_CNXN -> return conn
                        message.cmd == A_AUTH && message.arg0 == AUTH_TOKEN && !signed -> {
                            signed = true
                            // Raw RSA with the private key, without padding. The block that is
                            // encrypted is AdbPairing.rsaHeaderBytes followed by the token bytes.
                            val cipher = Cipher.getInstance("RSA/ECB/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key) }
                            val signature = cipher.doFinal(AdbPairing.rsaHeaderBytes + message.data)
                            conn.write(Message(A_AUTH, AUTH_SIGNATURE, 0, signature))
                        }
                        // A second token means adbd rejected the signature. Sending the public key
                        // leaves the decision to the device.
                        message.cmd == A_AUTH && message.arg0 == AUTH_TOKEN ->
                            conn.write(Message(A_AUTH, AUTH_RSAPUBLICKEY, 0, AdbPairing.createPeerInfo(publicKey)))
                        else -> throw IOException("Unexpected ADB message ${Integer.toHexString(message.cmd)}")
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a timeout or a refusal, closes the socket before
                // rethrowing, so a half-open connection is never returned.
                socket.close()
                throw e
            }
        }
    }
}
