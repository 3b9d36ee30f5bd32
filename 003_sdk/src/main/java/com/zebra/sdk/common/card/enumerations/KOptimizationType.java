package com.zebra.sdk.common.card.enumerations;

/**
 * The KOptimizationType enumerated type specifies how black (K) panel content is optimized on a
 * zmotif printer. The "image.front/back.monochrome_optimization" settings hold the constant name,
 * which goes lower-cased into the job XML.
 */
public enum KOptimizationType {

	/** Text and graphics mixed */
	Mixed,

	/** Optimize for text */
	Text,

	/** Optimize for graphics */
	Graphics;

	/**
	 * Gets the KOptimizationType matching the given name.
	 * @param text The name in any case, e.g. "mixed" as templates write it.
	 * @return The matching KOptimizationType, or null when none matches.
	 */
	public static KOptimizationType fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (KOptimizationType type : values()) {
				if (text.trim().equalsIgnoreCase(type.name())) {
					return type;
				}
			}
		}
		return null;
	}
}
