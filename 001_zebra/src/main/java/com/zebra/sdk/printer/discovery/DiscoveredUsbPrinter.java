package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;

import java.util.Map;

/**
 * A printer found on a USB port of this computer; its address is its symbolic name.
 */
public class DiscoveredUsbPrinter extends DiscoveredPrinter {

	private static final long serialVersionUID = 1L;

	/**
	 * @param symbolicName the printer's symbolic name
	 * @param discoveryData what the printer told about itself (MFG, MODEL, SERIAL_NUMBER, ...)
	 */
	public DiscoveredUsbPrinter(String symbolicName, Map<String, String> discoveryData) {
		super(symbolicName);
		discoSettings = discoveryData;
	}

	/**
	 * @return a new, unopened USB connection to the printer, or null if libusb cannot start
	 */
	@Override
	public Connection getConnection() {
		try {
			return new UsbConnection(address);
		} catch (ConnectionException e) {
			return null;
		}
	}
}
