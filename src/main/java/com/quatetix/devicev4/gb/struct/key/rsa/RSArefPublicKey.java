/*
 * Holds an RSA public key read from the layout BytesUtil.join writes: a 4-byte bit count, then the
 * modulus m and the exponent e, each prefixed by its length. encode writes the same three fields
 * back in that order, and toString prints m and e as upper-case hex.
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An RSA public key: the modulus m and the public exponent e.
 */
public class RSArefPublicKey implements IRSArefPublicKey {
    private int bits;
    private byte[] m;
    private byte[] e;

    public RSArefPublicKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        bits = in.getInt();
        m = BytesUtil.field(in);
        e = BytesUtil.field(in);
    }

    public byte[] encode() {
        return BytesUtil.join(bits, m, e);
    }

    @Override
    public String toString() {
        return "bits=" + bits
                + "\nm=" + BytesUtil.bytes2hex(m)
                + "\ne=" + BytesUtil.bytes2hex(e);
    }
}
