package com.zebra.sdk.zxp.settings.internal;

import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.settings.Setting;

import java.util.Map;

/**
 * Internal use only.
 * <p>
 * Fills a {@link NetworkInfo} from the wired network settings of a ZXP printer.
 */
public class NetworkParametersUtil
{

  /**
   * Fills a {@link NetworkInfo} from the printer's settings. A field whose setting is absent (or
   * has no value) keeps its previous value. DHCP is on only for the exact text "enabled", the form
   * the ZXP helpers store after parsing the printer's network reply. ZXP printers have no SNMP
   * setting, so snmpEnabled is left as it is.
   *
   * @param network The object to fill.
   * @param settings Setting name to {@link Setting}, as returned by getAllSettings.
   */
  public static void populateNetworkInfo(NetworkInfo network, Map<String, Setting> settings)
  {
    String dhcp = getValue(settings, SettingNames.WIRED_DHCP);
    if (dhcp != null)
    {
      network.dhcpEnabled = "enabled".equals(dhcp);
    }

    String mac = getValue(settings, SettingNames.WIRED_MAC);
    if (mac != null)
    {
      network.macAddress = mac;
    }

    String address = getValue(settings, SettingNames.WIRED_ADDRESS);
    if (address != null)
    {
      network.address = address;
    }

    String subnet = getValue(settings, SettingNames.WIRED_SUBNET);
    if (subnet != null)
    {
      network.subnetMask = subnet;
    }

    String gateway = getValue(settings, SettingNames.WIRED_GATEWAY);
    if (gateway != null)
    {
      network.gateway = gateway;
    }
  }

  /**
   * Gets the value of a setting, or null when the setting is absent.
   */
  private static String getValue(Map<String, Setting> settings, String name)
  {
    Setting setting = settings.get(name);
    return (setting == null) ? null : setting.getValue();
  }
}
