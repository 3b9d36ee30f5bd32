package com.zebra.sdk.common.card.containers;

/**
 * Contains one access point found by a wireless scan.
 */
public class WirelessAccessPointInfo {

	/**
	 * Network name.
	 */
	public String ssid;

	/**
	 * Access point MAC address.
	 */
	public String bssid;

	/**
	 * Security type, as text reported by the printer.
	 */
	public String security;

	/**
	 * Encryption type, as text reported by the printer.
	 */
	public String encryption;

	/**
	 * Radio channel.
	 */
	public byte channel;

	/**
	 * Privacy flag reported by the printer.
	 */
	public byte privacy;

	/**
	 * Signal strength.
	 */
	public byte signalStrength;

	/**
	 * Maximum data rate.
	 */
	public byte maxDataRate;

	/**
	 * True for an infrastructure network, false for ad hoc.
	 */
	public boolean infrastructure;

	/**
	 * True for the network the printer is set to use.
	 */
	public boolean selected;
}
