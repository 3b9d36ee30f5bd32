package com.zebra.sdk.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.Code128Writer;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;

/**
 * The Code128Impl class provides the ability to generate a Code 128 Barcode.
 *
 */
public class Code128Impl extends BarcodeUtilA
{
    /**
     * Creates a {@code Code128Impl} object used for building a Code 128 barcode.
     * @param zebraGraphics
     */
    public Code128Impl(ZebraGraphics zebraGraphics)
    {
        // Must run first so the canvas and paint flags are in place.
        this.setGraphics(zebraGraphics);

        this.barcodeFormat = BarcodeFormat.CODE_128;
        this.barcodeWriter = new Code128Writer();

        // The margin hint starts at the writer's own default, so getMargin reports it until
        // setMargin changes it.
        int value = ((Code128Writer)this.barcodeWriter).getDefaultMargin();
        this.encodingHints.put(EncodeHintType.MARGIN, value);
    }
}
