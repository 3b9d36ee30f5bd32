package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Internal use only.
 * <p>
 * A printer command given as text, such as a ZPL or SGD command.
 */
public class PrinterCommandImpl implements PrinterCommand {

	private final String command;

	/**
	 * @param command the command text, sent as is
	 */
	public PrinterCommandImpl(String command) {
		this.command = command;
	}

	@Override
	public byte[] sendAndWaitForResponse(Connection connection, int initialResponseTimeout, int responseCompletionTimeout) throws ConnectionException {
		return sendAndWaitForResponse(connection, initialResponseTimeout, responseCompletionTimeout, null);
	}

	@Override
	public byte[] sendAndWaitForResponse(Connection connection, int initialResponseTimeout, int responseCompletionTimeout, String terminator) throws ConnectionException {
		return connection.sendAndWaitForResponse(command.getBytes(), initialResponseTimeout, responseCompletionTimeout, terminator);
	}
}
