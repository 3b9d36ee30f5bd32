package com.zebra.sdk.zmotif.job.internal;

/**
 * Holds one "graphic" element of the job XML. The four numbers are given in the order the job
 * code passes them to XmlJobControl.graphic: reference number, opacity, x offset, y offset.
 */
public class GraphicVariables {

	private final String side;
	private final String printType;
	private final String graphicType;
	private final int refNumber;
	private final int opacity;
	private final int xOffset;
	private final int yOffset;
	private final String filename;
	private final String memorySource;

	/**
	 * @param side         Side name, "front" or "back".
	 * @param printType    Print type key, e.g. "color".
	 * @param graphicType  Graphic type name, e.g. "bmp"; "na" adds no element.
	 * @param refNumber    Reference of the image data in the job; used when filename is empty.
	 * @param opacity      Image opacity.
	 * @param xOffset      Horizontal offset.
	 * @param yOffset      Vertical offset.
	 * @param filename     Name of a stored image, or "" to use refNumber.
	 * @param memorySource Image source, or "" for "job".
	 */
	public GraphicVariables(String side, String printType, String graphicType, int refNumber, int opacity,
			int xOffset, int yOffset, String filename, String memorySource) {
		this.side = side;
		this.printType = printType;
		this.graphicType = graphicType;
		this.refNumber = refNumber;
		this.opacity = opacity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.filename = filename;
		this.memorySource = memorySource;
	}

	/** Return the side name */
	public String getSide() {
		return this.side;
	}

	/** Return the print type key */
	public String getPrintType() {
		return this.printType;
	}

	/** Return the graphic type name */
	public String getGraphicType() {
		return this.graphicType;
	}

	/** Return the reference number of the image data */
	public int getRefNumber() {
		return this.refNumber;
	}

	/** Return the opacity */
	public int getOpacity() {
		return this.opacity;
	}

	/** Return the horizontal offset */
	public int getXOffset() {
		return this.xOffset;
	}

	/** Return the vertical offset */
	public int getYOffset() {
		return this.yOffset;
	}

	/** Return the stored image name, or "" */
	public String getFilename() {
		return this.filename;
	}

	/** Return the image source, or "" */
	public String getMemorySource() {
		return this.memorySource;
	}
}
