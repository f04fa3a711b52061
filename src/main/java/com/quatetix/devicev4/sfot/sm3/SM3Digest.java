package com.quatetix.devicev4.sfot.sm3;

/**
 * SM3 (GB/T 32905), handed on to BouncyCastle.
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {
}
