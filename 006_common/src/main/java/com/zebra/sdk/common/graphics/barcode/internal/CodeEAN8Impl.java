package com.zebra.sdk.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.EAN8Writer;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;

public class CodeEAN8Impl extends BarcodeUtilA
{
	/**
	 * Creates a {@code CodeEAN8Impl} object used for building a Code EAN 8 barcode.
	 */
	public CodeEAN8Impl(ZebraGraphics zebraGraphics)
	{
        this.setGraphics(zebraGraphics);
		this.barcodeFormat = BarcodeFormat.EAN_8;
		this.barcodeWriter = new EAN8Writer();
		// Margin hint fixed at 9. getMargin returns 9 until setMargin replaces it.
		this.encodingHints.put(EncodeHintType.MARGIN, 9);
	}
}
