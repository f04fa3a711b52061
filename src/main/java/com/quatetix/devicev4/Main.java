/*
 * Interactive console harness for a cryptographic device reached through the ISDSCrypto interface.
 * main picks one of three SwxaDeviceFactory lookups from its arguments, a Main constructor stores
 * the device it gets back in the static field crypto, and doTest then loops over a numbered menu,
 * sending each choice to a private test method. Most tests read their parameters from standard
 * input, fill data with java.util.Random, run an operation and then its inverse (encrypt then
 * decrypt, or sign then verify), and print the results in hex for a person to compare. Each test
 * uses either a key held at a device index or a key pair generated for that run. A CryptoException
 * inside a test is printed and that test returns, so the menu loop keeps running.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.DeviceInfo;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.PrintUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Instances hold no state of their own. Every test method works through the static crypto field,
 * so the object handed to doTest only serves as the receiver for the private test calls.
 */
public class Main {
    /**
     * Shared by all instances and assigned only in the constructors. Each construction replaces
     * the previous value. Until a constructor has run, every test method would dereference null,
     * which is why main always builds a Main before calling doTest.
     */
    static ISDSCrypto crypto = null;

    /**
     * main uses this constructor only when the single argument is quatetix. A CryptoException from
     * the factory is not caught here and propagates out through main.
     */
    public Main() throws CryptoException {
        crypto = SwxaDeviceFactory.getInstance();
    }

    /**
     * main passes null here when the second argument is default, and otherwise passes that
     * argument unchanged as the factory name. What happens with null is up to SwxaDeviceFactory.
     */
    public Main(String deviceFactoryName) throws CryptoException {
        crypto = SwxaDeviceFactory.getInstance(deviceFactoryName);
    }

