package com.zebra.sdk.remote.comm;

import java.util.UUID;

/**
 * A connection to a printer reached through the web portal, over a channel of its own: opening it
 * asks the printer for one more websocket, closing it closes that one.
 */
public class RemoteStatusConnection extends RemoteConnection {

	/**
	 * Creates a closed connection.
	 * @param serialNumber the serial number of the printer
	 */
	public RemoteStatusConnection(String serialNumber) {
		// The portal finds a channel by its name, so each connection takes a name of its own.
		super(serialNumber, "STATUS-" + UUID.randomUUID());
	}

	/**
	 * @return <code>REMOTE_STATUS:</code>serial number, a form the connection builder accepts
	 */
	@Override
	public String toString() {
		return "REMOTE_STATUS:" + serialNumber;
	}
}
