package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.util.List;

/**
 * Reads and changes the alerts a printer sends when a condition, such as paper out, sets or clears.
 */
public interface AlertProvider {

	/**
	 * @return the alerts configured now
	 * @throws ZebraIllegalArgumentException if the configured alerts cannot be read
	 * @throws ConnectionException if the printer cannot be asked
	 */
	List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException;

	/**
	 * @param alert the alert to add, or to change if its condition and destination are configured
	 * @throws ConnectionException if the printer cannot be told
	 */
	void configureAlert(PrinterAlert alert) throws ConnectionException;

	/**
	 * @param alerts the alerts to add or change
	 * @throws ConnectionException if the printer cannot be told
	 */
	void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException;

	/**
	 * @param alert the alert to remove; its condition and destination select it
	 * @throws ConnectionException if the printer cannot be told
	 */
	void removeAlert(PrinterAlert alert) throws ConnectionException;

	/**
	 * @throws ConnectionException if the printer cannot be told
	 */
	void removeAllAlerts() throws ConnectionException;
}
