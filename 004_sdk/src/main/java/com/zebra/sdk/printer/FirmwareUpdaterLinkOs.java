package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeoutException;

/**
 * Updates the firmware of a Link-OS printer and waits for it to come back.
 */
public interface FirmwareUpdaterLinkOs {

	/**
	 * Updates the firmware, waiting up to the default time for the printer to come back.
	 * @param firmwareFilePath the local firmware file
	 * @param handler told how the update goes
	 * @throws ConnectionException if the firmware cannot be sent or the printer cannot be reached again
	 * @throws ZebraPrinterLanguageUnknownException if the printer that comes back speaks no known language
	 * @throws ZebraIllegalArgumentException if an argument is not valid
	 * @throws DiscoveryException if the printer cannot be found again
	 * @throws TimeoutException if the printer does not come back in time
	 * @throws FileNotFoundException if the firmware file does not exist
	 */
	void updateFirmware(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;

	/**
	 * Updates the firmware, waiting up to <code>timeout</code> ms for the printer to come back.
	 * @param firmwareFilePath the local firmware file
	 * @param timeout the longest wait for the printer, in milliseconds
	 * @param handler told how the update goes
	 * @throws ConnectionException if the firmware cannot be sent or the printer cannot be reached again
	 * @throws ZebraPrinterLanguageUnknownException if the printer that comes back speaks no known language
	 * @throws ZebraIllegalArgumentException if an argument is not valid
	 * @throws DiscoveryException if the printer cannot be found again
	 * @throws TimeoutException if the printer does not come back in time
	 * @throws FileNotFoundException if the firmware file does not exist
	 */
	void updateFirmware(String firmwareFilePath, long timeout, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException;
}
