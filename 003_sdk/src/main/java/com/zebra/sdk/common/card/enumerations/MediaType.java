package com.zebra.sdk.common.card.enumerations;

/**
 * The MediaType enumerated type specifies a kind of printer consumable.
 */
public enum MediaType {

	/** Print ribbon */
	Ribbon("ribbon"),

	/** Transfer film */
	Film("film"),

	/** Top laminate */
	TopLaminate("top_laminate"),

	/** Bottom laminate */
	BottomLaminate("bottom_laminate");

	/**
	 * Key prefix of this media in the printer's media information, e.g. "ribbon.description".
	 * Callers filter and build keys with it, so it is a String.
	 */
	private String value;

	private MediaType(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the media information key prefix of this MediaType.
	 * @return The key prefix, e.g. "top_laminate".
	 */
	public String getValue()
	{
		return value;
	}
}
