package com.zebra.sdk.common.card.enumerations;

/**
* Magnetic encoder head types.
*/
public enum MagEncoderType {

	/**
	 * ISO (International Organization for Standardization) encoder.
	 */
	ISO(0), 
	
	/**
	 * JIS (Japanese Industry Standard) encoder.
	 */
	JIS(2);

	/**
	 * Field contains encoder type value.
	 */
	private int value;

    /**
     * Constructor. Sets the value of the encoder type.
     * @param value encoder type value.
     */
	MagEncoderType(int value) {
		// Values are not consecutive (ISO 0, JIS 2), so the ordinal is not the encoder value.
		this.value = value;
	}

    /**
     * Getter for encoder type value.
     * @return encoder type value.
     */
	int getValue() { 
		return value; 
	}

	/**
	 * if value is not ISO or JIS then return null.
	 * @param value can be ISO or JIS.
	 * @return ISO, JIS or null 
	 */
	public static MagEncoderType fromString(String value) {
		// Null or empty input returns null.
		if(value != null && !value.isEmpty()) {
			MagEncoderType[] enums = values();
			for(MagEncoderType ses : enums) {
				// Matches the constant name case-insensitively, e.g. "jis" gives JIS; numeric
				// values are not accepted.
				if(value.equalsIgnoreCase(ses.name())) {
					return ses;
				}
			}
		}

		return null; // no matching encoder type
	}
}
