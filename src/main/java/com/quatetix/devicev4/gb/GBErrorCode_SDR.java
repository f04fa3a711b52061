/*
 * Defines device error codes as SDR_BASE plus an offset, and formats any code as eight hex digits
 * with a description for messages.
 */
package com.quatetix.devicev4.gb;

/**
 * GB/T 0018 device error codes (SDR_*).
 */
public class GBErrorCode_SDR {
	public static final int SDR_OK = 0;
	public static final int SDR_BASE = 0x01000000;
	public static final int SDR_UNKNOWERR = SDR_BASE + 0x1;
	public static final int SDR_NOTSUPPORT = SDR_BASE + 0x2;
	public static final int SDR_PARDENY = SDR_BASE + 0x7;
	public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x8;
	public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x9;
	public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0xA;
	public static final int SDR_PKOPERR = SDR_BASE + 0xB;
	public static final int SDR_SKOPERR = SDR_BASE + 0xC;
	public static final int SDR_SIGNERR = SDR_BASE + 0xD;
	public static final int SDR_VERIFYERR = SDR_BASE + 0xE;
	public static final int SDR_SYMOPERR = SDR_BASE + 0xF;
	public static final int SDR_KEYTYPEERR = SDR_BASE + 0x14;
	public static final int SDR_KEYERR = SDR_BASE + 0x15;

	/**
	 * Entry i describes SDR_BASE + i + 1, so the order must follow the offsets; the 21st and last
	 * entry matches SDR_KEYERR, offset 0x15.
	 */
	private static final String[] INFO = {"unknown error", "not supported", "communication failure",
			"hardware failure", "open device failure", "open session failure", "permission denied",
			"key does not exist", "algorithm not supported", "algorithm mode not supported",
			"public key operation failure", "private key operation failure", "sign failure",
			"verify failure", "symmetric operation failure", "step error", "file size error",
			"file does not exist", "file offset error", "key type error", "key error"};

	public static String toErrorInfo(int errorCode) {
		if (errorCode == SDR_OK) {
			return "SDR_OK";
		}
		// For SDR_KEYNOTEXIST, 0x01000008, i is 7 and the text is "0x01000008: key does not
		// exist". Codes below SDR_BASE + 1 or above SDR_BASE + 0x15 give "undefined error".
		int i = errorCode - SDR_BASE - 1;
		return String.format("0x%08X: %s", errorCode, i >= 0 && i < INFO.length ? INFO[i] : "undefined error");
	}
}
