package com.quatetix.devicev4.api;

/**
 * No HSM of the session could be reached.
 */
public class UnavailableException extends CryptoException {

	private static final long serialVersionUID = 1L;

	public UnavailableException(String message) {
		super(message);
	}

	public UnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
