package com.zebra.sdk.device;

/**
 * Signals that an argument given to the SDK, or a value read from a printer, is not valid.
 */
public class ZebraIllegalArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a detail message.
	 * @param message the detail message
	 */
	public ZebraIllegalArgumentException(String message) {
		super(message);
	}
}
