/*
 * Gives the program one shared java.util.logging logger, named by its root package.
 */
package com.quatetix.devicev4.log;

import java.util.logging.Logger;

public class CryptoLogger {
	public static Logger logger = Logger.getLogger("com.quatetix.devicev4");
}
