package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;
import com.zebra.sdk.printer.internal.ZebraPrinterLinkOsImpl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;

/**
 * Makes the printer object for a connection, after asking the printer which language it speaks.
 */
public class ZebraPrinterFactory {

	/**
	 * Asks the printer its control language (the setting <code>device.languages</code>) and makes
	 * the ZPL or CPCL printer for it. A closed connection is opened first.
	 * @param connection the connection to the printer
	 * @return the printer
	 * @throws ConnectionException if the printer cannot be reached
	 * @throws ZebraPrinterLanguageUnknownException if the printer names no language this SDK speaks
	 */
	public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
		if (!connection.isConnected()) {
			connection.open();
		}
		String languages = SGD.GET("device.languages", connection).toLowerCase();
		// A ZPL printer may name other languages beside it, as in "hybrid_xml_zpl"; line print
		// is the CPCL mode of a mobile printer.
		if (languages.contains("zpl")) {
			return new ZebraPrinterZpl(connection);
		}
		if (languages.contains("line_print") || languages.contains("cpcl")) {
			return new ZebraPrinterCpcl(connection);
		}
		throw new ZebraPrinterLanguageUnknownException();
	}

	/**
	 * Gives the Link-OS view of a printer, if it runs Link-OS: it reports a Link-OS version
	 * (the setting <code>appl.link_os_version</code>).
	 * @param printer a printer from {@link #getInstance(Connection)}
	 * @return the Link-OS printer, or null if the printer does not run Link-OS
	 * @throws ConnectionException if the printer cannot be asked
	 */
	public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) throws ConnectionException {
		if (printer instanceof ZebraPrinterLinkOs) {
			return (ZebraPrinterLinkOs) printer;
		}
		String version = SGD.GET("appl.link_os_version", printer.getConnection());
		// A printer without Link-OS answers "?" or nothing for the setting.
		if (!version.matches("\\d+(\\.\\d+)*")) {
			return null;
		}
		return new ZebraPrinterLinkOsImpl(printer);
	}

	private ZebraPrinterFactory() {
	}
}
