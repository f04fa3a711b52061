/*
 * Implements every ISDSCrypto method as a single exchange through call. Each method builds a
 * command code from its family, its operation and, for keys supplied by the caller, the EXTERNAL
 * bit. It passes its arguments in a fixed order, then decodes the answer bytes into the matching
 * key, cipher or signature class, or reads a verify byte. The class has no fields, so all
 * instances behave alike, and SDSCryptoFactory initializes HSMPool before it hands one out.
 */
package com.quatetix.devicev4.crypto_hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.NetCommunication;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean.Request;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.BytesUtil;

import java.nio.charset.StandardCharsets;

/**
 * ISDSCrypto on the network HSM: every call is one Request(command, params), params laid out by
 * BytesUtil.join, and the Response's data is the result. A command is a family (high nibble)
 * and an operation (low nibble); EXTERNAL marks the form that sends the key itself in place of
 * the internal key's index and type.
 */
public class SDSCrypto implements ISDSCrypto {
    /**
     * Standalone commands with a zero family nibble, outside the family scheme below.
     */
    public static final int CMD_DEVICE_INFO = 0x01;  // () -> DeviceInfo
    public static final int CMD_RANDOM = 0x02;       // (length) -> bytes

    /**
     * Families fill the high nibble of the low byte and are OR-ed with an operation below, for
     * example SM2 | VERIFY = 0x20 | 0x5 = 0x25.
     */
    public static final int RSA = 0x10, SM2 = 0x20, SYMMETRIC = 0x30, DSA = 0x40, ECDSA = 0x50, HMAC = 0x60;
    public static final int PUBLIC_KEY = 0x0;        // (index, type) -> public key
    public static final int KEY_PAIR = 0x1;          // (bits[, curveType]) -> (public key, private key)
    public static final int PUBLIC_OP = 0x2;         // (key, data) -> bytes, cipher for SM2; symmetric: (alg, key, iv, data) encrypt
    public static final int PRIVATE_OP = 0x3;        // (key, data) -> bytes; SM2: (key, cipher); symmetric: decrypt
    public static final int SIGN = 0x4;              // (key, data) -> signature
    public static final int VERIFY = 0x5;            // (key, data, signature) -> 1 byte, 1 when it verifies
    /**
     * Numerically equal to HMAC | KEY_PAIR; the HMAC family sends bare HMAC (0x60) for its only
     * operation, so the two codes do not meet.
     */
    public static final int PBKDF2 = 0x61;           // (alg, iterations, length, password, salt) -> key
    /**
     * Bit 8 sits above both nibbles, so it can be OR-ed onto any command: RSA | PRIVATE_OP |
     * EXTERNAL = 0x10 | 0x3 | 0x100 = 0x113.
     */
    public static final int EXTERNAL = 0x100;

    /**
     * Builds a new NetCommunication and Request for each call and returns the Response data with
     * no length check. The varargs autobox ints in params to Integer. The order must be the one
     * the device command expects, and a swapped index and type still compiles.
     */
    private static byte[] call(int command, Object... params) throws CryptoException {
        return new NetCommunication().socketCommunication(new Request(command, BytesUtil.join(params))).getData();
    }

    public DeviceInfo getDeviceInfo() throws CryptoException {
        // No params, so join receives an empty array; DeviceInfo parses the answer.
        return new DeviceInfo(call(CMD_DEVICE_INFO));
    }

    public byte[] generateRandom(int length) throws CryptoException {
        // The answer is returned as is, with whatever length the device sends.
        return call(CMD_RANDOM, length);
    }

    public IRSArefPublicKey getRSAPublicKey(int index, int type) throws CryptoException {
        return new RSArefPublicKey(call(RSA | PUBLIC_KEY, index, type));
    }

    public RSArefKeyPair generateRSAKeyPair(int bits) throws CryptoException {
        // Command 0x11 carries bits only; RSArefKeyPair splits the answer into both keys.
        return new RSArefKeyPair(call(RSA | KEY_PAIR, bits));
    }

