package com.zebra.sdk.comm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Internal use only.
 * <p>
 * The byte pipe under a connection: connect it, then use its streams.
 */
public interface ZebraSocket {

	/**
	 * Connects to the device.
	 * @throws IOException if the device cannot be reached
	 */
	void connect() throws IOException;

	/**
	 * @return the stream the device's bytes arrive on
	 * @throws IOException if the socket is not connected
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * @return the stream that carries bytes to the device
	 * @throws IOException if the socket is not connected
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * Sets how long a blocking read of the input stream may last.
	 * @param timeoutMs the timeout in milliseconds; 0 for no limit
	 * @throws IOException if the socket cannot take the timeout
	 */
	void setReadTimeout(int timeoutMs) throws IOException;

	/**
	 * Closes the socket and its streams.
	 * @throws IOException if closing fails
	 */
	void close() throws IOException;
}
