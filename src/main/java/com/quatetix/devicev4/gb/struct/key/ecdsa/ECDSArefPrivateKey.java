/*
 * Decodes an ECDSA private key from device bytes and encodes it back in the same layout for
 * ecdsaSign with an external key.
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An ECDSA private key: the curve code and size, and the scalar D.
 */
public class ECDSArefPrivateKey {
    private int curveType;
    private int bits;
    private byte[] D;

    public ECDSArefPrivateKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // Two bare ints, curveType then bits, come before the D field.
        curveType = in.getInt();
        bits = in.getInt();
        D = BytesUtil.field(in);
    }

    public byte[] encode() {
        return BytesUtil.join(curveType, bits, D);
    }

    @Override
    public String toString() {
        return "curveType=" + curveType
                + "\nbits=" + bits
                + "\nD=" + BytesUtil.bytes2hex(D);
    }
}
