package com.quatetix.devicev4.gb.struct.key;

/**
 * A DSA public key as the device gives it.
 */
public interface IDSArefPublicKey {
}
