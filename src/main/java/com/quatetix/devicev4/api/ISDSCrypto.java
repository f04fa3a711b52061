/*
 * Declares the operations of a crypto device: device info and random bytes; RSA, SM2, DSA and
 * ECDSA public key reading, key pair generation, encryption or signing; symmetric encryption, HMAC
 * and PBKDF2 key derivation. Most operations come in two overloads. One names an internal key by
 * index (and type), and the other sends the key structure or raw key bytes in the call.
 * SwxaDeviceFactory hands out an implementation, and SDSCrypto turns each method into one network
 * command.
 */
package com.quatetix.devicev4.api;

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

/**
 * The crypto device. An internal key is chosen by its index and type (1 sign, 2 encrypt); an
 * external key travels with the call.
 */
public interface ISDSCrypto {

    DeviceInfo getDeviceInfo() throws CryptoException;

    /**
     * Asks the device for length random bytes.
     */
    byte[] generateRandom(int length) throws CryptoException;

    /**
     * Typed as IRSArefPublicKey; SDSCrypto returns an RSArefPublicKey, which must be cast back
     * before it can go to the external-key overloads.
     */
    IRSArefPublicKey getRSAPublicKey(int index, int type) throws CryptoException;

    /**
     * The returned pair holds the private key as well as the public key.
     */
    RSArefKeyPair generateRSAKeyPair(int bits) throws CryptoException;

    byte[] rsaPublicKeyOperation(int index, int type, byte[] data) throws CryptoException;

    /**
     * Uses the private part of the internal key chosen by index and type.
     */
    byte[] rsaPrivateKeyOperation(int index, int type, byte[] data) throws CryptoException;

    byte[] rsaPublicKeyOperation(RSArefPublicKey publicKey, byte[] data) throws CryptoException;

    byte[] rsaPrivateKeyOperation(RSArefPrivateKey privateKey, byte[] data) throws CryptoException;

    SM2refPublicKey getSM2PublicKey(int index, int type) throws CryptoException;

    SM2refKeyPair generateSM2KeyPair(int bits) throws CryptoException;

    /**
     * Returns an SM2refCipher, the structure that the sm2Decrypt overloads take back.
     */
    SM2refCipher sm2Encrypt(int index, int type, byte[] data) throws CryptoException;

    byte[] sm2Decrypt(int index, int type, SM2refCipher cipher) throws CryptoException;

    SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] data) throws CryptoException;

    byte[] sm2Decrypt(SM2refPrivateKey privateKey, SM2refCipher cipher) throws CryptoException;

    SM2refSignature sm2Sign(int index, int type, byte[] data) throws CryptoException;

    /**
     * Answers whether signature matches data under the internal key chosen by index and type.
     */
    boolean sm2Verify(int index, int type, byte[] data, SM2refSignature signature) throws CryptoException;

    SM2refSignature sm2Sign(SM2refPrivateKey privateKey, byte[] data) throws CryptoException;

    boolean sm2Verify(SM2refPublicKey publicKey, byte[] data, SM2refSignature signature) throws CryptoException;

    /** alg: an algorithm base (SM1 0x100, SSF33 0x200, AES 0x400, 3DES 0x800, SM4 0x2000, DES 0x4000) plus a mode bit. */
    byte[] encrypt(int alg, int index, byte[] iv, byte[] data) throws CryptoException;

    /**
     * Reverses encrypt only with the same alg, index and iv.
     */
    byte[] decrypt(int alg, int index, byte[] iv, byte[] data) throws CryptoException;

    /**
     * Same alg codes as the index form, with the key bytes supplied by the caller.
     */
    byte[] encrypt(int alg, byte[] key, byte[] iv, byte[] data) throws CryptoException;

    byte[] decrypt(int alg, byte[] key, byte[] iv, byte[] data) throws CryptoException;

    /**
     * Like getRSAPublicKey, this is typed as the interface; cast it to DSArefPublicKey to use it
     * with the external dsaVerify.
     */
    IDSArefPublicKey getDSAPublicKey(int index, int type) throws CryptoException;

    DSArefKeyPair generateDSAKeyPair(int bits) throws CryptoException;

    DSArefSignature dsaSign(int index, int type, byte[] data) throws CryptoException;

    boolean dsaVerify(int index, int type, byte[] data, DSArefSignature signature) throws CryptoException;

    DSArefSignature dsaSign(DSArefPrivateKey privateKey, byte[] data) throws CryptoException;

    boolean dsaVerify(DSArefPublicKey publicKey, byte[] data, DSArefSignature signature) throws CryptoException;

    /**
     * Unlike the RSA and DSA getters, this returns the concrete class, which the external
     * ecdsaVerify accepts directly.
     */
    ECDSArefPublicKey getECDSAPublicKey(int index, int type) throws CryptoException;

    /** curveType: 0x80001 P-, 0x80002 K-, 0x80003 B-, 0x80004 brainpool r1, 0x80005 brainpool t1 curves. */
    ECDSArefKeyPair generateECDSAKeyPair(int bits, int curveType) throws CryptoException;

    ECDSArefSignature ecdsaSign(int index, int type, byte[] data) throws CryptoException;

    boolean ecdsaVerify(int index, int type, byte[] data, ECDSArefSignature signature) throws CryptoException;

    /**
     * Signs with a private key carried in the call.
     */
    ECDSArefSignature ecdsaSign(ECDSArefPrivateKey privateKey, byte[] data) throws CryptoException;

    boolean ecdsaVerify(ECDSArefPublicKey publicKey, byte[] data, ECDSArefSignature signature) throws CryptoException;

    /** alg: 1 SM3, 2 SHA-1, 4 SHA-256, 8 SHA-512, 0x10 SHA-384, 0x20 SHA-224. */
    byte[] generateHMAC(int alg, int index, byte[] data) throws CryptoException;

    /**
     * Same alg codes as the index form, keyed by bytes from the caller.
     */
    byte[] generateHMAC(int alg, byte[] key, byte[] data) throws CryptoException;

    /**
     * Derives a key of the given length from password and salt over the given number of
     * iterations.
     */
    byte[] genPBKDF2Key(int alg, int iterations, int length, char[] password, byte[] salt) throws CryptoException;
}
