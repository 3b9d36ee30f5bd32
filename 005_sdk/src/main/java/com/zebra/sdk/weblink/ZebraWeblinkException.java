package com.zebra.sdk.weblink;

/**
 * Signals that a weblink connection to a printer failed.
 */
public class ZebraWeblinkException extends Exception {

	private static final long serialVersionUID = 1L;
}
