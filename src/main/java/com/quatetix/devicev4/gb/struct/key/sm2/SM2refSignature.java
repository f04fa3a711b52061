package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.gb.struct.key.RefSignature;

/**
 * An SM2 signature (r, s).
 */
public class SM2refSignature extends RefSignature {

    public SM2refSignature(byte[] encoded) {
        super(encoded);
    }
}
