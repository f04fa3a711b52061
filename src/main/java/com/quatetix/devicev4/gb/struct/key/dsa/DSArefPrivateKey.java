/*
 * Decodes a DSA private key from device bytes and encodes it back in the same layout for calls
 * that carry the key.
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * A DSA private key: the domain p, q, g and x.
 */
public class DSArefPrivateKey {
    private int bits;
    private byte[] p;
    private byte[] q;
    private byte[] g;
    private byte[] x;

    public DSArefPrivateKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // bits is a bare int ahead of the four fields.
        bits = in.getInt();
        p = BytesUtil.field(in);
        q = BytesUtil.field(in);
        g = BytesUtil.field(in);
        x = BytesUtil.field(in);
    }

    public byte[] encode() {
        // Keep this order in step with the constructor so that decoding and then encoding gives
        // the same layout.
        return BytesUtil.join(bits, p, q, g, x);
    }

    @Override
    public String toString() {
        return "bits=" + bits
                + "\np=" + BytesUtil.bytes2hex(p)
                + "\nq=" + BytesUtil.bytes2hex(q)
                + "\ng=" + BytesUtil.bytes2hex(g)
                + "\nx=" + BytesUtil.bytes2hex(x);
    }
}
