package com.zebra.sdk.zmotif.common.internal;

/**
 * Security flags of a zmotif printer, taken from the response header.
 */
public class SecurityInfo {

	/**
	 * True when a pass key is active on the printer.
	 */
	public boolean passKeyEnabled;

	/**
	 * True when host authentication is active.
	 */
	public boolean authenticationEnabled;

	/**
	 * True when data encryption is active.
	 */
	public boolean encryptionEnabled;
}
