/*
 * Reads an SM2 public key laid out as a 4-byte bit count followed by the length-prefixed
 * coordinates x and y. encode writes the fields back in that order, and toString prints both
 * coordinates as upper-case hex.
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An SM2 public key: the point (x, y).
 */
public class SM2refPublicKey {
    private int bits;
    private byte[] x;
    private byte[] y;

    public SM2refPublicKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        bits = in.getInt();
        x = BytesUtil.field(in);
        y = BytesUtil.field(in);
    }

    public byte[] encode() {
        return BytesUtil.join(bits, x, y);
    }

    @Override
    public String toString() {
        return "bits=" + bits
                + "\nx=" + BytesUtil.bytes2hex(x)
                + "\ny=" + BytesUtil.bytes2hex(y);
    }
}