    /**
     * Used for three arguments. The factory name may be null, exactly as in the one-argument
     * constructor, and the configuration file path is passed through unchanged.
     */
    public Main(String deviceFactoryName, String configFile) throws CryptoException {
        crypto = SwxaDeviceFactory.getInstance(deviceFactoryName, configFile);
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo_Test() {
        // The catch block returns before the print, so the print is reached only after
        // getDeviceInfo has returned without throwing.
        DeviceInfo pstDeviceInfo = null;
        try {
            pstDeviceInfo = crypto.getDeviceInfo();
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println(pstDeviceInfo.toString());
    }

    /**
     * 产生指定长度随机数
     *
     * @throws IOException
     */
    private void createRandom_Test() throws IOException {
        System.out.print("随机数长度[字节]：");
        // Reads one line and parses it as a decimal byte count, which goes straight to
        // generateRandom, so any range check is up to the device layer. A non-numeric line, or
        // null at end of input, makes parseInt throw NumberFormatException, and nothing in this
        // class catches it.
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // The empty-array starting value is replaced on success. On failure the method returns
        // before anything is printed.
        byte[] random = new byte[0];
        try {
            random = crypto.generateRandom(Integer.parseInt(str));
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Random:\n" + PrintUtil.toHexString(random));
    }

    /**
     * Reads a key index and a key type, then prints the RSA public key stored at that place on the
     * device. The prompt gives 1 for the signing key and 2 for the encryption key.
     */
    private void getInternalRSAPubKey() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);
        IRSArefPublicKey publicKey = null;
        try {
            // The type is passed through as typed. Values other than 1 and 2 reach getRSAPublicKey
            // unchanged, and how they are handled is up to the device layer.
            publicKey = crypto.getRSAPublicKey(index, type);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]PublicKey:\n" + publicKey.toString());
    }

    /**
     * Generates an RSA pair of the typed bit length and prints it through its toString. The pair
     * is not stored or used after printing, and a new one is made on every run.
     */
    private void createExternalRSAKeyPair() throws IOException {
        System.out.print("密钥长度(bit)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);
        RSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateRSAKeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->RSAKeyPair:\n" + keyPair.toString());
    }

    /**
     * Round trip with a stored key: the public operation runs on random data, then the private
     * operation runs on that output. Both calls name the same index and type, so decOut should
     * equal inputData. No code compares them; the reader checks the printed hex.
     */
    private void internalRSAEnc_Dec() throws IOException {

        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度=bit/8：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // The prompt asks for the modulus bit length divided by 8, i.e. the modulus length in
        // bytes; for a 2048-bit key that is 256. The whole buffer is used as one raw RSA block, so
        // its length is expected to match the modulus length.
        int dataLength = Integer.parseInt(str);

        // Test data comes from java.util.Random. Only the external symmetric and HMAC keys are
        // drawn from the device's generateRandom. With its top bit cleared the data stays below
        // the modulus, as a raw RSA operation requires.
        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        inputData[0] &= 0x7F;

        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        byte[] encOut = new byte[0];
        try {
            // The public operation runs first here. internalRSASign_Verify makes the same two
            // calls in the opposite order.
            encOut = crypto.rsaPublicKeyOperation(index, type, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_public_Out:\n" + PrintUtil.toHexString(encOut));
        byte[] decOut = null;
        try {
            // encOut, not inputData, is fed back in. The private operation at the same index and
            // type inverts the public one.
            decOut = crypto.rsaPrivateKeyOperation(index, type, encOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_private_Out:\n" + PrintUtil.toHexString(decOut));
    }

    /**
     * Mirror image of internalRSAEnc_Dec. The private operation acts as a raw signature over the
     * random block, and the public operation recovers it, so verifyOut should equal inputData.
     * Nothing compares the two; the printed hex is the check.
     */
    private void internalRSASign_Verify() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度=bit/8：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);
        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        // Same masking as in internalRSAEnc_Dec. The mask 0x7F keeps only bits 0 to 6 of the first
        // byte, so a random first byte of 0xC3 becomes 0x43, while a byte already below 0x80, such
        // as 0x2A, is unchanged.
        inputData[0] &= 0x7F;
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        byte[] signOut = null;
        try {
            signOut = crypto.rsaPrivateKeyOperation(index, type, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        // The private result is printed before verification, so it is still visible on screen if
        // the public operation then fails and the method returns early.
        System.out.println("-->Type[" + type + "]_private_Out:\n" + PrintUtil.toHexString(signOut));
        byte[] verifyOut = null;
        try {
            verifyOut = crypto.rsaPublicKeyOperation(index, type, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_public_Out:\n" + PrintUtil.toHexString(verifyOut));
    }

    /**
     * Same round trip as internalRSAEnc_Dec, but with a freshly generated pair. The key objects
     * themselves are passed to the operations in place of an index and type.
     */
    private void externalRSAEnc_Dec() throws IOException {
        System.out.print("密钥长度(bit)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);
        System.out.print("数据长度=bit/8：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // Both numbers are read before any device call. dataLength should again be keySize divided
        // by 8; for example, a 1024-bit key needs 128 bytes.
        int dataLength = Integer.parseInt(str);
        RSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateRSAKeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        // The pair is printed before it is used so the hex results below can be related to this
        // particular pair, which exists only for this run.
        System.out.println(keyPair.toString());

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        inputData[0] &= 0x7F;
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        byte[] encOut = null;
        try {
            // The public half encrypts, and below the private half of the same pair decrypts
            // encOut, so decOut should equal inputData.
            encOut = crypto.rsaPublicKeyOperation(keyPair.getPublicKey(), inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->public_Out:\n" + PrintUtil.toHexString(encOut));
        byte[] decOut = null;
        try {
            decOut = crypto.rsaPrivateKeyOperation(keyPair.getPrivateKey(), encOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->private_Out:\n" + PrintUtil.toHexString(decOut));
    }

    /**
     * Generates a fresh pair like externalRSAEnc_Dec, but applies the private key first and the
     * public key second. The data is masked the same way so it stays a valid raw block.
     */
    private void externalRSASign_Verify() throws IOException {
        System.out.print("密钥长度(bit)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);
        System.out.print("数据长度=bit/8：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        RSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateRSAKeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println(keyPair.toString());

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        inputData[0] &= 0x7F;
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        // Unlike the other RSA tests, these results start as empty arrays rather than null. In
        // both cases the value is either replaced or the method returns before it is printed.
        byte[] signOut = new byte[0];
        try {
            // The private key signs and the public key of the same pair recovers, so verifyOut
            // should equal inputData.
            signOut = crypto.rsaPrivateKeyOperation(keyPair.getPrivateKey(), inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->private_Out:\n" + PrintUtil.toHexString(signOut));
        byte[] verifyOut = new byte[0];
        try {
            verifyOut = crypto.rsaPublicKeyOperation(keyPair.getPublicKey(), signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->public_Out:\n" + PrintUtil.toHexString(verifyOut));
    }

    /**
     * Reads an index and a type and prints the SM2 public key held there. The variable is named
     * signPublicKey even when type 2 is chosen.
     */
    private void getInternalSM2PubKey() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        SM2refPublicKey signPublicKey = null;
        try {
            signPublicKey = crypto.getSM2PublicKey(index, type);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_SM2refPublicKey:\n" + signPublicKey.toString());
    }

    /**
     * Unlike the SM2 round-trip tests, which fix the key size at 256 bits, this one passes
     * whatever bit length is typed to generateSM2KeyPair.
     */
    private void createExternalSM2KeyPair() throws IOException {
        System.out.print("密钥长度(bit)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);
        SM2refKeyPair keyPair = null;
        try {
            keyPair = crypto.generateSM2KeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->SM2refKeyPair:\n" + keyPair.toString());
    }

    /**
     * Encrypts random data with the SM2 public key at the given index and type, then decrypts the
     * resulting SM2refCipher with the key at the same place. decOut should equal inputData.
     */
    private void internalSM2Enc_Dec() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        // The limit of 137 appears only in the prompt; the typed length goes straight to the array
        // and to sm2Encrypt. A negative length throws NegativeArraySizeException when the array is
        // allocated, and 0 gives an empty input.
        System.out.print("数据长度<137：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        byte[] inputData = new byte[dataLength];
        // No top-bit masking is applied, unlike the RSA tests, because SM2 encryption takes
        // arbitrary message bytes rather than a number below a modulus.
        new Random().nextBytes(inputData);

        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        // The result is a structured cipher object rather than a byte array. It is printed through
        // toString and passed back whole to sm2Decrypt.
        SM2refCipher encOut = null;
        try {
            encOut = crypto.sm2Encrypt(index, type, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        // The cipher object is printed before decryption, so it stays on screen even if sm2Decrypt
        // then fails.
        System.out.println("-->Type[" + type + "]_Key_SM2refCipher:\n" + encOut.toString());

        byte[] decOut = new byte[0];
        try {
            decOut = crypto.sm2Decrypt(index, type, encOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_out:\n" + PrintUtil.toHexString(decOut));
    }

    /**
     * The key size is fixed at 256 bits, so only the data length is asked for. A fresh pair is
     * generated on each run, and its public and private halves carry out the round trip.
     */
    private void externalSM2Enc_Dec() throws IOException {
        final int keySize = 256;
        System.out.print("数据长度<137：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        SM2refKeyPair keyPair = null;
        try {
            keyPair = crypto.generateSM2KeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        // The generated pair is printed in full before use, as in the RSA external tests.
        System.out.println(keyPair.toString());

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        SM2refCipher encOut = null;
        try {
            encOut = crypto.sm2Encrypt(keyPair.getPublicKey(), inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->SM2refCipher:\n" + encOut.toString());
        byte[] decOut = new byte[0];
        try {
            decOut = crypto.sm2Decrypt(keyPair.getPrivateKey(), encOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->decOut:\n" + PrintUtil.toHexString(decOut));
    }

    /**
     * Signs random data with the stored SM2 key and verifies it with the same index and type. The
     * printed flag is whatever sm2Verify returns.
     */
    private void internalSM2Sign_Verify() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        // The prompt suggests 32 bytes, which equals the SM3 digest length. Whatever length is
        // typed is passed to sm2Sign unchanged.
        System.out.print("数据长度(32)：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));

        SM2refSignature signOut = null;
        try {
            signOut = crypto.sm2Sign(index, type, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_SM2refSignature:\n" + signOut.toString());

        boolean flag = false;
        try {
            // Verification receives the original inputData together with the signature object. A
            // false result is only printed; it does not end the method with an error.
            flag = crypto.sm2Verify(index, type, inputData, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_flag:" + flag);
    }

    /**
     * Same sign-and-verify flow on a fresh 256-bit pair. Here the input data is not printed, only
     * the pair, the signature and the flag.
     */
    private void externalSM2Sign_Verify() throws IOException {
        final int keySize = 256;
        System.out.print("数据长度(32)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        SM2refKeyPair keyPair = null;
        try {
            keyPair = crypto.generateSM2KeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println(keyPair.toString());

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);

        SM2refSignature signOut = null;
        try {
            // The private half signs and, below, the public half of the same pair verifies, so the
            // flag should come back true.
            signOut = crypto.sm2Sign(keyPair.getPrivateKey(), inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->SM2refSignature:\n" + signOut.toString());

        boolean flag = false;
        try {
            flag = crypto.sm2Verify(keyPair.getPublicKey(), inputData, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->flag:" + flag);
    }

    /**
     * Prints a table of algorithm codes and reads one as hexadecimal. It then encrypts random data
     * under the symmetric key at the given index and decrypts the result with the same code, key
     * and IV, so decOut should equal inputData.
     */
    private void internalSymEnc_Dec() throws IOException {
        // Rows are algorithms and columns are modes. Because the chosen code is read in hex,
        // typing 402 selects 0x402, the AES row in the CBC column. Blank cells list no code for
        // that pair.
        System.out.println("        ECB     CBC     CFB     OFB     MAC     CTR     GCM");
        System.out.println(  "SM1:    101     102     104     108     110     120        ");
        /**SSF33 0x200 (SSF33_ECB				0x201)
         * 					(SSF33_CBC				0x202)
         * 					(SSF33_CFB				0x204)
         * 					(SSF33_OFB				0x208)
         * 					(SSF33_MAC				0x210)*/
        System.out.println(  "SSF33:  201     202     204     208     210     220        ");
        System.out.println(  "AES:    401     402     404     408     410     420     440");
        System.out.println(  "3DES:   801     802     804     808     810     820        ");
        System.out.println(  "SM4:    2001    2002                            2020       ");
        System.out.println(  "DES:    4001    4002    4004    4008    4010    4020       ");
        System.out.print("算法：");
        String algstr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // Radix 16: the input 2001 becomes 0x2001, or 8193 in decimal, which is the table's SM4
        // ECB cell. A code that is not in the table still parses and is passed on as is.
        int alg = Integer.parseInt(algstr, 16);


        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // No padding is added here. For block modes such as ECB and CBC the data length therefore
        // generally has to be a multiple of the block size, for example 16 bytes for AES or SM4
        // and 8 for DES or 3DES.
        int dataLength = Integer.parseInt(str);
        System.out.print("IV长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // Any length is accepted. Typing 0 gives an empty IV array.
        int ivLength = Integer.parseInt(str);

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));

        byte[] iv = new byte[ivLength];
        // The IV is filled by its own Random. The same iv array is reused for decryption, which a
        // chaining mode needs in order to reverse the encryption.
        new Random().nextBytes(iv);
        System.out.println("ivData:\n" + PrintUtil.toHexString(iv));
        byte[] encOut = null;
        try {
            encOut = crypto.encrypt(alg, index, iv, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        // Ciphertext is printed before decryption so it remains visible if decrypt fails.
        System.out.println("-->encOut:\n" + PrintUtil.toHexString(encOut));
        byte[] decOut = null;
        try {
            decOut = crypto.decrypt(alg, index, iv, encOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->decOut:\n" + PrintUtil.toHexString(decOut));
    }

    /**
     * Same table and round trip as internalSymEnc_Dec, except the key is a run of raw bytes from
     * the device's generateRandom, of the typed length. Those bytes are passed to encrypt and
     * decrypt in place of an index.
     */
    private void externalSymEnc_Dec() throws IOException {
        System.out.println("        ECB     CBC     CFB     OFB     MAC     CTR     GCM");
        System.out.println(  "SM1:    101     102     104     108     110     120        ");
        /**SSF33 0x200 (SSF33_ECB				0x201)
         * 					(SSF33_CBC				0x202)
         * 					(SSF33_CFB				0x204)
         * 					(SSF33_OFB				0x208)
         * 					(SSF33_MAC				0x210)*/
        System.out.println(  "SSF33:  201     202     204     208     210     220        ");
        System.out.println(  "AES:    401     402     404     408     410     420     440");
        System.out.println(  "3DES:   801     802     804     808     810     820        ");
        System.out.println(  "SM4:    2001    2002                            2020       ");
        System.out.println(  "DES:    4001    4002    4004    4008    4010    4020       ");
        System.out.print("算法：");
        String algstr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int alg = Integer.parseInt(algstr, 16);
        System.out.print("密钥长度[字节]：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // The key length in bytes has to suit the chosen algorithm, for example 16 for AES-128 or
        // SM4 and 8 for DES. The value is handed to generateRandom as typed.
        int keyLength = Integer.parseInt(str);

        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        System.out.print("IV长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int ivLength = Integer.parseInt(str);

        byte[] random = null;
        try {
            random = crypto.generateRandom(keyLength);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        // The random bytes are printed as the key. The same array is then given to both encrypt
        // and decrypt, so both steps use one key.
        System.out.println("Key:\n" + PrintUtil.toHexString(random));

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));

        byte[] iv = new byte[ivLength];
        new Random().nextBytes(iv);
        System.out.println("ivData:\n" + PrintUtil.toHexString(iv));
        byte[] encOut = null;
        try {
            // Passing the key array rather than an index selects the external-key form of encrypt.
            encOut = crypto.encrypt(alg, random, iv, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->encOut:\n" + PrintUtil.toHexString(encOut));
        byte[] decOut = null;
        try {
            decOut = crypto.decrypt(alg, random, iv, encOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->decOut:\n" + PrintUtil.toHexString(decOut));
    }

    /**
     * Produces a check value for the symmetric key at an index by encrypting dataLength zero bytes
     * under a fixed algorithm code. Only the ciphertext is printed; nothing is decrypted or
     * compared.
     */
    private void internalSymCheck() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        System.out.print("IV长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int ivLength = Integer.parseInt(str);

        // check value: encrypt all-zero data
        byte[] inputData = new byte[dataLength];
        // Java fills a new byte array with zeros, so this prints dataLength zero bytes. With 8 it
        // prints eight zero bytes, exactly one 3DES block.
        System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));

        // The IV is a new zero-filled array of ivLength bytes. Under ECB it has no effect on the
        // result. The algorithm table printed by the other symmetric tests is not used here.
        byte[] encOut = new byte[0];
        try {
            // 0x801: 3DES ECB
            encOut = crypto.encrypt(0x801, index, new byte[ivLength], inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->encOut:\n" + PrintUtil.toHexString(encOut));
    }

    /**
     * Reads an index and a type and prints the DSA public key at that place, following the same
     * pattern as the RSA and SM2 lookups.
     */
    private void getInternalDSAPubKey() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        IDSArefPublicKey publicKey = null;
        try {
            publicKey = crypto.getDSAPublicKey(index, type);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]PublicKey:\n" + publicKey.toString());
    }

    /**
     * Generates a DSA pair of the typed bit size and prints it. The pair is not used afterwards.
     */
    private void createExternalDSAKeyPair() throws IOException {
        System.out.print("密钥长度(bit)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);
        DSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateDSAKeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->DSAKeyPair:\n" + keyPair.toString());
    }

    /**
     * Signs random bytes with the DSA key at the given index and type, then verifies them against
     * the same place. No length hint is given, so the typed count goes straight to dsaSign.
     */
    private void internalDSASign_Verify() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
        DSArefSignature signOut = null;
        try {
            // The signature object is printed before verification so it stays visible if dsaVerify
            // throws.
            signOut = crypto.dsaSign(index, type, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_DSArefSignature:\n" + signOut.toString());

        boolean flag = false;
        try {
            flag = crypto.dsaVerify(index, type, inputData, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_flag:" + flag);
    }

    /**
     * Generates a fresh DSA pair of the typed size, signs random data with its private half and
     * verifies with its public half. The input data itself is not printed.
     */
    private void externalDSASign_Verify() throws IOException {
        System.out.print("密钥长度(bit)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);

        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);

        DSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateDSAKeyPair(keySize);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println(keyPair.toString());

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);

        DSArefSignature signOut = null;
        try {
            signOut = crypto.dsaSign(keyPair.getPrivateKey(), inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->DSArefSignature:\n" + signOut.toString());

        boolean flag = false;
        try {
            flag = crypto.dsaVerify(keyPair.getPublicKey(), inputData, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->flag:" + flag);
    }

    private void getInternalECDSAPubKey() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        ECDSArefPublicKey publicKey = null;
        try {
            publicKey = crypto.getECDSAPublicKey(index, type);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]PublicKey:\n" + publicKey.toString());
    }

    /**
     * Maps menu choices 1 to 5 onto the curve codes 0x80001 to 0x80005. Each menu line lists
     * several sizes, and the key size is asked for separately; both values go to
     * generateECDSAKeyPair.
     */
    private void createExternalECDSAKeyPair() throws IOException {
        System.out.println("1: P-192 P-224 P-256 P-384 P-521");
        System.out.println("2: K-163 K-233 K-283 K-409 K-571");
        System.out.println("3: B-233 B-283 B-409 B-571 B-163");
        System.out.println("4: BrainPool-160r1 BrainPool-192r1 BrainPool-224r1 BrainPool-256r1 BrainPool-320r1 BrainPool-384r1 BrainPool-512r1");
        System.out.println("5: BrainPool-160t1 BrainPool-192t1 BrainPool-224t1 BrainPool-256t1 BrainPool-320t1 BrainPool-384t1 BrainPool-512t1");
        System.out.print("曲线(1|2|3|4|5)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int curveType = Integer.parseInt(str);
        // Stays 0 when the choice is outside 1 to 5, and 0 is then passed on as the curve code.
        int cType = 0;
        switch (curveType) {
            case 1: {
                cType = 0x80001;
                break;
            }
            case 2: {
                cType = 0x80002;
                break;
            }
            case 3: {
                cType = 0x80003;
                break;
            }
            case 4: {
                cType = 0x80004;
                break;
            }
            case 5: {
                cType = 0x80005;
                break;
            }
            default:
                break;
        }
        System.out.print("密钥长度(bit)：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // Worked case: choosing 1 and then 256 calls generateECDSAKeyPair(256, 0x80001).
        int keySize = Integer.parseInt(str);
        ECDSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateECDSAKeyPair(keySize, cType);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->ECDSAKeyPair:\n" + keyPair.toString());
    }

    /**
     * Same sign-and-verify flow as internalDSASign_Verify, using the ECDSA calls and signature
     * type against the key at the given index and type.
     */
    private void internalECDSASign_Verify() throws IOException {
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);
        System.out.println("1-SignKey|2-EncKey:");
        String typeStr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int type = Integer.parseInt(typeStr);

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("Input:\n" + PrintUtil.toHexString(inputData));
        ECDSArefSignature signOut = null;
        try {
            // The signature is printed before verification so it stays visible if ecdsaVerify
            // fails.
            signOut = crypto.ecdsaSign(index, type, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_ECDSArefSignature:\n" + signOut.toString());
        boolean flag = false;
        try {
            flag = crypto.ecdsaVerify(index, type, inputData, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->Type[" + type + "]_Key_flag:" + flag);
    }

    /**
     * Generates a pair for the chosen curve code and size, then asks for the data length only once
     * generation has succeeded, so a generation failure returns before that prompt. It then signs
     * with the private half and verifies with the public half.
     */
    private void externalECDSASign_Verify() throws IOException {

        System.out.println("1: P-192 P-224 P-256 P-384 P-521");
        System.out.println("2: K-163 K-233 K-283 K-409 K-571");
        System.out.println("3: B-233 B-283 B-409 B-571 B-163");
        System.out.println("4: BrainPool-160r1 BrainPool-192r1 BrainPool-224r1 BrainPool-256r1 BrainPool-320r1 BrainPool-384r1 BrainPool-512r1");
        System.out.println("5: BrainPool-160t1 BrainPool-192t1 BrainPool-224t1 BrainPool-256t1 BrainPool-320t1 BrainPool-384t1 BrainPool-512t1");
        System.out.print("曲线(1|2|3|4|5)：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int curveType = Integer.parseInt(str);
        // Same mapping as createExternalECDSAKeyPair: 1 to 5 become 0x80001 to 0x80005, and
        // anything else sends 0.
        int cType = 0;
        switch (curveType) {
            case 1: {
                cType = 0x80001;
                break;
            }
            case 2: {
                cType = 0x80002;
                break;
            }
            case 3: {
                cType = 0x80003;
                break;
            }
            case 4: {
                cType = 0x80004;
                break;
            }
            case 5: {
                cType = 0x80005;
                break;
            }
            default:
                break;
        }
        System.out.print("密钥长度(bit)：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keySize = Integer.parseInt(str);

        ECDSArefKeyPair keyPair = null;
        try {
            keyPair = crypto.generateECDSAKeyPair(keySize, cType);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        ECDSArefSignature signOut = null;
        try {
            // The private half of the pair generated above signs the data, and its public half
            // verifies it below, so the flag should be true.
            signOut = crypto.ecdsaSign(keyPair.getPrivateKey(), inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->ECDSArefSignature:\n" + signOut.toString());

        boolean flag = false;
        try {
            flag = crypto.ecdsaVerify(keyPair.getPublicKey(), inputData, signOut);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->flag:" + flag);
    }

    /**
     * Maps menu choices 1 to 6 onto the single-bit codes 1, 2, 4, 8, 16 and 32.
     * externalStandardHMAC uses the same codes with their names: 0x2 for SHA1, 0x4 for SHA256, 0x8
     * for SHA512, 0x10 for SHA384 and 0x20 for SHA224. A choice outside 1 to 6 returns 0.
     */
    private int getHmacAlg() throws IOException {
        // print rather than println, so the menu and the prompt that follows share one line.
        System.out.print("1:SM3 2:SHA1 3:SHA256 4:SHA512 5:SHA384 6:SHA224");
        System.out.print("算法：");
        String algstr = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int alg = Integer.parseInt(algstr);
        int algT = 0;
        // Example: typing 5 (SHA384) gives 16, which is 0x10. Menu order is not bit order here,
        // since choice 4 maps to 8 and choice 5 to 16.
        switch (alg) {
            case 1: {
                algT = 1;
                break;
            }
            case 2: {
                algT = 2;
                break;
            }
            case 3: {
                algT = 4;
                break;
            }
            case 4: {
                algT = 8;
                break;
            }
            case 5: {
                algT = 16;
                break;
            }
            case 6: {
                algT = 32;
                break;
            }
            default:
                break;
        }
        return algT;
    }

    /**
     * Computes an HMAC over random data with the key at the given index and prints it. There is no
     * reference value to compare against; externalStandardHMAC covers that.
     */
    private void internalHMAC() throws IOException {
        int algT = getHmacAlg();
        System.out.print("密钥索引：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int index = Integer.parseInt(str);
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));

        byte[] hmacOut = null;
        try {
            // algT is 0 when the menu choice was out of range, and it is passed to generateHMAC
            // unchanged in that case.
            hmacOut = crypto.generateHMAC(algT, index, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->hmacOut:\n" + PrintUtil.toHexString(hmacOut));
    }

    /**
     * Draws the HMAC key from the device's generateRandom, with the typed byte length, and
     * computes the HMAC over random data. Unlike externalSymEnc_Dec, the key bytes are not
     * printed.
     */
    private void externalHMAC() throws IOException {

        int algT = getHmacAlg();
        System.out.print("密钥长度[字节]：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int keyLength = Integer.parseInt(str);
        System.out.print("数据长度：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int dataLength = Integer.parseInt(str);

        byte[] inputData = new byte[dataLength];
        new Random().nextBytes(inputData);
        System.out.println("inputData:\n" + PrintUtil.toHexString(inputData));
        byte[] key = null;
        try {
            // If generateRandom fails, the method returns before any HMAC call is made.
            key = crypto.generateRandom(keyLength);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }

        byte[] hmacOut = null;
        try {
            hmacOut = crypto.generateHMAC(algT, key, inputData);
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->hmacOut:\n" + PrintUtil.toHexString(hmacOut));
    }

    /**
     * 标准数据对比
     */
    private void externalStandardHMAC() throws IOException {
        // Each hash has a fixed key, input and expected MAC. The SHA1 and SHA384 keys are 16 bytes
        // long and the other three keys are 24 bytes long.
        byte[] sha1Key = {0x11, 0x06, (byte) 0xdd, (byte) 0xAD, (byte) 0xEF, (byte) 0xD7, (byte) 0xda, (byte) 0xe4, (byte) 0x96, 0x0F, (byte) 0xcd, (byte) 0xbc, 0x06, 0x10, (byte) 0xB0, (byte) 0xC5};
        byte[] sha224Key = {(byte) 0xfa, (byte) 0xd8, (byte) 0xCB, (byte) 0xfc, 0x27, (byte) 0x99, 0x62, (byte) 0xe1, 0x6f, (byte) 0x9e, 0x0b, 0x60, 0x46, (byte) 0xC1, 0x5C, 0x3F, (byte) 0xf7, (byte) 0xb9, 0x04, (byte) 0xcc, 0x52, (byte) 0x86, 0x66, (byte) 0x81};
        byte[] sha256Key = {0x18, (byte) 0x86, (byte) 0xD1, (byte) 0x9d, 0x03, (byte) 0x8b, (byte) 0xc5, (byte) 0xed, 0x4E, (byte) 0xae, 0x5A, (byte) 0xa0, 0x30, (byte) 0x92, (byte) 0x89, (byte) 0x97, 0x1F, (byte) 0xE4, 0x3B, 0x5B, (byte) 0xE9, 0x1F, 0x0E, (byte) 0xfb};
        byte[] sha384Key = {0x41, 0x39, 0x6C, 0x76, (byte) 0xf8, (byte) 0xcb, 0x79, 0x1A, (byte) 0xe1, 0x7F, 0x5D, 0x15, (byte) 0xaf, 0x74, (byte) 0xA1, (byte) 0xba};
        byte[] sha512Key = {0x7F, 0x0F, (byte) 0xAA, (byte) 0xad, (byte) 0xa3, 0x18, 0x15, 0x21, 0x25, (byte) 0xea, 0x27, 0x74, 0x6B, 0x48, 0x68, 0x69, (byte) 0xe1, 0x12, 0x23, 0x5A, (byte) 0xde, 0x5B, 0x29, 0x48};

        byte[] sha1Input = {(byte) 0xdd, (byte) 0xac, (byte) 0xb1, (byte) 0xbb, 0x02, (byte) 0xec, 0x1c, 0x31, (byte) 0xba, (byte) 0xb5, 0x2d, (byte) 0xfd, (byte) 0x93, (byte) 0xaf, (byte) 0xf8, (byte) 0xb7, 0x5a, (byte) 0xbc,
                (byte) 0xe3, (byte) 0xf6, (byte) 0xd6, (byte) 0xde, 0x00, 0x5b, (byte) 0xb6, 0x55, (byte) 0x9a, (byte) 0xd1, (byte) 0xc7, 0x07, 0x0e, 0x12, 0x6a, 0x25,
                (byte) 0xdc, 0x6e, 0x46, 0x0c, (byte) 0xfe, (byte) 0xc8, 0x3a, 0x69, 0x79, (byte) 0xe1, (byte) 0x95, (byte) 0xa1, 0x31, (byte) 0xd9, (byte) 0x8a, 0x70,
                0x01, (byte) 0xf2, (byte) 0xde, (byte) 0xd0, 0x0b, (byte) 0x98, (byte) 0xe4, 0x1c, 0x4d, (byte) 0x9e, (byte) 0xab, 0x75, 0x76, (byte) 0xcb, 0x76, 0x65,
                (byte) 0xf7, (byte) 0x95, 0x6c, (byte) 0xc2, 0x5c, 0x2c, (byte) 0x91, (byte) 0xd5, (byte) 0xdd, (byte) 0xba, (byte) 0xf5, (byte) 0xbc, 0x30, (byte) 0xe9, 0x2c, 0x0d,
                (byte) 0xa2, (byte) 0xa7, (byte) 0xfd, (byte) 0xbc, 0x66, 0x26, 0x5e, 0x3f, 0x2d, 0x26, (byte) 0xa1, (byte) 0xef, (byte) 0xf7, 0x76, (byte) 0xe8, (byte) 0xb2,
                0x28, (byte) 0xb8, (byte) 0xde, (byte) 0xd7, (byte) 0xde, 0x66, (byte) 0xa9, 0x41, (byte) 0x82, 0x12, 0x1a, (byte) 0xc8, (byte) 0x9d, (byte) 0xf2, 0x27, (byte) 0xdc,
                (byte) 0xed, (byte) 0x9b, (byte) 0x9c, 0x6b, (byte) 0xb9, 0x0d, 0x0d, 0x05, 0x61, (byte) 0xf0, 0x0f, 0x3f, 0x39, 0x1d,};
        byte[] sha224Input = {0x20, (byte) 0xa8, (byte) 0xb4, (byte) 0xd2, 0x26, (byte) 0xd0, (byte) 0xcc, 0x1e, (byte) 0xc6, (byte) 0xa1, (byte) 0x8a, (byte) 0x95, (byte) 0x8f, (byte) 0xfb, (byte) 0x9d, 0x3a,
                0x49, 0x19, (byte) 0xa5, 0x3b, 0x35, (byte) 0xc3, (byte) 0x98, (byte) 0xc9, (byte) 0x96, (byte) 0xc5, 0x65, 0x26, 0x6f, (byte) 0xa1, (byte) 0xd8, 0x00,
                (byte) 0x8f, (byte) 0x81, (byte) 0xbe, (byte) 0xfd, (byte) 0xcb, 0x6f, 0x49, (byte) 0x97, (byte) 0x8b, (byte) 0xc8, (byte) 0xb6, 0x2a, (byte) 0x88, (byte) 0xee, 0x2c,
                0x4b, (byte) 0xd3, 0x3e, (byte) 0xe8, 0x5c, 0x1a, 0x42, (byte) 0x97, 0x5d, 0x27, 0x27, 0x03, 0x05, (byte) 0xa9, 0x71, (byte) 0xf2,
                0x12, 0x37, (byte) 0xed, 0x4b, (byte) 0xdd, (byte) 0x92, (byte) 0xe7, 0x7b, 0x31, 0x2a, (byte) 0x9e, 0x17, 0x5d, (byte) 0xe4, (byte) 0xf5, (byte) 0xc3,
                (byte) 0x88, 0x1b, 0x6b, 0x52, 0x45, (byte) 0xe5, 0x4d, 0x2f, 0x68, (byte) 0x97, 0x2b, (byte) 0xfb, 0x17, (byte) 0x8b, (byte) 0x88, 0x77,
                0x24, 0x20, (byte) 0xd5, (byte) 0xa5, (byte) 0x9a, 0x03, (byte) 0xa1, 0x2a, (byte) 0x95, (byte) 0xad, 0x0a, (byte) 0xf7, 0x57, 0x2d, 0x77, 0x28,
                (byte) 0x99, 0x28, (byte) 0x89, 0x2c, 0x1f, 0x1e, 0x4e, 0x27, (byte) 0x8f, (byte) 0xee, (byte) 0xb8, (byte) 0x94, (byte) 0x83, (byte) 0x9d, 0x4e, 0x2f,
                (byte) 0xdd};
        byte[] sha256Input = {(byte) 0xb9, 0x52, (byte) 0x9a, (byte) 0xbb, (byte) 0xd9, (byte) 0xae, (byte) 0x91, (byte) 0xf4, 0x18, 0x72, 0x02, (byte) 0xaa, 0x19, 0x47, 0x41, (byte) 0xf4,
                0x68, 0x15, (byte) 0xe6, 0x18, 0x02, 0x76, 0x74, (byte) 0xa0, 0x18, 0x6a, 0x38, (byte) 0xb0, 0x10, 0x4c, 0x74, (byte) 0x96,
                (byte) 0xcd, 0x04, (byte) 0xbd, (byte) 0xa3, 0x30, 0x7f, (byte) 0xa2, 0x39, (byte) 0xde, 0x5c, (byte) 0x8e, 0x26, 0x44, (byte) 0xe8, (byte) 0xf0, 0x30,
                (byte) 0xd9, 0x4d, (byte) 0x98, (byte) 0xf1, (byte) 0xa3, 0x06, 0x64, (byte) 0xe6, (byte) 0xfd, (byte) 0x96, 0x1d, (byte) 0xc2, (byte) 0x97, 0x7a, (byte) 0x9c, 0x08,
                (byte) 0xbe, 0x5c, 0x31, (byte) 0xd8, (byte) 0xde, (byte) 0x89, 0x45, 0x09, 0x45, (byte) 0xa5, 0x3d, 0x79, 0x29, (byte) 0x9e, (byte) 0xa2, (byte) 0xa1,
                (byte) 0xed, (byte) 0xde, 0x7f, 0x6d, (byte) 0xa0, (byte) 0xc5, 0x0b, 0x4a, (byte) 0xc7, 0x56, (byte) 0x88, (byte) 0x80, 0x5c, 0x30, 0x6b, (byte) 0xc2,
                0x16, (byte) 0xc0, (byte) 0xbd, 0x03, (byte) 0xeb, (byte) 0xb6, (byte) 0xc1, (byte) 0x8c, (byte) 0xd4, (byte) 0xb5, (byte) 0xd7, 0x4c, (byte) 0xd0, 0x4f, (byte) 0xa0, 0x6f,
                0x2b, 0x30, 0x63, 0x32, 0x00, (byte) 0x99, (byte) 0xb0, (byte) 0xf5, (byte) 0xfd, 0x11, 0x43, (byte) 0x91, 0x66, 0x57, 0x2a, (byte) 0xed,};
        byte[] sha384Input = {0x74, 0x44, 0x6e, 0x10, (byte) 0xfa, 0x3b, 0x2b, 0x2b, (byte) 0xed, (byte) 0xd2, 0x50, 0x42, 0x5b, (byte) 0xb4, 0x68, 0x01,
                0x4b, (byte) 0x9a, (byte) 0xdb, 0x7c, (byte) 0x95, (byte) 0xc8, 0x68, (byte) 0xcf, (byte) 0xf7, (byte) 0xda, (byte) 0xcf, 0x01, 0x64, (byte) 0xc0,
                (byte) 0xce, 0x2f, (byte) 0x9f, 0x08, 0x4f, (byte) 0xe6, 0x09, 0x5b, (byte) 0xe0, (byte) 0xd0, (byte) 0xb8, 0x4b, 0x63, (byte) 0x93, (byte) 0xc8, 0x4c,
                0x07, (byte) 0xf6, (byte) 0xf6, (byte) 0xff, 0x77, 0x46, 0x6a, (byte) 0xb7, 0x51, (byte) 0xf8, (byte) 0xd5, 0x36, (byte) 0xd9, (byte) 0x8f, (byte) 0xbc, (byte) 0xb7,
                (byte) 0xef, (byte) 0xc0, 0x14, 0x32, 0x3e, (byte) 0xd4, 0x0e, (byte) 0xdb, (byte) 0xb7, 0x4f, 0x34, (byte) 0xeb, 0x3e, (byte) 0xcf, (byte) 0xb5, (byte) 0xa4,
                (byte) 0xa2, 0x36, (byte) 0xfd, (byte) 0x8f, (byte) 0xd3, 0x0b, (byte) 0x89, 0x09, 0x4f, 0x1e, (byte) 0xfa, (byte) 0xfd, (byte) 0xde, 0x6b, 0x68, (byte) 0xf3,
                0x7f, 0x41, (byte) 0xf8, 0x4a, (byte) 0xa2, (byte) 0xa4, (byte) 0xb1, (byte) 0xc1, (byte) 0x97, (byte) 0xef, (byte) 0x8b, 0x3d, 0x47, (byte) 0xbe, (byte) 0xc9, (byte) 0xc6,
                0x22, 0x0a, (byte) 0x89, (byte) 0xd2, 0x58, (byte) 0x96, (byte) 0x9a, (byte) 0xc6, 0x4c, (byte) 0x8a, (byte) 0x8d, (byte) 0xba, 0x46, 0x5e, 0x0f, 0x7c,
                0x67, (byte) 0xfa};
        byte[] sha512Input = {0x6e, (byte) 0xf3, (byte) 0xd7, (byte) 0x80, 0x74, (byte) 0xfc, (byte) 0xaa, (byte) 0x81, 0x49, 0x36, 0x13, 0x43, 0x4e, (byte) 0x8d, 0x1c, 0x39,
                0x75, 0x3b, (byte) 0xea, (byte) 0x87, (byte) 0xa5, (byte) 0x9a, 0x3f, 0x72, 0x60, 0x36, 0x44, 0x15, (byte) 0xa3, 0x27, (byte) 0x86, 0x56,
                0x0d, (byte) 0x9e, 0x3e, 0x19, 0x44, (byte) 0xbd, (byte) 0xd5, (byte) 0xb4, (byte) 0x95, (byte) 0xac, (byte) 0xa7, (byte) 0xa2, (byte) 0xda, (byte) 0xe9, 0x08, 0x7b,
                (byte) 0xa1, (byte) 0xdf, (byte) 0x84, 0x23, (byte) 0x8a, (byte) 0xbb, 0x6b, 0x42, (byte) 0xf1, 0x7b, (byte) 0x8e, (byte) 0xf5, (byte) 0xcd, 0x47, 0x43, (byte) 0xc4,
                (byte) 0xd8, 0x05, (byte) 0xaf, (byte) 0xd3, (byte) 0xf1, 0x28, 0x44, 0x5c, (byte) 0xbe, (byte) 0xc8, (byte) 0x88, 0x5c, (byte) 0x95, (byte) 0xf8, 0x18, (byte) 0x8d,
                (byte) 0x9d, 0x54, (byte) 0xed, (byte) 0x95, 0x30, (byte) 0xd9, (byte) 0xdf, 0x7d, (byte) 0x84, (byte) 0xfa, 0x67, 0x64, (byte) 0x8b, (byte) 0xef, (byte) 0xa9, 0x75,
                0x17, 0x51, (byte) 0xb2, 0x16, 0x42, (byte) 0xe4, (byte) 0xfe, 0x62, 0x0d, (byte) 0xb4, 0x3d, (byte) 0xda, 0x47, 0x63, 0x56, 0x57,
                (byte) 0xb1, (byte) 0xc1, (byte) 0xad, 0x44, 0x5f, (byte) 0x9d, (byte) 0xa2, 0x09, 0x61, (byte) 0xdb, 0x5a, (byte) 0xca, (byte) 0xa3, (byte) 0xc7, (byte) 0xc1, 0x52};


        // Each expected MAC has the full output length of its hash: 20, 28, 32, 48 and 64 bytes
        // for SHA1, SHA224, SHA256, SHA384 and SHA512. A match therefore needs the device to
        // return the complete HMAC.
        byte[] sha1Mac = {0x4e, (byte) 0xdc, (byte) 0xd6, 0x0a, 0x1f, (byte) 0xa1, (byte) 0x89, 0x62, (byte) 0x96, (byte) 0xdc, (byte) 0xbb, 0x57, 0x7b, 0x3a, (byte) 0xbd, (byte) 0xa4, 0x57, (byte) 0xa1, 0x77, 0x6e};

        byte[] sha224Mac = {0x02, 0x4e, 0x28, 0x3b, (byte) 0xfb, 0x23, (byte) 0xbe, 0x65, 0x53, 0x72, 0x1a, (byte) 0xa5, 0x5d, 0x4a, (byte) 0xb7, 0x01,
                (byte) 0xfa, (byte) 0xa4, (byte) 0xf5, 0x4b, (byte) 0x8b, (byte) 0xc8, 0x5b, 0x6f, 0x2d, 0x75, (byte) 0xc0, 0x2f};

        byte[] sha256Mac = {(byte) 0xd4, 0x49, (byte) 0x9c, 0x28, 0x70, 0x49, 0x40, 0x72, 0x52, (byte) 0xc6, 0x4a, 0x58, (byte) 0x8c, (byte) 0xa4, (byte) 0xef, (byte) 0xd2,
                0x6f, (byte) 0xaf, (byte) 0xe6, 0x27, 0x08, (byte) 0xdf, 0x4f, 0x5c, (byte) 0xbc, 0x0a, (byte) 0xad, (byte) 0x95,
                (byte) 0x8b, 0x72, 0x5c, 0x43,};

        byte[] sha384Mac = {(byte) 0xa9, 0x6e, 0x04, 0x3c, 0x2a, (byte) 0x8d, 0x1c, (byte) 0xc0, (byte) 0xf6, (byte) 0xec, (byte) 0xd0, (byte) 0xab, (byte) 0x8b, 0x38, 0x7e, 0x23,
                (byte) 0x81, 0x0d, (byte) 0xa7, 0x23, (byte) 0x9d, 0x3e, 0x43, (byte) 0xd7, (byte) 0xec, 0x1b, 0x5e, 0x74, (byte) 0xbf, (byte) 0xdc, 0x70, 0x04,
                (byte) 0xab, (byte) 0x88, (byte) 0xec, (byte) 0xf4, 0x2c, 0x4a, (byte) 0xa0, 0x63, (byte) 0xa5, 0x20, 0x03, (byte) 0xd1,
                (byte) 0x83, (byte) 0xa8, (byte) 0x94, (byte) 0x92,};

        byte[] sha512Mac = {0x68, 0x16, 0x56, (byte) 0xbd, (byte) 0xcf, 0x5c, (byte) 0x9c, 0x3f, (byte) 0xec, 0x2c, (byte) 0xe6, (byte) 0xf0, (byte) 0xea, 0x5c, 0x63, (byte) 0x9d,
                (byte) 0x9c, 0x7a, 0x54, 0x13, 0x5f, (byte) 0x8c, (byte) 0xb8, 0x68, (byte) 0x92, 0x06, 0x5d, (byte) 0xb9, 0x09, 0x24, 0x6c, (byte) 0xe7,
                0x78, 0x70, 0x6c, 0x2e, (byte) 0xe3, (byte) 0xd6, 0x41, 0x08, 0x73, 0x61, 0x3e, 0x7b, (byte) 0xfe, 0x3a, (byte) 0xd3, 0x05,
                (byte) 0xbf, 0x2f, (byte) 0xc4, 0x1b, (byte) 0xc0, 0x24, 0x2a, 0x15, 0x7f, (byte) 0xb0, 0x25, 0x32, 0x77, 0x44, (byte) 0x83, 0x4a,};
        // All five checks share one try block. A CryptoException from any generateHMAC call skips
        // the remaining hashes and prints only the stack trace, while results already printed stay
        // on screen. SM3 has no fixed data here and is not checked.
        try {
            byte[] hmacOut = null;
            boolean flag = false;
            //SHA1                CRY_ALG_HMAC_SHA1           (0x00000002)
            hmacOut = crypto.generateHMAC(0x00000002, sha1Key, sha1Input);
            // flag reports only byte equality between the expected and the returned MAC. A
            // mismatch prints false, and the next hash is still tried.
            flag = BytesUtil.isEqual(sha1Mac, hmacOut);
            System.out.println("SHA1比较:" + flag);
            //SHA224              CRY_ALG_HMAC_SHA224         (0x00000020)
            hmacOut = crypto.generateHMAC(0x00000020, sha224Key, sha224Input);
            flag = BytesUtil.isEqual(sha224Mac, hmacOut);
            System.out.println("SHA224比较:" + flag);
            //SHA256              CRY_ALG_HMAC_SHA256         (0x00000004)
            hmacOut = crypto.generateHMAC(0x00000004, sha256Key, sha256Input);
            flag = BytesUtil.isEqual(sha256Mac, hmacOut);
            System.out.println("SHA256比较:" + flag);
            //SHA384              CRY_ALG_HMAC_SHA384         (0x00000010)
            hmacOut = crypto.generateHMAC(0x00000010, sha384Key, sha384Input);
            flag = BytesUtil.isEqual(sha384Mac, hmacOut);
            System.out.println("SHA384比较:" + flag);
            //SHA512              CRY_ALG_HMAC_SHA512         (0x00000008)
            hmacOut = crypto.generateHMAC(0x00000008, sha512Key, sha512Input);
            flag = BytesUtil.isEqual(sha512Mac, hmacOut);
            System.out.println("SHA512比较:" + flag);

        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives a key with PBKDF2 from a typed password and salt, using the HMAC code from
     * getHmacAlg, the typed iteration count and the typed output length, and prints the derived
     * bytes in hex.
     */
    private void genPBKDF2Key() throws IOException {
        int algT = getHmacAlg();
        System.out.print("迭代次数：");
        String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // The iteration count and the output length are passed as typed, so 0 or negative values
        // reach the device unchanged.
        int iteraCount = Integer.parseInt(str);
        System.out.print("输出长度[字节]：");
        str = new BufferedReader(new InputStreamReader(System.in)).readLine();
        int outLength = Integer.parseInt(str);
        System.out.print("口令：");
        // The password is passed as a char array. The salt is converted with String.getBytes,
        // which uses the platform default charset, so the same salt text can give different bytes
        // under a different default.
        String pwd = new BufferedReader(new InputStreamReader(System.in)).readLine();
        System.out.print("盐：");
        String salt = new BufferedReader(new InputStreamReader(System.in)).readLine();

        byte[] key = null;
        try {
            // If readLine reached end of input, pwd or salt is null, and toCharArray or getBytes
            // throws NullPointerException before the device is called.
            key = crypto.genPBKDF2Key(algT, iteraCount, outLength, pwd.toCharArray(), salt.getBytes());
        } catch (CryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("-->PBKDF2Key:\n" + PrintUtil.toHexString(key));
    }


    /**
     * With no arguments, prints the version and usage text and exits. Otherwise, a first argument
     * of quatetix in any case, with one to three arguments in total, selects a constructor and
     * enters doTest.
     */
    public static void main(String[] args) throws Exception {
        // Usage only: no device is opened on this path.
        if (args.length == 0) {
            StringBuffer text = new StringBuffer();
            text.append("[Version]\n");
            text.append(CryptoVersion.version);
            text.append("[调用]\n");
            text.append("1.SwxaDeviceFactory.getInstance():\n");
            text.append("\t调用默认的com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory.\n");
            text.append("2.SwxaDeviceFactory.getInstance(String deviceFactoryName)：\n");
            text.append("\t传递类似“com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory”的全路径，调用特定的加密设别工厂获取加密对象.\n");
            text.append("3.SwxaDeviceFactory.getInstance(String deviceFactoryName, String userConfigFile)：\n");
            text.append("\t传递类似“com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory”的全路径|Null|\"\",以及配置文件的路径，调用特定的加密设别工厂获取加密对象.Null|\"\"的情况下调用默认的工厂类。\n");
            System.out.println(text.toString());
            return;
        }
        Main instanceHSMTest = null;
        // The first argument is matched ignoring case. With "quatetix" alone, the no-argument
        // constructor is used.
        if ((args.length == 1) && ("quatetix".equalsIgnoreCase(args[0]))) {
            System.out.println("1个参数：quatetix");
            instanceHSMTest = new Main();
            // doTest blocks until an out-of-range menu choice is entered, after which main ends.
            doTest(instanceHSMTest);
        } else if ((args.length == 2) && ("quatetix".equalsIgnoreCase(args[0]))) {
            // default, in any case, makes the factory name null; any other second argument is used
            // as the factory class name.
            if ("default".equalsIgnoreCase(args[1])) {
                System.out.println("2个参数：quatetix default");
                instanceHSMTest = new Main(null);
            } else {
                System.out.println("2个参数：quatetix deviceFactoryName");
                instanceHSMTest = new Main(args[1]);
            }
            doTest(instanceHSMTest);
        } else if ((args.length == 3) && ("quatetix".equalsIgnoreCase(args[0]))) {
            // Example: the arguments quatetix default cfg lead to new Main(null, "cfg"), and
            // quatetix x cfg lead to new Main("x", "cfg").
            if ("default".equalsIgnoreCase(args[1])) {
                System.out.println("3个参数：quatetix default userConfigFile");
                instanceHSMTest = new Main(null, args[2]);
            } else {
                System.out.println("3个参数：quatetix deviceFactoryName userConfigFile");
                instanceHSMTest = new Main(args[1], args[2]);
            }
            doTest(instanceHSMTest);
        } else {
            // Any other argument pattern, such as a first argument other than quatetix or more than
            // three arguments, only prints this and exits without opening a device.
            System.out.println("Hello world!");
        }
    }

    /**
     * Runs the menu loop against the shared device. Each pass prints the menu, reads a decimal
     * choice and calls the matching test. A CryptoException inside a test is printed and the loop
     * continues, but an IOException or a NumberFormatException from parsing propagates out of
     * doTest and main.
     */
    public static void doTest(Main instanceHSMTest) throws IOException {

        while (true) {
            System.out.println("++++++++++++++++++++++++++++++++++Crypto功能测试++++++++++++++++++++++++++++++++");
            System.out.println("1:获取设备信息\t2:产生随机数");
            System.out.println("3:获取RSA内部公钥  4：产生外部RSA密钥对 "
                    + " 5:内部RSA加密解密 6:内部RSA签名验签  7:外部RSA加密解密 8:外部RSA签名验签 ");
            System.out.println("9：获取SM2公钥     10:产生外部SM2密钥对 11:内部SM2加密解密\t    12:外部SM2加密解密  13:内部SM2签名验签 14:外部SM2签名验签");
            System.out.println("15:内部对称密钥加密解密   16:外部对称密钥加密解密    17:(金融)内部对称密钥校验值");
            System.out.println("18:获取DSA内部公钥  19：产生DSA外部密钥对  20:内部DSA签名验签  21:外部DSA签名验签");
            System.out.println("22:获取ECDSA内部公钥  23：产生ECDSA外部密钥对  24:内部ECDSA签名验签  25:外部ECDSA签名验签");
            System.out.println("26:内部密钥Hmac  27:外部密钥Hmac 28:外部密钥Hmac[标准数据]");
            System.out.println("29:PBKDF2");
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            System.out.print("选择测试：");
            String str = new BufferedReader(new InputStreamReader(System.in)).readLine();
            // A blank or non-numeric line throws NumberFormatException here and ends the program
            // instead of showing the menu again.
            int choice = Integer.parseInt(str);
            // Menu numbers follow the declaration order of the private test methods, with the
            // helper getHmacAlg skipped.
            switch (choice) {
                case 1:
                    instanceHSMTest.getDeviceInfo_Test();
                    break;
                case 2:
                    instanceHSMTest.createRandom_Test();
                    break;
                case 3:
                    instanceHSMTest.getInternalRSAPubKey();
                    break;
                case 4:
                    instanceHSMTest.createExternalRSAKeyPair();
                    break;
                case 5:
                    instanceHSMTest.internalRSAEnc_Dec();
                    break;
                case 6:
                    instanceHSMTest.internalRSASign_Verify();
                    break;
                case 7:
                    instanceHSMTest.externalRSAEnc_Dec();
                    break;
                case 8:
                    instanceHSMTest.externalRSASign_Verify();
                    break;
                case 9:
                    instanceHSMTest.getInternalSM2PubKey();
                    break;
                case 10:
                    instanceHSMTest.createExternalSM2KeyPair();
                    break;
                case 11:
                    instanceHSMTest.internalSM2Enc_Dec();
                    break;
                case 12:
                    instanceHSMTest.externalSM2Enc_Dec();
                    break;
                case 13:
                    instanceHSMTest.internalSM2Sign_Verify();
                    break;
                case 14:
                    instanceHSMTest.externalSM2Sign_Verify();
                    break;
                case 15:
                    instanceHSMTest.internalSymEnc_Dec();
                    break;
                case 16:
                    instanceHSMTest.externalSymEnc_Dec();
                    break;
                case 17:
                    instanceHSMTest.internalSymCheck();
                    break;
                case 18:
                    instanceHSMTest.getInternalDSAPubKey();
                    break;
                case 19:
                    instanceHSMTest.createExternalDSAKeyPair();
                    break;
                case 20:
                    instanceHSMTest.internalDSASign_Verify();
                    break;
                case 21:
                    instanceHSMTest.externalDSASign_Verify();
                    break;
                case 22:
                    instanceHSMTest.getInternalECDSAPubKey();
                    break;
                case 23:
                    instanceHSMTest.createExternalECDSAKeyPair();
                    break;
                case 24:
                    instanceHSMTest.internalECDSASign_Verify();
                    break;
                case 25:
                    instanceHSMTest.externalECDSASign_Verify();
                    break;
                case 26:
                    instanceHSMTest.internalHMAC();
                    break;
                case 27:
                    instanceHSMTest.externalHMAC();
                    break;
                case 28:
                    // The only choice whose result is checked against fixed expected values rather
                    // than just printed.
                    instanceHSMTest.externalStandardHMAC();
                    break;
                case 29:
                    instanceHSMTest.genPBKDF2Key();
                    break;
                // Any choice outside 1 to 29, including 0 or a negative number, returns from
                // doTest. This is the loop's only normal exit.
                default:
                    return;
            }
        }
    }

}
