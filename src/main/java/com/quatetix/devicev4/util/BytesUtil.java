package com.quatetix.devicev4.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * Byte helpers. Ints are 4 bytes, big-endian, on the wire as in memory dumps.
 */
public class BytesUtil {

    public static String bytes2hex(byte[] data) {
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    public static byte[] hex2bytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    public static byte[] int2bytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    public static int bytes2int(byte[] data) {
        return bytes2int(data, 0);
    }

    public static int bytes2int(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * The layout of every request's params and every struct: an Integer as 4 bytes, a byte[] as
     * its 4-byte length followed by its bytes.
     */
    public static byte[] join(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.writeBytes(int2bytes((Integer) field));
            } else {
                out.writeBytes(int2bytes(((byte[]) field).length));
                out.writeBytes((byte[]) field);
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads the next byte[] that join wrote.
     */
    public static byte[] field(ByteBuffer in) {
        byte[] data = new byte[in.getInt()];
        in.get(data);
        return data;
    }
}
