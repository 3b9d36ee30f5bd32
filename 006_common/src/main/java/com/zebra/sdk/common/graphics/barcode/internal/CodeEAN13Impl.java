package com.zebra.sdk.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.EAN13Writer;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;

public class CodeEAN13Impl extends BarcodeUtilA
{
	/**
	 * Creates a {@code CodeEAN13Impl} object used for building a Code EAN 13 barcode.
     * @param zebraGraphics
	 */
	public CodeEAN13Impl(ZebraGraphics zebraGraphics)
	{
        this.setGraphics(zebraGraphics);
		this.barcodeFormat = BarcodeFormat.EAN_13;
		this.barcodeWriter = new EAN13Writer();
		// Margin hint fixed at 9. getMargin returns 9 until setMargin replaces it.
		this.encodingHints.put(EncodeHintType.MARGIN, 9);
	}
}
