package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.UsbConnectionLibUsb;

import java.util.Map;

/**
 * A connection to a printer on a USB port of this computer, through libusb. The printer is named
 * by its symbolic name, e.g. <code>&#92;&#92;?&#92;usb#vid_0a5f&amp;pid_0050#z3j151700698#{...}</code>,
 * as USB discovery reports it.
 */
public class UsbConnection extends UsbConnectionLibUsb {

	/**
	 * Creates a closed connection.
	 * @param symbolicName the printer's symbolic name
	 * @throws ConnectionException if libusb cannot start
	 */
	public UsbConnection(String symbolicName) throws ConnectionException {
		super(symbolicName);
	}

	/**
	 * Reads what the printer tells about itself, which the reads and writes go by, then opens it.
	 * The attributes are read first because the open connection holds the printer's interface.
	 */
	@Override
	public void open() throws ConnectionException {
		if (!isConnected) {
			loadDeviceMap();
		}
		super.open();
	}

	/**
	 * A USB read takes what the printer sends within the read timeout; the ZXP flag makes no
	 * difference.
	 */
	@Override
	public byte[] read(int maxLength, boolean isZxp) throws ConnectionException {
		if (!isConnected) {
			throw new ConnectionException("The connection is not open");
		}
		return nativeRead(maxLength);
	}

	/**
	 * @return the manufacturer from the printer's IEEE-1284 device ID
	 */
	@Override
	public String getManufacturer() throws ConnectionException {
		Map<String, String> attributes = getConnectionAttributes();
		if (attributes == null) {
			attributes = loadDeviceMap();
		}
		return attributes.get("MFG");
	}

	/**
	 * @return the printer's symbolic name
	 */
	@Override
	public String getSimpleConnectionName() {
		return symbolicName;
	}

	/**
	 * @return the connection string that builds this connection again
	 */
	@Override
	public String toString() {
		return "USB_DIRECT:" + symbolicName;
	}
}
