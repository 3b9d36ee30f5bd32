package com.zebra.sdk.common.card.containers;

/**
 * Contains laminator identification.
 */
public class LaminatorInfo {

	/**
	 * Laminator firmware version.
	 */
	public String firmwareVersion;

	/**
	 * Laminator media version.
	 */
	public String mediaVersion;

	/**
	 * Laminator serial number.
	 */
	public String serialNumber;
}
