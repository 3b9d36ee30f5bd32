package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Internal use only.
 * <p>
 * Copies streams to streams and to printer connections.
 */
public class StreamHelper {

	private static final int BUFFER_SIZE = 16 * 1024;

	/**
	 * Copies all of <code>source</code> to <code>destination</code>, then closes
	 * <code>source</code>; <code>destination</code> stays open.
	 * @param destination where the bytes go
	 * @param source where the bytes come from
	 * @throws IOException if reading or writing fails
	 */
	public static void copyAndCloseSourceStream(OutputStream destination, InputStream source) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = source.read(buffer)) != -1) {
				destination.write(buffer, 0, n);
			}
			destination.flush();
		} finally {
			source.close();
		}
	}

	/**
	 * Writes all of <code>source</code> to the printer, then closes <code>source</code>.
	 * @param destination an open connection
	 * @param source where the bytes come from
	 * @throws ConnectionException if writing to the printer fails
	 * @throws IOException if reading <code>source</code> fails
	 */
	public static void copyAndCloseSourceStream(Connection destination, InputStream source) throws ConnectionException, IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = source.read(buffer)) != -1) {
				destination.write(buffer, 0, n);
			}
		} finally {
			source.close();
		}
	}
}
