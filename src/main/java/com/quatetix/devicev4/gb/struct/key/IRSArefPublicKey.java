package com.quatetix.devicev4.gb.struct.key;

/**
 * An RSA public key as the device gives it.
 */
public interface IRSArefPublicKey {
}
