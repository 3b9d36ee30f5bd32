/*
 * Ties a printer object to the CPCL language: the constructor and setConnection both build file,
 * format, graphics and tools helpers around the given connection, and getCurrentStatus builds a
 * new status object from the current connection on each call instead of caching one.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;

public class ZebraPrinterCpcl extends ZebraPrinterA {

    public ZebraPrinterCpcl(Connection connection) {
        super(connection);
        this.fileUtil = new FileUtilCpcl(connection);
        this.formatUtil = new FormatUtilCpcl(connection);
        this.graphicsUtil = new GraphicsUtilCpcl(connection);
        this.toolsUtil = new ToolsUtilCpcl(connection);
    }

    @Override
    public PrinterLanguage getPrinterControlLanguage() {
        return PrinterLanguage.CPCL;
    }

    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        PrinterStatusCpcl printerStatus = null;
        printerStatus = new PrinterStatusCpcl(this.connection);
        return printerStatus;
    }

    @Override
    public void setConnection(Connection connection) {
        // The helpers are rebuilt after the field changes, because each was constructed with the
        // previous connection.
        this.connection = connection;
        this.fileUtil = new FileUtilCpcl(this.connection);
        this.formatUtil = new FormatUtilCpcl(this.connection);
        this.graphicsUtil = new GraphicsUtilCpcl(this.connection);
        this.toolsUtil = new ToolsUtilCpcl(this.connection);
    }
}
