/*
 * Decodes an ECDSA key pair answer by giving RefKeyPair the ECDSA public and private key
 * constructors.
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

import com.quatetix.devicev4.gb.struct.key.RefKeyPair;

public class ECDSArefKeyPair extends RefKeyPair<ECDSArefPublicKey, ECDSArefPrivateKey> {

    public ECDSArefKeyPair(byte[] encoded) {
        super(encoded, ECDSArefPublicKey::new, ECDSArefPrivateKey::new);
    }
}
