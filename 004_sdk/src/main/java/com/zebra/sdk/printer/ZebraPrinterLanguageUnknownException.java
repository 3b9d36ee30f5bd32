package com.zebra.sdk.printer;

/**
 * Signals that the control language of a printer could not be determined.
 */
public class ZebraPrinterLanguageUnknownException extends Exception {

	private static final long serialVersionUID = 1L;
}
