package com.quatetix.devicev4.api;

/**
 * Failure of a crypto call: a device error code, a lost connection or a factory that cannot be
 * made.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
