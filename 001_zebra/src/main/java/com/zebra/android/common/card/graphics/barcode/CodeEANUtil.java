package com.zebra.android.common.card.graphics.barcode;

/**
 * The Interface CodeEANUtil.
 *
 */
public interface CodeEANUtil extends BarcodeUtil {

	/**
	 * Gets the default margin.
	 *
	 * @return the default margin
	 */
	public int getDefaultMargin();

	/**
	 * Sets the margin.
	 *
	 * @param margin the new margin
	 */
	public void setMargin(int margin);

}
