package com.zebra.sdk.common.card.enumerations;

/**
 * Types of smart cards.
 */
public enum SmartCardType {

	/**
	 * No Card Present.
	 */
	None(0),

	/**
	 * Card is contact.
	 */
	Contact(1),

	/**
	 * Card is contactless.
	 */
	Contactless(3),
	
	/**
	 * Other card type.
	 */
	Other(8);

	/**
	 * Integer value for smart card type.
	 */
	private int value;

	/**
	 * Constructor. Set value for smart card type.
	 *
	 * @param value Integer value for smart card type.
	 */
	SmartCardType(final int value) {
		// Values are 0, 1, 3 and 8, not the ordinals, so use getValue rather than ordinal().
		this.value = value;
	}

	/**
	 * Getter for value.
	 *
	 * @return value
	 */
	public int getValue() {
		return value;
	}
}
