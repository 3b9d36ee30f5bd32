package com.zebra.sdk.certificate;

/**
 * Signals that a certificate could not be processed.
 */
public class ZebraCertificateException extends Exception {

	private static final long serialVersionUID = 1L;
}
