package com.zebra.sdk.common.card.enumerations;

/**
 * Specifies the kind of security to use for wireless communications.
 */
public enum WirelessSecurityType {
	
	/** No security (upper case: the printer value is upper-cased before valueOf) */
	OPEN(0),
	
	/** Use WEP 40 security */
	WEP40(1),
	
	/** Use WEP 104 security */
	WEP104(2),
	
	/** Use WPA security */
	WPA(3),
	
	/** Use WPA 2 security */
	WPA2(4);

	/**
	 * Numeric code, 0 for OPEN through 4 for WPA2; getValue is package-private.
	 */
	private int value;
	
	private WirelessSecurityType(int value)
	{
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
}
