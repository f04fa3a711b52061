/*
 * Decodes an RSA key pair answer by giving RefKeyPair the RSA public and private key constructors.
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.RefKeyPair;

public class RSArefKeyPair extends RefKeyPair<RSArefPublicKey, RSArefPrivateKey> {

    public RSArefKeyPair(byte[] encoded) {
        super(encoded, RSArefPublicKey::new, RSArefPrivateKey::new);
    }
}
