package com.zebra.android.common.graphics.barcode.internal;

import com.zebra.android.common.card.graphics.ZebraGraphics;
import com.zebra.android.common.card.graphics.barcode.CodeEANUtil;
import com.zebra.android.common.card.graphics.barcode.QRCodeUtil;

public class BarcodeFactoryHelper {

    /**
     * Gets a CodeEANUtil for quick access to common methods for EAN13 barcodes.
     *
     * @return A CodeEANUtil instance.
     */
    public static CodeEANUtil getCodeEAN13(ZebraGraphics graphics) {
        // Returns a new instance bound to the given graphics, so hints, margin, font and placement
        // are not shared between calls.
        return new CodeEAN13Impl(graphics);
    }

    /**
     * Gets a QRCodeUtil for quick access to common methods for QRCode barcodes.
     *
     * @return A QRCodeUtil instance.
     */
    public static QRCodeUtil getQRCode(ZebraGraphics graphics) {
        // Returns a new instance bound to the given graphics, so hints and text settings are not
        // shared between calls.
        return new QRCodeImpl(graphics);
    }
}
