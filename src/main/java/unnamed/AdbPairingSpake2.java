package unnamed;

import kotlin.Pair;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;

import kotlin.collections.CollectionsKt;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;

public final class AdbPairingSpake2 {
   public static final byte[] CLIENT_NAME;
   public static final byte[] SERVER_NAME;
   public static final BigInteger FIELD_PRIME;
   public static final BigInteger GROUP_ORDER;
   public static final BigInteger CURVE_D;
   public static final BigInteger SQRT_MINUS_ONE;
   public static final Pair BASE_POINT;
   public static final Pair POINT_M;
   public static final Pair POINT_N;
   public final byte[] publicKey;
   public final byte[] passwordHash;
   public final BigInteger passwordScalar;
   public final BigInteger randomScalar;

   public AdbPairingSpake2(byte[] password) throws NoSuchAlgorithmException {
      byte[] randomBytes = new byte[64];
      (new SecureRandom()).nextBytes(randomBytes);
      this.passwordHash = MessageDigest.getInstance("SHA-512").digest(password);
      IntRange bitRange = new IntRange(0, 2);
      this.passwordHash.getClass();
      BigInteger order = GROUP_ORDER;
      BigInteger scalar = CommonUtils.toBigInteger(this.passwordHash).mod(order);
      // Adds shifted multiples of the group order until the three low bits are clear.
      Iterator iterator = bitRange.iterator();

      while (true) {
         IntIterator bits = (IntIterator) iterator;
         if (!bits.hasNext()) {
            break;
         }

         int bit = bits.nextInt();
         if (scalar.testBit(bit)) {
            BigInteger shifted = order.shiftLeft(bit);
            shifted.getClass();
            scalar = scalar.add(shifted);
            scalar.getClass();
         }
      }

      this.passwordScalar = scalar;
      this.randomScalar = CommonUtils.toBigInteger(randomBytes).mod(order).shiftLeft(3);
      this.randomScalar.getClass();

      Pair randomPoint = CurveMath.multiply(this.randomScalar, BASE_POINT);
      this.passwordScalar.getClass();
      this.publicKey = CurveMath.encodePoint(CurveMath.add(randomPoint, CurveMath.multiply(this.passwordScalar, POINT_M)));
   }

   public final byte[] computeSharedKey(byte[] peerMessage) throws NoSuchAlgorithmException {
      Pair peerPoint = CurveMath.decodePoint(peerMessage);
      if (peerPoint != null) {
         byte[][] transcript = new byte[6][];
         BigInteger scalar = this.passwordScalar;
         scalar.getClass();
         Pair maskPoint = CurveMath.multiply(scalar, POINT_N);
         BigInteger secret = this.randomScalar;
         secret.getClass();
         BigInteger maskX = (BigInteger) maskPoint.getFirst();
         BigInteger prime = FIELD_PRIME;
         BigInteger negated = prime.subtract(maskX);
         negated.getClass();
         BigInteger negatedX = negated.mod(prime);
         Object maskY = maskPoint.getSecond();
         // Removes the password mask from the peer's point before applying the secret.
         byte[] sharedPoint = CurveMath.encodePoint(CurveMath.multiply(secret, CurveMath.add(peerPoint, new Pair(negatedX, maskY))));
         MessageDigest digest = MessageDigest.getInstance("SHA-512");
         byte[] ownKey = this.publicKey;
         byte[] hash = this.passwordHash;
         transcript[0] = CLIENT_NAME;
         transcript[1] = SERVER_NAME;
         transcript[2] = ownKey;
         transcript[3] = peerMessage;
         transcript[4] = sharedPoint;
         transcript[5] = hash;

         // Each transcript entry is preceded by its length as 8 bytes.
         for (byte[] entry : CollectionsKt.listOf(transcript)) {
            BigInteger length = BigInteger.valueOf((long) entry.length);
            length.getClass();
            digest.update(CommonUtils.toFixedBytes(length, 8));
            digest.update(entry);
         }

         byte[] result = digest.digest();
         result.getClass();
         return result;
      }

      Checks.fail("Invalid SPAKE2 point");
      return null;
   }

   static {
      Charset charset = Charsets.UTF_8;
      byte[] clientBytes = "adb pair client\u0000".getBytes(charset);
      clientBytes.getClass();
      CLIENT_NAME = clientBytes;
      byte[] serverBytes = "adb pair server\u0000".getBytes(charset);
      serverBytes.getClass();
      SERVER_NAME = serverBytes;

      BigInteger one = BigInteger.ONE;
      BigInteger prime = one.shiftLeft(255).subtract(BigInteger.valueOf(19L));
      prime.getClass();
      FIELD_PRIME = prime;
      BigInteger order = one.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
      order.getClass();
      GROUP_ORDER = order;
      // d = -121665 / 121666 mod p
      BigInteger numerator = BigInteger.valueOf(-121665L).mod(FIELD_PRIME);
      numerator.getClass();
      BigInteger inverse = BigInteger.valueOf(121666L).modInverse(FIELD_PRIME);
      inverse.getClass();
      BigInteger product = numerator.multiply(inverse);
      product.getClass();
      BigInteger curveD = product.remainder(FIELD_PRIME);
      curveD.getClass();
      CURVE_D = curveD;
      BigInteger two = BigInteger.valueOf(2L);
      BigInteger primeMinusOne = FIELD_PRIME.subtract(one);
      primeMinusOne.getClass();
      BigInteger four = BigInteger.valueOf(4L);
      four.getClass();
      BigInteger exponent = primeMinusOne.divide(four);
      exponent.getClass();
      SQRT_MINUS_ONE = two.modPow(exponent, FIELD_PRIME);
      BASE_POINT = CurveMath.pointFromHex("5866666666666666666666666666666666666666666666666666666666666666");
      POINT_M = CurveMath.pointFromHex("5ada7e4bf6ddd9adb6626d32131c6b5c51a1e347a3478f53cfcf441b88eed12e");
      POINT_N = CurveMath.pointFromHex("10e3df0ae37d8e7a99b5fe74b44672103dbddcbd06af680d71329a11693bc778");
   }
}