    public byte[] rsaPublicKeyOperation(int index, int type, byte[] data) throws CryptoException {
        // The index form sends (index, type, data) under command 0x12; the private operation below
        // uses 0x13.
        return call(RSA | PUBLIC_OP, index, type, data);
    }

    public byte[] rsaPrivateKeyOperation(int index, int type, byte[] data) throws CryptoException {
        return call(RSA | PRIVATE_OP, index, type, data);
    }

    public byte[] rsaPublicKeyOperation(RSArefPublicKey publicKey, byte[] data) throws CryptoException {
        // The encoded key takes the place of index and type, and EXTERNAL lifts the command to
        // 0x112.
        return call(RSA | PUBLIC_OP | EXTERNAL, publicKey.encode(), data);
    }

    public byte[] rsaPrivateKeyOperation(RSArefPrivateKey privateKey, byte[] data) throws CryptoException {
        return call(RSA | PRIVATE_OP | EXTERNAL, privateKey.encode(), data);
    }

    public SM2refPublicKey getSM2PublicKey(int index, int type) throws CryptoException {
        return new SM2refPublicKey(call(SM2 | PUBLIC_KEY, index, type));
    }

    public SM2refKeyPair generateSM2KeyPair(int bits) throws CryptoException {
        return new SM2refKeyPair(call(SM2 | KEY_PAIR, bits));
    }

    public SM2refCipher sm2Encrypt(int index, int type, byte[] data) throws CryptoException {
        // The answer must be an SM2 cipher structure, since it goes straight into SM2refCipher.
        return new SM2refCipher(call(SM2 | PUBLIC_OP, index, type, data));
    }

    public byte[] sm2Decrypt(int index, int type, SM2refCipher cipher) throws CryptoException {
        // The cipher goes back as its encoded bytes, the form its constructor reads.
        return call(SM2 | PRIVATE_OP, index, type, cipher.encode());
    }

