/*
 * Feeds typed answers to menu and checks the printed text, then compares Main.crypto.encrypt byte
 * for byte with BouncyCastle ciphers given the same key, IV and data. An algorithm code is a base
 * plus one mode bit: the case table below pairs 0x402 with AES/CBC and 0x2001 with SM4/ECB.
 * Refusals are matched by the text of the printed line or of the exception message.
 */
package com.quatetix.devicev4;

import com.quatetix.devicev4.api.CryptoException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Menu items 15, 16 and 17. */
class SymmetricTest extends StandInCase {

    @Test
    void internalKeyRoundTrips() throws Exception {
        // There are five groups of answers, one per code (402, 2001, 801, 420, 440), so five round
        // trips are expected. Only the 420 group has 20 in its fourth place instead of 32.
        assertRoundTrips(menu("15", "402", "1", "32", "16", "15", "2001", "1", "32", "16", "15", "801", "1", "32", "0",
                "15", "420", "1", "20", "16", "15", "440", "1", "32", "12"), "inputData:", "-->decOut:", 5);
    }

    @Test
    void externalKeyRoundTrips() throws Exception {
        String printed = menu("16", "402", "16", "32", "16", "16", "4002", "8", "32", "8");
        assertRoundTrips(printed, "inputData:", "-->decOut:", 2);
        // One key is printed per group, and the lengths 32 and 16 are twice the 16 and 8 typed
        // after each code.
        String[] keys = hex(printed, "Key:");
        assertEquals(32, keys[0].length());
        assertEquals(16, keys[1].length());
    }

    @Test
    void unpublishedAlgorithmsRefused_macHasNoDecrypt() throws Exception {
        String printed = menu("15", "101", "1", "32", "16", "15", "201", "1", "32", "16");
        // Splitting around the refusal text gives one more piece than there are occurrences when
        // other output follows, so this counts the refusals of 101 and 201.
        assertEquals(2, printed.split("algorithm not supported \\)").length - 1, printed);
        printed = menu("15", "410", "1", "32", "16");
        // 0x410 is AES with the MAC bit. Encrypting still prints one block of output, and the
        // refusal that follows is for decrypting with MAC.
        assertEquals(32, hex(printed, "-->encOut:")[0].length());
        assertTrue(printed.contains("algorithm mode not supported )"), printed);
    }

    @Test
    void checkValueStaysPerIndex() throws Exception {
        // The same index must give the same check value, because internal keys are kept per index.
        // Index 2 gets its own key.
        String[] check = hex(menu("17", "1", "16", "0", "17", "1", "16", "0", "17", "2", "16", "0"), "-->encOut:");
        assertEquals(32, check[0].length());
        assertEquals(check[0], check[1]);
        assertNotEquals(check[0], check[2]);
    }

    /** The code's base and mode reach that cipher: the device's output is the library's. */
    @Test
    void algorithmCodesChooseCipherAndMode() throws Exception {
        Object[][] cases = {{0x402, "AES/CBC/NoPadding", 16}, {0x2001, "SM4/ECB/NoPadding", 16},
                {0x804, "DESede/CFB/NoPadding", 24}, {0x4008, "DES/OFB/NoPadding", 8}, {0x420, "AES/CTR/NoPadding", 32}};
        // 32 bytes is a whole number of 8- and 16-byte blocks, so every NoPadding block mode here
        // accepts it.
        byte[] data = Main.crypto.generateRandom(32);
        for (Object[] c : cases) {
            String name = ((String) c[1]).split("/")[0];
            Cipher cipher = Cipher.getInstance((String) c[1], new BouncyCastleProvider());
            byte[] key = Main.crypto.generateRandom((Integer) c[2]);
            byte[] iv = Main.crypto.generateRandom(cipher.getBlockSize());
            if (c[1].toString().contains("ECB")) {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name), new IvParameterSpec(iv));
            }
            assertArrayEquals(cipher.doFinal(data), Main.crypto.encrypt((Integer) c[0], key, iv, data), c[1].toString());
        }
        // 0x2004 asks for SM4 with CFB, 0x1001 uses a base outside the table, and 20 bytes under
        // 0x402 are not a whole number of AES blocks.
        assertTrue(assertThrows(CryptoException.class, () -> Main.crypto.encrypt(0x2004, 1, new byte[16], data))
                .getMessage().contains("algorithm mode not supported"));
        assertTrue(assertThrows(CryptoException.class, () -> Main.crypto.encrypt(0x1001, 1, new byte[16], data))
                .getMessage().contains("algorithm not supported"));
        assertTrue(assertThrows(CryptoException.class, () -> Main.crypto.encrypt(0x402, 1, new byte[16], new byte[20]))
                .getMessage().contains("symmetric operation failure"));
    }
}
