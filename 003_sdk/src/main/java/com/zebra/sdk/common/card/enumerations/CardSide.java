package com.zebra.sdk.common.card.enumerations;

/**
 * The CardSide enumerated type specifies a side of the card.
 */
public enum CardSide {

	/** Front side of the card */
	Front(0),

	/** Back side of the card */
	Back(1);

	/**
	 * Side code: the job XML builder numbers sides 1 (front) and 2 (back) and matches them
	 * against this value plus one.
	 */
	private int value;

	private CardSide(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the card side.
	 * @return 0 for Front, 1 for Back.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the CardSide matching the given name.
	 * @param text The side name in any case, e.g. "front" as printers and templates report it.
	 * @return The matching CardSide, or null when none matches.
	 */
	public static CardSide fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (CardSide side : values()) {
				if (text.trim().equalsIgnoreCase(side.name())) {
					return side;
				}
			}
		}
		return null;
	}
}
