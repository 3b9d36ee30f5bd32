package com.zebra.sdk.common.card.enumerations;

/**
 * The ATMMode enumerated type specifies how a zxp printer with an ATM slot picks cards.
 */
public enum ATMMode {

	/** Pick cards from the feeder */
	Feeder(0),

	/** Pick cards from the ATM slot */
	ATM(1),

	/** Pick from the ATM slot when a card is there, otherwise from the feeder */
	Auto(2);

	/**
	 * Numeric code sent with the feed mode command and stored in "card.atm_mode" (Feeder 0, ATM 1,
	 * Auto 2, as the zxp job code expects).
	 */
	private int value;

	private ATMMode(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the ATM mode.
	 * @return The integer value of the ATM mode.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the ATMMode whose value matches the given code.
	 * @param value The numeric code, as read from "card.atm_mode".
	 * @return The matching ATMMode, or null when no mode has that code.
	 */
	public static ATMMode fromInteger(int value)
	{
		for (ATMMode mode : values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		return null;
	}
}
