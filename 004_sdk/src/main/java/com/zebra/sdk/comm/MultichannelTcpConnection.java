package com.zebra.sdk.comm;

/**
 * A connection to a printer over two TCP channels: the printing channel, which this connection
 * writes to and reads from, and the status channel, opened and closed with it.
 */
public class MultichannelTcpConnection extends ConnectionA {

	private final TcpConnection printingChannel;
	private final TcpStatusConnection statusChannel;

	/**
	 * Creates a closed connection.
	 * @param address the host name or IP address of the printer
	 * @param printingPort the TCP port of the printing channel
	 * @param statusPort the TCP port of the status channel
	 */
	public MultichannelTcpConnection(String address, int printingPort, int statusPort) {
		printingChannel = new TcpConnection(address, printingPort);
		statusChannel = new TcpStatusConnection(address, statusPort);
	}

	/**
	 * Opens both channels; if the status channel fails, the printing channel is closed again.
	 */
	@Override
	public void open() throws ConnectionException {
		if (isConnected) {
			return;
		}
		printingChannel.open();
		try {
			statusChannel.open();
		} catch (ConnectionException e) {
			printingChannel.close();
			throw e;
		}
		// Reads and writes of this connection go to the printing channel's streams.
		inputStream = printingChannel.inputStream;
		outputStream = printingChannel.outputStream;
		isConnected = true;
	}

	@Override
	public void close() throws ConnectionException {
		inputStream = null;
		outputStream = null;
		isConnected = false;
		try {
			printingChannel.close();
		} finally {
			statusChannel.close();
		}
	}

	/**
	 * @return the connection of the printing channel; it is open while this connection is
	 */
	public Connection getPrintingChannel() {
		return printingChannel;
	}

	/**
	 * @return the host name or IP address
	 */
	@Override
	public String getSimpleConnectionName() {
		return printingChannel.getAddress();
	}

	/**
	 * @return <code>TCP_MULTI:</code>address<code>:</code>printing port<code>:</code>status port, a
	 *         form {@link ConnectionBuilder} accepts
	 */
	@Override
	public String toString() {
		return "TCP_MULTI:" + printingChannel.getAddress() + ":" + printingChannel.getPortNumber() + ":" + statusChannel.getPortNumber();
	}
}
