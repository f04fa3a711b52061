package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * An SM2 cipher (GB/T 32918): the point C1 (x, y), the hash M (C3), and C of length L (C2).
 */
public class SM2refCipher {
    private byte[] x;
    private byte[] y;
    private byte[] M;
    private int L;
    private byte[] C;

    public SM2refCipher(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        x = BytesUtil.field(in);
        y = BytesUtil.field(in);
        M = BytesUtil.field(in);
        L = in.getInt();
        C = BytesUtil.field(in);
    }

    public byte[] encode() {
        return BytesUtil.join(x, y, M, L, C);
    }

    @Override
    public String toString() {
        return "x=" + BytesUtil.bytes2hex(x)
                + "\ny=" + BytesUtil.bytes2hex(y)
                + "\nM=" + BytesUtil.bytes2hex(M)
                + "\nL=" + L
                + "\nC=" + BytesUtil.bytes2hex(C);
    }
}
