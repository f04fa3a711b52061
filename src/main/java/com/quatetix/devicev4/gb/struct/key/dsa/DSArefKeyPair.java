/*
 * Decodes a DSA key pair answer by giving RefKeyPair the DSA public and private key constructors.
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.RefKeyPair;

public class DSArefKeyPair extends RefKeyPair<DSArefPublicKey, DSArefPrivateKey> {

    public DSArefKeyPair(byte[] encoded) {
        super(encoded, DSArefPublicKey::new, DSArefPrivateKey::new);
    }
}
