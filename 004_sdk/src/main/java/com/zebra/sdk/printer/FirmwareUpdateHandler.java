package com.zebra.sdk.printer;

/**
 * Told how a firmware update goes.
 */
public interface FirmwareUpdateHandler {

	/**
	 * @param bytesWritten the bytes of the firmware sent so far
	 * @param totalBytes the bytes of the firmware in all
	 */
	void progressUpdate(int bytesWritten, int totalBytes);

	/**
	 * Called once the whole firmware has been sent.
	 */
	void firmwareDownloadComplete();

	/**
	 * Called when the printer is back after the update.
	 * @param printer the printer, on a new connection
	 * @param firmwareVersion the firmware version it reports
	 */
	void printerOnline(ZebraPrinterLinkOs printer, String firmwareVersion);
}
