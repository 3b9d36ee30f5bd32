package com.zebra.sdk.common.card.enumerations;

/**
 * Specifies the kind of encryption to use for wireless communications.
 */
public enum WirelessCryptoType {

	/** no encryption (upper case: the printer value is upper-cased before valueOf) */
	NONE(0),

	/** Use RC4 encryption */
	RC4(1),

	/** Use TKIP encryption */
	TKIP(2),

	/** Use CCMP encryption */
	CCMP(3);

	/**
	 * Numeric code, 0 for NONE through 3 for CCMP; getValue is package-private.
	 */
	private int value;

	private WirelessCryptoType(int value)
	{
		this.value = value;
	}

	int getValue() {
		return value;
	}
}
