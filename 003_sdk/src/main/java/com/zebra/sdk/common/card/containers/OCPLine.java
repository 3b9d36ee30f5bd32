package com.zebra.sdk.common.card.containers;

/**
 * Contains one line of the operator control panel display.
 */
public class OCPLine {

	/**
	 * Text of the line.
	 */
	public String message;

	/**
	 * True for double-size text.
	 */
	public boolean doubleSize;

	/**
	 * True for reversed (inverted) text.
	 */
	public boolean reverse;

	/**
	 * True for blinking text.
	 */
	public boolean toggle;

	/**
	 * True for underlined text.
	 */
	public boolean underline;

	/**
	 * True for scrolling text.
	 */
	public boolean scroll;
}
