package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraSocket;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the stream connections: it opens a socket made by its {@link ZebraConnector}, writes to
 * and reads from that socket's streams, and runs the timed reads behind
 * {@link #sendAndWaitForResponse(byte[], int, int, String)}.
 * <p>
 * Reads wait for the first byte up to a timeout, then keep reading while more bytes come within a
 * shorter wait. Connections without streams override the methods that use them.
 */
public abstract class ConnectionA implements Connection, ConnectionI {

	/** How often a waiting read looks for bytes, in milliseconds. */
	private static final int POLL_INTERVAL_MS = 10;

	/** The stream the printer's bytes arrive on; set while the connection is open. */
	protected InputStream inputStream = null;

	/** The stream that carries bytes to the printer; set while the connection is open. */
	protected OutputStream outputStream = null;

	/** True while the connection is open. */
	protected boolean isConnected = false;

	/** The longest wait for the first byte of an answer, in milliseconds. */
	protected int maxTimeoutForRead = 5000;

	/** The longest wait for each further byte of an answer, in milliseconds. */
	protected int timeToWaitForMoreData = 500;

	/** Makes the socket when the connection opens. */
	protected ZebraConnector zebraConnector = null;

	/** The open socket, or null. */
	private ZebraSocket socket = null;

	/** The largest piece one write sends at once; 0 or less for no limit. */
	private int maxDataToWrite = 0;

	/** The blocking-read timeout of the socket, in milliseconds; 0 for none. */
	private int readTimeout = 0;

	/**
	 * Creates a closed connection with the default timeouts: 5000 ms for the first byte and 500 ms
	 * for more data.
	 */
	protected ConnectionA() {
	}

	@Override
	public void open() throws ConnectionException {
		if (isConnected) {
			return;
		}
		if (zebraConnector == null) {
			throw new ConnectionException("This connection has no way to reach the printer");
		}
		ZebraSocket newSocket = zebraConnector.open();
		try {
			newSocket.setReadTimeout(readTimeout);
			inputStream = newSocket.getInputStream();
			outputStream = newSocket.getOutputStream();
		} catch (IOException e) {
			closeQuietly(newSocket);
			inputStream = null;
			outputStream = null;
			throw new ConnectionException("Could not open the connection to " + this + ": " + e.getMessage(), e);
		}
		socket = newSocket;
		isConnected = true;
	}

	@Override
	public void close() throws ConnectionException {
		ZebraSocket oldSocket = socket;
		socket = null;
		inputStream = null;
		outputStream = null;
		isConnected = false;
		if (oldSocket != null) {
			try {
				oldSocket.close();
			} catch (IOException e) {
				throw new ConnectionException("Could not close the connection to " + this + ": " + e.getMessage(), e);
			}
		}
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public void write(byte[] data) throws ConnectionException {
		write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws ConnectionException {
		if (!isConnected || outputStream == null) {
			throw new ConnectionException("The connection is not open");
		}
		try {
			int chunk = maxDataToWrite > 0 ? maxDataToWrite : Math.max(length, 1);
			for (int sent = 0; sent < length; sent += chunk) {
				outputStream.write(data, offset + sent, Math.min(chunk, length - sent));
				outputStream.flush();
			}
		} catch (IOException e) {
			throw new ConnectionException("Error writing to connection: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the number of bytes that can be read at once without waiting
	 * @throws ConnectionException if the connection is not open or the stream fails
	 */
	public int bytesAvailable() throws ConnectionException {
		if (!isConnected || inputStream == null) {
			throw new ConnectionException("The connection is not open");
		}
		try {
			return inputStream.available();
		} catch (IOException e) {
			throw new ConnectionException("Error reading from connection: " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] read(int maxLength) throws ConnectionException {
		return read(maxLength, false);
	}

	@Override
	public byte[] read(int maxLength, boolean isZxp) throws ConnectionException {
		// A ZXP answer comes in one piece, so no wait for more data follows the first bytes.
		byte[] data = readAnswer(maxTimeoutForRead, isZxp ? -1 : timeToWaitForMoreData, maxLength, null);
		return data.length == 0 ? null : data;
	}

	@Override
	public byte[] sendAndWaitForResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, final String terminator) throws ConnectionException {
		write(data);
		ResponseValidator endsWithTerminator = null;
		if (terminator != null && !terminator.isEmpty()) {
			final byte[] end = terminator.getBytes(StandardCharsets.UTF_8);
			endsWithTerminator = new ResponseValidator() {
				@Override
				public boolean isResponseComplete(byte[] answer) {
					return contains(answer, end);
				}
			};
		}
		return readAnswer(initialResponseTimeout, responseCompletionTimeout, Integer.MAX_VALUE, endsWithTerminator);
	}

	@Override
	public byte[] sendAndWaitForValidResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, ResponseValidator validator) throws ConnectionException {
		write(data);
		return readAnswer(initialResponseTimeout, responseCompletionTimeout, Integer.MAX_VALUE, validator);
	}

	@Override
	public int getMaxTimeoutForRead() {
		return maxTimeoutForRead;
	}

	@Override
	public void setMaxTimeoutForRead(int maxTimeoutForRead) {
		this.maxTimeoutForRead = maxTimeoutForRead;
	}

	@Override
	public int getTimeToWaitForMoreData() {
		return timeToWaitForMoreData;
	}

	@Override
	public void setMaxDataToWrite(int maxDataToWrite) {
		this.maxDataToWrite = maxDataToWrite;
	}

	/**
	 * Sets the blocking-read timeout of the socket, now if open and on every later open. The timed
	 * reads of this class only read bytes already available, so they never block on it.
	 */
	@Override
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		if (socket != null) {
			try {
				socket.setReadTimeout(readTimeout);
			} catch (IOException e) {
				// The timed reads do not depend on it, so a socket that refuses it still works.
			}
		}
	}

	/**
	 * A plain stream cannot tell who made the printer; connections that can override this.
	 * @return null
	 */
	@Override
	public String getManufacturer() throws ConnectionException {
		return null;
	}

	/**
	 * @throws ConnectionException always, unless a subclass knows how to find its printer again
	 */
	@Override
	public ConnectionReestablisher getConnectionReestablisher(long timeoutMs) throws ConnectionException {
		throw new ConnectionException("A " + getClass().getSimpleName() + " cannot be reestablished");
	}

	@Override
	public abstract String getSimpleConnectionName();

	/**
	 * Reads an answer: waits up to <code>firstByteTimeout</code> ms for its first byte, then reads
	 * until <code>maxLength</code> bytes have come, <code>validator</code> finds the answer complete,
	 * or no byte comes for <code>moreDataTimeout</code> ms. A negative <code>moreDataTimeout</code>
	 * ends the read after the first bytes.
	 * @return the bytes read; empty if none came
	 */
	private byte[] readAnswer(int firstByteTimeout, int moreDataTimeout, int maxLength, ResponseValidator validator) throws ConnectionException {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		if (maxLength <= 0 || !waitForData(firstByteTimeout)) {
			return answer.toByteArray();
		}
		try {
			byte[] buffer = new byte[4096];
			while (true) {
				int toRead = Math.min(Math.min(buffer.length, Math.max(bytesAvailable(), 1)), maxLength - answer.size());
				int n = inputStream.read(buffer, 0, toRead);
				if (n < 0) {
					// The printer closed its end; what came so far is the answer.
					break;
				}
				answer.write(buffer, 0, n);
				if (answer.size() >= maxLength || (validator != null && validator.isResponseComplete(answer.toByteArray()))) {
					break;
				}
				if (bytesAvailable() == 0 && (moreDataTimeout < 0 || !waitForData(moreDataTimeout))) {
					break;
				}
			}
		} catch (IOException e) {
			throw new ConnectionException("Error reading from connection: " + e.getMessage(), e);
		}
		return answer.toByteArray();
	}

	/**
	 * @return true as soon as a byte can be read, false if none comes within <code>timeoutMs</code>
	 */
	private boolean waitForData(int timeoutMs) throws ConnectionException {
		long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
		while (bytesAvailable() == 0) {
			if (System.currentTimeMillis() >= deadline) {
				return false;
			}
			Sleeper.sleep(POLL_INTERVAL_MS);
		}
		return true;
	}

	/**
	 * Looks for the terminator anywhere, not only at the end, because a printer may follow it with a
	 * line end.
	 */
	private static boolean contains(byte[] data, byte[] terminator) {
		outer:
		for (int start = 0; start + terminator.length <= data.length; start++) {
			for (int i = 0; i < terminator.length; i++) {
				if (data[start + i] != terminator[i]) {
					continue outer;
				}
			}
			return true;
		}
		return false;
	}

	private static void closeQuietly(ZebraSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// The open has already failed; that is the error the caller gets.
		}
	}
}
