package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeoutException;

/**
 * Sends firmware to a Link-OS printer on a thread of its own, then waits for the printer to
 * restart and opens its connection again.
 */
public class FirmwareUpdaterLinkOsImpl implements FirmwareUpdaterLinkOs {

	/** The wait for the printer to come back when the caller gives none, in milliseconds. */
	private static final long DEFAULT_TIMEOUT_MS = 10 * 60 * 1000;

	/** The pause between attempts to reach the restarting printer, in milliseconds. */
	private static final int RETRY_MS = 1000;

	private final ZebraPrinterLinkOs printer;

	public FirmwareUpdaterLinkOsImpl(ZebraPrinterLinkOs printer) {
		this.printer = printer;
	}

	@Override
	public void updateFirmware(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
		updateFirmware(firmwareFilePath, DEFAULT_TIMEOUT_MS, handler);
	}

	@Override
	public void updateFirmware(String firmwareFilePath, long timeout, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
		if (!new File(firmwareFilePath).isFile()) {
			throw new FileNotFoundException(firmwareFilePath);
		}
		long deadline = System.currentTimeMillis() + timeout;
		Connection connection = printer.getConnection();
		FirmwareDownloadRunnable download = new FirmwareDownloadRunnable(connection, firmwareFilePath, handler);
		Thread sender = new Thread(download, "firmware download");
		sender.start();
		try {
			sender.join(Math.max(1, timeout));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectionException("Firmware download interrupted");
		}
		if (sender.isAlive()) {
			throw new TimeoutException("Firmware download did not finish in " + timeout + " ms");
		}
		if (download.exceptionOccured()) {
			throw new ConnectionException(download.getExceptionMessage());
		}
		handler.firmwareDownloadComplete();

		// The printer restarts to apply the firmware; it first stops answering, and it is back once
		// it answers again.
		if (connection.isConnected()) {
			connection.close();
		}
		boolean wentOffline = false;
		while (!wentOffline && System.currentTimeMillis() < deadline) {
			Sleeper.sleep(RETRY_MS);
			try {
				connection.open();
				connection.close();
			} catch (ConnectionException e) {
				wentOffline = true;
			}
		}
		while (System.currentTimeMillis() < deadline) {
			Sleeper.sleep(RETRY_MS);
			try {
				connection.open();
				ZebraPrinterLinkOs newPrinter = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
				if (newPrinter != null) {
					handler.printerOnline(newPrinter, SGD.GET("appl.name", connection));
					return;
				}
				connection.close();
			} catch (ConnectionException e) {
				// Not back yet.
			}
		}
		throw new TimeoutException("The printer did not come back within " + timeout + " ms");
	}
}
