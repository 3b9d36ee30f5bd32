package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.discovery.ConnectionHandlerI;
import com.zebra.sdk.settings.AlertCondition;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

/**
 * Internal use only.
 * <p>
 * What the web portal offers, over RMI, to SDK programs: the printers that keep a websocket to
 * it, their bytes, their channels and their alerts. A printer is named by its serial number; a
 * channel name of null means the printer's main connection.
 */
public interface WebSocketPortalI extends Remote {

	/** The name the portal is bound under in the RMI registry. */
	String RMI_NAME = "WebSocketPortal";

	/**
	 * Sends bytes to a printer.
	 * @throws ConnectionException if the printer or the channel is not connected, or sending fails
	 */
	void write(String serialNumber, String channelName, byte[] data) throws RemoteException, ConnectionException;

	/**
	 * @return every byte the printer has sent that was not read yet; empty if none
	 * @throws ConnectionException if the printer or the channel is not connected
	 */
	byte[] read(String serialNumber, String channelName) throws RemoteException, ConnectionException;

	/**
	 * @return the number of bytes the printer has sent that were not read yet
	 * @throws ConnectionException if the printer or the channel is not connected
	 */
	int getBytesAvailable(String serialNumber, String channelName) throws RemoteException, ConnectionException;

	/**
	 * Asks the printer for one more websocket, the channel, and waits until it is connected.
	 * @return the id of the new channel
	 * @throws ConnectionException if the printer is not connected or the channel does not come
	 */
	String openChannel(String serialNumber, String channelName) throws RemoteException, ConnectionException;

	/**
	 * Closes a channel opened by {@link #openChannel(String, String)}; an unknown channel is left be.
	 */
	void closeChannel(String serialNumber, String channelId) throws RemoteException;

	/**
	 * @return the printers connected now
	 */
	Collection<DiscoveredPrinter> getConnectedPrinters() throws RemoteException;

	/**
	 * Tells <code>handler</code> from now on of printers that connect and disconnect.
	 */
	void addConnectionHandler(ConnectionHandlerI handler) throws RemoteException;

	/**
	 * Stops telling <code>handler</code> of printers.
	 */
	void removeConnectionHandler(ConnectionHandlerI handler) throws RemoteException;

	/**
	 * Passes <code>monitor</code> the alerts of a printer that have one of the conditions
	 * (ALL_MESSAGES for all).
	 */
	void addAlertMonitor(String serialNumber, AlertMonitorI monitor, Set<AlertCondition> conditions) throws RemoteException;

	/**
	 * Stops passing <code>monitor</code> the alerts of the conditions.
	 */
	void removeAlertMonitor(String serialNumber, AlertMonitorI monitor, Set<AlertCondition> conditions) throws RemoteException;
}
