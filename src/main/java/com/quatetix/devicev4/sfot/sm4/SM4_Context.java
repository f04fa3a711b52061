/*
 * Carries the direction, padding choice and key that SM4.sm4_crypt_ecb reads.
 */
package com.quatetix.devicev4.sfot.sm4;

public class SM4_Context {
    /** 1 encrypt, 0 decrypt. */
    public int mode = 1;
    public boolean isPadding = true;
    byte[] key;
}
