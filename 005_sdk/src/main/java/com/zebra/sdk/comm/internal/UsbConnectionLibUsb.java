/*
 * Provides a USB printer connection over libusb through usb4java. The constructor creates and
 * initializes a libusb context. loadDeviceMap fills the attribute map, and open finds the device
 * whose symbolic name matches, records its bulk endpoints, opens it and claims interface 0. write
 * and nativeRead then move data through those endpoints with bulk transfers. The handle, endpoints
 * and attribute map are shared instance state, so loadDeviceMap must run before write, nativeRead
 * or getSerialNumber, and open before any transfer; card printers, detected from the attributes,
 * get longer timeouts and repeated reads.
 */
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.util.internal.StringUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.Map;

import org.usb4java.BufferUtils;
import org.usb4java.ConfigDescriptor;
import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.DeviceList;
import org.usb4java.EndpointDescriptor;
import org.usb4java.Interface;
import org.usb4java.InterfaceDescriptor;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

public class UsbConnectionLibUsb extends ConnectionA implements UsbConnectionI {

	private DeviceHandle deviceHandle = null;
	private Context context = null;

	protected String symbolicName = "";
	/**
	 * Stays null until loadDeviceMap runs; the card-printer checks in write, nativeRead and
	 * getSerialNumber call methods on it, so a null map there throws NullPointerException.
	 */
	private Map<String, String> connectionAttributes;
	/**
	 * Bulk endpoint addresses filled by loadPrinterEndpoints during open; they stay 0 until a
	 * device has been matched.
	 */
	private byte IN_ENDPOINT = 0;
	private byte OUT_ENDPOINT = 0;

	/**
	 * Bulk transfer timeouts are in milliseconds, so card printers get 10 s per write instead of
	 * the 5 s in WRITE_TIMEOUT.
	 */
	private static final long CARD_PRINTER_WRITE_TIMEOUT = 10000;

	protected long WRITE_TIMEOUT = 5000;
	/**
	 * Used only for non-card printers; card printers read with the superclass maximum read timeout
	 * instead.
	 */
	protected long READ_TIMEOUT = 300;

	public UsbConnectionLibUsb(String symbolicName) throws ConnectionException {
		this.symbolicName = symbolicName;

		// Initialize the libusb context
		if (context == null) {
			context = new Context();
		}
		// Each instance initializes its own libusb context here, and a negative libusb status
		// aborts construction.
		int result = LibUsb.init(context);
		if (result < 0) {
			throw new ConnectionException("Unable to initialize libusb: " + result);
		}
	}

	@Override
	public Map<String, String> loadDeviceMap() throws ConnectionException {
		connectionAttributes = LibUsbUtils.loadDeviceIdMap(symbolicName);
		return connectionAttributes;
	}

