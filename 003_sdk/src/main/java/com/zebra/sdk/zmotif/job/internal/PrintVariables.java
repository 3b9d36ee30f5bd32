package com.zebra.sdk.zmotif.job.internal;

/**
 * Holds one "print" element of the job XML: the panel type printed on a side and its options.
 * The constructor order follows XmlJobControl.print(side, type, placement, overprint, overwrite,
 * color preheat, mono preheat).
 */
public class PrintVariables {

	private final String side;
	private final String printType;
	private final short ribbonPlacement;
	private final boolean ribbonOverprint;
	private final boolean kOverwrite;
	private final int preheatColor;
	private final int preheatMono;

	/**
	 * @param side            Side name, "front" or "back".
	 * @param printType       Print type key, e.g. "color" or "monok".
	 * @param ribbonPlacement Panel placement; 0 writes no placement attribute.
	 * @param ribbonOverprint True to overprint (UV panels only).
	 * @param kOverwrite      True to obscure underlying panels (monok / graydye only).
	 * @param preheatColor    Preheat for colour panels; 0x7FFF means none.
	 * @param preheatMono     Preheat for the monok panel; 0x7FFF means none.
	 */
	public PrintVariables(String side, String printType, short ribbonPlacement, boolean ribbonOverprint,
			boolean kOverwrite, int preheatColor, int preheatMono) {
		this.side = side;
		this.printType = printType;
		this.ribbonPlacement = ribbonPlacement;
		this.ribbonOverprint = ribbonOverprint;
		this.kOverwrite = kOverwrite;
		this.preheatColor = preheatColor;
		this.preheatMono = preheatMono;
	}

	/** Return the side name */
	public String getSide() {
		return this.side;
	}

	/** Return the print type key */
	public String getPrintType() {
		return this.printType;
	}

	/** Return the panel placement */
	public short getRibbonPlacement() {
		return this.ribbonPlacement;
	}

	/** Return true to overprint */
	public boolean getRibbonOverprint() {
		return this.ribbonOverprint;
	}

	/** Return true to obscure underlying panels */
	public boolean getKOverwrite() {
		return this.kOverwrite;
	}

	/** Return the colour preheat */
	public int getPreheatColor() {
		return this.preheatColor;
	}

	/** Return the mono preheat */
	public int getPreheatMono() {
		return this.preheatMono;
	}
}
