package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.settings.ZebraCardSettingNames;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal use only.
 * <p>
 * Converts between the wired network settings of a ZMotif printer and a {@link NetworkInfo}.
 * Switches use the same "enabled"/"disabled" text as the wireless settings.
 */
public class NetworkParametersUtil {

	private static final String ENABLED = "enabled";
	private static final String DISABLED = "disabled";

	/**
	 * Builds the settings map for the wired network parameters. A null field or an empty string
	 * adds no entry, so only what the caller set is written. The MAC address is never written: it
	 * is the adapter's own address.
	 *
	 * @param network The wired network parameters to write.
	 * @return Setting name to value text.
	 */
	public static Map<String, String> buildNetworkParametersMap(NetworkInfo network) {
		// Insertion order keeps the written settings in the same order on every call.
		Map<String, String> networkMap = new LinkedHashMap<String, String>();

		if (network.snmpEnabled != null) {
			networkMap.put(ZebraCardSettingNamesZmotif.WIRED_SNMP, network.snmpEnabled ? ENABLED : DISABLED);
		}

		if (network.dhcpEnabled != null) {
			networkMap.put(ZebraCardSettingNames.WIRED_DHCP, network.dhcpEnabled ? ENABLED : DISABLED);
		}

		if (!StringUtils.isNullOrEmpty(network.address)) {
			networkMap.put(ZebraCardSettingNames.WIRED_ADDRESS, network.address);
		}

		if (!StringUtils.isNullOrEmpty(network.subnetMask)) {
			networkMap.put(ZebraCardSettingNames.WIRED_SUBNET, network.subnetMask);
		}

		if (!StringUtils.isNullOrEmpty(network.gateway)) {
			networkMap.put(ZebraCardSettingNames.WIRED_GATEWAY, network.gateway);
		}

		return networkMap;
	}

	/**
	 * Fills a {@link NetworkInfo} from the printer's setting values. A field whose setting is
	 * absent keeps its previous value. A switch is on only for the exact text "enabled".
	 *
	 * @param network The object to fill.
	 * @param settingValues Setting name to value text, as returned by getAllSettingValues.
	 */
	public static void populateNetworkInfo(NetworkInfo network, Map<String, String> settingValues) {
		if (settingValues.containsKey(ZebraCardSettingNamesZmotif.WIRED_SNMP)) {
			network.snmpEnabled = ENABLED.equals(settingValues.get(ZebraCardSettingNamesZmotif.WIRED_SNMP));
		}

		if (settingValues.containsKey(ZebraCardSettingNames.WIRED_DHCP)) {
			network.dhcpEnabled = ENABLED.equals(settingValues.get(ZebraCardSettingNames.WIRED_DHCP));
		}

		if (settingValues.containsKey(ZebraCardSettingNames.WIRED_MAC)) {
			network.macAddress = settingValues.get(ZebraCardSettingNames.WIRED_MAC);
		}

		if (settingValues.containsKey(ZebraCardSettingNames.WIRED_ADDRESS)) {
			network.address = settingValues.get(ZebraCardSettingNames.WIRED_ADDRESS);
		}

		if (settingValues.containsKey(ZebraCardSettingNames.WIRED_SUBNET)) {
			network.subnetMask = settingValues.get(ZebraCardSettingNames.WIRED_SUBNET);
		}

		if (settingValues.containsKey(ZebraCardSettingNames.WIRED_GATEWAY)) {
			network.gateway = settingValues.get(ZebraCardSettingNames.WIRED_GATEWAY);
		}
	}
}
