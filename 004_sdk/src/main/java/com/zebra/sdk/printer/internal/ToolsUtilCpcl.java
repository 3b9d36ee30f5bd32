package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ToolsUtil;

/**
 * Maintenance commands for CPCL printers. CPCL itself has none of them, so they go as SGD
 * commands, which CPCL printers take between labels.
 */
public class ToolsUtilCpcl implements ToolsUtil {

	protected Connection connection;

	public ToolsUtilCpcl(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void calibrate() throws ConnectionException {
		doAction("media.calibrate");
	}

	@Override
	public void restoreDefaults() throws ConnectionException {
		SGD.SET("device.restore_defaults", "all", connection);
	}

	@Override
	public void printConfigurationLabel() throws ConnectionException {
		doAction("device.print_config");
	}

	@Override
	public void sendCommand(String command) throws ConnectionException {
		// A null command sends nothing, as on ZPL printers.
		if (command != null) {
			connection.write(command.getBytes());
		}
	}

	@Override
	public void reset() throws ConnectionException {
		doAction("device.reset");
	}

	/** These actions have no answer, so nothing is read. */
	private void doAction(String name) throws ConnectionException {
		connection.write(("! U1 do \"" + name + "\" \"\"\r\n").getBytes());
	}
}
