package com.zebra.sdk.remote.discovery;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Told, in an SDK program, of the printers that connect to the web portal and leave it. The portal
 * calls it over RMI, so an implementation is exported as a remote object.
 */
public interface ConnectionHandlerI extends Remote {

	/**
	 * @param printer a printer that has just connected
	 */
	void printerConnected(DiscoveredPrinter printer) throws RemoteException;

	/**
	 * @param printer a printer whose connection has just ended
	 */
	void printerDisconnected(DiscoveredPrinter printer) throws RemoteException;

	/**
	 * Called when the portal shuts down: the handler is told no more and should unexport itself.
	 */
	void removeConnectionHandler() throws RemoteException;
}
