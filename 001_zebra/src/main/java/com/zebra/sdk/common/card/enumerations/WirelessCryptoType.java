package com.zebra.sdk.common.card.enumerations;

/**
 * Specifies the kind of encryption to use for wireless communications.
 */
public enum WirelessCryptoType {

	/** no encryption */
	None(0),

	/** Use RC4 encryption */
	RC4(1),

	/** Use TKIP encryption */
	TKIP(2),

	/** Use CCMP encryption */
	CCMP(3);

	/**
	 * Numeric code, 0 for None through 3 for CCMP; getValue is package-private.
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
