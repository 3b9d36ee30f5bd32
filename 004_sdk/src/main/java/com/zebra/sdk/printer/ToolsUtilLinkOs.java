package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * The maintenance commands only Link-OS printers take: network defaults and reset, the network
 * and directory labels, and the clock.
 */
public interface ToolsUtilLinkOs {

	/**
	 * @throws ConnectionException if the printer cannot be told
	 */
	void restoreNetworkDefaults() throws ConnectionException;

	/**
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printNetworkConfigurationLabel() throws ConnectionException;

	/**
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printDirectoryLabel() throws ConnectionException;

	/**
	 * @throws ConnectionException if the printer cannot be told
	 */
	void resetNetwork() throws ConnectionException;

	/**
	 * @param dateAndTime <code>MM-dd-yyyy HH:mm:ss</code> or <code>HH:mm:ss MM-dd-yyyy</code>
	 * @throws ConnectionException if the printer cannot be told
	 * @throws ZebraIllegalArgumentException if the date or time is not valid
	 */
	void setClock(String dateAndTime) throws ConnectionException, ZebraIllegalArgumentException;
}
