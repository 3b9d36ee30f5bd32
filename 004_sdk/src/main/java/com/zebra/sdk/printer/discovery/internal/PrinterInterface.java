package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * Internal use only.
 * <p>
 * A printer interface, as a discovery packet gives it: one bit per interface.
 * UNKNOWN has bit value 0, so a bitmask never selects it; it is what an unknown value maps to.
 */
public enum PrinterInterface {
	UNKNOWN(0, "Unknown"),
	WIRED(1, "Wired"),
	WIRELESS(2, "Wireless"),
	BLUETOOTH(4, "Bluetooth"),
	USB(8, "USB"),
	SERIAL(16, "Serial"),
	PARALLEL(32, "Parallel");

	private final int value;
	private final String description;

	PrinterInterface(int value, String description) {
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
	public static PrinterInterface intToEnum(int value) {
		for (PrinterInterface constant : values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return UNKNOWN;
	}

	/**
	 * @param bitmask a bit field from the discovery packet
	 * @return a new mutable set of the constants whose bits are set
	 */
	public static Set<PrinterInterface> getEnumSetFromBitmask(int bitmask) {
		Set<PrinterInterface> set = EnumSet.noneOf(PrinterInterface.class);
		for (PrinterInterface constant : values()) {
			if ((bitmask & constant.value) != 0) {
				set.add(constant);
			}
		}
		return set;
	}
}
