package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * Signals that a discovery advertisement could not be decoded. It is the public exception of the
 * same name, so one catch serves both.
 */
public class DiscoveryPacketDecodeException extends com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a detail message.
	 * @param message the detail message
	 */
	public DiscoveryPacketDecodeException(String message) {
		super(message);
	}
}
