/*
 * Decodes a DSA public key from device bytes and encodes it back in the same layout for dsaVerify
 * with an external key.
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * A DSA public key: the domain p, q, g and y.
 */
public class DSArefPublicKey implements IDSArefPublicKey {
    private int bits;
    private byte[] p;
    private byte[] q;
    private byte[] g;
    private byte[] y;

    public DSArefPublicKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // bits comes first as a bare int, before the p, q, g and y fields.
        bits = in.getInt();
        p = BytesUtil.field(in);
        q = BytesUtil.field(in);
        g = BytesUtil.field(in);
        y = BytesUtil.field(in);
    }

    public byte[] encode() {
        // Keep this in the constructor's order so the key round-trips.
        return BytesUtil.join(bits, p, q, g, y);
    }

    @Override
    public String toString() {
        return "bits=" + bits
                + "\np=" + BytesUtil.bytes2hex(p)
                + "\nq=" + BytesUtil.bytes2hex(q)
                + "\ng=" + BytesUtil.bytes2hex(g)
                + "\ny=" + BytesUtil.bytes2hex(y);
    }
}
