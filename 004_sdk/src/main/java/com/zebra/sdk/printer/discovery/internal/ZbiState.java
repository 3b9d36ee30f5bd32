package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * The state of a printer's ZBI interpreter, as a discovery packet gives it.
 * UNKNOWN stands for a value the packet gives that no constant has.
 */
public enum ZbiState {
	UNKNOWN(-1, "Unknown"),
	OFF(0, "Off"),
	RUNNING(1, "Running"),
	STOPPED(2, "Stopped");

	private final int value;
	private final String description;

	ZbiState(int value, String description) {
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
	public static ZbiState intToEnum(int value) {
		for (ZbiState constant : values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return UNKNOWN;
	}
}
