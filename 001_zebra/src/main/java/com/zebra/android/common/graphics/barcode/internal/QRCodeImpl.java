/*
 * Sets up the shared barcode drawing path to encode QR codes with ZXing's QRCodeWriter.
 */
package com.zebra.android.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zebra.android.common.card.graphics.ZebraGraphics;

/*
 * Implementation for the QRCode class in the public API.
 */
public class QRCodeImpl extends QRCodeUtilA {

    public QRCodeImpl(ZebraGraphics zebraGraphics) {
        // Takes the canvas that every later drawBarcode call draws onto.
        setGraphics(zebraGraphics);
        barcodeFormat = BarcodeFormat.QR_CODE;
        barcodeWriter = new QRCodeWriter();
    }
}
