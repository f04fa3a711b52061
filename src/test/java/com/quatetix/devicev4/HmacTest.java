/*
 * Checks HMAC and PBKDF2, first through menu items 26 to 29 and then through Main.crypto directly.
 * The direct results are compared with BouncyCastle's own HMac over a random key and random data.
 * Each digest bit code must reach its matching digest, and unknown codes must be refused with
 * CryptoException.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Menu items 26 to 29. */
class HmacTest extends StandInCase {

    @Test
    void internalKeyMacAsLongAsItsDigest_unknownChoiceRefused() throws Exception {
        // Four runs of item 26. The first three print MACs of 32, 32 and 64 bytes, that is 64, 64
        // and 128 hex characters. The fourth choice, 7, must print the refusal.
        String printed = menu("26", "3", "1", "64", "26", "1", "1", "64", "26", "4", "1", "64", "26", "7", "1", "64");
        String[] macs = hex(printed, "-->hmacOut:");
        assertEquals(64, macs[0].length());
        assertEquals(64, macs[1].length());
        assertEquals(128, macs[2].length());
        assertTrue(printed.contains("algorithm not supported )"), printed);
    }

    @Test
    void externalKeyMac() throws Exception {
        // 40 hex characters make a 20-byte MAC.
        assertEquals(40, hex(menu("27", "2", "16", "100"), "-->hmacOut:")[0].length());
    }

    /** Main's stored vectors are not RFC 2104 HMACs of their key and input: a correct device prints false. */
    @Test
    void storedVectorsCompared() throws Exception {
        assertTrue(menu("28").contains("SHA1比较:false\nSHA224比较:false\nSHA256比较:false\nSHA384比较:false\nSHA512比较:false\n"));
    }

    @Test
    void pbkdf2GivesTheRfcVectors() throws Exception {
        // The two runs type lengths of 20 and 32 bytes. The expected keys are 40 and 64 hex
        // characters, so each key must have exactly the length asked for.
        String[] keys = hex(menu("29", "2", "1", "20", "password", "salt", "29", "3", "4096", "32", "password", "salt"), "-->PBKDF2Key:");
        assertArrayEquals(new String[]{"0C60C80F961F0E71F3A9B524AF6012062FE037A6",
                "C5E478D59288C841AA530DB6845C4C8D962893A001CE4E11A4963873AA98134A"}, keys);
    }

    @Test
    void eachCodeReachesItsDigest() throws Exception {
        // Index i is tested with code 1 << i: SM3 is 1, SHA1 2, SHA256 4, SHA512 8, SHA384 16 and
        // SHA224 32. The order follows the code bits, not the digest size.
        Digest[] digests = {new SM3Digest(), new SHA1Digest(), new SHA256Digest(), new SHA512Digest(), new SHA384Digest(), new SHA224Digest()};
        // A random key and random data keep the comparison from passing only on fixed inputs.
        byte[] key = Main.crypto.generateRandom(20);
        byte[] data = Main.crypto.generateRandom(50);
        for (int i = 0; i < digests.length; i++) {
            HMac mac = new HMac(digests[i]);
            mac.init(new KeyParameter(key));
            mac.update(data, 0, data.length);
            // getMacSize is the digest length, so expected is exactly one MAC long.
            byte[] expected = new byte[mac.getMacSize()];
            mac.doFinal(expected, 0);
            assertArrayEquals(expected, Main.crypto.generateHMAC(1 << i, key, data), digests[i].getAlgorithmName());
        }
        // Code 0 sets none of the six bits and must be refused. PBKDF2 must also refuse 0x40, the
        // bit just past SHA224's 32.
        assertThrows(CryptoException.class, () -> Main.crypto.generateHMAC(0, key, data));
        assertThrows(CryptoException.class, () -> Main.crypto.genPBKDF2Key(0x40, 1, 20, "password".toCharArray(), data));
    }
}
