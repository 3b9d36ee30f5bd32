package com.zebra.sdk.common.card.enumerations;

/**
 * The CardDestination enumerated type specifies where a card goes when the job is done.
 */
public enum CardDestination {

	/** Eject the card to the output hopper */
	Eject("eject"),

	/** Move the card to the reject bin */
	Reject("reject"),

	/** Hold the card in the printer */
	Hold("hold"),

	/** Return the card to the feeder */
	Feeder("feeder"),

	/** Laminate the top of the card */
	LaminatorTop("lam_top"),

	/** Laminate the bottom of the card */
	LaminatorBottom("lam_bot"),

	/** Laminate both sides of the card */
	LaminatorBoth("lam_both"),

	/** Pass the card through the laminator without laminating */
	LaminatorNone("lam_none"),

	/** Laminate with whatever laminate is installed */
	LaminatorAny("lam_any");

	/**
	 * Lower-case destination name used in the job XML. Every laminator destination contains
	 * "lam", which the zmotif validator uses to spot destinations that need a laminator.
	 */
	private String value;

	private CardDestination(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the value of this CardDestination
	 * @return The destination name used in the job XML, e.g. "lam_top".
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Gets the CardDestination matching the given text.
	 * @param text The constant name (e.g. "LaminatorTop") or the XML name (e.g. "lam_top"), in any
	 *             case.
	 * @return The matching CardDestination, or null when none matches.
	 */
	public static CardDestination fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (CardDestination destination : values()) {
				if (text.equalsIgnoreCase(destination.name()) || text.equalsIgnoreCase(destination.value)) {
					return destination;
				}
			}
		}
		return null;
	}
}
