package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

/**
 * This defines maintenance commands sent to a printer: calibrate, restore defaults, configuration
 * label, raw command and reset.
 */
public interface ToolsUtil {

	/**
	 * Method that sends a calibrate command to the printer.
	 * 
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void calibrate() throws ConnectionException;
	
	/**
	 * Method that sends a restore printer defaults command to the printer.
	 * 
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void restoreDefaults() throws ConnectionException;
	
	/**
	 * Method that sends a request to print a configuration label on a Link-OS printer
	 * 
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void printConfigurationLabel() throws ConnectionException;

	/**
	 * Method that sends a raw command to a Link-OS printer.
	 * 
	 * @param command a command in the Link-OS printer 
	 * language required to carry out the printer operations
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void sendCommand(String command) throws ConnectionException;
	
	/**
	 * Method that sends a reset command to the printer.
	 * 
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void reset() throws ConnectionException;
	
	
}
