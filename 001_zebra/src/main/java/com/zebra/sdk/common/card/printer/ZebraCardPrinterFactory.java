package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterFactoryHelper;

/**
 * The ZebraCardPrinterFactory is used to obtain an instance to a ZebraCardPrinter enabled device.
 */	
public class ZebraCardPrinterFactory {
	
	/**
	 * Constructs a ZebraCardPrinter instance
	 *
	 * @param connection for this printer.
	 * @return a ZebraCardPrinter instance
	 * @throws ConnectionException if the connection to the card printer goes down or becomes unstable
	 */
	public static ZebraCardPrinter getInstance(Connection connection) throws ConnectionException {
		// Each call builds a new helper, so the factory keeps no state between calls.
		return new ZebraCardPrinterFactoryHelper().getInstance(connection);
	}
	
	/**
	 * Creates a ZmotifPrinter object using the provided ZebraCardPrinter object
	 *
	 * @param printer  The ZebraCardPrinter object
	 * @return         A ZmotifPrinter object
	 * @throws ConnectionException
	 */
	public static ZmotifPrinter createZmotifPrinter(ZebraCardPrinter printer) throws ConnectionException {
		// Starts from a printer that already exists rather than from a raw connection.
		return new ZebraCardPrinterFactoryHelper().createZxpZmotifPrinter(printer);
	}

	/**
	 * Create a <code>ZmotifPrinter</code> instance
	 * 
	 * @param connection
	 *            for this printer.
	 * @return a <code>ZmotifPrinter</code> instance
	 * @throws ConnectionException
	 *             if the connection to the Z-Motif goes down or becomes
	 *             unstable.
	 */
	public static ZmotifPrinter getZmotifPrinter(Connection connection) throws ConnectionException {
		// Same result type as createZmotifPrinter, but built directly from a connection.
		return new ZebraCardPrinterFactoryHelper().getZxpZmotifPrinter(connection);
	}

	/**
	 * Creates a ZxpPrinter object using the provided ZebraCardPrinter object
	 *
	 * @param printer  The ZebraCardPrinter object
	 * @return         A ZxpPrinter object
	 * @throws ConnectionException
	 */
	public static ZxpPrinter createZxpPrinter(ZebraCardPrinter printer) throws ConnectionException {
		// Starts from an existing printer; getZxpPrinter is the variant that takes a connection.
		return new ZebraCardPrinterFactoryHelper().createZxpS3Printer(printer);
	}
	
	/**
	 * Create a <code>ZxpPrinter</code> instance.
	 * 
	 * @param connection
	 *            for this printer.
	 * @return a <code>ZxpPrinter</code> instance
	 * @throws ConnectionException
	 *             if the connection to the ZXP goes down or becomes unstable.
	 */
	public static ZxpPrinter getZxpPrinter(Connection connection) throws ConnectionException {
		// Builds the ZXP printer straight from the connection, through a new helper each time.
		return new ZebraCardPrinterFactoryHelper().getZxpS3Printer(connection);
	}
}
