package com.zebra.sdk.printer.discovery;

/**
 * Signals that a printer's discovery answer could not be decoded.
 */
public class DiscoveryPacketDecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a detail message.
	 * @param message the detail message
	 */
	public DiscoveryPacketDecodeException(String message) {
		super(message);
	}
}
