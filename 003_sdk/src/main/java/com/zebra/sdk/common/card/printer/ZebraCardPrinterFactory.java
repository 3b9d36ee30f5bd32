package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterFactoryHelper;

/**
 * Creates card printer instances, either from a Connection or from an
 * existing ZebraCardPrinter.
 * 
 */
public class ZebraCardPrinterFactory {

	/**
	 * Gets a ZebraCardPrinter for communicating with a Zebra card printer over
	 * the supplied connection.
	 * 
	 * @param connection The {@link Connection} Printers physical interface
	 * @return ZebraCardPrinter enables communication to the actual card printer from the client 
	 *          device.
	 * @throws ConnectionException 
	 *
	 * @see ZebraCardPrinter
	 */
	public static ZebraCardPrinter getInstance(Connection connection) throws ConnectionException {
		// Each factory method builds a new helper, so no state carries over between calls.
		ZebraCardPrinterFactoryHelper factoryHelper = new ZebraCardPrinterFactoryHelper();
		
		return factoryHelper.getInstance(connection);
	}
	
	/**
	 * Gets a ZebraPrinterZmotif for communicating with a Zebra Zmotif printer
	 * over the supplied connection.
	 * 
	 * @param connection The {@link Connection} Printers physical interface
	 * @return ZebraPrinterZmotif enables communication to the actual card printer from the client 
	 *          device.
	 * @throws ConnectionException 
	 *
	 * @see ZebraCardPrinter
	 */
	public static ZebraPrinterZmotif getZmotifPrinter(Connection connection) throws ConnectionException {
		ZebraCardPrinterFactoryHelper factoryHelper = new ZebraCardPrinterFactoryHelper();
		
		return factoryHelper.getZxpZmotifPrinter(connection);
	}
	
	/**
	 * 
	 * @param cardPrinter base class card printer to instantiate a zmotif card printer from.
	 * @return ZebraPrinter enables communication to the actual card printer from the client.
	 * @throws ConnectionException
	 */
	public static ZebraPrinterZmotif createZmotifPrinter(ZebraCardPrinter cardPrinter) throws ConnectionException {
		ZebraCardPrinterFactoryHelper factoryHelper = new ZebraCardPrinterFactoryHelper();
		
		return factoryHelper.createZxpZmotifPrinter(cardPrinter);
	}
	
	/**
	 * 
	 * @param connection The {@link Connection} Printers physical interface
	 * @return ZebraPrinterZxp enables communication to the actual card printer from the client 
	 *          device.
	 * @throws ConnectionException 
	 *
	 * @see ZebraCardPrinter
	 */
	public static ZebraPrinterZxp getZxpPrinter(Connection connection) throws ConnectionException {
		ZebraCardPrinterFactoryHelper factoryHelper = new ZebraCardPrinterFactoryHelper();
		
		// This delegates to the helper's S3 method; createZxpPrinter takes the same path from an
		// existing printer.
		return factoryHelper.getZxpS3Printer(connection);
	}
	
	/**
	 * Builds a ZebraPrinterZxp from an existing ZebraCardPrinter instead of a Connection,
	 * mirroring createZmotifPrinter.
	 */
	public static ZebraPrinterZxp createZxpPrinter(ZebraCardPrinter cardPrinter) throws ConnectionException {
		ZebraCardPrinterFactoryHelper factoryHelper = new ZebraCardPrinterFactoryHelper();
		
		return factoryHelper.createZxpS3Printer(cardPrinter);
	}
}
