package com.zebra.sdk.printer.discovery.internal;

/**
 * Internal use only.
 * <p>
 * The state of a printer as its discovery packet's error bits tell it.
 */
public enum PrinterPortStatus {
	ONLINE("Online"),
	DOOR_OPEN("Door Open"),
	PAPER_OUT("Paper Out"),
	PAPER_JAMMED("Paper Jammed"),
	PRINTER_ERROR("Printer Error");

	private final String description;

	PrinterPortStatus(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
