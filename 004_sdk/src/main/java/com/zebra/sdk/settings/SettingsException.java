package com.zebra.sdk.settings;

/**
 * Signals that a printer setting could not be read, written or understood.
 */
public class SettingsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception with no detail message.
	 */
	public SettingsException() {
		super();
	}

	/**
	 * Creates an exception with a detail message.
	 * @param message the detail message
	 */
	public SettingsException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with a detail message and the exception that caused it.
	 * @param message the detail message
	 * @param cause the exception that caused this one
	 */
	public SettingsException(String message, Throwable cause) {
		super(message, cause);
	}
}
