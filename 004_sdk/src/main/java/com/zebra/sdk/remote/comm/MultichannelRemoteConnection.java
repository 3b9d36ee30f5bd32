package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * A connection to a printer reached through the web portal on two channels: the printing channel,
 * the printer's main socket, which this connection writes to and reads from, and a status channel,
 * opened and closed with it.
 */
public class MultichannelRemoteConnection extends RemoteConnection {

	private final RemoteStatusConnection statusChannel;

	/**
	 * Creates a closed connection.
	 * @param serialNumber the serial number of the printer
	 */
	public MultichannelRemoteConnection(String serialNumber) {
		super(serialNumber);
		statusChannel = new RemoteStatusConnection(serialNumber);
	}

	/**
	 * Opens both channels; if the status channel fails, the printing channel is closed again.
	 */
	@Override
	public void open() throws ConnectionException {
		if (isConnected) {
			return;
		}
		super.open();
		try {
			statusChannel.open();
		} catch (ConnectionException e) {
			super.close();
			throw e;
		}
	}

	@Override
	public void close() throws ConnectionException {
		try {
			super.close();
		} finally {
			statusChannel.close();
		}
	}

	/**
	 * @return the connection of the status channel; it is open while this connection is
	 */
	public Connection getStatusChannel() {
		return statusChannel;
	}

	/**
	 * @return <code>REMOTE_MULTI:</code>serial number, a form the connection builder accepts
	 */
	@Override
	public String toString() {
		return "REMOTE_MULTI:" + serialNumber;
	}
}
