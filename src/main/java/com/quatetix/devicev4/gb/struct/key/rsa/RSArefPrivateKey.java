/*
 * Decodes an RSA private key from device bytes and encodes it back in the same layout for
 * rsaPrivateKeyOperation with an external key. toString prints every part in hex, the private ones
 * included.
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An RSA private key with its CRT parts.
 */
public class RSArefPrivateKey {
    private int bits;
    private byte[] m;
    private byte[] e;
    private byte[] d;
    private byte[] prime1;
    private byte[] prime2;
    private byte[] pexp1;
    private byte[] pexp2;
    private byte[] coef;

    public RSArefPrivateKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // bits is a bare int, and the eight fields follow in a fixed order, m first and coef last.
        bits = in.getInt();
        m = BytesUtil.field(in);
        e = BytesUtil.field(in);
        d = BytesUtil.field(in);
        prime1 = BytesUtil.field(in);
        prime2 = BytesUtil.field(in);
        pexp1 = BytesUtil.field(in);
        pexp2 = BytesUtil.field(in);
        coef = BytesUtil.field(in);
    }

    public byte[] encode() {
        // Must repeat the constructor's order exactly, or a key sent to the device would carry its
        // parts in the wrong slots.
        return BytesUtil.join(bits, m, e, d, prime1, prime2, pexp1, pexp2, coef);
    }

    @Override
    public String toString() {
        return "bits=" + bits
                + "\nm=" + BytesUtil.bytes2hex(m)
                + "\ne=" + BytesUtil.bytes2hex(e)
                + "\nd=" + BytesUtil.bytes2hex(d)
                + "\nprime1=" + BytesUtil.bytes2hex(prime1)
                + "\nprime2=" + BytesUtil.bytes2hex(prime2)
                + "\npexp1=" + BytesUtil.bytes2hex(pexp1)
                + "\npexp2=" + BytesUtil.bytes2hex(pexp2)
                + "\ncoef=" + BytesUtil.bytes2hex(coef);
    }
}
