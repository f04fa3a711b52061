/*
 * Decodes an ECDSA signature's r and s through RefSignature, adding nothing.
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.gb.struct.key.RefSignature;

/**
 * An ECDSA signature (r, s).
 */
public class ECDSArefSignature extends RefSignature {

    public ECDSArefSignature(byte[] encoded) {
        super(encoded);
    }
}
