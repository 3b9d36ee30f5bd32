package com.zebra.sdk.common.card.enumerations;

/**
 * The ConnectionType enumerated type specifies the connection type(s).
 */
public enum ConnectionType {
	
	/** Use a USB connection */
	USB,
	
	/** Use an Ethernet connection. */
	Ethernet,
	
	/** Use all available connections */
	All
}
