package com.zebra.sdk.printer.discovery;

/**
 * Receives the results of a printer discovery as they come.
 */
public interface DiscoveryHandler {

	/**
	 * A printer answered.
	 * @param printer the printer found
	 */
	void foundPrinter(DiscoveredPrinter printer);

	/**
	 * The discovery is over.
	 */
	void discoveryFinished();

	/**
	 * The discovery failed.
	 * @param message what went wrong
	 */
	void discoveryError(String message);
}
