package com.zebra.servlet.controller;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.Map;
import java.util.Objects;

/**
 * One row of the printer table: what the page shows of a connected printer. Two rows are equal
 * when they are of the same serial number.
 */
public class SlimDiscoPrinter {

	private final String serialNumber;
	private final String address;
	private final String productName;
	private final String firmwareVersion;
	private final String status;

	/**
	 * @param printer a printer connected to the portal
	 */
	public SlimDiscoPrinter(DiscoveredPrinter printer) {
		Map<String, String> data = printer.getDiscoveryDataMap();
		serialNumber = data.get("SERIAL_NUMBER");
		address = printer.address;
		productName = data.get("PRODUCT_NAME");
		firmwareVersion = data.get("FIRMWARE_VER");
		status = data.get("PORT_STATUS");
	}

	/** @return the printer's serial number */
	public String getSerialNumber() {
		return serialNumber;
	}

	/** @return the address the printer gave in its discovery packet */
	public String getAddress() {
		return address;
	}

	/** @return the printer's product name */
	public String getProductName() {
		return productName;
	}

	/** @return the printer's firmware version */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/** @return the printer's state as it connected, e.g. "Online" */
	public String getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SlimDiscoPrinter && Objects.equals(serialNumber, ((SlimDiscoPrinter) other).serialNumber);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(serialNumber);
	}
}
