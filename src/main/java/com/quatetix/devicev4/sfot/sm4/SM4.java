/*
 * Runs SM4 in ECB mode through BouncyCastle, driven by an SM4_Context. sm4_setkey_dec stores the
 * key and switches the context to decryption. sm4_crypt_ecb builds a fresh cipher on each call,
 * uses PKCS7 padding or none as isPadding says, and returns the whole output.
 */
package com.quatetix.devicev4.sfot.sm4;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SM4 (GB/T 32907), handed on to BouncyCastle.
 */
public class SM4 {

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) {
        ctx.mode = 0;
        ctx.key = key;
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(ctx.isPadding ? "SM4/ECB/PKCS7Padding" : "SM4/ECB/NoPadding",
                new BouncyCastleProvider());
        cipher.init(ctx.mode == 0 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(ctx.key, "SM4"));
        return cipher.doFinal(input);
    }
}
