/*
 * Decodes an ECDSA public key from device bytes and encodes it back in the same layout for
 * ecdsaVerify with an external key.
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An ECDSA public key: the curve code and size, and the point (x, y).
 */
public class ECDSArefPublicKey {
    private int curveType;
    private int bits;
    private byte[] x;
    private byte[] y;

    public ECDSArefPublicKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // Two bare ints, curveType then bits, come before the x and y fields.
        curveType = in.getInt();
        bits = in.getInt();
        x = BytesUtil.field(in);
        y = BytesUtil.field(in);
    }

    public byte[] encode() {
        // Same order as the constructor reads.
        return BytesUtil.join(curveType, bits, x, y);
    }

    @Override
    public String toString() {
        return "curveType=" + curveType
                + "\nbits=" + bits
                + "\nx=" + BytesUtil.bytes2hex(x)
                + "\ny=" + BytesUtil.bytes2hex(y);
    }
}
