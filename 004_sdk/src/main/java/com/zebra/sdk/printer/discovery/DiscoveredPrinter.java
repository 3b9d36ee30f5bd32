package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A printer found by discovery: its address and what it told about itself.
 */
public abstract class DiscoveredPrinter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The address of the printer. */
	public String address;

	/** What the printer told about itself, by name (ADDRESS, SERIAL_NUMBER, MODEL, ...). */
	protected Map<String, String> discoSettings = new HashMap<String, String>();

	/**
	 * @param address the address of the printer
	 */
	public DiscoveredPrinter(String address) {
		this.address = address;
	}

	/**
	 * @return what the printer told about itself, by name
	 */
	public Map<String, String> getDiscoveryDataMap() {
		return discoSettings;
	}

	/**
	 * @return a new, unopened connection to the printer
	 */
	public abstract Connection getConnection();
}
