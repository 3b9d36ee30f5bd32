package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

/**
 * Internal use only.
 * <p>
 * The lower-level reads and limits of a connection, used by the card printer device layer.
 */
public interface ConnectionI {

	/**
	 * Reads up to <code>maxLength</code> bytes, as {@link #read(int, boolean)} does for a printer
	 * that is not a ZXP.
	 * @param maxLength the most bytes to read
	 * @return the bytes read, or null if none came before the read timeout
	 * @throws ConnectionException if the connection is not open or the read fails
	 */
	byte[] read(int maxLength) throws ConnectionException;

	/**
	 * Waits for the first byte up to the maximum read timeout, then reads. A ZXP printer answers in
	 * one piece, so its read returns what has arrived; other reads go on until
	 * <code>maxLength</code> bytes have come or no byte comes for the time to wait for more data.
	 * @param maxLength the most bytes to read
	 * @param isZxp true if the printer is a ZXP card printer
	 * @return the bytes read, or null if none came before the read timeout
	 * @throws ConnectionException if the connection is not open or the read fails
	 */
	byte[] read(int maxLength, boolean isZxp) throws ConnectionException;

	/**
	 * @param maxDataToWrite the largest piece a write sends at once; 0 or less for no limit
	 */
	void setMaxDataToWrite(int maxDataToWrite);

	/**
	 * @param maxTimeoutForRead the longest time, in milliseconds, a read waits for the first byte
	 */
	void setMaxTimeoutForRead(int maxTimeoutForRead);

	/**
	 * Sets how long a single blocking read of the transport may last, in milliseconds.
	 * @param readTimeout the timeout in milliseconds
	 */
	void setReadTimeout(int readTimeout);

	/**
	 * @return the manufacturer the printer reports over this connection, or null if this kind of
	 *         connection cannot tell
	 * @throws ConnectionException if the connection is not open or the printer cannot be asked
	 */
	String getManufacturer() throws ConnectionException;
}
