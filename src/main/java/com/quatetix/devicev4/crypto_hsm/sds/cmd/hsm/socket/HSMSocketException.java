/*
 * Checked exception for HSMSocket's connect, send, read, socket-creation and login failures,
 * usually carrying the underlying cause; HSMSession.repair passes it on.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

public class HSMSocketException extends Exception{

	private static final long serialVersionUID = 1L;

	public HSMSocketException(){
		super();
	}
	
	public HSMSocketException(String message){
		super(message);
	}
	
	public HSMSocketException(Throwable cause){
		super(cause);
	}
	
	public HSMSocketException(String message, Throwable cause){
		super(message, cause);
	}
}
