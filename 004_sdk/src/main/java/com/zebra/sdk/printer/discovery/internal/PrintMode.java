package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * The print mode a printer is set to, as a discovery packet gives it.
 * UNKNOWN stands for a value the packet gives that no constant has.
 */
public enum PrintMode {
	UNKNOWN(-1, "Unknown"),
	TEAR_OFF(0, "Tear Off"),
	PEEL_OFF(1, "Peel Off"),
	REWIND(2, "Rewind"),
	CUTTER(3, "Cutter"),
	APPLICATOR(4, "Applicator"),
	DELAYED_CUT(5, "Delayed Cut");

	private final int value;
	private final String description;

	PrintMode(int value, String description) {
		this.value = value;
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}

	/**
	 * @param value a number from the discovery packet
	 * @return the constant with that number, or UNKNOWN
	 */
	public static PrintMode intToEnum(int value) {
		for (PrintMode constant : values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return UNKNOWN;
	}
}
