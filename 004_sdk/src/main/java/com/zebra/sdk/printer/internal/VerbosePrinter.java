package com.zebra.sdk.printer.internal;

/**
 * Internal use only.
 * <p>
 * Progress messages on standard output, shown only when asked for.
 */
public class VerbosePrinter {

	private final boolean verbose;

	/**
	 * @param verbose true to show the messages, false to drop them
	 */
	public VerbosePrinter(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * @param message shown as it is
	 */
	public void print(String message) {
		if (verbose) {
			System.out.print(message);
			System.out.flush();
		}
	}

	/**
	 * @param message shown with a line end
	 */
	public void println(String message) {
		if (verbose) {
			System.out.println(message);
		}
	}
}
