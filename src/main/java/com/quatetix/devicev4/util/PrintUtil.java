/*
 * Formats bytes as upper-case hex, one line per 32 bytes.
 */
package com.quatetix.devicev4.util;

public class PrintUtil {

    /**
     * Hex of the data, 32 bytes a line.
     */
    public static String toHexString(byte[] data) {
        String hex = BytesUtil.bytes2hex(data);
        StringBuilder text = new StringBuilder();
        // 64 hex characters make 32 bytes; min shortens the last line, e.g. 40 bytes give lines of
        // 64 and 16 characters, and empty data gives "".
        for (int i = 0; i < hex.length(); i += 64) {
            text.append(hex, i, Math.min(i + 64, hex.length())).append('\n');
        }
        return text.toString();
    }
}
