package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * Internal use only.
 * <p>
 * A network protocol a printer offers, as a discovery packet gives it: one bit per protocol.
 */
public enum NetworkProtocol {
	TCP_RAW(1, "TCP"),
	UDP(2, "UDP"),
	LPD(4, "LPD"),
	FTP(8, "FTP"),
	HTTP(16, "HTTP"),
	TELNET(32, "Telnet"),
	SNMP(64, "SNMP"),
	SMTP(128, "SMTP"),
	POP3(256, "POP3"),
	HTTPS(512, "HTTPS");

	private final int value;
	private final String description;

	NetworkProtocol(int value, String description) {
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
	public static Set<NetworkProtocol> getEnumSetFromBitmask(int bitmask) {
		Set<NetworkProtocol> set = EnumSet.noneOf(NetworkProtocol.class);
		for (NetworkProtocol constant : values()) {
			if ((bitmask & constant.value) != 0) {
				set.add(constant);
			}
		}
		return set;
	}
}
