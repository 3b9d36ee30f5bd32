package com.zebra.sdk.common.card.enumerations;

/**
 * The CardSource enumerated type specifies where the printer picks cards from.
 */
public enum CardSource {

	/** Pick cards from the feeder */
	Feeder(1),

	/** Pick cards from the ATM slot */
	ATM(2),

	/** Use the card already inside the printer */
	Internal(3),

	/** Let the printer choose between the ATM slot and the feeder */
	AutoDetect(4);

	/**
	 * Source number written to the "source" attribute of the job XML; the feeder is 1, the
	 * default of the job card variables.
	 */
	private int value;

	private CardSource(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the card source.
	 * @return The source number used in the job XML.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the CardSource matching the given name. The "card.source" setting holds the constant
	 * name (it is written with toString()), while templates may use lower case.
	 * @param text The source name in any case, e.g. "Feeder" or "atm".
	 * @return The matching CardSource, or null when none matches.
	 */
	public static CardSource fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (CardSource source : values()) {
				if (text.trim().equalsIgnoreCase(source.name())) {
					return source;
				}
			}
		}
		return null;
	}
}
