package com.zebra.sdk.common.card.enumerations;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * The Timeout enumerated type specifies how long a zmotif printer waits before going into
 * standby (the "standby_timeout" setting).
 */
public enum Timeout {

	/** Never go into standby */
	Never("0"),

	/** Standby after 5 minutes */
	Minutes5("5"),

	/** Standby after 10 minutes */
	Minutes10("10"),

	/** Standby after 30 minutes */
	Minutes30("30"),

	/** Standby after 60 minutes */
	Minutes60("60");

	/**
	 * Minutes as the text stored in "standby_timeout"; the setting API takes strings, so the
	 * value is a String.
	 */
	private String value;

	private Timeout(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the setting value of this Timeout.
	 * @return The text written to "standby_timeout".
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Gets the Timeout matching the given setting value.
	 * @param text The "standby_timeout" value (or the constant name), in any case.
	 * @return The matching Timeout.
	 * @throws ZebraIllegalArgumentException When the text matches no timeout; the settings helper
	 *         reports this as a SettingsException.
	 */
	public static Timeout fromString(String text) throws ZebraIllegalArgumentException
	{
		if (text != null) {
			for (Timeout timeout : values()) {
				if (text.trim().equalsIgnoreCase(timeout.value) || text.trim().equalsIgnoreCase(timeout.name())) {
					return timeout;
				}
			}
		}
		throw new ZebraIllegalArgumentException("Invalid standby timeout: " + text);
	}
}
