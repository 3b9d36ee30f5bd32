package com.zebra.sdk.common.card.enumerations;

/**
 * The EncodingType enumerated type specifies the kind of encoding to use.
 */
public enum EncodingType {
	
	/** Use ISO encoding */
	ISO(0),
	
	/** Use AAMVA encoding */
	AAMVA(1),
	
	/** Uses JIS encoding */
	JIS(2),
	
	/** Uses custom encoding */
	Custom(3),
	
	/** Uses binary encoding */
	Binary(4);

	/**
	 * Numeric code for each encoding, 0 for ISO through 4 for Binary; getValue is package-private,
	 * so only code in this package sees it.
	 */
	private int value;
	
	private EncodingType(int value)
	{
		this.value = value;
	}
	
	int getValue() {
		return value;
	}

	/**
	 * Gets the EncodingType matching the value provided as a string
	 * @param value The encoding string
	 * @return The EncodingType as enum type
	 */
	public static EncodingType fromString(String value) {
		// Matches the constant name ignoring case, so "aamva" gives AAMVA; null, empty or unknown
		// text returns null instead of throwing.
		if (value != null && !value.isEmpty()) {
			for (EncodingType encodingType : EncodingType.values()) {
				if (value.equalsIgnoreCase(encodingType.name())) {
					return encodingType;
				}
			}
		}
		return null;
	}
}
