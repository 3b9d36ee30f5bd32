package com.zebra.sdk.comm;

/**
 * A TCP connection to the status channel of a printer, which answers queries while the printing
 * channel is busy.
 */
public class TcpStatusConnection extends TcpConnection {

	/** The port of the status channel. */
	public static final int DEFAULT_STATUS_TCP_PORT = 9200;

	/**
	 * Creates a closed connection to the status channel at <code>address</code>:<code>port</code>.
	 * @param address the host name or IP address of the printer
	 * @param port the TCP port of the status channel
	 */
	public TcpStatusConnection(String address, int port) {
		super(address, port);
	}

	/**
	 * @return <code>TCP_STATUS:</code>address<code>:</code>port, a form {@link ConnectionBuilder}
	 *         accepts
	 */
	@Override
	public String toString() {
		return "TCP_STATUS:" + getAddress() + ":" + getPortNumber();
	}
}
