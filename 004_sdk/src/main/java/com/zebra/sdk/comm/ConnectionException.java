package com.zebra.sdk.comm;

/**
 * Signals that a connection to a printer could not be opened, read or written.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with a detail message.
	 * @param message the detail message
	 */
	public ConnectionException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a detail message and the exception that caused it.
	 * @param message the detail message
	 * @param cause the exception that caused this one
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
