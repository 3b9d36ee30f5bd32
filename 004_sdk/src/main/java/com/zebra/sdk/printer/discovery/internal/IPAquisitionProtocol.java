package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * How a printer got its IP address, as a discovery packet gives it.
 * UNKNOWN stands for a value the packet gives that no constant has.
 */
public enum IPAquisitionProtocol {
	UNKNOWN(-1, "Unknown"),
	STATIC(0, "Static"),
	DHCP(1, "DHCP"),
	BOOTP(2, "BOOTP"),
	RARP(3, "RARP"),
	ALL(4, "All"),
	GLEANING_ONLY(5, "Gleaning Only");

	private final int value;
	private final String description;

	IPAquisitionProtocol(int value, String description) {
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
	public static IPAquisitionProtocol intToEnum(int value) {
		for (IPAquisitionProtocol constant : values()) {
			if (constant.value == value) {
				return constant;
			}
		}
		return UNKNOWN;
	}
}
