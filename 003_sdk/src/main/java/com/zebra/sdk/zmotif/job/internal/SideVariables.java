package com.zebra.sdk.zmotif.job.internal;

/**
 * Holds the image settings of one card side for the job XML "side" element. Values are stored as
 * given (already lower-cased by XmlJobControl.side).
 */
public class SideVariables {

	private final String side;
	private final String orientation;
	private final int rotation;
	private final String sharpness;
	private final String kMode;

	/**
	 * @param side        Side name, "front" or "back".
	 * @param orientation Image orientation, e.g. "landscape".
	 * @param rotation    Rotation in degrees.
	 * @param sharpness   Sharpening level, e.g. "normal".
	 * @param kMode       Black panel optimization ("monochrome_optimization"), e.g. "mixed".
	 */
	public SideVariables(String side, String orientation, int rotation, String sharpness, String kMode) {
		this.side = side;
		this.orientation = orientation;
		this.rotation = rotation;
		this.sharpness = sharpness;
		this.kMode = kMode;
	}

	/** Return the side name */
	public String getSide() {
		return this.side;
	}

	/** Return the orientation */
	public String getOrientation() {
		return this.orientation;
	}

	/** Return the rotation in degrees */
	public int getRotation() {
		return this.rotation;
	}

	/** Return the sharpening level */
	public String getSharpness() {
		return this.sharpness;
	}

	/** Return the black panel optimization, written as the "k_mode" attribute */
	public String getKMode() {
		return this.kMode;
	}
}
