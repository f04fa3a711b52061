/*
 * Checked exception thrown by primaryService when repairing an HSM socket fails; NetCommunication
 * then hands the socket to a RepairPool thread.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket;

public class SocketRepairException extends Exception {



	private static final long serialVersionUID = 1L;
	
	public SocketRepairException() {
	}



	public SocketRepairException(String msg) {
		super(msg);
	}



	public SocketRepairException(String message, Throwable cause) {
		super(message, cause);
	}



	public SocketRepairException(Throwable cause) {
		super(cause);
	}
}
