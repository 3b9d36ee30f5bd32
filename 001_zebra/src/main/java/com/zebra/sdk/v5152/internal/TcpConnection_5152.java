package com.zebra.sdk.v5152.internal;

import com.zebra.sdk.comm.TcpConnection;

/**
 * A TCP connection to a card printer, with the read timeouts given at construction. Subclasses
 * read as the printer type needs.
 */
public abstract class TcpConnection_5152 extends TcpConnection implements Connection_5152 {

	/**
	 * @param address the printer's IP address
	 * @param port the printer's port
	 * @param maxTimeoutForRead the longest wait for the first byte of a reply, in milliseconds
	 * @param timeToWaitForMoreData the longest wait for more bytes of a reply, in milliseconds
	 */
	public TcpConnection_5152(String address, int port, int maxTimeoutForRead, int timeToWaitForMoreData) {
		super(address, port);
		this.maxTimeoutForRead = maxTimeoutForRead;
		this.timeToWaitForMoreData = timeToWaitForMoreData;
	}
}
