package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.util.Map;

/**
 * Internal use only.
 * <p>
 * The USB side of a printer connection: what the printer tells about itself and the raw reads.
 */
public interface UsbConnectionI {

	/**
	 * Reads what the printer tells about itself (its symbolic name and IEEE-1284 device ID) and keeps
	 * it for {@link #getConnectionAttributes()}.
	 * @return the attributes by name (MFG, MODEL, CMD, SERIAL_NUMBER, vid, pid, ADDRESS)
	 * @throws ConnectionException if the printer cannot be found or asked
	 */
	Map<String, String> loadDeviceMap() throws ConnectionException;

	/**
	 * @return the bytes the printer sent, up to 1024, or null if none came
	 * @throws ConnectionException if the read fails
	 */
	byte[] readFromPrinter() throws ConnectionException;

	/**
	 * @param maxLength the most bytes to read
	 * @return the bytes the printer sent, or null if none came
	 * @throws ConnectionException if the read fails
	 */
	byte[] nativeRead(int maxLength) throws ConnectionException;

	/**
	 * @return the attributes read by {@link #loadDeviceMap()}, or null before it ran
	 */
	Map<String, String> getConnectionAttributes();

	/**
	 * @return the printer's serial number
	 */
	String getSerialNumber();
}
