package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ResponseValidator;

import java.io.ByteArrayOutputStream;

/**
 * Internal use only.
 * <p>
 * A connection to no printer: it keeps what is written to it, so that the commands a helper would
 * send can be had as text. Nothing ever answers.
 */
public class ByteArrayOutputConnection extends ConnectionA {

	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	/**
	 * Creates the connection, open from the start.
	 */
	public ByteArrayOutputConnection() {
		outputStream = written;
		isConnected = true;
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	/**
	 * Keeps the command; there is nobody to wait for.
	 * @return an empty answer
	 */
	@Override
	public byte[] sendAndWaitForResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, String terminator) throws ConnectionException {
		write(data);
		return new byte[0];
	}

	/**
	 * Keeps the command; there is nobody to wait for.
	 * @return an empty answer
	 */
	@Override
	public byte[] sendAndWaitForValidResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, ResponseValidator validator) throws ConnectionException {
		write(data);
		return new byte[0];
	}

	/**
	 * @return everything written so far, as text
	 */
	public String getStuffWrittenOnConnection() {
		return new String(written.toByteArray());
	}

	@Override
	public String getSimpleConnectionName() {
		return "ByteArrayOutput";
	}
}
