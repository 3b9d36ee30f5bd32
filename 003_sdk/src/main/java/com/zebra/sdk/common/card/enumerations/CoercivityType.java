package com.zebra.sdk.common.card.enumerations;

/**
 * The CoercivityType enumerated type specifies the coercivity of the magnetic stripe.
 */
public enum CoercivityType {

	/** High coercivity stripe */
	High,

	/** Low coercivity stripe */
	Low;

	/**
	 * Gets the CoercivityType matching the given name. The "mag.coercivity" setting holds the
	 * constant name (read with valueOf); templates may use lower case.
	 * @param text The coercivity name in any case, e.g. "high".
	 * @return The matching CoercivityType, or null when none matches.
	 */
	public static CoercivityType fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (CoercivityType type : values()) {
				if (text.trim().equalsIgnoreCase(type.name())) {
					return type;
				}
			}
		}
		return null;
	}
}