	@Override
	public void open() throws ConnectionException {
		if (isConnected) {
			return;
		}
		
		// Initialize a deviceList
		DeviceList deviceList = new DeviceList();

		// Initialize a deviceHandle
		if(deviceHandle == null) {
			// A handle is allocated only when none exists; close sets it to null, so reopening
			// after close starts from a fresh handle.
			deviceHandle = new DeviceHandle();
		}
		
		// Get the list of USB devices
		int result = LibUsb.getDeviceList(context, deviceList);
		if (result < 0) {
			LibUsbException ex = new LibUsbException("Unable to get device list", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}

		try {
			
			// Walk the USB devices and check whether any are Zebra printers
			Iterator<Device> devices = deviceList.iterator();
			while (devices.hasNext()) {
				Device device = devices.next();

				// Devices are compared by the symbolic name built by LibUsbUtils; the first match
				// is opened and the loop stops.
				if (LibUsbUtils.isZebraDevice(device)) {
					String currentSymbolicName = LibUsbUtils.getSymbolicName(device);

					// If the currently enumerated device matches the one we want, then open it
					if (currentSymbolicName.equals(symbolicName)) {
						// Endpoints are read from the device descriptors before the device is
						// opened, so they are set whenever the open succeeds.
						loadPrinterEndpoints(device);
						result = LibUsb.open(device, deviceHandle);
						if (result < 0) {
							LibUsbException ex = new LibUsbException("Unable to open device", result);
							throw new ConnectionException(ex.getLocalizedMessage(), ex);
						}

						// We've found what we're looking for, stop enumerating
						break;
					}
				}
			}			

			// A zero native pointer means no enumerated device matched and opened, which is
			// reported as a failed connection.
			if (deviceHandle == null || deviceHandle.getPointer() == 0) {
				throw new ConnectionException("Could not connect to device: " + symbolicName);
			}
			isConnected = true;		
			
		} finally {
			// Runs on success and failure alike; the true argument also unreferences every listed
			// device, which the opened handle still keeps alive.
			LibUsb.freeDeviceList(deviceList, true);
		}
		
		// Always use interface 0
		int interfaceNumber = 0;
		
		// Detach the kernel driver so we can take control of the interface
		int isActive = LibUsb.kernelDriverActive(deviceHandle, interfaceNumber);
		// Any non-zero answer, including a negative error code, leads to a detach attempt, whose
		// result is not checked.
		if (isActive != 0) {
			LibUsb.detachKernelDriver(deviceHandle, interfaceNumber);
		}

		// Claim the interface so no one else will take control of the device
		result = LibUsb.claimInterface(deviceHandle, interfaceNumber);
		if (result != LibUsb.SUCCESS) {
			LibUsbException ex = new LibUsbException("Unable to claim interface", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * Scans every interface and alternate setting and sorts endpoints by direction only, so when
	 * several endpoints share a direction, the last one seen is kept.
	 */
	private void loadPrinterEndpoints(Device device) throws ConnectionException {
		// Read the device's descriptor, which will include configuration and interface details
		DeviceDescriptor descriptor = new DeviceDescriptor();
		int result = LibUsb.getDeviceDescriptor(device, descriptor);
		if (result < 0) {
			LibUsbException ex = new LibUsbException("Unable to read device descriptor", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}

		ConfigDescriptor configDescriptor = new ConfigDescriptor();
		// Each iteration overwrites the same descriptor, so only the last configuration index is
		// checked for errors and scanned below.
		for (byte i = 0; i < descriptor.bNumConfigurations(); i++) {
			result = LibUsb.getConfigDescriptor(device, i, configDescriptor);
		}
		if (result < 0) {
			LibUsbException ex = new LibUsbException("Unable to read config descriptor", result);
			throw new ConnectionException(ex.getLocalizedMessage(), ex);
		}

		// Read the configuration metadata for a device
		Interface[] interfaces = configDescriptor.iface();
		for (Interface intf : interfaces) {

			InterfaceDescriptor[] altSettings = intf.altsetting();
			for (InterfaceDescriptor altSetting : altSettings) {

				EndpointDescriptor[] epDescriptors = altSetting.endpoint();
				for (EndpointDescriptor epd : epDescriptors) {
					byte address = epd.bEndpointAddress();
					// Keep only the direction bit of the endpoint address
					byte testAddress = (byte) (address & ~0x7f);
					if (testAddress == LibUsb.ENDPOINT_OUT){
						OUT_ENDPOINT = address;
					} else {
						IN_ENDPOINT = address;
					}
				}
			}
		}

		LibUsb.freeConfigDescriptor(configDescriptor);
	}
	
	@Override 
	public void close() throws ConnectionException {
		if (deviceHandle != null && deviceHandle.getPointer() > 0) {
			// The handle is released only when it holds a live native pointer; the connected flag
			// is cleared either way.
			LibUsbUtils.close(deviceHandle);
		}
		deviceHandle = null;
		isConnected = false;
	}

	@Override
	public void write(byte[] data, int offset, int length) throws ConnectionException {
		ByteBuffer writeBuffer = BufferUtils.allocateByteBuffer(length);
		writeBuffer.put(data, offset, length);
		IntBuffer actualBytes = BufferUtils.allocateIntBuffer();
		// The card-printer test needs the attribute map from loadDeviceMap.
		long writeTimeout = UsbUtils.isCardPrinter(connectionAttributes) ? CARD_PRINTER_WRITE_TIMEOUT : WRITE_TIMEOUT;

		// Send the requested data to the device
		int bytesSent = 0;
		// Repeats the bulk transfer until the count reported by libusb reaches length; any
		// non-success status ends the loop with an exception, and a timeout gets its own message.
		do {
			int result = LibUsb.bulkTransfer(deviceHandle, OUT_ENDPOINT, writeBuffer, actualBytes, writeTimeout);
			bytesSent = actualBytes.get();
			if (result == LibUsb.ERROR_TIMEOUT) {
				throw new ConnectionException("Error: write timeout");
			} else if (result != LibUsb.SUCCESS) {
				LibUsbException ex = new LibUsbException("Unable to send data", result);
				throw new ConnectionException(ex.getLocalizedMessage(), ex);
			}
		} while (bytesSent < length);
	}

	@Override
	public byte[] readFromPrinter() throws ConnectionException {
		return nativeRead(1024);
	}

	@Override
	public byte[] nativeRead(int maxLength) throws ConnectionException {
		// The buffer must be a direct buffer from BufferUtils, since libusb fills native memory.
		ByteBuffer read = BufferUtils.allocateByteBuffer(maxLength).order(ByteOrder.LITTLE_ENDIAN);
		IntBuffer actualBytes = BufferUtils.allocateIntBuffer();
		long readTimeout = UsbUtils.isCardPrinter(connectionAttributes) ? super.getMaxTimeoutForRead() : READ_TIMEOUT;

		// Create a byte buffer to store the data and get the data from the endpoint
		int bytesSent = 0;
		int bytesRead = 0;
		boolean readMore = false;
		boolean zmotif = UsbUtils.isZMotifPrinter(connectionAttributes);
		boolean cp = UsbUtils.isCardPrinter(connectionAttributes);
		// Only card printers loop: ZMotif models keep reading while fewer than maxLength bytes
		// arrived, and other card printers keep reading only while nothing has arrived yet. Every
		// other printer performs one transfer.
		do {
			int result = LibUsb.bulkTransfer(deviceHandle, IN_ENDPOINT, read, actualBytes, readTimeout);
			bytesRead = actualBytes.get();
			// Reset the bulk transfer buffer otherwise we just read all of the existing 
			// items again and again in the ByteBuffer
			actualBytes = BufferUtils.allocateIntBuffer();
			if (result != LibUsb.SUCCESS) {
				// A timeout is not an error here: the received count is kept and the buffer is
				// replaced with one smaller by that count before any further attempt.
				if (result == LibUsb.ERROR_TIMEOUT) {
					bytesSent = bytesRead;
					read.clear();
					read = BufferUtils.allocateByteBuffer(maxLength - bytesSent).order(ByteOrder.LITTLE_ENDIAN);
				} else {
					LibUsbException ex = new LibUsbException("Unable to read data", result);
					throw new ConnectionException(ex.getLocalizedMessage(), ex);
				}
			}	
			
			readMore = (cp && (zmotif || bytesRead <= 0) && bytesRead < maxLength);
		} while (readMore);
		
		// A read that returns no bytes yields null instead of an empty array, and callers such as
		// getSerialNumber check for that.
		if (bytesRead == 0) {
			return null;
		}
		byte[] returnBuffer = new byte[bytesRead];
		read.get(returnBuffer);
				
		return returnBuffer;
	}

	/**
	 * Reads the configuration descriptor for each configuration that is available on the device.
	 */
	public static void dumpConfigurationDescriptors(Device device, int numConfigurations) throws ConnectionException {
		// Iterate through each configuration with an available USB descriptor
		for (byte i = 0; i < numConfigurations; i++){
			ConfigDescriptor configDescriptor = new ConfigDescriptor();
			try{
				// Each configuration is read on its own descriptor and freed in the finally block,
				// even when a negative status throws.
				int status = LibUsb.getConfigDescriptor(device, i, configDescriptor);
				if (status < 0) {
					LibUsbException ex = new LibUsbException("Unable to read config descriptor", status);
					throw new ConnectionException(ex.getLocalizedMessage(), ex);
				}
			} finally {
				LibUsb.freeConfigDescriptor(configDescriptor);
			}
		}
	}
		
	@Override
	public String getSimpleConnectionName() {
		return null;
	}

	@Override
	public void setMaxTimeoutForRead(int timeout) {
		// The value set here becomes the read timeout nativeRead uses for card printers.
		super.setMaxTimeoutForRead(timeout);
	}

	@Override
	public Map<String, String> getConnectionAttributes() {
		return this.connectionAttributes;
	}

	@Override
	public String getSerialNumber() {
		// Starts from the SERIAL_NUMBER attribute; only non-card printers are asked for their
		// unique id, and a non-empty reply with quotes stripped replaces and is cached in the map.
		String serialNumber = connectionAttributes.get("SERIAL_NUMBER");
		if(UsbUtils.isCardPrinter(connectionAttributes) == false) {
			try {
				open();
				write("! U1 getvar \"device.unique_id\"\r\n".getBytes());	
				byte[] response = nativeRead(1024);
				String unique_id = response != null ? new String(response) : null;
				if (unique_id != null && !unique_id.isEmpty()) {
					serialNumber = StringUtilities.stripQuotes(unique_id);
					connectionAttributes.put("SERIAL_NUMBER", serialNumber);
				}
			} catch (ConnectionException e) {
			} finally {
				try {
					// Runs in every case, so the connection is closed after this call even if it
					// was open beforehand.
					close();
				} catch (ConnectionException e) {
				}
			}
		}
		return serialNumber;
	}
}
