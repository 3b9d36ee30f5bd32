package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Internal use only.
 * <p>
 * A command that is sent to a printer and answered.
 */
public interface PrinterCommand {

	/**
	 * Sends the command and reads the answer until the printer is quiet.
	 * @param connection an open connection to the printer
	 * @param initialResponseTimeout the longest wait for the first byte, in milliseconds
	 * @param responseCompletionTimeout the longest wait for each further byte, in milliseconds
	 * @return the answer; empty if the printer sent nothing
	 * @throws ConnectionException if the connection is not open or the write or read fails
	 */
	byte[] sendAndWaitForResponse(Connection connection, int initialResponseTimeout, int responseCompletionTimeout) throws ConnectionException;

	/**
	 * Sends the command and reads the answer until it holds <code>terminator</code> or the printer
	 * is quiet.
	 * @param connection an open connection to the printer
	 * @param initialResponseTimeout the longest wait for the first byte, in milliseconds
	 * @param responseCompletionTimeout the longest wait for each further byte, in milliseconds
	 * @param terminator the text that ends the answer
	 * @return the answer; empty if the printer sent nothing
	 * @throws ConnectionException if the connection is not open or the write or read fails
	 */
	byte[] sendAndWaitForResponse(Connection connection, int initialResponseTimeout, int responseCompletionTimeout, String terminator) throws ConnectionException;
}
