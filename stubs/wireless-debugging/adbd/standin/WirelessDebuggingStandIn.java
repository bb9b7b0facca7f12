package adbd.standin;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.conscrypt.Conscrypt;

/**
 * Stand-in for the device's wireless debugging (not adbd's code), on two loopback ports:
 * - the pairing service: TLS 1.3 asking for the client's certificate, then SPAKE2 (server side, on
 *   edwards25519) over the six-digit code it shows joined with the exported TLS key, then the
 *   AES-GCM peer info; the client's public key is stored in $SHIZUWALL_DEVICE_STATE/adb_keys;
 * - adbd: a connection whose AUTH signature checks against a stored key runs `shell:` commands on
 *   the device stand-in; one with an unknown key is refused, as no one is at the device to allow it.
 * The device's /data/local/tmp is the folder data/local/tmp of the device state (also TMPDIR).
 */
public final class WirelessDebuggingStandIn implements Closeable {
    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final BigInteger L = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
    private static final BigInteger D = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P)).mod(P);
    private static final BigInteger SQRT_M1 = BigInteger.TWO.modPow(P.subtract(BigInteger.ONE).shiftRight(2), P);
    private static final BigInteger[] B = point("5866666666666666666666666666666666666666666666666666666666666666");
    private static final BigInteger[] M = point("5ada7e4bf6ddd9adb6626d32131c6b5c51a1e347a3478f53cfcf441b88eed12e");
    private static final BigInteger[] N = point("10e3df0ae37d8e7a99b5fe74b44672103dbddcbd06af680d71329a11693bc778");
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f, CLSE = 0x45534c43, WRTE = 0x45545257;

    /** The six-digit code the device shows in its pairing dialog. */
    public final String pairingCode;
    public final int pairingPort;
    public final int adbPort;
    private final File state = new File(System.getenv().getOrDefault("SHIZUWALL_DEVICE_STATE", "/tmp/shizuwall-device"));
    private final ServerSocket pairingServer;
    private final ServerSocket adbServer;
    private final SecureRandom random = new SecureRandom();

    private WirelessDebuggingStandIn(int pairingPort, int adbPort) throws Exception {
        // One code serves every pairing for the life of this object, and any number of clients may
        // pair with it; the device makes a fresh code each time its pairing dialog opens.
        pairingCode = String.format("%06d", random.nextInt(1_000_000));
        KeyPair serverKey = KeyPairGenerator.getInstance("EC").generateKeyPair();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("adbd", serverKey.getPrivate(), "adbd".toCharArray(), new Certificate[]{selfSigned(serverKey)});
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
        keys.init(store, "adbd".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLSv1.3", Conscrypt.newProvider());
        tls.init(keys.getKeyManagers(), new TrustManager[]{new AnyClient()}, null);
        SSLServerSocket pairing = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(pairingPort, 8, InetAddress.getLoopbackAddress());
        pairing.setNeedClientAuth(true);
        pairingServer = pairing;
        adbServer = new ServerSocket(adbPort, 8, InetAddress.getLoopbackAddress());
        this.pairingPort = pairingServer.getLocalPort();
        this.adbPort = adbServer.getLocalPort();
        serve(pairingServer, true);
        serve(adbServer, false);
    }

    /** Starts both services; a port of 0 takes a free one. */
    public static WirelessDebuggingStandIn start(int pairingPort, int adbPort) throws Exception {
        return new WirelessDebuggingStandIn(pairingPort, adbPort);
    }

    @Override
    public void close() throws IOException {
        pairingServer.close();
        adbServer.close();
    }

    private void serve(ServerSocket server, boolean pairing) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread handler = new Thread(() -> {
                        try (socket) {
                            if (pairing) pair((SSLSocket) socket); else adbd(socket);
                        } catch (Exception e) {
                            // A failed exchange ends that connection only.
                        }
                    });
                    handler.setDaemon(true);
                    handler.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void pair(SSLSocket socket) throws Exception {
        socket.setSoTimeout(30000);
        socket.startHandshake();
        byte[] exported = Conscrypt.exportKeyingMaterial(socket, "adb-label\0", null, 64);
        byte[] passwordHash = MessageDigest.getInstance("SHA-512").digest(concat(pairingCode.getBytes(StandardCharsets.UTF_8), exported));
        BigInteger w = fromLittleEndian(passwordHash).mod(L);
        for (int bit = 0; bit < 3; bit++) {
            if (w.testBit(bit)) w = w.add(L.shiftLeft(bit));
        }
        byte[] seed = new byte[64];
        random.nextBytes(seed);
        BigInteger y = fromLittleEndian(seed).mod(L).shiftLeft(3);
        byte[] own = encode(add(multiply(y, B), multiply(w, N)));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] peer = readPairingPacket(in, 0);
        writePairingPacket(out, 0, own);
        BigInteger[] peerPoint = decode(peer);
        if (peerPoint == null) throw new IOException("Invalid SPAKE2 point");
        BigInteger[] mask = multiply(w, M);
        byte[] shared = encode(multiply(y, add(peerPoint, new BigInteger[]{P.subtract(mask[0]).mod(P), mask[1]})));
        MessageDigest transcript = MessageDigest.getInstance("SHA-512");
        byte[][] items = {"adb pair client\0".getBytes(StandardCharsets.UTF_8), "adb pair server\0".getBytes(StandardCharsets.UTF_8), peer, own, shared, passwordHash};
        for (byte[] item : items) {
            transcript.update(toLittleEndian(BigInteger.valueOf(item.length), 8));
            transcript.update(item);
        }
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
        hmac.init(new SecretKeySpec(hmac.doFinal(transcript.digest()), "HmacSHA256"));
        byte[] key = Arrays.copyOf(hmac.doFinal(concat("adb pairing_auth aes-128-gcm key".getBytes(StandardCharsets.UTF_8), new byte[]{1})), 16);
        // With a wrong code the keys differ and this decryption fails: the device stores nothing.
        byte[] peerInfo = gcm(key, Cipher.DECRYPT_MODE, readPairingPacket(in, 1));
        int end = 1;
        while (peerInfo[end] != 0) end++;
        state.mkdirs();
        Files.write(new File(state, "adb_keys").toPath(), (new String(peerInfo, 1, end - 1, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        byte[] ownInfo = new byte[8192];
        ownInfo[0] = 1;
        // A fixed GUID, the same on every run, stands in for the identifier the device reports.
        byte[] guid = "adb-standin-0001".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(guid, 0, ownInfo, 1, guid.length);
        writePairingPacket(out, 1, gcm(key, Cipher.ENCRYPT_MODE, ownInfo));
    }

    private void adbd(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        // Answers CNXN with an AUTH token to sign over plain TCP, whereas adbd on a wireless
        // debugging port answers with STLS and checks the client's key inside TLS.
        if ((int) read(in)[0] != CNXN) return;
        byte[] token = new byte[20];
        random.nextBytes(token);
        write(out, AUTH, 1, 0, token);
        Object[] auth = read(in);
        if ((int) auth[0] != AUTH || (int) auth[1] != 2 || !signedByStoredKey(token, (byte[]) auth[3])) {
            write(out, AUTH, 1, 0, token);
            read(in);
            return;
        }
        write(out, CNXN, 0x01000001, 1024 * 1024, "device::ro.product.name=standin;ro.product.model=standin;ro.product.device=standin;\0".getBytes(StandardCharsets.UTF_8));
        int nextId = 1;
        while (true) {
            Object[] open = read(in);
            // Messages other than OPEN are dropped, including the client's WRTE data, so a shell
            // here gets no input; adbd forwards such data to the open stream.
            if ((int) open[0] != OPEN) continue;
            int local = nextId++;
            int remote = (int) open[1];
            String service = new String((byte[]) open[3], StandardCharsets.UTF_8).replace("\0", "");
            // Only shell: is served; adbd also serves other services, which here are refused with
            // CLSE at once.
            if (!service.startsWith("shell:")) {
                write(out, CLSE, 0, remote, new byte[0]);
                continue;
            }
            write(out, OKAY, local, remote, new byte[0]);
            // The command runs to its end before anything is sent, and all its output goes in one
            // WRTE, where adbd sends output as it comes, in packets no larger than the agreed
            // maximum.
            byte[] output = shell(service.substring(6));
            if (output.length > 0) {
                write(out, WRTE, local, remote, output);
                while ((int) read(in)[0] != OKAY) {
                    // waits for the client's OKAY
                }
            }
            write(out, CLSE, local, remote, new byte[0]);
        }
    }

    /** Runs the command as the device's shell: the device stand-in's tools come first on PATH. */
    private byte[] shell(String command) throws Exception {
        File tmp = new File(state, "data/local/tmp");
        tmp.mkdirs();
        // Runs the host's sh with the host's environment plus TMPDIR, rewriting each
        // /data/local/tmp in the command text to the state folder, where adbd runs the device's
        // shell as the shell user.
        ProcessBuilder builder = new ProcessBuilder("sh", "-c", command.replace("/data/local/tmp", tmp.getAbsolutePath())).redirectErrorStream(true);
        builder.environment().put("TMPDIR", tmp.getAbsolutePath());
        Process process = builder.start();
        // Standard input is closed at once, so a bare shell: with no command exits with no output,
        // where adbd would open an interactive shell.
        process.getOutputStream().close();
        byte[] output = process.getInputStream().readAllBytes();
        process.waitFor();
        return output;
    }

    private boolean signedByStoredKey(byte[] token, byte[] signature) throws Exception {
        File keys = new File(state, "adb_keys");
        if (!keys.exists()) return false;
        for (String line : Files.readAllLines(keys.toPath())) {
            if (line.isBlank()) continue;
            // ADB's key format: word count, n0inv, modulus, R^2 (little-endian words), exponent.
            ByteBuffer raw = ByteBuffer.wrap(Base64.getDecoder().decode(line.split(" ")[0])).order(ByteOrder.LITTLE_ENDIAN);
            byte[] modulus = new byte[raw.getInt() * 4];
            raw.getInt();
            raw.get(modulus);
            raw.position(raw.position() + modulus.length);
            RSAPublicKeySpec spec = new RSAPublicKeySpec(fromLittleEndian(modulus), BigInteger.valueOf(raw.getInt()));
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
            verifier.update(concat(SHA1_DIGEST_INFO, token));
            try {
                if (verifier.verify(signature)) return true;
            } catch (Exception otherKey) {
                // a signature of another length: not this key
            }
        }
        return false;
    }

    /** One ADB message: command, arg0, arg1, payload. */
    private static Object[] read(DataInputStream in) throws IOException {
        byte[] header = new byte[24];
        in.readFully(header);
        ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // Neither the magic word nor the data checksum is checked, whereas adbd drops a message
        // whose magic does not match its command.
        int command = fields.getInt();
        int arg0 = fields.getInt();
        int arg1 = fields.getInt();
        byte[] data = new byte[fields.getInt()];
        in.readFully(data);
        return new Object[]{command, arg0, arg1, data};
    }

    private static void write(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) sum += b & 0xff;
        out.write(ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data).array());
        out.flush();
    }

    private static byte[] readPairingPacket(DataInputStream in, int type) throws IOException {
        if (in.readByte() != 1 || in.readByte() != type) throw new IOException("Unexpected pairing packet");
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    private static void writePairingPacket(OutputStream out, int type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(6 + data.length).put((byte) 1).put((byte) type).putInt(data.length).put(data).array());
        out.flush();
    }

    private static byte[] gcm(byte[] key, int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
        return cipher.doFinal(data);
    }

    // edwards25519 in affine coordinates: -x^2 + y^2 = 1 + d x^2 y^2 (mod 2^255 - 19).
    private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        BigInteger t = D.multiply(a[0]).multiply(b[0]).multiply(a[1]).multiply(b[1]).mod(P);
        return new BigInteger[]{
            a[0].multiply(b[1]).add(a[1].multiply(b[0])).multiply(BigInteger.ONE.add(t).modInverse(P)).mod(P),
            a[1].multiply(b[1]).add(a[0].multiply(b[0])).multiply(BigInteger.ONE.subtract(t).mod(P).modInverse(P)).mod(P)};
    }

    private static BigInteger[] multiply(BigInteger scalar, BigInteger[] point) {
        BigInteger[] result = {BigInteger.ZERO, BigInteger.ONE};
        for (int bit = scalar.bitLength() - 1; bit >= 0; bit--) {
            result = add(result, result);
            if (scalar.testBit(bit)) result = add(result, point);
        }
        return result;
    }

    private static byte[] encode(BigInteger[] point) {
        byte[] bytes = toLittleEndian(point[1], 32);
        if (point[0].testBit(0)) bytes[31] |= (byte) 0x80;
        return bytes;
    }

    private static BigInteger[] decode(byte[] bytes) {
        if (bytes.length != 32) return null;
        boolean odd = (bytes[31] & 0x80) != 0;
        byte[] yBytes = bytes.clone();
        yBytes[31] &= 0x7f;
        BigInteger y = fromLittleEndian(yBytes);
        BigInteger u = y.multiply(y).subtract(BigInteger.ONE);
        BigInteger v = D.multiply(y).multiply(y).add(BigInteger.ONE);
        BigInteger x2 = u.multiply(v.modInverse(P)).mod(P);
        BigInteger x = x2.modPow(P.add(BigInteger.valueOf(3)).shiftRight(3), P);
        if (!x.multiply(x).mod(P).equals(x2)) x = x.multiply(SQRT_M1).mod(P);
        if (!x.multiply(x).mod(P).equals(x2)) return null;
        if (x.testBit(0) != odd) x = P.subtract(x).mod(P);
        return new BigInteger[]{x, y};
    }

    private static BigInteger[] point(String hex) {
        byte[] bytes = new byte[32];
        for (int i = 0; i < 32; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return decode(bytes);
    }

    private static BigInteger fromLittleEndian(byte[] bytes) {
        byte[] bigEndian = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) bigEndian[i] = bytes[bytes.length - 1 - i];
        return new BigInteger(1, bigEndian);
    }

    private static byte[] toLittleEndian(BigInteger value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) out[i] = value.shiftRight(8 * i).byteValue();
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static X509Certificate selfSigned(KeyPair key) throws Exception {
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        X500Name name = new X500Name("CN=adbd");
        generator.setSerialNumber(new ASN1Integer(1));
        generator.setSignature(algorithm);
        generator.setIssuer(name);
        generator.setSubject(name);
        generator.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
        generator.setEndDate(new Time(new Date(System.currentTimeMillis() + 86_400_000L)));
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key.getPrivate());
        signer.update(tbs.getEncoded());
        byte[] der = new DERSequence(new ASN1Encodable[]{tbs, algorithm, new DERBitString(signer.sign())}).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** The pairing service accepts any client certificate: the code is what it checks. */
    private static final class AnyClient implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
