/*
 * An SM2 key pair, made by handing the encoding and both SM2 key constructors to RefKeyPair.
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

import com.quatetix.devicev4.gb.struct.key.RefKeyPair;

public class SM2refKeyPair extends RefKeyPair<SM2refPublicKey, SM2refPrivateKey> {

    public SM2refKeyPair(byte[] encoded) {
        super(encoded, SM2refPublicKey::new, SM2refPrivateKey::new);
    }
}
