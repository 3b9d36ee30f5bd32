package com.zebra.sdk.common.card.enumerations;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * The ErrorControlLevel enumerated type specifies how strictly a zmotif printer reacts to errors
 * (the "error_control" setting).
 */
public enum ErrorControlLevel {

	/** No error control */
	None("none"),

	/** Low error control */
	Low("low"),

	/** High error control */
	High("high");

	/**
	 * Text stored in the "error_control" setting; the setting API takes strings, so the value is
	 * a String rather than a number.
	 */
	private String value;

	private ErrorControlLevel(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the setting value of this ErrorControlLevel.
	 * @return The text written to "error_control".
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Gets the ErrorControlLevel matching the given setting value.
	 * @param text The "error_control" value (or the constant name), in any case.
	 * @return The matching ErrorControlLevel.
	 * @throws ZebraIllegalArgumentException When the text matches no level; the settings helper
	 *         reports this as a SettingsException.
	 */
	public static ErrorControlLevel fromString(String text) throws ZebraIllegalArgumentException
	{
		if (text != null) {
			for (ErrorControlLevel level : values()) {
				if (text.trim().equalsIgnoreCase(level.value) || text.trim().equalsIgnoreCase(level.name())) {
					return level;
				}
			}
		}
		throw new ZebraIllegalArgumentException("Invalid error control level: " + text);
	}
}
