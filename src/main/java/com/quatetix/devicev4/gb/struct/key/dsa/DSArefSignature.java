package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.RefSignature;

/**
 * A DSA signature (r, s).
 */
public class DSArefSignature extends RefSignature {

    public DSArefSignature(byte[] encoded) {
        super(encoded);
    }
}
