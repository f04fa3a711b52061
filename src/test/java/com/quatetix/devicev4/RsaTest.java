/*
 * Tests RSA through menu items 3 to 8 and through Main.crypto directly. Moduli, exponents and
 * private exponents are read back from printed struct fields, and private and public operations
 * must round-trip. The last test checks raw RSA against BigInteger arithmetic, and checks that
 * out-of-range input, wrong-length input and a missing key are refused with their own messages.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.util.BytesUtil;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Menu items 3 to 8. */
class RsaTest extends StandInCase {

    @Test
    void internalPublicKeysStayPerIndexAndType() throws Exception {
        // Four runs of item 3. The first and third type the same answers and must give the same
        // modulus, while changing either answer must give another. 512 hex characters make a
        // 256-byte, 2048-bit modulus.
        String[] m = field(menu("3", "1", "1", "3", "1", "2", "3", "1", "1", "3", "2", "1"), "m");
        assertEquals(512, m[0].length());
        assertEquals(m[0], m[2]);
        assertNotEquals(m[0], m[1]);
        assertNotEquals(m[0], m[3]);
    }

    @Test
    void externalKeyPairsOfTheSizeAsked_aRefusedSizeBringsTheMenuBack() throws Exception {
        // Asks for sizes 1024, 2048, a refused 100, then 1024 again. Each pair prints m twice, so
        // m[2] is the 2048-bit modulus and m[4] is the second 1024-bit one. The refused size
        // prints no key, which leaves three d values.
        String printed = menu("4", "1024", "4", "2048", "4", "100", "4", "1024");
        String[] m = field(printed, "m");
        assertEquals(256, m[0].length());
        assertEquals(m[0], m[1]);
        assertEquals(512, m[2].length());
        assertNotEquals(m[0], m[4]);
        assertTrue(printed.contains("key error )"), printed);
        assertEquals(3, field(printed, "d").length);
    }

    @Test
    void internalRoundTripsBothWays() throws Exception {
        // Runs items 5 and 6 with both answers to the last prompt. Item 5's result is read under
        // _private_Out: and item 6's under _public_Out:.
        for (String item : new String[]{"5", "6"}) {
            for (String type : new String[]{"1", "2"}) {
                String printed = menu(item, "1", "256", type);
                assertRoundTrips(printed, "Input:", item.equals("5") ? "_private_Out:" : "_public_Out:", 1);
            }
        }
    }

    @Test
    void externalRoundTripsBothWays() throws Exception {
        // The second number typed is the modulus length in bytes: 1024/8 = 128 and 2048/8 = 256.
        for (String[] sizes : new String[][]{{"1024", "128"}, {"2048", "256"}}) {
            assertRoundTrips(menu("7", sizes[0], sizes[1]), "Input:", "-->private_Out:", 1);
            assertRoundTrips(menu("8", sizes[0], sizes[1]), "Input:", "-->public_Out:", 1);
        }
    }

    @Test
    void rawOperationsRefuseInputNotBelowTheModulusOrOfAnotherLength() throws Exception {
        RSArefKeyPair pair = Main.crypto.generateRSAKeyPair(1024);
        byte[] modulus = BytesUtil.hex2bytes(field(pair.toString(), "m")[0]);
        // A 128-byte big-endian 2 lies below any 1024-bit modulus. Raw RSA must give 2^e mod m at
        // full modulus length, and the private operation must return the same 128 bytes, leading
        // zeros included.
        byte[] small = new byte[128];
        small[127] = 2;
        byte[] encrypted = Main.crypto.rsaPublicKeyOperation(pair.getPublicKey(), small);
        BigInteger e = new BigInteger(field(pair.toString(), "e")[0], 16);
        assertEquals(BigInteger.TWO.modPow(e, new BigInteger(1, modulus)), new BigInteger(1, encrypted));
        assertEquals(128, encrypted.length);
        assertArrayEquals(small, Main.crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), encrypted));
        // The modulus itself is not below the modulus and must be refused. A 127-byte input has
        // the wrong length, and first argument 0 names no key.
        assertTrue(assertThrows(CryptoException.class, () -> Main.crypto.rsaPublicKeyOperation(pair.getPublicKey(), modulus))
                .getMessage().contains("public key operation failure"));
        assertTrue(assertThrows(CryptoException.class, () -> Main.crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), new byte[127]))
                .getMessage().contains("private key operation failure"));
        assertTrue(assertThrows(CryptoException.class, () -> Main.crypto.rsaPublicKeyOperation(0, 1, new byte[256]))
                .getMessage().contains("key does not exist"));
    }
}
