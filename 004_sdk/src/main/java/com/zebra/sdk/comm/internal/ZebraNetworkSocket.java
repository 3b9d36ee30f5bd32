package com.zebra.sdk.comm.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Internal use only.
 * <p>
 * A {@link ZebraSocket} over a TCP socket.
 */
public class ZebraNetworkSocket implements ZebraSocket {

	/** How long connecting may take, in milliseconds. */
	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final String address;
	private final int port;
	private final Socket socket = new Socket();

	/**
	 * Creates the socket; nothing is connected until {@link #connect()}.
	 * @param address the host name or IP address
	 * @param port the TCP port
	 */
	public ZebraNetworkSocket(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public void connect() throws IOException {
		socket.setTcpNoDelay(true);
		// Printers answer at once or not at all; nothing is gained by waiting longer.
		socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void setReadTimeout(int timeoutMs) throws IOException {
		socket.setSoTimeout(Math.max(0, timeoutMs));
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