    public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] data) throws CryptoException {
        return new SM2refCipher(call(SM2 | PUBLIC_OP | EXTERNAL, publicKey.encode(), data));
    }

    public byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher cipher) throws CryptoException {
        return call(SM2 | PRIVATE_OP | EXTERNAL, privateKey.encode(), cipher.encode());
    }

    public SM2refSignature sm2Sign(int index, int type, byte[] data) throws CryptoException {
        return new SM2refSignature(call(SM2 | SIGN, index, type, data));
    }

    public boolean sm2Verify(int index, int type, byte[] data, SM2refSignature signature) throws CryptoException {
        // Only a first answer byte of 1 means verified. Any other value gives false, and an empty
        // answer throws ArrayIndexOutOfBoundsException.
        return call(SM2 | VERIFY, index, type, data, signature.encode())[0] == 1;
    }

    public SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] data) throws CryptoException {
        return new SM2refSignature(call(SM2 | SIGN | EXTERNAL, privateKey.encode(), data));
    }

    public boolean sm2Verify(SM2refPublicKey publicKey, byte[] data, SM2refSignature signature) throws CryptoException {
        // Same verdict rule, with the encoded public key ahead of data and signature.
        return call(SM2 | VERIFY | EXTERNAL, publicKey.encode(), data, signature.encode())[0] == 1;
    }

    public byte[] encrypt(int alg, int index, byte[] iv, byte[] data) throws CryptoException {
        // alg goes first, then the key index alone with no type. Encrypt uses PUBLIC_OP (0x32) and
        // decrypt uses PRIVATE_OP (0x33).
        return call(SYMMETRIC | PUBLIC_OP, alg, index, iv, data);
    }

    public byte[] decrypt(int alg, int index, byte[] iv, byte[] data) throws CryptoException {
        return call(SYMMETRIC | PRIVATE_OP, alg, index, iv, data);
    }

    public byte[] encrypt(int alg, byte[] key, byte[] iv, byte[] data) throws CryptoException {
        // Key bytes replace the index, which makes the commands 0x132 here and 0x133 for decrypt.
        return call(SYMMETRIC | PUBLIC_OP | EXTERNAL, alg, key, iv, data);
    }

    public byte[] decrypt(int alg, byte[] key, byte[] iv, byte[] data) throws CryptoException {
        return call(SYMMETRIC | PRIVATE_OP | EXTERNAL, alg, key, iv, data);
    }

    public IDSArefPublicKey getDSAPublicKey(int index, int type) throws CryptoException {
        return new DSArefPublicKey(call(DSA | PUBLIC_KEY, index, type));
    }

    public DSArefKeyPair generateDSAKeyPair(int bits) throws CryptoException {
        return new DSArefKeyPair(call(DSA | KEY_PAIR, bits));
    }

    public DSArefSignature dsaSign(int index, int type, byte[] data) throws CryptoException {
        // The signature bytes from the device decode as (r, s) through RefSignature.
        return new DSArefSignature(call(DSA | SIGN, index, type, data));
    }

    public boolean dsaVerify(int index, int type, byte[] data, DSArefSignature signature) throws CryptoException {
        return call(DSA | VERIFY, index, type, data, signature.encode())[0] == 1;
    }

    public DSArefSignature dsaSign(DSArefPrivateKey privateKey, byte[] data) throws CryptoException {
        return new DSArefSignature(call(DSA | SIGN | EXTERNAL, privateKey.encode(), data));
    }

    public boolean dsaVerify(DSArefPublicKey publicKey, byte[] data, DSArefSignature signature) throws CryptoException {
        return call(DSA | VERIFY | EXTERNAL, publicKey.encode(), data, signature.encode())[0] == 1;
    }

    public ECDSArefPublicKey getECDSAPublicKey(int index, int type) throws CryptoException {
        return new ECDSArefPublicKey(call(ECDSA | PUBLIC_KEY, index, type));
    }

    public ECDSArefKeyPair generateECDSAKeyPair(int bits, int curveType) throws CryptoException {
        // The only key pair call with two params: bits, then curveType, for example (256, 0x80001)
        // under command 0x51.
        return new ECDSArefKeyPair(call(ECDSA | KEY_PAIR, bits, curveType));
    }

    public ECDSArefSignature ecdsaSign(int index, int type, byte[] data) throws CryptoException {
        return new ECDSArefSignature(call(ECDSA | SIGN, index, type, data));
    }

    public boolean ecdsaVerify(int index, int type, byte[] data, ECDSArefSignature signature) throws CryptoException {
        return call(ECDSA | VERIFY, index, type, data, signature.encode())[0] == 1;
    }

    public ECDSArefSignature ecdsaSign(ECDSArefPrivateKey privateKey, byte[] data) throws CryptoException {
        return new ECDSArefSignature(call(ECDSA | SIGN | EXTERNAL, privateKey.encode(), data));
    }

    public boolean ecdsaVerify(ECDSArefPublicKey publicKey, byte[] data, ECDSArefSignature signature) throws CryptoException {
        // Same verdict rule as sm2Verify.
        return call(ECDSA | VERIFY | EXTERNAL, publicKey.encode(), data, signature.encode())[0] == 1;
    }

    public byte[] generateHMAC(int alg, int index, byte[] data) throws CryptoException {
        // HMAC has no operation nibble: the index form is command 0x60 and the external form is
        // 0x160.
        return call(HMAC, alg, index, data);
    }

    public byte[] generateHMAC(int alg, byte[] key, byte[] data) throws CryptoException {
        return call(HMAC | EXTERNAL, alg, key, data);
    }

    public byte[] genPBKDF2Key(int alg, int iterations, int length, char[] password, byte[] salt) throws CryptoException {
        // The chars become UTF-8 bytes through a String before sending, so "abc" sends 3 bytes and
        // "é" sends 2.
        return call(PBKDF2, alg, iterations, length, new String(password).getBytes(StandardCharsets.UTF_8), salt);
    }
}
