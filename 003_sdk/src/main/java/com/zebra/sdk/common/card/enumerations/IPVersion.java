package com.zebra.sdk.common.card.enumerations;

/**
 * The IPVersion enumerated type specifies the internet protocol versions used for discovery.
 * Values are bit flags so a set of versions can be stored as one number.
 */
public enum IPVersion {

	/** IP version 4 */
	IPv4(1),

	/** IP version 6 */
	IPv6(2);

	/**
	 * One bit per version.
	 */
	private int value;

	private IPVersion(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the bit value of the IP version.
	 * @return The bit value of the IP version.
	 */
	public int getValue()
	{
		return value;
	}
}
