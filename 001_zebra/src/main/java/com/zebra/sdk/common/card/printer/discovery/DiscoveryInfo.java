package com.zebra.sdk.common.card.printer.discovery;

/**
 * The discovery info represents the configuration settings used by the network discovery, when running a broadcast.
 */
public class DiscoveryInfo {
	/**
	 * Public fields with no range checks; the MIN and MAX limits of NetworkDiscoveryConfiguration
	 * are not applied here.
	 */
	public float TimeoutSec;
	
	/**
	 * Sets the number of times that the network discovery service attempts to retrieve a response from an active device
	 * while running a broadcast thread (sending out requests for data asynchronously)
	 */
	public int Retries;
	
	/**
	 * If set to a value > 0, only return that number of devices. This will stop searching after MaxDevices devices
	 * have been found.
	 */
	public int MaxDevices;
}
