package com.zebra.sdk.printer;

/**
 * Signals that a printer does not run Link-OS, so a Link-OS only operation cannot be done.
 */
public class NotALinkOsPrinterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with no detail message.
	 */
	public NotALinkOsPrinterException() {
		super();
	}
}
