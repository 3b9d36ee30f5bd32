package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.usb4java.BufferUtils;
import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

/**
 * Internal use only.
 * <p>
 * Finds Zebra devices through libusb and names them by symbolic names of the form
 * <code>&#92;&#92;?&#92;usb#vid_0a5f&amp;pid_XXXX#serial#{interface class}</code>, which
 * {@link UsbUtils} parses.
 */
public class LibUsbUtils {

	/** The USB vendor ID of Zebra devices (vid_0a5f). */
	public static final int ZEBRA_VENDOR_ID = 0x0a5f;

	/** The device interface class of USB printers that ends a symbolic name. */
	private static final String USB_PRINTER_INTERFACE_CLASS = "{28d78fad-5a12-11d1-ae5b-0000f803a8c2}";

	/** GET_DEVICE_ID, the printer class request for the IEEE-1284 device ID. */
	private static final byte GET_DEVICE_ID = 0;

	private static final int DEVICE_ID_MAX_LENGTH = 1024;

	private static final long CONTROL_TIMEOUT = 5000;

	/** Printers are always used on interface 0, as UsbConnectionLibUsb claims it. */
	private static final int PRINTER_INTERFACE = 0;

	private static Context context = null;

	/**
	 * @param device a device libusb listed
	 * @return true if the device is made by Zebra
	 * @throws ConnectionException if its descriptor cannot be read
	 */
	public static boolean isZebraDevice(Device device) throws ConnectionException {
		return (readDescriptor(device).idVendor() & 0xffff) == ZEBRA_VENDOR_ID;
	}

	/**
	 * @param device a device libusb listed
	 * @return its symbolic name; the serial part is empty when the device gives none
	 * @throws ConnectionException if its descriptor cannot be read
	 */
	public static String getSymbolicName(Device device) throws ConnectionException {
		DeviceDescriptor descriptor = readDescriptor(device);
		String serialNumber = "";
		if (descriptor.iSerialNumber() != 0) {
			DeviceHandle handle = new DeviceHandle();
			if (LibUsb.open(device, handle) == LibUsb.SUCCESS) {
				try {
					serialNumber = LibUsb.getStringDescriptor(handle, descriptor.iSerialNumber());
				} catch (LibUsbException e) {
					// A device that cannot tell its serial number is still named, without it.
				} finally {
					LibUsb.close(handle);
				}
			}
		}
		return symbolicName(descriptor.idVendor(), descriptor.idProduct(), serialNumber);
	}

	/**
	 * Asks the device with this symbolic name for its IEEE-1284 device ID.
	 * @param symbolicName the device's symbolic name
	 * @return the attributes of the symbolic name and of the device ID (see {@link #toDeviceIdMap})
	 * @throws ConnectionException if no such device is attached or it cannot be asked
	 */
	public static Map<String, String> loadDeviceIdMap(String symbolicName) throws ConnectionException {
		DeviceList deviceList = new DeviceList();
		int result = LibUsb.getDeviceList(getContext(), deviceList);
		if (result < 0) {
			LibUsbException ex = new LibUsbException("Unable to get device list", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}
		try {
			for (Device device : deviceList) {
				if (isZebraDevice(device) && getSymbolicName(device).equals(symbolicName)) {
					return toDeviceIdMap(symbolicName, readDeviceId(device));
				}
			}
		} finally {
			LibUsb.freeDeviceList(deviceList, true);
		}
		throw new ConnectionException("Could not connect to device: " + symbolicName);
	}

	/**
	 * Releases the printer interface and closes the handle.
	 * @param deviceHandle an open handle
	 */
	public static void close(DeviceHandle deviceHandle) {
		LibUsb.releaseInterface(deviceHandle, PRINTER_INTERFACE);
		LibUsb.close(deviceHandle);
	}

	/**
	 * @return the symbolic name of a device, built as Windows names USB printers
	 */
	static String symbolicName(short vendorId, short productId, String serialNumber) {
		return String.format("\\\\?\\usb#vid_%04x&pid_%04x#%s#%s", vendorId & 0xffff, productId & 0xffff, serialNumber, USB_PRINTER_INTERFACE_CLASS);
	}

	/**
	 * @return SERIAL_NUMBER, ADDRESS, vid and pid from the symbolic name, then MFG, MODEL, CMD and
	 *         SERIAL_NUMBER from the device ID, which take precedence
	 */
	static Map<String, String> toDeviceIdMap(String symbolicName, String deviceId) {
		Map<String, String> attributes = new HashMap<String, String>();
		UsbUtils.addSymbolicNameAttributesToMap(symbolicName, attributes);
		UsbUtils.addDeviceIdArtributesToMap(attributes, deviceId);
		return attributes;
	}

	private static DeviceDescriptor readDescriptor(Device device) throws ConnectionException {
		DeviceDescriptor descriptor = new DeviceDescriptor();
		int result = LibUsb.getDeviceDescriptor(device, descriptor);
		if (result < 0) {
			LibUsbException ex = new LibUsbException("Unable to read device descriptor", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}
		return descriptor;
	}

	/**
	 * Sends the printer class GET_DEVICE_ID request; the answer starts with its own length, two
	 * bytes big-endian.
	 */
	private static String readDeviceId(Device device) throws ConnectionException {
		DeviceHandle handle = new DeviceHandle();
		int result = LibUsb.open(device, handle);
		if (result < 0) {
			LibUsbException ex = new LibUsbException("Unable to open device", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}
		try {
			// The kernel's printer driver holds the interface until it is detached.
			if (LibUsb.kernelDriverActive(handle, PRINTER_INTERFACE) == 1) {
				LibUsb.detachKernelDriver(handle, PRINTER_INTERFACE);
			}
			ByteBuffer buffer = BufferUtils.allocateByteBuffer(DEVICE_ID_MAX_LENGTH);
			result = LibUsb.claimInterface(handle, PRINTER_INTERFACE);
			if (result == LibUsb.SUCCESS) {
				result = LibUsb.controlTransfer(handle, (byte) (LibUsb.ENDPOINT_IN | LibUsb.REQUEST_TYPE_CLASS | LibUsb.RECIPIENT_INTERFACE),
						GET_DEVICE_ID, (short) 0, (short) (PRINTER_INTERFACE << 8), buffer, CONTROL_TIMEOUT);
			}
			if (result < 0) {
				LibUsbException ex = new LibUsbException("Unable to read the device ID", result);
				throw new ConnectionException(ex.getLocalizedMessage(), ex);
			}
			int length = result < 2 ? 0 : Math.min(result, ((buffer.get(0) & 0xff) << 8) | (buffer.get(1) & 0xff)) - 2;
			byte[] deviceId = new byte[Math.max(length, 0)];
			buffer.position(2);
			buffer.get(deviceId);
			return new String(deviceId, StandardCharsets.US_ASCII);
		} finally {
			close(handle);
		}
	}

	private static synchronized Context getContext() throws ConnectionException {
		if (context == null) {
			Context newContext = new Context();
			int result = LibUsb.init(newContext);
			if (result < 0) {
				throw new ConnectionException("Unable to initialize libusb: " + result);
			}
			context = newContext;
		}
		return context;
	}
}
