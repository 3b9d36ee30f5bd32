package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * Internal use only.
 * <p>
 * A language a printer takes beside its control languages, as a discovery packet gives it: one bit per language.
 */
public enum SecondaryPrinterLanguage {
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
