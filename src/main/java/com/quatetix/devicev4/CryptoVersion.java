/*
 * Holds one constant: the library's version label, ending in a newline.
 */
package com.quatetix.devicev4;

public class CryptoVersion {
    public static final String version = "Security 1.0.0\n";
}
