/*
 * STAND-IN for the network HSM. The device is not part of this project and is not rebuilt here:
 * this small server only lets the client run. It speaks the device's framing (a 12-byte header,
 * then data; the error code in the response header), checks the login password in both forms
 * ReqLogin sends, keeps its internal keys per index and type while it runs, and computes every
 * answer with the JDK and BouncyCastle. SM1 and SSF33 are unpublished: it answers them with
 * SDR_ALGNOTSUPPORT. Given a keystore it serves TLS.
 *
 * java -cp "target/classes:target/test-classes:target/lib/*" hsm.StandInHsm [port [password [keystore keystorePassword]]]
 */
package hsm;

import com.quatetix.devicev4.util.BytesUtil;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DSAExt;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.quatetix.devicev4.crypto_hsm.SDSCrypto.*;
import static com.quatetix.devicev4.gb.GBErrorCode_SDR.*;
import static com.quatetix.devicev4.util.BytesUtil.field;

/**
 * Accepts connections on a server socket, one daemon thread per client, and answers
 * length-prefixed frames on each until its login is refused or the connection fails. A connection
 * must log in with its first frame. After that, handle dispatches on the command with the EXTERNAL
 * bit masked off. A DeviceError becomes the response code as it stands, and any other exception is
 * mapped by failure from the command's family and low nibble. Internal keys live in one map shared
 * by all connections, and slot creates each on first use under a name built from the family, key
 * type and index.
 */
public class StandInHsm implements Runnable {
    static final int KEY_SLOTS = 64;
    private static final Provider BC = new BouncyCastleProvider();
    private static final ECDomainParameters SM2_CURVE = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
    private static final String[] MODES = {"ECB", "CBC", "CFB", "OFB", "CBC", "CTR", "GCM"};

    private final ServerSocket server;
    private final byte[] password;
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** A device error code for the response header. */
    static class DeviceError extends Exception {
        final int code;

        DeviceError(int code) {
            this.code = code;
        }
    }

