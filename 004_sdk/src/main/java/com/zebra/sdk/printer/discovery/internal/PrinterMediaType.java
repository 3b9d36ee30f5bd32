package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * The media a printer is set for, as a discovery packet gives it.
 * UNKNOWN stands for a value the packet gives that no constant has.
 */
public enum PrinterMediaType {
	UNKNOWN(-1, "Unknown"),
	CONTINUOUS(0, "Continuous"),
	GAP_NOTCH(1, "Gap/Notch"),
	MARK(2, "Mark");

	private final int value;
	private final String description;

	PrinterMediaType(int value, String description) {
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
	public static PrinterMediaType intToEnum(int value) {
		for (PrinterMediaType constant : values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return UNKNOWN;
	}
}
