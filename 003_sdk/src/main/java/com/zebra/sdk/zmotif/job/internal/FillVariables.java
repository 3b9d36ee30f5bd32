package com.zebra.sdk.zmotif.job.internal;

/**
 * Holds the fill colour of one print element of the job XML.
 */
public class FillVariables {

	private final String side;
	private final int color;

	/**
	 * @param side  Side name, "front" or "back".
	 * @param color Fill colour as 0xRRGGBB; -1 means no fill.
	 */
	public FillVariables(String side, int color) {
		this.side = side;
		this.color = color;
	}

	/** Return the side name */
	public String getSide() {
		return this.side;
	}

	/** Return the fill colour */
	public int getColor() {
		return this.color;
	}
}
