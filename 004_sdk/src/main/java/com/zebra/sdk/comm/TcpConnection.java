package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraNetworkSocket;
import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * A connection to a printer over TCP.
 */
public class TcpConnection extends ConnectionA {

	/** The port printers take print data on. */
	public static final int DEFAULT_ZPL_TCP_PORT = 9100;

	/** Found by name: the card part, which knows how to find a restarted card printer, builds on this one. */
	private static final String CARD_REESTABLISHER_CLASS = "com.zebra.sdk.common.card.comm.internal.TcpCardConnectionReestablisher";

	private final String address;
	private final int port;

	/**
	 * Creates a closed connection to <code>address</code>:<code>port</code>. Nothing is resolved or
	 * connected until {@link #open()}.
	 * @param address the host name or IP address of the printer
	 * @param port the TCP port
	 */
	public TcpConnection(final String address, final int port) {
		this.address = address;
		this.port = port;
		this.zebraConnector = new ZebraConnector() {
			@Override
			public ZebraSocket open() throws ConnectionException {
				ZebraSocket socket = new ZebraNetworkSocket(address, port);
				try {
					socket.connect();
				} catch (IOException e) {
					try {
						socket.close();
					} catch (IOException ignored) {
						// The connect failure is the one to report.
					}
					throw new ConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage(), e);
				}
				return socket;
			}
		};
	}

	/**
	 * @return the host name or IP address given to the constructor
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the TCP port, as text
	 */
	public String getPortNumber() {
		return String.valueOf(port);
	}

	/**
	 * @return the host name or IP address
	 */
	@Override
	public String getSimpleConnectionName() {
		return address;
	}

	/**
	 * Gives the card printer reestablisher, which finds a card printer again by its serial number.
	 * @throws ConnectionException if the card printer part is not in this build
	 */
	@Override
	public ConnectionReestablisher getConnectionReestablisher(long timeoutMs) throws ConnectionException {
		try {
			Class<?> reestablisher = Class.forName(CARD_REESTABLISHER_CLASS);
			return (ConnectionReestablisher) reestablisher.getConstructor(Connection.class, Long.class).newInstance(this, Long.valueOf(timeoutMs));
		} catch (InvocationTargetException e) {
			throw new ConnectionException("Could not create the reestablisher: " + e.getCause(), e.getCause());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ConnectionException("No reestablisher for TCP connections is available", e);
		}
	}

	/**
	 * @return <code>TCP:</code>address<code>:</code>port, a form {@link ConnectionBuilder} accepts
	 */
	@Override
	public String toString() {
		return "TCP:" + address + ":" + port;
	}
}
