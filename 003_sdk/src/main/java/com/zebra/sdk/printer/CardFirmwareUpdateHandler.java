package com.zebra.sdk.printer;

/**
 * Told how a firmware update of a card printer goes: the download, then the reconnection.
 */
public interface CardFirmwareUpdateHandler extends CardPrinterReconnectionHandler {

	/**
	 * Called as the firmware file is sent.
	 * @param bytesWritten bytes sent so far
	 * @param totalBytes bytes in the file
	 */
	void progressUpdate(int bytesWritten, int totalBytes);

	/**
	 * Called once the printer has taken the whole firmware file.
	 */
	void firmwareDownloadComplete();
}
