package com.zebra.sdk.common.card.enumerations;

/**
 * The OCPLanguage enumerated type specifies the language to use in the OCP.
 */
public enum OCPLanguage {
	
	/** English */
	English(0),
	
	/** French */
	French(1),
	
	/** Spanish */
	Spanish(2),
	
	/** German */
	German(3),
	
	/** Portuguese */
	Portuguese(4),
	
	/** Italian */
	Italian(5);

	/**
	 * Numeric code for each language, 0 for English through 5 for Italian, read through getValue.
	 */
	private int value;
	private String text;
	
	private OCPLanguage(int value)
	{
		this.value = value;
	}
	
	private OCPLanguage(String text)
	{
		this.text = text;
	}
	
	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	/**
	 * Gets the OCPLanguage matching the text provided as a string
	 * @param text The OCP Language string
	 * @return The OCPLanguage as enum type
	 */
	public static OCPLanguage fromString(String text) {
		if (text != null && !text.isEmpty()) {
			for (OCPLanguage ocpLanguage : OCPLanguage.values()) {
				if (text.equalsIgnoreCase(ocpLanguage.name())) {
					return ocpLanguage;
				}
			}
		}
		return null;
	}
}
