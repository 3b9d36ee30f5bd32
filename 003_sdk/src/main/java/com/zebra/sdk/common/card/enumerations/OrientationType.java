package com.zebra.sdk.common.card.enumerations;

/**
 * The OrientationType enumerated type specifies the orientation of a card side image.
 */
public enum OrientationType {

	/** Landscape orientation */
	Landscape,

	/** Portrait orientation */
	Portrait;

	/**
	 * Gets the OrientationType matching the given name.
	 * @param text The name in any case, e.g. "landscape" as templates write it.
	 * @return The matching OrientationType, or null when none matches.
	 */
	public static OrientationType fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (OrientationType type : values()) {
				if (text.trim().equalsIgnoreCase(type.name())) {
					return type;
				}
			}
		}
		return null;
	}
}
