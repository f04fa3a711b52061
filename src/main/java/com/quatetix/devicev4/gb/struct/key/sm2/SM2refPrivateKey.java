/*
 * Reads an SM2 private key laid out as a 4-byte bit count followed by the length-prefixed scalar
 * K. encode rebuilds that layout in the same order, and toString prints K as hex.
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An SM2 private key: the scalar K.
 */
public class SM2refPrivateKey {
    private int bits;
    private byte[] K;

    public SM2refPrivateKey(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        bits = in.getInt();
        K = BytesUtil.field(in);
    }

    public byte[] encode() {
        return BytesUtil.join(bits, K);
    }

    @Override
    public String toString() {
        return "bits=" + bits
                + "\nK=" + BytesUtil.bytes2hex(K);
    }
}
