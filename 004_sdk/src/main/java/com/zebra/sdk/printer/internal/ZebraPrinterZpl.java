package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;

/**
 * ZPL printer whose file, format, graphics and tools utilities are all bound to the same
 * connection the base class holds.
 */
public class ZebraPrinterZpl extends ZebraPrinterA {

	public ZebraPrinterZpl(Connection connection) {
		super(connection);
		setConnection(connection);
	}

	@Override
	public PrinterLanguage getPrinterControlLanguage() {
		return PrinterLanguage.ZPL;
	}

	@Override
	public PrinterStatus getCurrentStatus() throws ConnectionException {
		return new PrinterStatusZpl(this.connection);
	}

	@Override
	public void setConnection(Connection connection) {
		this.connection = connection;
		// Each utility holds the connection it was built with, so all four are rebuilt.
		this.fileUtil = new FileUtilZpl(connection);
		this.formatUtil = new FormatUtilZpl(connection);
		this.graphicsUtil = new GraphicsUtilZpl(connection);
		this.toolsUtil = new ToolsUtilZpl(connection);
	}
}
