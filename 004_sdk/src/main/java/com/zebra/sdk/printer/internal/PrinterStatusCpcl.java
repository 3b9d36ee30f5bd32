package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;

/**
 * The status of a CPCL printer, read from its one-byte answer to the status inquiry ESC h: bit 0
 * busy, bit 1 paper out, bit 2 latch open, bit 3 battery low.
 */
public class PrinterStatusCpcl extends PrinterStatus {

	private static final byte[] STATUS_INQUIRY = new byte[] { 0x1B, 'h' };

	/**
	 * Asks the printer for its status.
	 * @param printerConnection an open connection to the printer
	 * @throws ConnectionException if the printer cannot be asked or sends no answer
	 */
	public PrinterStatusCpcl(Connection printerConnection) throws ConnectionException {
		super(printerConnection);
	}

	@Override
	protected void updateStatus() throws ConnectionException {
		byte[] answer = printerConnection.sendAndWaitForResponse(STATUS_INQUIRY, printerConnection.getMaxTimeoutForRead(), printerConnection.getTimeToWaitForMoreData(), null);
		if (answer.length == 0) {
			throw new ConnectionException("Malformed status response - unable to determine printer status");
		}
		int bits = answer[0];
		isPaperOut = (bits & 0x02) != 0;
		isHeadOpen = (bits & 0x04) != 0;
	}
}
