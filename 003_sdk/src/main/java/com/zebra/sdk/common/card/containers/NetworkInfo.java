package com.zebra.sdk.common.card.containers;

/**
 * Contains the wired network parameters. The fields follow the wired "ethernet.*" and
 * "physical_address" printer settings, the same fields as the wired part of WirelessNetworkInfo.
 */
public class NetworkInfo {

	/**
	 * True when DHCP is on; null when not set.
	 */
	public Boolean dhcpEnabled;

	/**
	 * True when SNMP is on; null when not set.
	 */
	public Boolean snmpEnabled;

	/**
	 * MAC address.
	 */
	public String macAddress;

	/**
	 * IP address.
	 */
	public String address;

	/**
	 * Subnet mask.
	 */
	public String subnetMask;

	/**
	 * Default gateway.
	 */
	public String gateway;
}
