package com.zebra.sdk.printer.discovery;

/**
 * Signals that printer discovery failed.
 */
public class DiscoveryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a detail message.
	 * @param message the detail message
	 */
	public DiscoveryException(String message) {
		super(message);
	}
}
