package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;

/**
 * The status of a ZPL printer, read from its answer to the host status command <code>~HS</code>:
 * three lines, each between STX and ETX, of comma-separated fields.
 */
public class PrinterStatusZpl extends PrinterStatus {

	private static final String HOST_STATUS_COMMAND = "~HS";

	/**
	 * Asks the printer for its status.
	 * @param printerConnection an open connection to the printer
	 * @throws ConnectionException if the printer cannot be asked or its answer cannot be read
	 */
	public PrinterStatusZpl(Connection printerConnection) throws ConnectionException {
		super(printerConnection);
	}

	@Override
	protected void updateStatus() throws ConnectionException {
		byte[] answer = printerConnection.sendAndWaitForResponse(HOST_STATUS_COMMAND.getBytes(), printerConnection.getMaxTimeoutForRead(), printerConnection.getTimeToWaitForMoreData(), null);
		String[] lines = new String(answer).split("\u0003");
		if (lines.length < 2) {
			throw new ConnectionException("Malformed status response - unable to determine printer status");
		}
		try {
			// Line 1: comm settings, paper out, pause, label length, formats in buffer, buffer
			// full, diagnostics, partial format, unused, corrupt RAM, under and over temperature.
			String[] first = fields(lines[0], 12);
			isPaperOut = flag(first[1]);
			isPaused = flag(first[2]);
			labelLengthInDots = Integer.parseInt(first[3].trim());
			numberOfFormatsInReceiveBuffer = Integer.parseInt(first[4].trim());
			isReceiveBufferFull = flag(first[5]);
			isPartialFormatInProgress = flag(first[7]);
			isHeadCold = flag(first[10]);
			isHeadTooHot = flag(first[11]);
			// Line 2: function settings, unused, head up, ribbon out, thermal transfer, print mode,
			// width mode, label waiting, labels remaining in batch, ...
			String[] second = fields(lines[1], 9);
			isHeadOpen = flag(second[2]);
			isRibbonOut = flag(second[3]);
			labelsRemainingInBatch = Integer.parseInt(second[8].trim());
		} catch (NumberFormatException e) {
			throw new ConnectionException("Malformed status response - unable to determine printer status");
		}
	}

	private static String[] fields(String line, int atLeast) throws ConnectionException {
		String[] fields = line.substring(line.indexOf('\u0002') + 1).split(",");
		if (fields.length < atLeast) {
			throw new ConnectionException("Malformed status response - unable to determine printer status");
		}
		return fields;
	}

	private static boolean flag(String field) {
		return field.trim().equals("1");
	}
}
