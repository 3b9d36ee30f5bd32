package com.zebra.sdk.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells in words what keeps a printer from printing.
 */
public class PrinterStatusMessages {

	private final PrinterStatus status;

	/**
	 * @param status the status to describe
	 */
	public PrinterStatusMessages(PrinterStatus status) {
		this.status = status;
	}

	/**
	 * @return one message per condition that keeps the printer from printing; empty when it is
	 *         ready to print
	 */
	public String[] getStatusMessage() {
		List<String> messages = new ArrayList<String>();
		add(messages, status.isHeadOpen, "HEAD OPEN");
		add(messages, status.isHeadTooHot, "HEAD TOO HOT");
		add(messages, status.isHeadCold, "HEAD COLD");
		add(messages, status.isPaperOut, "PAPER OUT");
		add(messages, status.isRibbonOut, "RIBBON OUT");
		add(messages, status.isReceiveBufferFull, "RECEIVE BUFFER FULL");
		add(messages, status.isPaused, "PAUSE");
		return messages.toArray(new String[0]);
	}

	private static void add(List<String> messages, boolean condition, String message) {
		if (condition) {
			messages.add(message);
		}
	}
}
