package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;

/**
 * This defines profile and backup operations on a Link-OS printer. ZebraPrinterLinkOs extends it,
 * and PrinterUtil's profile methods delegate to it.
 */
public interface ProfileUtil {

	/**
	 * Method that sends a request to create a printer "Profile" on a Link-OS printer
	 * 
	 * @param profileName name to save the profile as on the printer
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
	 * @throws IOException If there is an unexpected error writing to or reading from the connection
	 */
	public void createProfile(String profileName) throws IOException, ZebraIllegalArgumentException, ConnectionException;
	
	/**
	 * Method that sends a request to backup a printer on a Link-OS printer.
	 * 
	 * @param fileName name to save the backup as on the printer
	 * @throws IOException If there is an unexpected error writing to or reading from the connection
	 * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void createBackup(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException;
		
	/**
	 * Method that sends a request to load a printer "Profile" on a Link-OS printer.
	 * 
	 * @param fileName file name of the profile to load
	 * @throws IOException If there is a problem sending the command to the connection
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void loadProfile(String fileName) throws IOException, ConnectionException;
	
	/**
	 * Method that sends a request to load a printer "Profile" on a Link-OS printer.
	 * 
	 * @param fileName file name of the profile to load
	 * @param fileOptions file deletion options for the printer
	 * @param beSynchronous true = perform a synchronous load; false = perform an asynchronous load
	 * @throws IOException If there is a problem sending the command to the connection
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void loadProfile(String fileName, FileDeletionOption fileOptions, boolean beSynchronous) throws IOException, ConnectionException;
	
	/**
	 * Method that sends a request to load a printer "Backup" on a Link-OS printer.
	 * 
	 * @param fileName file name of the backup to load
	 * @throws IOException If there is a problem sending the command to the connection
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void loadBackup(String fileName) throws IOException, ConnectionException;

	/**
	 * Method that sends a request to load a printer "Backup" on a Link-OS printer.
	 * 
	 * @param fileName file name of the backup to load
	 * @param beSynchronous true = perform a synchronous load; false = perform an asynchronous load
	 * @throws IOException If there is a problem sending the command to the connection
	 * @throws ConnectionException If there is a problem opening or closing the connection
	 */
	public void loadBackup(String fileName, boolean beSynchronous) throws IOException, ConnectionException;

}
