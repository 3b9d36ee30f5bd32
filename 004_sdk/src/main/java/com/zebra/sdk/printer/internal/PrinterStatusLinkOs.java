package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * The status of a Link-OS printer. Every Link-OS printer answers the ZPL host status command,
 * whatever language it prints in, so the status is read as a ZPL printer's is.
 */
public class PrinterStatusLinkOs extends PrinterStatusZpl {

	/**
	 * Asks the printer for its status.
	 * @param printerConnection an open connection to the printer
	 * @throws ConnectionException if the printer cannot be asked or its answer cannot be read
	 */
	public PrinterStatusLinkOs(Connection printerConnection) throws ConnectionException {
		super(printerConnection);
	}
}
