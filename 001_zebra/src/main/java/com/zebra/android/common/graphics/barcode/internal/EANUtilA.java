/*
 * Adds margin control for EAN barcodes on top of the shared drawing code.
 */
package com.zebra.android.common.graphics.barcode.internal;

import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.UPCEANWriter;
import com.zebra.android.common.card.graphics.barcode.CodeEANUtil;

public abstract class EANUtilA extends BarcodeUtilA implements CodeEANUtil {

    @Override
    public int getDefaultMargin() {
        return ((UPCEANWriter)barcodeWriter).getDefaultMargin();
    }

    @Override
    public void setMargin(int margin) {
        // A drawBarcode call given its own hints map replaces this map, dropping the margin set
        // here.
        encodingHints.put(EncodeHintType.MARGIN, margin);
    }
}
