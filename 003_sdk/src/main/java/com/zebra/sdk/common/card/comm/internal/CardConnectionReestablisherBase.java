package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;

import java.util.concurrent.TimeoutException;

/**
 * Internal use only.
 * <p>
 * Common part of waiting for a card printer to come back: the old connection and the time limit.
 */
public abstract class CardConnectionReestablisherBase {

	protected Connection zebraPrinterConnection;
	protected long startTime;
	protected long timeout;

	/**
	 * @param connection the connection to the printer before it went offline
	 * @param timeout how long to wait for the printer, in milliseconds
	 */
	public CardConnectionReestablisherBase(Connection connection, Long timeout) {
		this.zebraPrinterConnection = connection;
		this.timeout = timeout;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * @throws TimeoutException once the time limit has passed since startTime
	 */
	protected void timeoutCheck() throws TimeoutException {
		if (System.currentTimeMillis() - startTime > timeout) {
			throw new TimeoutException("Timed out waiting for the printer to come back online");
		}
	}
}
