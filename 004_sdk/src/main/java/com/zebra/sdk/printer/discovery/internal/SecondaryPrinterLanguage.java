package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * Internal use only.
 * <p>
 * A language a printer takes beside its control languages, as a discovery packet gives it: one bit per language.
 * UNKNOWN has bit value 0, so a bitmask never selects it; it is what an unknown value maps to.
 */
public enum SecondaryPrinterLanguage {
	UNKNOWN(0, "Unknown"),
	XML(1, "XML"),
	JSON(2, "JSON"),
	SGD(4, "SGD");

	private final int value;
	private final String description;

	SecondaryPrinterLanguage(int value, String description) {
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
	public static SecondaryPrinterLanguage intToEnum(int value) {
		for (SecondaryPrinterLanguage constant : values()) {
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
	public static Set<SecondaryPrinterLanguage> getEnumSetFromBitmask(int bitmask) {
		Set<SecondaryPrinterLanguage> set = EnumSet.noneOf(SecondaryPrinterLanguage.class);
		for (SecondaryPrinterLanguage constant : values()) {
			if ((bitmask & constant.value) != 0) {
				set.add(constant);
			}
		}
		return set;
	}
}
