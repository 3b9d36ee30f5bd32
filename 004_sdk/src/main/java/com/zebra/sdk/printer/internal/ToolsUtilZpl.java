package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ToolsUtil;
import com.zebra.sdk.util.internal.ZPLUtilities;

/**
 * Provides access to general purpose utilities for ZPL based printers.
 * <p>
 * </p>
 */
public class ToolsUtilZpl implements ToolsUtil {
       
    /**
     * Commands are sent as String.getBytes() output, which uses the platform default charset. Each
     * write sends and does not read a reply.
     */
    protected Connection connection;

    public ToolsUtilZpl(Connection connection) {
        this.connection = connection;
    }
    
    /**
     * Tells the printer to calibrate.  Sensors will be calibrated and the printer will use current settings for sensor sensitivity.
     * <p>
     * </p>
     * 
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void calibrate() throws ConnectionException {
        connection.write(ZPLUtilities.PRINTER_CALIBRATE.getBytes());
    }
    
    /**
     * Updates the printer's active setting values to reflect its default setting values.
     * <p>
     * </p>
     * 
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void restoreDefaults() throws ConnectionException {
        connection.write(ZPLUtilities.PRINTER_RESTORE_DEFAULTS.getBytes());
    }
    
    /**
     * Prints the printer's configuration settings.
     * <p>
     * </p>
     * 
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void printConfigurationLabel() throws ConnectionException {
        connection.write(ZPLUtilities.PRINTER_CONFIG_LABEL.getBytes());
    }
    
    /**
     * Sends the specified ZPL II command to the printer.
     * <p>
     * </p>
     * 
     * @param command The command to send to the printer.
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void sendCommand(String command) throws ConnectionException {
        // A null command sends nothing and does not throw.
        if (command != null) {
            connection.write(command.getBytes());
        }
    }

	public void reset() throws ConnectionException {
		connection.write(ZPLUtilities.PRINTER_RESET.getBytes());
	}
}
