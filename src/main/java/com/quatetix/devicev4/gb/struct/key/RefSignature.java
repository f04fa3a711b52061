/*
 * Holds r and s read from device bytes, and rebuilds the two-field form with encode for verify
 * calls.
 */
package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * A signature (r, s) as the device gives it.
 */
public class RefSignature {
    private byte[] r;
    private byte[] s;

    public RefSignature(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        r = BytesUtil.field(in);
        s = BytesUtil.field(in);
    }

    public byte[] encode() {
        // Joins r then s, the order the constructor reads them.
        return BytesUtil.join(r, s);
    }

    @Override
    public String toString() {
        return "r=" + BytesUtil.bytes2hex(r)
                + "\ns=" + BytesUtil.bytes2hex(s);
    }
}
