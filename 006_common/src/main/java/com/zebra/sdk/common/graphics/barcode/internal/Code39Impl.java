package com.zebra.sdk.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.Code39Writer;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.Code39Util;

/**
 * The Code39Impl class provides the ability to generate a Code 3 of 9 Barcode.
 *
 */
public class Code39Impl extends BarcodeUtilA implements Code39Util
{
    /**
     * Creates a {@code Code39Impl} object used for building a Code39 barcode.
     * @param zebraGraphics
     */
    public Code39Impl(ZebraGraphics zebraGraphics)
    {
        // Must run first so the canvas and paint flags are in place.
        this.setGraphics(zebraGraphics);

        this.barcodeFormat = BarcodeFormat.CODE_39;
        this.barcodeWriter = new Code39Writer();

        // The margin hint starts at the writer's own default, so getMargin reports it until
        // setMargin changes it.
        int value = ((Code39Writer)this.barcodeWriter).getDefaultMargin();
        this.encodingHints.put(EncodeHintType.MARGIN, value);
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.Code39Util#setDisplayStartStopChars(boolean)
     */
    @Override
    public void setDisplayStartStopChars(boolean displayChars) {
        // Affects only the human-readable text, never the encoded bars.
        setDisplayStartStop(displayChars);
    }
}
