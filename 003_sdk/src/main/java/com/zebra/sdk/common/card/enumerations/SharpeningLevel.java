package com.zebra.sdk.common.card.enumerations;

/**
 * The SharpeningLevel enumerated type specifies how much a card side image is sharpened. The
 * "image.front/back.sharpening" settings hold the constant name, which goes lower-cased into the
 * job XML.
 */
public enum SharpeningLevel {

	/** No sharpening */
	Flat,

	/** Normal sharpening */
	Normal,

	/** Extra sharpening */
	Sharp;

	/**
	 * Gets the SharpeningLevel matching the given name.
	 * @param text The name in any case, e.g. "normal" as templates write it.
	 * @return The matching SharpeningLevel, or null when none matches.
	 */
	public static SharpeningLevel fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (SharpeningLevel level : values()) {
				if (text.trim().equalsIgnoreCase(level.name())) {
					return level;
				}
			}
		}
		return null;
	}
}
