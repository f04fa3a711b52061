/*
 * Drives menu items 18 to 25 through StandInCase.menu and reads the printed struct fields back
 * with field. The tests check three things: internal DSA and ECDSA public keys repeat when the
 * same answers are typed, generated keys have the size or curve asked for, and signatures verify.
 * The last test calls Main.crypto directly. It checks that each generated public point lies on its
 * named curve and that signatures over other data fail.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Menu items 18 to 25. */
class DsaEcdsaTest extends StandInCase {

    @Test
    void internalPublicKeysStay() throws Exception {
        // Three runs of item 18, then three of item 22. In each group the first and third runs
        // type the same answers and must print the same y; the second run changes the last answer
        // and must print a different y.
        String printed = menu("18", "1", "1", "18", "1", "2", "18", "1", "1", "22", "1", "1", "22", "1", "2", "22", "1", "1");
        String[] y = field(printed, "y");
        assertEquals(y[0], y[2]);
        assertEquals(y[3], y[5]);
        assertNotEquals(y[0], y[1]);
        assertNotEquals(y[3], y[4]);
    }

    @Test
    void dsaKeyPairsOfTheSizeAsked() throws Exception {
        // Hex doubles the length, so a 1024-bit p prints as 256 characters and a 2048-bit p as
        // 512. The second run's p is at index 2, so each run must print p twice.
        String[] p = field(menu("19", "1024", "19", "2048"), "p");
        assertEquals(256, p[0].length());
        assertEquals(512, p[2].length());
    }

    @Test
    void dsaSignaturesVerify() throws Exception {
        String printed = menu("20", "1", "20", "1", "20", "1", "100", "1", "21", "2048", "32");
        // split gives one more piece than there are separators, so the number of flag:true lines
        // is length minus one. All three verifications must pass.
        assertEquals(3, printed.split("flag:true\n").length - 1, printed);
    }

    @Test
    void ecdsaKeyPairsOnTheCurveAsked_curveCodeZeroRefused() throws Exception {
        String printed = menu("23", "1", "256", "23", "2", "233", "23", "4", "320", "23", "6", "256");
        // curveType is 0x80000 plus the curve code, e.g. code 1 gives 524289 and code 4 gives
        // 524292. Each key prints the curve type and bits twice, and the fourth request must be
        // refused.
        assertArrayEquals(new String[]{"524289", "524289", "524290", "524290", "524292", "524292"}, field(printed, "curveType"));
        assertArrayEquals(new String[]{"256", "256", "233", "233", "320", "320"}, field(printed, "bits"));
        assertTrue(printed.contains("algorithm not supported )"), printed);
    }

    @Test
    void ecdsaSignaturesVerify() throws Exception {
        String printed = menu("24", "1", "32", "1", "25", "1", "384", "48", "25", "5", "256", "48");
        assertEquals(3, printed.split("flag:true\n").length - 1, printed);
    }

    /** The public point lies on the curve that code and size name; a signature over other data fails. */
    @Test
    void curveCodeAndSizeChooseTheCurve_otherDataDoesNotVerify() throws Exception {
        // Each row holds the curve code, the size in bits, and the BouncyCastle name of the curve
        // that the generated point must lie on.
        String[][] curves = {{"1", "521", "P-521"}, {"2", "283", "K-283"}, {"3", "163", "B-163"}, {"5", "224", "brainpoolP224t1"}};
        for (String[] c : curves) {
            // Builds the same curve type as the menu does, e.g. code 5 gives 0x80005.
            ECDSArefKeyPair pair = Main.crypto.generateECDSAKeyPair(Integer.parseInt(c[1]), 0x80000 + Integer.parseInt(c[0]));
            String key = pair.getPublicKey().toString();
            // Parses the printed x and y from hex and asks the named curve whether they form a
            // valid point on it.
            assertTrue(ECNamedCurveTable.getByName(c[2]).getCurve().createPoint(new BigInteger(field(key, "x")[0], 16),
                    new BigInteger(field(key, "y")[0], 16)).isValid(), c[2]);
            // Signs {2} and verifies the signature against {1}; a pass would mean verification
            // ignores the data.
            assertFalse(Main.crypto.ecdsaVerify(pair.getPublicKey(), new byte[]{1}, Main.crypto.ecdsaSign(pair.getPrivateKey(), new byte[]{2})));
        }
        DSArefKeyPair pair = Main.crypto.generateDSAKeyPair(1024);
        assertFalse(Main.crypto.dsaVerify(pair.getPublicKey(), new byte[]{1}, Main.crypto.dsaSign(pair.getPrivateKey(), new byte[]{2})));
        // Repeats the mismatch check through the overloads that take two ints in place of key
        // objects.
        assertFalse(Main.crypto.dsaVerify(1, 2, new byte[]{1}, Main.crypto.dsaSign(1, 1, new byte[]{1})));
    }
}
