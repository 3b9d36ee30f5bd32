/*
 * Sets up the shared barcode drawing path to encode EAN-13 barcodes with ZXing's EAN13Writer.
 */
package com.zebra.android.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;
import com.zebra.android.common.card.graphics.ZebraGraphics;

public class CodeEAN13Impl extends EANUtilA {

    public CodeEAN13Impl(ZebraGraphics zebraGraphics) {
        // Casts to ZebraCardGraphics and keeps its canvas for drawBarcode.
        setGraphics(zebraGraphics);
        barcodeFormat = BarcodeFormat.EAN_13;
        barcodeWriter = new EAN13Writer();
    }
}
