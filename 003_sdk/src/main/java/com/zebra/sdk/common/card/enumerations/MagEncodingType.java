package com.zebra.sdk.common.card.enumerations;

/**
 * The MagEncodingType enumerated type specifies the magnetic encoding standard. The
 * "mag.encoding_type" setting holds the constant name (read with valueOf).
 */
public enum MagEncodingType {

	/** ISO encoding */
	ISO,

	/** AAMVA (driver licence) encoding */
	AAMVA,

	/** JIS II encoding */
	JIS;

	/**
	 * Gets the MagEncodingType matching the given name.
	 * @param text The name in any case, e.g. "iso".
	 * @return The matching MagEncodingType, or null when none matches.
	 */
	public static MagEncodingType fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (MagEncodingType type : values()) {
				if (text.trim().equalsIgnoreCase(type.name())) {
					return type;
				}
			}
		}
		return null;
	}
}
