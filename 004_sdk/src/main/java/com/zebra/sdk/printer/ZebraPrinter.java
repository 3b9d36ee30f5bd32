package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtil;

/**
 * A printer reached over a connection: its files, graphics, stored formats and tools, its control
 * language and its status. {@link ZebraPrinterFactory} makes one.
 */
public interface ZebraPrinter extends FileUtil, GraphicsUtil, FormatUtil, ToolsUtil {

	/**
	 * @return the language the printer was found to speak
	 */
	PrinterLanguage getPrinterControlLanguage();

	/**
	 * Asks the printer for its status now.
	 * @return the status
	 * @throws ConnectionException if the printer cannot be asked
	 */
	PrinterStatus getCurrentStatus() throws ConnectionException;

	/**
	 * @return the connection the printer is reached over
	 */
	Connection getConnection();

	/**
	 * Reaches the printer over another connection from now on, for example after it restarted.
	 * @param connection the new connection
	 */
	void setConnection(Connection connection);
}
