/*
 * Tests SM2 through menu items 9 to 14 and directly through Main.crypto. Internal public keys must
 * repeat when the same answers are typed, and external key pairs are accepted only at 256 bits.
 * Encryption and decryption must round-trip, and a signature must verify only for the signed data
 * and the same key arguments. A cipher changed after encryption must make decryption throw
 * CryptoException.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Menu items 9 to 14. */
class Sm2Test extends StandInCase {

    @Test
    void internalPublicKeysStayPerType() throws Exception {
        String[] x = field(menu("9", "1", "1", "9", "1", "2", "9", "1", "1"), "x");
        // 64 hex characters make 32 bytes, one 256-bit coordinate.
        assertEquals(64, x[0].length());
        assertNotEquals(x[0], x[1]);
        assertEquals(x[0], x[2]);
    }

    @Test
    void externalKeyPairsOf256Only() throws Exception {
        // Two 256-bit requests must each print a fresh K, while 255 is refused and prints none.
        String printed = menu("10", "256", "10", "256", "10", "255");
        String[] k = field(printed, "K");
        assertEquals(2, k.length);
        assertNotEquals(k[0], k[1]);
        assertTrue(printed.contains("key error )"), printed);
    }

    @Test
    void internalEncryptDecrypt() throws Exception {
        String printed = menu("11", "1", "16", "2", "11", "1", "136", "2");
        assertRoundTrips(printed, "Input:", "-->Type[2]_Key_out:", 2);
        // Each cipher's printed L must equal the data length typed, 16 and 136.
        assertArrayEquals(new String[]{"16", "136"}, field(printed, "L"));
    }

    @Test
    void externalEncryptDecrypt() throws Exception {
        assertRoundTrips(menu("12", "1", "12", "100"), "Input:", "-->decOut:", 2);
    }

    @Test
    void signaturesVerify() throws Exception {
        String printed = menu("13", "1", "32", "1", "14", "32");
        assertTrue(printed.contains("-->Type[1]_Key_flag:true\n"), printed);
        assertTrue(printed.contains("-->flag:true\n"), printed);
    }

    @Test
    void otherDataDoesNotVerify_aChangedCipherDoesNotDecrypt() throws Exception {
        SM2refSignature signature = Main.crypto.sm2Sign(1, 1, new byte[32]);
        assertFalse(Main.crypto.sm2Verify(1, 1, new byte[33], signature));
        // The same signature, checked with the second argument changed from 1 to 2, must also
        // fail.
        assertFalse(Main.crypto.sm2Verify(1, 2, new byte[32], signature));
        SM2refKeyPair pair = Main.crypto.generateSM2KeyPair(256);
        byte[] cipher = Main.crypto.sm2Encrypt(pair.getPublicKey(), new byte[20]).encode();
        // The encoding ends with C, so flipping the last bit changes the last ciphertext byte.
        // Decryption must then throw rather than return altered data.
        cipher[cipher.length - 1] ^= 1;
        assertThrows(CryptoException.class, () -> Main.crypto.sm2Decrypt(pair.getPrivateKey(), new SM2refCipher(cipher)));
    }
}
