/*
 * Provides the edwards25519 point arithmetic and the TLS pieces that the ADB pairing code uses.
 * Points are affine (x, y) pairs of BigInteger reduced mod p: add applies the curve's addition
 * law, multiply builds scalar multiples from it, and encodePoint and decodePoint convert to and
 * from the 32-byte form. The TLS helpers supply a trust manager, a key manager that always offers
 * one key and certificate, and the platform's keying-material exporter for a connected SSLSocket.
 * AdbPairingClient.pair only forwards to AdbPairing.performPairing.
 */
package unnamed

import android.net.ssl.SSLSockets
import java.math.BigInteger
import java.net.Socket
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509ExtendedKeyManager
import javax.net.ssl.X509TrustManager

/**
 * Affine point arithmetic on edwards25519 (-x² + y² = 1 + d·x²·y² over 2^255 - 19), with the
 * constants of AdbPairingSpake2.
 */
object CurveMath {
    private val p: BigInteger get() = AdbPairingSpake2.FIELD_PRIME
    private val d: BigInteger get() = AdbPairingSpake2.CURVE_D

    @JvmStatic
    fun add(a: Pair<BigInteger, BigInteger>, b: Pair<BigInteger, BigInteger>): Pair<BigInteger, BigInteger> {
        val x1 = a.first
        val y1 = a.second
        val x2 = b.first
        val y2 = b.second
        // t is d·x1·x2·y1·y2, reduced after each product so the numbers stay near the size of p.
        val t = d * x1 % p * x2 % p * y1 % p * y2 % p
        // x3 = (x1·y2 + y1·x2) / (1 + t). t is already in [0, p), so 1 + t is positive before it
        // is inverted.
        val x3 = (x1 * y2 + y1 * x2) * (BigInteger.ONE + t).modInverse(p)
        // y3 = (y1·y2 + x1·x2) / (1 − t). 1 − t can be negative, so it is brought into [0, p)
        // first.
        val y3 = (y1 * y2 + x1 * x2) * (BigInteger.ONE - t).mod(p).modInverse(p)
        return Pair(x3.mod(p), y3.mod(p))
    }

    @JvmStatic
    fun multiply(scalar: BigInteger, point: Pair<BigInteger, BigInteger>): Pair<BigInteger, BigInteger> {
        // (0, 1) is the identity, so a zero scalar returns it unchanged.
        var result = Pair(BigInteger.ZERO, BigInteger.ONE)
        var addend = point
        // Double-and-add from the lowest bit. For scalar 5 (binary 101): bit 0 adds P (addend
        // becomes 2P), bit 1 only doubles to 4P, bit 2 adds 4P, giving 5P.
        for (bit in 0 until scalar.bitLength()) {
            if (scalar.testBit(bit)) result = add(result, addend)
            addend = add(addend, addend)
        }
        return result
    }

    /** 32 bytes: y little-endian, with the low bit of x in the top bit. */
    @JvmStatic
    fun encodePoint(point: Pair<BigInteger, BigInteger>): ByteArray {
        // y is below p < 2^255, so bit 7 of byte 31 is free to carry the parity of x.
        val bytes = CommonUtils.toFixedBytes(point.second, 32)
        if (point.first.testBit(0)) bytes[31] = (bytes[31].toInt() or 0x80).toByte()
        return bytes
    }

    /** The point [encodePoint] wrote, or null when the bytes name no point of the curve. */
    @JvmStatic
    fun decodePoint(bytes: ByteArray): Pair<BigInteger, BigInteger>? {
        if (bytes.size != 32) return null
        val yBytes = bytes.copyOf()
        val odd = yBytes[31].toInt() and 0x80 != 0
        yBytes[31] = (yBytes[31].toInt() and 0x7f).toByte()
        val y = CommonUtils.toBigInteger(yBytes)
        if (y >= p) return null
        val y2 = y * y % p
        // Solves the curve equation for x²: (y² − 1) / (d·y² + 1).
        val xx = (y2 - BigInteger.ONE) * (d * y2 + BigInteger.ONE).modInverse(p) % p
        // A candidate square root, xx raised to (p + 3) / 8.
        var x = xx.modPow((p + BigInteger.valueOf(3)) / BigInteger.valueOf(8), p)
        // If the candidate squared is not xx, multiplying it by sqrt(−1) gives the other possible
        // root. If that also fails, xx has no root and the bytes are not a point.
        if ((x * x - xx).mod(p).signum() != 0) x = x * AdbPairingSpake2.SQRT_MINUS_ONE % p
        if ((x * x - xx).mod(p).signum() != 0) return null
        // Of the two roots x and p − x, keeps the one whose low bit matches the encoded parity.
        if (x.testBit(0) != odd) x = (p - x).mod(p)
        return Pair(x, y)
    }

    /**
     * Expects 64 hex digits naming a valid point; anything else throws, since the !! sees null.
     */
    @JvmStatic
    fun pointFromHex(hex: String): Pair<BigInteger, BigInteger> =
        decodePoint(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray())!!
}

/** Accepts the pairing service's certificate: the shared code, not the certificate, proves the peer. */
class TrustAllManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}

/** Offers the app's ADB key and certificate as the TLS client certificate. */
class ClientKeyManager(private val key: PrivateKey, private val certificate: X509Certificate) : X509ExtendedKeyManager() {
    override fun chooseClientAlias(keyType: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?) = ALIAS

    override fun chooseEngineClientAlias(keyType: Array<out String>?, issuers: Array<out Principal>?, engine: SSLEngine?) = ALIAS

    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?) = arrayOf(ALIAS)

    override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? = null

    override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?): String? = null

    /**
     * Ignores the alias and always returns the single configured certificate as the chain.
     */
    override fun getCertificateChain(alias: String?) = arrayOf(certificate)

    override fun getPrivateKey(alias: String?) = key

    private companion object {
        const val ALIAS = "adbkey"
    }
}

object TlsKeyingMaterial {
    /** The platform's TLS exporter (API 31): 64 bytes under the label "adb-label\0", no context. */
    @JvmStatic
    fun exportKeyingMaterial(socket: SSLSocket): ByteArray? =
        SSLSockets.exportKeyingMaterial(socket, "adb-label\u0000", null, 64)
}

object AdbPairingClient {
    /** Pairs with the device's wireless debugging; see [AdbPairing.performPairing]. */
    fun pair(host: String, port: Int, password: ByteArray, key: PrivateKey, certificate: X509Certificate) =
        AdbPairing.performPairing(host, port, password, key, certificate)
}
