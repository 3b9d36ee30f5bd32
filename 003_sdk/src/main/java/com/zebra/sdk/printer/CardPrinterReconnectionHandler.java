package com.zebra.sdk.printer;

import com.zebra.sdk.common.card.printer.ZebraCardPrinter;

/**
 * Told when a card printer that went away (reset, firmware update) is back online.
 */
public interface CardPrinterReconnectionHandler {

	/**
	 * Called once the printer answers again.
	 * @param printer the printer, on a newly opened connection
	 * @param firmwareVersion the firmware version the printer now runs
	 */
	void printerOnline(ZebraCardPrinter printer, String firmwareVersion);

	/**
	 * Called as the printer comes back, for example while firmware loads.
	 * @param progressInformation what is happening
	 * @param percentComplete how far it is, or 0 when unknown
	 */
	void progressUpdate(String progressInformation, int percentComplete);
}
