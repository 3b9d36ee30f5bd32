package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * Internal use only.
 * <p>
 * A printer control language, as a discovery packet gives it: one bit per language.
 * UNKNOWN has bit value 0, so a bitmask never selects it; it is what an unknown value maps to.
 */
public enum DiscoveredPrinterLanguage {
	UNKNOWN(0, "Unknown"),
	ZPL(1, "ZPL"),
	CPCL(2, "CPCL"),
	EPL(4, "EPL"),
	LINE_PRINT(8, "Line Print");

	private final int value;
	private final String description;

	DiscoveredPrinterLanguage(int value, String description) {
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
	public static DiscoveredPrinterLanguage intToEnum(int value) {
		for (DiscoveredPrinterLanguage constant : values()) {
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
	public static Set<DiscoveredPrinterLanguage> getEnumSetFromBitmask(int bitmask) {
		Set<DiscoveredPrinterLanguage> set = EnumSet.noneOf(DiscoveredPrinterLanguage.class);
		for (DiscoveredPrinterLanguage constant : values()) {
			if ((bitmask & constant.value) != 0) {
				set.add(constant);
			}
		}
		return set;
	}
}
