package com.zebra.sdk.common.card.enumerations;

/**
 * The PrintOptimizationMode enumerated type specifies whether a zxp printer favours speed or
 * quality.
 */
public enum PrintOptimizationMode {

	/** Optimize for speed (the default) */
	Speed(0),

	/** Optimize for quality */
	Quality(1);

	/**
	 * Mode number exchanged with the printer's "+SPDMOD" command.
	 */
	private int value;

	private PrintOptimizationMode(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the mode.
	 * @return The mode number sent with "+SPDMOD".
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the PrintOptimizationMode for the given mode number.
	 * @param value The mode number reported by "+SPDMOD".
	 * @return The matching mode, or null when no mode has that number.
	 */
	public static PrintOptimizationMode fromInteger(int value)
	{
		for (PrintOptimizationMode mode : values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		return null;
	}

	/**
	 * Gets the PrintOptimizationMode matching the given name; the settings hold the constant name
	 * (written with toString()).
	 * @param text The name in any case, e.g. "Speed".
	 * @return The matching mode, or null when none matches.
	 */
	public static PrintOptimizationMode fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (PrintOptimizationMode mode : values()) {
				if (text.trim().equalsIgnoreCase(mode.name())) {
					return mode;
				}
			}
		}
		return null;
	}
}
