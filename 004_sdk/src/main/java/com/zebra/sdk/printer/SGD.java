package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.util.internal.StringUtilities;

/**
 * Reads and changes printer settings by name with the Set/Get/Do commands
 * (<code>! U1 getvar "name"</code> and the like) over an open connection.
 */
public class SGD {

	/**
	 * Reads a setting.
	 * @param setting the setting name, such as <code>device.unique_id</code>
	 * @param printerConnection an open connection to the printer
	 * @return the value, without its quotes; empty if the printer sent nothing
	 * @throws ConnectionException if the connection fails
	 */
	public static String GET(String setting, Connection printerConnection) throws ConnectionException {
		return StringUtilities.stripQuotes(send("! U1 getvar \"" + setting + "\"\r\n", printerConnection));
	}

	/**
	 * Changes a setting. The printer sends no answer.
	 * @param setting the setting name
	 * @param value the new value
	 * @param printerConnection an open connection to the printer
	 * @throws ConnectionException if the connection fails
	 */
	public static void SET(String setting, String value, Connection printerConnection) throws ConnectionException {
		printerConnection.write(("! U1 setvar \"" + setting + "\" \"" + value + "\"\r\n").getBytes());
	}

	/**
	 * Runs a printer action, such as <code>file.type</code>, and reads what it answers.
	 * @param setting the action name
	 * @param value the argument of the action
	 * @param printerConnection an open connection to the printer
	 * @return the answer, without its quotes; empty if the printer sent nothing
	 * @throws ConnectionException if the connection fails
	 */
	public static String DO(String setting, String value, Connection printerConnection) throws ConnectionException {
		return StringUtilities.stripQuotes(send("! U1 do \"" + setting + "\" \"" + value + "\"\r\n", printerConnection));
	}

	/** Reads until the printer is quiet: an SGD answer has no terminator of its own. */
	private static String send(String command, Connection printerConnection) throws ConnectionException {
		return new String(printerConnection.sendAndWaitForResponse(command.getBytes(), printerConnection.getMaxTimeoutForRead(), printerConnection.getTimeToWaitForMoreData(), null));
	}

	private SGD() {
	}
}
