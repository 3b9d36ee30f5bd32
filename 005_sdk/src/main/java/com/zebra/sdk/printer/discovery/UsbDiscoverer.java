package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.LibUsbUtils;

import java.util.ArrayList;
import java.util.List;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

/**
 * Finds the Zebra printers on the USB ports of this computer, through libusb.
 */
public class UsbDiscoverer {

	private UsbDiscoverer() {
	}

	/**
	 * @return the Zebra printers attached over USB, each with its symbolic name as address; empty
	 *         when there are none
	 * @throws ConnectionException if libusb cannot list the devices or one cannot be asked
	 */
	public static List<DiscoveredUsbPrinter> getZebraUsbPrinters() throws ConnectionException {
		Context context = new Context();
		int result = LibUsb.init(context);
		if (result < 0) {
			throw new ConnectionException("Unable to initialize libusb: " + result);
		}
		List<String> symbolicNames = new ArrayList<String>();
		try {
			DeviceList deviceList = new DeviceList();
			result = LibUsb.getDeviceList(context, deviceList);
			if (result < 0) {
				LibUsbException ex = new LibUsbException("Unable to get device list", result);
				throw new ConnectionException(ex.getLocalizedMessage(), ex);
			}
			try {
				for (Device device : deviceList) {
					if (LibUsbUtils.isZebraDevice(device)) {
						symbolicNames.add(LibUsbUtils.getSymbolicName(device));
					}
				}
			} finally {
				LibUsb.freeDeviceList(deviceList, true);
			}
		} finally {
			LibUsb.exit(context);
		}
		List<DiscoveredUsbPrinter> printers = new ArrayList<DiscoveredUsbPrinter>();
		for (String symbolicName : symbolicNames) {
			printers.add(new DiscoveredUsbPrinter(symbolicName, LibUsbUtils.loadDeviceIdMap(symbolicName)));
		}
		return printers;
	}
}
