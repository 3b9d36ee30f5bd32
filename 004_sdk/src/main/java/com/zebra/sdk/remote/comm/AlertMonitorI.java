package com.zebra.sdk.remote.comm;

import com.zebra.sdk.printer.PrinterAlert;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Receives, in an SDK program, the alerts that printers send the web portal. The portal calls it
 * over RMI, so an implementation is exported as a remote object.
 */
public interface AlertMonitorI extends Remote {

	/**
	 * Called with each alert of a condition the monitor was added for.
	 * @param alert the alert
	 */
	void receivedAlert(PrinterAlert alert) throws RemoteException;

	/**
	 * Called with an alert and the serial number of the printer that sent it.
	 * @param alert the alert
	 * @param serialNumber the printer's serial number
	 */
	void receivedAlert(PrinterAlert alert, String serialNumber) throws RemoteException;

	/**
	 * Called when the portal shuts down: the monitor gets no more alerts and should unexport itself.
	 */
	void removeAlertHandler() throws RemoteException;
}
