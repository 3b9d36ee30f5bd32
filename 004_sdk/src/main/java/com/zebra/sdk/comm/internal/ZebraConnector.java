package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

/**
 * Internal use only.
 * <p>
 * Makes a connected {@link ZebraSocket} each time a connection is opened.
 */
public interface ZebraConnector {

	/**
	 * @return a connected socket
	 * @throws ConnectionException if the device cannot be reached
	 */
	ZebraSocket open() throws ConnectionException;
}
