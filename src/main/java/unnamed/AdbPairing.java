/*
 * Pairs with an ADB wireless pairing service over TLS 1.3, using the given client key and
 * certificate. After the handshake it exports keying material from the session and runs a SPAKE2
 * exchange keyed by the pairing password followed by that material. The shared secret goes through
 * an HKDF step to an AES-128-GCM key, which encrypts this side's peer info, built from the RSA
 * public key, and decrypts the peer's reply. Every message travels in the 6-byte-header frame that
 * writePacket builds and readPacket checks.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public abstract class AdbPairing {
   public static final byte[] rsaHeaderBytes;

   /**
    * The order is required: the handshake must finish before keying material can be exported, and
    * this side's SPAKE2 message is sent before the peer's is read. Any failure closes the socket
    * and is rethrown unchecked.
    */
   public static final void performPairing(String host, int port, byte[] password, PrivateKey key, X509Certificate certificate) {
      try {
         Socket plainSocket = createSslContext(key, certificate).getSocketFactory().createSocket(host, port);
         SSLSocket socket = (SSLSocket) plainSocket;

         try {
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(30000);
            socket.startHandshake();
            byte[] keyingMaterial = exportKeyingMaterial(socket);
            AdbPairingSpake2 spake2 = new AdbPairingSpake2(ArraysKt.plus(password, keyingMaterial));
            DataInputStream inputStream = new DataInputStream(socket.getInputStream());
            writePacket(socket, 0, spake2.publicKey);
            byte[] peerMessage = readPacket(inputStream, 0);
            byte[] authKey = deriveAuthKey(spake2.computeSharedKey(peerMessage));
            // The encoded key is copied in at offset 1 of a zeroed 8192-byte buffer, and the whole
            // buffer is encrypted.
            byte[] inBuffer = new byte[8192];
            PublicKey publicKey = certificate.getPublicKey();
            byte[] peerInfo = createPeerInfo((RSAPublicKey) publicKey);
            System.arraycopy(peerInfo, 0, inBuffer, 1, peerInfo.length);
            writePacket(socket, 1, aesGcmCrypt(authKey, Cipher.ENCRYPT_MODE, inBuffer));
            // decrypting the peer's info fails if the pairing code was wrong
            aesGcmCrypt(authKey, Cipher.DECRYPT_MODE, readPacket(inputStream, 1));
         } catch (Throwable e) {
            try {
               throw e;
            } finally {
               // Closes the socket and attaches any close failure to the original exception as
               // suppressed.
               CloseableKt.closeFinally(socket, e);
            }
         }

         socket.close();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The header is version byte 1, a type byte that must equal the expected type, and a big-endian
    * int length in 1..16384; anything else throws IOException before the payload is read.
    */
   public static final byte[] readPacket(DataInputStream inputStream, int type) throws IOException {
      byte[] headerBuffer = new byte[6];
      inputStream.readFully(headerBuffer);
      ByteBuffer header = ByteBuffer.wrap(headerBuffer);
      if (header.get() != 1 || header.get() != (byte) type) {
         throw new IOException("Unexpected pairing packet");
      }

      int len = header.getInt();
      if (1 > len || len >= 16385) {
         throw new IOException("Bad payload " + len);
      }

      byte[] data = new byte[len];
      inputStream.readFully(data);
      return data;
   }

   public static final void writePacket(SSLSocket socket, int type, byte[] data) throws IOException {
      socket.getOutputStream()
         .write(ByteBuffer.allocate(data.length + 6).put((byte) 1).put((byte) type).putInt(data.length).put(data).array());
   }

   /**
    * Lays out 524 little-endian bytes: word count 64, -n^-1 mod 2^32, the 256-byte modulus, R^2
    * mod n with R = 2^2048, then the public exponent (4+4+256+256+4). It assumes a 2048-bit key,
    * then Base64-encodes the bytes and appends a space, a name and a NUL terminator.
    */
   public static final byte[] createPeerInfo(RSAPublicKey key) {
      BigInteger modulus = key.getModulus();
      BigInteger one = BigInteger.ONE;
      BigInteger maxWords = one.shiftLeft(32);
      ByteBuffer bufferedKey = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN).putInt(64)
         .putInt(maxWords.subtract(modulus.mod(maxWords).modInverse(maxWords)).intValue())
         .put(CommonUtils.toFixedBytes(modulus, 256));
      BigInteger rr = one.shiftLeft(2048).modPow(BigInteger.valueOf(2L), modulus);
      byte[] keyParts = bufferedKey.put(CommonUtils.toFixedBytes(rr, 256)).putInt(key.getPublicExponent().intValue()).array();
      byte[] encodedKey = Base64.getEncoder().encode(keyParts);
      byte[] suffix = " ShizuWall\0".getBytes(Charsets.UTF_8);
      return ArraysKt.plus(encodedKey, suffix);
   }

   /**
    * Values are concatenated, then the length is written in DER form: under 128 as one byte, under
    * 256 as 0x81 plus one byte (200 gives 81 C8), otherwise 0x82 plus two big-endian bytes.
    */
   public static final byte[] encodeTlv(int tag, byte[]... values) {
      byte[] value = new byte[0];

      for (byte[] part : values) {
         value = ArraysKt.plus(value, part);
      }

      int length = value.length;
      byte[] lengthBytes = length < 128 ? new byte[]{(byte) length}
         : length < 256 ? new byte[]{-127, (byte) length} : new byte[]{-126, (byte) (length >> 8), (byte) length};
      byte tagByte = (byte) tag;
      return ArraysKt.plus(ArraysKt.plus(new byte[]{tagByte}, lengthBytes), value);
   }

   public static final byte[] exportKeyingMaterial(SSLSocket socket) throws IOException, ClassNotFoundException,
         IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      // From API 31 the platform export is used; older releases reach Conscrypt's
      // exportKeyingMaterial by reflection with that label, no context and 64 bytes out.
      if (Build.VERSION.SDK_INT >= 31) {
         byte[] keyingMaterial = TlsKeyingMaterial.exportKeyingMaterial(socket);
         if (keyingMaterial == null) {
            throw new IOException("No TLS keying material");
         }

         return keyingMaterial;
      }

      Object keyingMaterial = Class.forName("com.android.org.conscrypt.Conscrypt")
         .getMethod("exportKeyingMaterial", SSLSocket.class, String.class, byte[].class, int.class)
         .invoke(null, socket, "adb-label\0", null, 64);
      return (byte[]) keyingMaterial;
   }

   public static final byte[] aesGcmCrypt(byte[] key, int mode, byte[] inBuffer) throws InvalidAlgorithmParameterException,
         InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
         NoSuchPaddingException {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // In decrypt mode a tag that does not verify makes doFinal throw AEADBadTagException, a
      // BadPaddingException, which is how a wrong code surfaces.
      cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
      return cipher.doFinal(inBuffer);
   }

   public static final byte[] deriveAuthKey(byte[] sharedKey) throws InvalidKeyException, NoSuchAlgorithmException {
      // HKDF-SHA256 with an empty salt, producing a 16 byte key
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
      // Extract gives the pseudorandom key; one expand block, HMAC(prk, info || 0x01), is enough
      // since only 16 of its 32 bytes are kept.
      byte[] pseudoRandomKey = mac.doFinal(sharedKey);
      mac.init(new SecretKeySpec(pseudoRandomKey, "HmacSHA256"));
      byte[] info = "adb pairing_auth aes-128-gcm key".getBytes(Charsets.UTF_8);
      int infoLength = info.length;
      byte[] infoWithCounter = Arrays.copyOf(info, infoLength + 1);
      infoWithCounter[infoLength] = 1;
      byte[] hkdfKey = mac.doFinal(infoWithCounter);
      return Arrays.copyOf(hkdfKey, 16);
   }

   public static final SSLContext createSslContext(PrivateKey key, X509Certificate certificate) throws KeyManagementException,
         NoSuchAlgorithmException {
      SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
      // The key manager supplies the client certificate and key for the handshake.
      sslContext.init(new KeyManager[]{new ClientKeyManager(key, certificate)}, new TrustManager[]{new TrustAllManager()}, null);
      return sslContext;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Built once at class load: two header bytes, 218 bytes of 0xFF and a fixed 16-byte tail,
      // 236 bytes in all.
      byte[] header = new byte[]{(byte)0, (byte)1};
      byte[] padding = new byte[218];
      Arrays.fill(padding, (byte)-1);
      rsaHeaderBytes = ArraysKt.plus(ArraysKt.plus(header, padding), new byte[]{(byte)0, (byte)48, (byte)33, (byte)48, (byte)9, (byte)6, (byte)5, (byte)43, (byte)14, (byte)3, (byte)2, (byte)26, (byte)5, (byte)0, (byte)4, (byte)20});
   }
}
