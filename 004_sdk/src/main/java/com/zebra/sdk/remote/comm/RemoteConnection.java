package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraSocket;
import com.zebra.sdk.remote.comm.internal.RemoteSocket;
import com.zebra.sdk.settings.AlertCondition;

import java.io.IOException;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Set;

/**
 * A connection to a printer reached through the web portal: the printer keeps a websocket to the
 * portal, and this SDK reaches the portal over RMI (see {@link RemoteSocket} for where it is
 * looked for). The printer is named by its serial number.
 */
public class RemoteConnection extends ConnectionA {

	/** The serial number of the printer. */
	protected final String serialNumber;

	/**
	 * Creates a closed connection to the printer's main socket.
	 * @param serialNumber the serial number of the printer
	 */
	public RemoteConnection(String serialNumber) {
		this(serialNumber, null);
	}

	/**
	 * Creates a closed connection.
	 * @param serialNumber the serial number of the printer
	 * @param channelName the channel to open with the connection, or null for the main socket
	 */
	protected RemoteConnection(final String serialNumber, final String channelName) {
		this.serialNumber = serialNumber;
		this.zebraConnector = new ZebraConnector() {
			@Override
			public ZebraSocket open() throws ConnectionException {
				ZebraSocket socket = new RemoteSocket(serialNumber, channelName);
				try {
					socket.connect();
				} catch (IOException e) {
					throw new ConnectionException("Could not reach printer " + serialNumber + " through the web portal: " + e.getMessage(), e);
				}
				return socket;
			}
		};
	}

	/**
	 * Passes <code>monitor</code> the printer's alerts of the given conditions (ALL_MESSAGES for
	 * all). The monitor is exported for RMI unless it is already.
	 * @throws ConnectionException if the portal cannot be reached
	 */
	public void addAlertMonitor(AlertMonitorI monitor, Set<AlertCondition> conditions) throws ConnectionException {
		try {
			try {
				UnicastRemoteObject.exportObject(monitor, 0);
			} catch (ExportException e) {
				// Exported already, by the caller or an earlier call.
			}
			RemoteSocket.lookupPortal().addAlertMonitor(serialNumber, monitor, conditions);
		} catch (IOException e) {
			throw new ConnectionException("Could not reach the web portal: " + e.getMessage(), e);
		}
	}

	/**
	 * Stops passing <code>monitor</code> the alerts of the given conditions.
	 * @throws ConnectionException if the portal cannot be reached
	 */
	public void removeAlertMonitor(AlertMonitorI monitor, Set<AlertCondition> conditions) throws ConnectionException {
		try {
			RemoteSocket.lookupPortal().removeAlertMonitor(serialNumber, monitor, conditions);
		} catch (IOException e) {
			throw new ConnectionException("Could not reach the web portal: " + e.getMessage(), e);
		}
	}

	/**
	 * @return the serial number of the printer
	 */
	@Override
	public String getSimpleConnectionName() {
		return serialNumber;
	}

	/**
	 * @return <code>REMOTE:</code>serial number, a form the connection builder accepts
	 */
	@Override
	public String toString() {
		return "REMOTE:" + serialNumber;
	}
}
