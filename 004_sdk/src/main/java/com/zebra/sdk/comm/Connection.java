package com.zebra.sdk.comm;

/**
 * A connection to a printer: open it, write to it, read its answers, close it.
 */
public interface Connection {

	/**
	 * Opens the connection. Opening a connection that is already open does nothing.
	 * @throws ConnectionException if the connection cannot be opened
	 */
	void open() throws ConnectionException;

	/**
	 * Closes the connection. Closing a closed connection does nothing.
	 * @throws ConnectionException if closing fails
	 */
	void close() throws ConnectionException;

	/**
	 * @return true while the connection is open
	 */
	boolean isConnected();

	/**
	 * Writes all of <code>data</code> to the printer.
	 * @param data the bytes to send
	 * @throws ConnectionException if the connection is not open or the write fails
	 */
	void write(byte[] data) throws ConnectionException;

	/**
	 * Writes <code>length</code> bytes of <code>data</code>, starting at <code>offset</code>.
	 * @param data the bytes to send
	 * @param offset the index of the first byte to send
	 * @param length the number of bytes to send
	 * @throws ConnectionException if the connection is not open or the write fails
	 */
	void write(byte[] data, int offset, int length) throws ConnectionException;

	/**
	 * @return the longest time, in milliseconds, a read waits for the first byte of an answer
	 */
	int getMaxTimeoutForRead();

	/**
	 * @param maxTimeoutForRead the longest time, in milliseconds, a read waits for the first byte of
	 *        an answer
	 */
	void setMaxTimeoutForRead(int maxTimeoutForRead);

	/**
	 * @return the time, in milliseconds, a read waits for more bytes once an answer has started
	 */
	int getTimeToWaitForMoreData();

	/**
	 * @return a short name for the printer end, such as the host address of a TCP connection
	 */
	String getSimpleConnectionName();

	/**
	 * Sends <code>data</code> and reads the answer. Reading waits up to
	 * <code>initialResponseTimeout</code> ms for the first byte, then ends once the answer holds
	 * <code>terminator</code> or when no byte comes for <code>responseCompletionTimeout</code> ms.
	 * @param data the bytes to send
	 * @param initialResponseTimeout the longest wait for the first byte, in milliseconds
	 * @param responseCompletionTimeout the longest wait for each further byte, in milliseconds
	 * @param terminator the text that ends the answer, or null to read until the printer is quiet
	 * @return the answer; empty if the printer sent nothing
	 * @throws ConnectionException if the connection is not open or the write or read fails
	 */
	byte[] sendAndWaitForResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, String terminator) throws ConnectionException;

	/**
	 * Sends <code>data</code> and reads the answer until <code>validator</code> finds it complete,
	 * or until no byte comes for <code>responseCompletionTimeout</code> ms. Reading waits up to
	 * <code>initialResponseTimeout</code> ms for the first byte.
	 * @param data the bytes to send
	 * @param initialResponseTimeout the longest wait for the first byte, in milliseconds
	 * @param responseCompletionTimeout the longest wait for each further byte, in milliseconds
	 * @param validator tells when the bytes read so far form a whole answer
	 * @return the answer; empty if the printer sent nothing
	 * @throws ConnectionException if the connection is not open or the write or read fails
	 */
	byte[] sendAndWaitForValidResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, ResponseValidator validator) throws ConnectionException;

	/**
	 * Gives the object that finds the printer again after it restarts, for example after a
	 * firmware update.
	 * @param timeoutMs how long the reestablisher may try, in milliseconds
	 * @return the reestablisher for this kind of connection
	 * @throws ConnectionException if this kind of connection cannot be reestablished
	 */
	ConnectionReestablisher getConnectionReestablisher(long timeoutMs) throws ConnectionException;

	/**
	 * @return a description of the connection for the user, such as <code>TCP:10.0.0.5:9100</code>
	 */
	@Override
	String toString();
}
