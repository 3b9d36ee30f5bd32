package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * The print method a printer is set to, as a discovery packet gives it.
 * UNKNOWN stands for a value the packet gives that no constant has.
 */
public enum PrintMethod {
	UNKNOWN(-1, "Unknown"),
	DIRECT_THERMAL(0, "Direct Thermal"),
	THERMAL_TRANSFER(1, "Thermal Transfer");

	private final int value;
	private final String description;

	PrintMethod(int value, String description) {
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
	public static PrintMethod intToEnum(int value) {
		for (PrintMethod constant : values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return UNKNOWN;
	}
}