    public StandInHsm(int port, String password, String keyStore, String keyStorePassword) throws Exception {
        this.password = password.getBytes();
        if (keyStore == null) {
            server = new ServerSocket(port);
        } else {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(keyStore), keyStorePassword.toCharArray()), keyStorePassword.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            server = context.getServerSocketFactory().createServerSocket(port);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInHsm hsm = new StandInHsm(args.length > 0 ? Integer.parseInt(args[0]) : 8008,
                args.length > 1 ? args[1] : "12345678", args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        System.out.println("Stand-in HSM (not the device) listening on port " + hsm.getPort() + (args.length > 3 ? " over TLS" : ""));
        hsm.run();
    }

    /** Serves on a daemon thread, as the tests start it. */
    public StandInHsm start() {
        Thread thread = new Thread(this, "StandInHsm");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Stops listening and drops every connection, as a device that is switched off. */
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "StandInHsm-" + client.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
            }
        }
    }

    /** The first frame is the login; a refused one ends the connection. */
    private void serve(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            boolean loggedIn = false;
            do {
                int totalLength = in.readInt();
                int taskSN = in.readInt();
                int command = in.readInt();
                byte[] params = new byte[totalLength - 12];
                in.readFully(params);
                int code = SDR_OK;
                byte[] data = new byte[0];
                if (!loggedIn) {
                    loggedIn = login(totalLength, params);
                    code = loggedIn ? SDR_OK : SDR_PARDENY;
                } else {
                    try {
                        data = handle(command, ByteBuffer.wrap(params));
                    } catch (DeviceError e) {
                        code = e.code;
                    } catch (Exception e) {
                        code = failure(command);
                    }
                }
                client.getOutputStream().write(ByteBuffer.allocate(12 + data.length)
                        .putInt(12 + data.length).putInt(taskSN).putInt(code).put(data).array());
            } while (loggedIn);
        } catch (IOException gone) {
        } finally {
            clients.remove(client);
        }
    }

    /** 0x3c: the 8-byte password as it is; 0x6c: the SM3 hash of the password. */
    private boolean login(int totalLength, byte[] params) {
        byte[] expected = password;
        if (totalLength == 0x6c) {
            expected = new byte[32];
            SM3Digest sm3 = new SM3Digest();
            sm3.update(password, 0, password.length);
            sm3.doFinal(expected, 0);
        } else if (totalLength != 0x3c) {
            return false;
        }
        return params.length >= expected.length && Arrays.areEqual(Arrays.copyOf(params, expected.length), expected);
    }

    /** The error code of a failed computation, by the kind of command. */
    private static int failure(int command) {
        int family = command & 0xF0;
        if (family == SYMMETRIC) {
            return SDR_SYMOPERR;
        }
        if (family < RSA || family > ECDSA) {
            return SDR_UNKNOWERR;
        }
        return new int[]{SDR_UNKNOWERR, SDR_KEYERR, SDR_PKOPERR, SDR_SKOPERR, SDR_SIGNERR, SDR_VERIFYERR}[command & 0xF];
    }

    private byte[] handle(int command, ByteBuffer in) throws Exception {
        boolean external = (command & EXTERNAL) != 0;
        int family = command & 0xF0;
        switch (command & ~EXTERNAL) {
            case CMD_DEVICE_INFO:
                return BytesUtil.join("Stand-in".getBytes(), "StandInHsm".getBytes(), ("SI" + getPort()).getBytes(),
                        0x00010000, 0x00000001, 0x00070000, 0x00006700, 0x0000003F, 64 * 1024);
            case CMD_RANDOM:
                byte[] random = new byte[in.getInt()];
                this.random.nextBytes(random);
                return random;
            case RSA | PUBLIC_KEY:
            case SM2 | PUBLIC_KEY:
            case DSA | PUBLIC_KEY:
            case ECDSA | PUBLIC_KEY:
                return key(in, family, false, 0);
            case RSA | KEY_PAIR:
            case SM2 | KEY_PAIR:
            case DSA | KEY_PAIR:
            case ECDSA | KEY_PAIR:
                return keyPair(family, in.getInt(), family == ECDSA ? in.getInt() : 0);
            case RSA | PUBLIC_OP:
            case RSA | PRIVATE_OP:
                return rsa(command & 0xF, key(in, family, external, (command & 0xF) == PUBLIC_OP ? 0 : 1), field(in));
            case SM2 | PUBLIC_OP:
                return sm2Encrypt(key(in, family, external, 0), field(in));
            case SM2 | PRIVATE_OP:
                return sm2Decrypt(key(in, family, external, 1), field(in));
            case SM2 | SIGN:
            case DSA | SIGN:
            case ECDSA | SIGN:
                BigInteger[] signature = sign(family, parse(family, key(in, family, external, 1), false), field(in));
                return BytesUtil.join(BigIntegers.asUnsignedByteArray(signature[0]), BigIntegers.asUnsignedByteArray(signature[1]));
            case SM2 | VERIFY:
            case DSA | VERIFY:
            case ECDSA | VERIFY:
                CipherParameters publicKey = parse(family, key(in, family, external, 0), true);
                byte[] data = field(in);
                ByteBuffer rs = ByteBuffer.wrap(field(in));
                return new byte[]{(byte) (verify(family, publicKey, data, big(field(rs)), big(field(rs))) ? 1 : 0)};
            case SYMMETRIC | PUBLIC_OP:
            case SYMMETRIC | PRIVATE_OP:
                int alg = in.getInt();
                return symmetric(command & 0xF, alg, external ? field(in) : secret("SYMMETRIC", in.getInt()), !external, field(in), field(in));
            case HMAC:
                HMac mac = new HMac(digest(in.getInt()));
                mac.init(new KeyParameter(external ? field(in) : secret("HMAC", in.getInt())));
                byte[] message = field(in);
                mac.update(message, 0, message.length);
                byte[] out = new byte[mac.getMacSize()];
                mac.doFinal(out, 0);
                return out;
            case PBKDF2:
                PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(digest(in.getInt()));
                int iterations = in.getInt();
                int length = in.getInt();
                generator.init(field(in), field(in), iterations);
                return ((KeyParameter) generator.generateDerivedParameters(length * 8)).getKey();
            default:
                throw new DeviceError(SDR_NOTSUPPORT);
        }
    }

    /** An internal key slot (index 1..KEY_SLOTS), made on first use and kept while the stand-in runs. */
    private byte[] slot(String name, int index, KeyMaker maker) throws DeviceError {
        if (index < 1 || index > KEY_SLOTS) {
            throw new DeviceError(SDR_KEYNOTEXIST);
        }
        return keys.computeIfAbsent(name + "/" + index, k -> {
            try {
                return maker.make();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    interface KeyMaker {
        byte[] make() throws Exception;
    }

    private byte[] secret(String name, int index) throws DeviceError {
        return slot(name, index, () -> {
            byte[] key = new byte[32];
            random.nextBytes(key);
            return key;
        });
    }

    /** The external key that follows, or part (0 public, 1 private) of the internal pair at index and type. */
    private byte[] key(ByteBuffer in, int family, boolean external, int part) throws Exception {
        if (external) {
            return field(in);
        }
        int index = in.getInt();
        int type = in.getInt();
        if (type != 1 && type != 2) {
            throw new DeviceError(SDR_KEYTYPEERR);
        }
        ByteBuffer pair = ByteBuffer.wrap(slot(family + "/" + type, index,
                () -> keyPair(family, family == RSA || family == DSA ? 2048 : 256, 0x80001)));
        byte[] publicKey = field(pair);
        return part == 0 ? publicKey : field(pair);
    }

    private byte[] keyPair(int family, int bits, int curveType) throws Exception {
        if (family == RSA) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits, random);
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            return BytesUtil.join(BytesUtil.join(bits, u(k.getModulus()), u(k.getPublicExponent())),
                    BytesUtil.join(bits, u(k.getModulus()), u(k.getPublicExponent()), u(k.getPrivateExponent()),
                            u(k.getPrimeP()), u(k.getPrimeQ()), u(k.getPrimeExponentP()), u(k.getPrimeExponentQ()), u(k.getCrtCoefficient())));
        }
        if (family == DSA) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
            generator.initialize(bits, random);
            KeyPair pair = generator.generateKeyPair();
            DSAParams p = ((DSAPrivateKey) pair.getPrivate()).getParams();
            return BytesUtil.join(BytesUtil.join(bits, u(p.getP()), u(p.getQ()), u(p.getG()), u(((DSAPublicKey) pair.getPublic()).getY())),
                    BytesUtil.join(bits, u(p.getP()), u(p.getQ()), u(p.getG()), u(((DSAPrivateKey) pair.getPrivate()).getX())));
        }
        if (family == SM2 && bits != 256) {
            throw new DeviceError(SDR_KEYERR);
        }
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(family == SM2 ? SM2_CURVE : curve(curveType, bits), random));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
        byte[] d = u(((ECPrivateKeyParameters) pair.getPrivate()).getD());
        if (family == SM2) {
            return BytesUtil.join(BytesUtil.join(bits, q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()), BytesUtil.join(bits, d));
        }
        return BytesUtil.join(BytesUtil.join(curveType, bits, q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()),
                BytesUtil.join(curveType, bits, d));
    }

    /** 0x80001 P-, 0x80002 K-, 0x80003 B-, 0x80004 brainpool r1, 0x80005 brainpool t1, with the size in bits. */
    private static ECDomainParameters curve(int curveType, int bits) throws DeviceError {
        int family = curveType - 0x80000;
        X9ECParameters curve = family < 1 || family > 5 ? null : ECNamedCurveTable.getByName(family <= 3
                ? "PKB".charAt(family - 1) + "-" + bits : "brainpoolP" + bits + (family == 4 ? "r1" : "t1"));
        if (curve == null) {
            throw new DeviceError(SDR_ALGNOTSUPPORT);
        }
        return new ECDomainParameters(curve);
    }

    /** An SM2, DSA or ECDSA key as the structs lay it out, in BouncyCastle's form. */
    private static CipherParameters parse(int family, byte[] key, boolean isPublic) throws DeviceError {
        ByteBuffer in = ByteBuffer.wrap(key);
        if (family == DSA) {
            in.getInt();
            DSAParameters params = new DSAParameters(big(field(in)), big(field(in)), big(field(in)));
            return isPublic ? new DSAPublicKeyParameters(big(field(in)), params) : new DSAPrivateKeyParameters(big(field(in)), params);
        }
        ECDomainParameters curve = family == SM2 ? SM2_CURVE : curve(in.getInt(), in.getInt());
        if (family == SM2) {
            in.getInt();
        }
        return isPublic ? new ECPublicKeyParameters(curve.getCurve().createPoint(big(field(in)), big(field(in))), curve)
                : new ECPrivateKeyParameters(big(field(in)), curve);
    }

    /** Raw RSA: the input is as long as the modulus and below it. */
    private static byte[] rsa(int op, byte[] key, byte[] data) throws DeviceError {
        ByteBuffer in = ByteBuffer.wrap(key);
        in.getInt();
        byte[] modulus = field(in);
        BigInteger e = big(field(in));
        BigInteger exponent = op == PUBLIC_OP ? e : big(field(in));
        BigInteger n = big(modulus);
        if (data.length != modulus.length || big(data).compareTo(n) >= 0) {
            throw new DeviceError(op == PUBLIC_OP ? SDR_PKOPERR : SDR_SKOPERR);
        }
        return BigIntegers.asUnsignedByteArray(modulus.length, big(data).modPow(exponent, n));
    }

    /** GB/T 32918 C1 C3 C2, as the cipher's x, y, M and C. */
    private byte[] sm2Encrypt(byte[] key, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(parse(SM2, key, true), random));
        byte[] c = engine.processBlock(data, 0, data.length);
        return BytesUtil.join(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65), Arrays.copyOfRange(c, 65, 97),
                c.length - 97, Arrays.copyOfRange(c, 97, c.length));
    }

    private static byte[] sm2Decrypt(byte[] key, byte[] cipher) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(cipher);
        byte[] x = field(in), y = field(in), m = field(in);
        in.getInt();
        byte[] c = Arrays.concatenate(new byte[]{4}, x, y, Arrays.concatenate(m, field(in)));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, parse(SM2, key, false));
        return engine.processBlock(c, 0, c.length);
    }

    /** SM2 signs the data (GB/T 32918, default ID); DSA and ECDSA sign the data as the digest. */
    private BigInteger[] sign(int family, CipherParameters key, byte[] data) throws Exception {
        if (family == SM2) {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(true, new ParametersWithRandom(key, random));
            signer.update(data, 0, data.length);
            return PlainDSAEncoding.INSTANCE.decode(SM2_CURVE.getN(), signer.generateSignature());
        }
        DSAExt signer = family == DSA ? new DSASigner() : new ECDSASigner();
        signer.init(true, new ParametersWithRandom(key, random));
        return signer.generateSignature(data);
    }

    private static boolean verify(int family, CipherParameters key, byte[] data, BigInteger r, BigInteger s) throws Exception {
        if (family == SM2) {
            SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
            signer.init(false, key);
            signer.update(data, 0, data.length);
            return signer.verifySignature(PlainDSAEncoding.INSTANCE.encode(SM2_CURVE.getN(), r, s));
        }
        DSAExt signer = family == DSA ? new DSASigner() : new ECDSASigner();
        signer.init(false, key);
        return signer.verifySignature(data, r, s);
    }

    /**
     * alg is a base (AES 0x400, 3DES 0x800, SM4 0x2000, DES 0x4000) plus one mode bit (ECB 0x1,
     * CBC 0x2, CFB 0x4, OFB 0x8, MAC 0x10, CTR 0x20, GCM 0x40); an internal key is cut to the
     * algorithm's length. MAC is the last block of CBC and has no decrypt.
     */
    private static byte[] symmetric(int op, int alg, byte[] key, boolean internal, byte[] iv, byte[] data) throws Exception {
        String name;
        int modes;
        int keyLength;
        switch (alg & ~0xFF) {
            case 0x400:
                name = "AES"; modes = 0x7F; keyLength = 32;
                break;
            case 0x800:
                name = "DESede"; modes = 0x3F; keyLength = 24;
                break;
            case 0x2000:
                name = "SM4"; modes = 0x23; keyLength = 16;
                break;
            case 0x4000:
                name = "DES"; modes = 0x3F; keyLength = 8;
                break;
            default:
                throw new DeviceError(SDR_ALGNOTSUPPORT);
        }
        int mode = alg & 0xFF;
        if (Integer.bitCount(mode) != 1 || (mode & modes) == 0 || (mode == 0x10 && op == PRIVATE_OP)) {
            throw new DeviceError(SDR_ALGMODNOTSUPPORT);
        }
        Cipher cipher = Cipher.getInstance(name + "/" + MODES[Integer.numberOfTrailingZeros(mode)] + "/NoPadding", BC);
        SecretKeySpec secret = new SecretKeySpec(internal ? Arrays.copyOf(key, keyLength) : key, name);
        int direction = op == PUBLIC_OP ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (mode == 0x1) {
            cipher.init(direction, secret);
        } else {
            cipher.init(direction, secret, mode == 0x40 ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
        }
        byte[] out = cipher.doFinal(data);
        return mode == 0x10 ? Arrays.copyOfRange(out, out.length - cipher.getBlockSize(), out.length) : out;
    }

    /** 1 SM3, 2 SHA-1, 4 SHA-256, 8 SHA-512, 0x10 SHA-384, 0x20 SHA-224. */
    private static Digest digest(int alg) throws DeviceError {
        switch (alg) {
            case 0x1:
                return new SM3Digest();
            case 0x2:
                return new SHA1Digest();
            case 0x4:
                return new SHA256Digest();
            case 0x8:
                return new SHA512Digest();
            case 0x10:
                return new SHA384Digest();
            case 0x20:
                return new SHA224Digest();
            default:
                throw new DeviceError(SDR_ALGNOTSUPPORT);
        }
    }

    private static byte[] u(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(value);
    }

    private static BigInteger big(byte[] value) {
        return new BigInteger(1, value);
    }
}
