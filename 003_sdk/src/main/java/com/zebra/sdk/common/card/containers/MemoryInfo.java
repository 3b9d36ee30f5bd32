package com.zebra.sdk.common.card.containers;

/**
 * Contains the printer memory figures.
 */
public class MemoryInfo {

	/**
	 * Flash memory, as reported by the printer.
	 */
	public int flash;

	/**
	 * RAM, as reported by the printer.
	 */
	public int ram;
}
