/*
 * Describes a wireless network setup. The boxed Boolean and Byte fields can be null, unlike
 * primitives, and addresses and names are plain strings. The key is typed Object, so its form is
 * set by the code that fills it.
 */
package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.WirelessCryptoType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;

public class WirelessNetworkInfo {
    public  Boolean dhcpEnabled;
    public  Boolean radioEnabled;
    public  Boolean     snmpEnabled;

    public  String  macAddress;
    public  String  address;
    public  String  subnetMask;
    public  String  gateway;
    public  Byte  channel;
    public  String  bssid;
    public  String  ssid;
    public  String  country;
    public  WirelessSecurityType  securityType;
    public  WirelessCryptoType  cryptoType;
    public  Object  wirelessKey;
}
