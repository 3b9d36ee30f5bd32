package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.WirelessCryptoType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.settings.SettingsException;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The WirelessParametersUtil provides baseline functionality surrounding the
 * processing of the wireless parameters map.
 * 
 *
 */
public class WirelessParametersUtil {

	/**
	 * Constructs the wireless parameters map.
	 * 
	 * @param wInfo The {@link WirelessNetworkInfo} object containing the new wireless settings.
	 * @return The wireless parameter values for the currently configured wireless state.
	 * @throws SettingsException Thrown if there was an error setting the required wireless parameters.
	 */
	public static Map<String, String> buildWirelessParametersMap(WirelessNetworkInfo wInfo) throws SettingsException
	{
		// Insertion order is kept, so the XML lists keys in this fixed order. A null field or
		// empty string adds no entry, so an info object with nothing set yields an empty map.
		final Map<String, String> wirelessParametersMap = new LinkedHashMap<String, String>();

		if (wInfo.snmpEnabled != null) {
			wirelessParametersMap.put("wireless.snmp", wInfo.snmpEnabled ? "enabled" : "disabled");
		}

		if (wInfo.dhcpEnabled != null) {
			wirelessParametersMap.put("wireless.dhcp", wInfo.dhcpEnabled ? "enabled" : "disabled");
		}

		if (wInfo.address != null && !wInfo.address.isEmpty()) {
			wirelessParametersMap.put("wireless.ip_address", wInfo.address);
		}

		if (wInfo.subnetMask != null && !wInfo.subnetMask.isEmpty()) {
			wirelessParametersMap.put("wireless.subnet_mask", wInfo.subnetMask);
		}

		if (wInfo.gateway != null && !wInfo.gateway.isEmpty()) {
			wirelessParametersMap.put("wireless.gateway", wInfo.gateway);
		}

		if (wInfo.radioEnabled != null) {
			wirelessParametersMap.put("wireless.radio", wInfo.radioEnabled ? "enabled" : "disabled");
		}

		if (wInfo.securityType != null) {
			// Locale.US keeps the lowercasing independent of the default locale, so a constant
			// such as WPA2 always becomes "wpa2".
			wirelessParametersMap.put("wireless.security", wInfo.securityType.name().toLowerCase(Locale.US));
		}

		if (wInfo.cryptoType != null) {
			wirelessParametersMap.put("wireless.crypto", wInfo.cryptoType.name().toLowerCase(Locale.US));
		}

		if (wInfo.ssid != null && !wInfo.ssid.isEmpty()) {
			wirelessParametersMap.put("wireless.ssid", wInfo.ssid);
		}

		if (wInfo.bssid != null && !wInfo.bssid.isEmpty()) {
			wirelessParametersMap.put("wireless.bssid", wInfo.bssid);
		}

		if (wInfo.channel != null) {
			// Decimal text of the signed byte, for example channel 11 becomes "11".
			wirelessParametersMap.put("wireless.channel", Byte.toString(wInfo.channel));
		}

		// Unlike ssid and the address fields, an empty key is still added.
		if (wInfo.wirelessKey != null) {
			wirelessParametersMap.put("wireless.key", (String)wInfo.wirelessKey);
		}

		return wirelessParametersMap;
	}

	/**
	 * Populates the {@link WirelessNetworkInfo} object based on the configured wireless settings.
	 * 
	 * @param wInfo - The {@link WirelessNetworkInfo} object to be populated.
	 * @param responseMap - The mapping of the current wireless configuration.
	 * @throws NumberFormatException - Thrown if the channel value is not a valid byte.
	 */
	public static void populateWirelessNetworkInfo(WirelessNetworkInfo wInfo, Map<String, String> responseMap) throws NumberFormatException {

		// Fields whose key is absent keep their previous values in wInfo. The match is exact and
		// case-sensitive, so anything but "enabled" reads as false.
		if (responseMap.containsKey("wireless.snmp")) {
			wInfo.snmpEnabled = (responseMap.get("wireless.snmp").equals("enabled")) ? true : false;
		}

		if (responseMap.containsKey("wireless.dhcp")) {
			wInfo.dhcpEnabled = (responseMap.get("wireless.dhcp").equals("enabled")) ? true : false;
		}

		if (responseMap.containsKey("wireless.ip_address")) {
			wInfo.address = responseMap.get("wireless.ip_address");
		}

		if (responseMap.containsKey("wireless.subnet_mask")) {
			wInfo.subnetMask = responseMap.get("wireless.subnet_mask");
		}

		if (responseMap.containsKey("wireless.gateway")) {
			wInfo.gateway = responseMap.get("wireless.gateway");
		}

		if (responseMap.containsKey("wireless.bssid")) {
			wInfo.bssid = responseMap.get("wireless.bssid");
		}

		if (responseMap.containsKey("wireless.channel")) {
			// The channel must parse as a byte (-128..127), so "200" throws. Fields assigned above
			// are already updated when that happens.
			wInfo.channel = Byte.parseByte(responseMap.get("wireless.channel"));
		}

		if (responseMap.containsKey("wireless.country")) {
			wInfo.country = responseMap.get("wireless.country");
		}

		if (responseMap.containsKey("wireless.crypto")) {
			// Uppercased with Locale.US to match the constant names; an unknown name throws
			// IllegalArgumentException.
			wInfo.cryptoType = WirelessCryptoType.valueOf(responseMap.get("wireless.crypto").toUpperCase(Locale.US));
		}

		if (responseMap.containsKey("wireless.radio")) {
			wInfo.radioEnabled = (responseMap.get("wireless.radio").equals("enabled")) ? true : false;
		}

		if (responseMap.containsKey("wireless.security")) {
			wInfo.securityType = WirelessSecurityType.valueOf(responseMap.get("wireless.security").toUpperCase(Locale.US));
		}

		if (responseMap.containsKey("wireless.ssid")) {
			wInfo.ssid = responseMap.get("wireless.ssid");
		}

		// This key has no "wireless." prefix and is only read, never built above.
		if (responseMap.containsKey("wireless_physical_address")) {
			wInfo.macAddress = responseMap.get("wireless_physical_address");
		}
	}
}
