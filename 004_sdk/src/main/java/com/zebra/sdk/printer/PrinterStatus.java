package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * The status of a printer when it was asked. Each subclass asks in its printer's language, in its
 * constructor.
 */
public abstract class PrinterStatus {

	/** True if no condition below keeps the printer from printing. */
	public boolean isReadyToPrint;
	/** True if the print head is open. */
	public boolean isHeadOpen;
	/** True if the print head is too cold. */
	public boolean isHeadCold;
	/** True if the print head is too hot. */
	public boolean isHeadTooHot;
	/** True if the paper is out. */
	public boolean isPaperOut;
	/** True if the ribbon is out. */
	public boolean isRibbonOut;
	/** True if the receive buffer is full. */
	public boolean isReceiveBufferFull;
	/** True if the printer is paused. */
	public boolean isPaused;
	/** True if the printer has received part of a format. */
	public boolean isPartialFormatInProgress;
	/** The label length, in dots. */
	public int labelLengthInDots;
	/** The formats waiting in the receive buffer. */
	public int numberOfFormatsInReceiveBuffer;
	/** The labels left to print in the current batch. */
	public int labelsRemainingInBatch;

	/** The connection the status is read over. */
	protected Connection printerConnection;

	/**
	 * Asks the printer for its status.
	 * @param printerConnection an open connection to the printer
	 * @throws ConnectionException if the printer cannot be asked or its answer cannot be read
	 */
	protected PrinterStatus(Connection printerConnection) throws ConnectionException {
		this.printerConnection = printerConnection;
		updateStatus();
		isReadyToPrint = !(isHeadOpen || isHeadCold || isHeadTooHot || isPaperOut || isRibbonOut || isReceiveBufferFull || isPaused);
	}

	/**
	 * Asks the printer and sets the fields from its answer; isReadyToPrint follows from them.
	 * @throws ConnectionException if the printer cannot be asked or its answer cannot be read
	 */
	protected abstract void updateStatus() throws ConnectionException;
}
