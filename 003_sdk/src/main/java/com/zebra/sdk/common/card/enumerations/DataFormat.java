package com.zebra.sdk.common.card.enumerations;

/**
 * The DataFormat enumerated type specifies how magnetic track data is encoded. The job XML uses
 * the lower-cased constant name, e.g. "ascii".
 */
public enum DataFormat {

	/** Track data is text */
	Ascii,

	/** Track data is raw binary */
	Binary;

	/**
	 * Gets the DataFormat matching the given name.
	 * @param text The format name in any case, e.g. "ascii".
	 * @return The matching DataFormat, or null when none matches.
	 */
	public static DataFormat fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (DataFormat format : values()) {
				if (text.trim().equalsIgnoreCase(format.name())) {
					return format;
				}
			}
		}
		return null;
	}
}
