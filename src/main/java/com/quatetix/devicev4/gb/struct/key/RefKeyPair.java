/*
 * Splits an encoded key pair into two fields read in order. Each field goes to the decoder a
 * subclass supplies, the public half first and then the private half.
 */
package com.quatetix.devicev4.gb.struct.key;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;
import java.util.function.Function;

/**
 * A key pair as the device sends it: the public key, then the private key.
 */
public class RefKeyPair<P, S> {
    private P publicKey;
    private S privateKey;

    protected RefKeyPair(byte[] encoded, Function<byte[], P> publicKey, Function<byte[], S> privateKey) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // Swapping these two reads would feed each decoder the other key's bytes.
        this.publicKey = publicKey.apply(BytesUtil.field(in));
        this.privateKey = privateKey.apply(BytesUtil.field(in));
    }

    public P getPublicKey() {
        return publicKey;
    }

    public S getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        return "PublicKey:\n" + publicKey + "\nPrivateKey:\n" + privateKey;
    }
}
