/*
 * Encodes data as a QR code for MatrixBarcodeUtilA, which calls encode when it measures and then
 * paints each set module. Error correction and version are kept as zxing hints in encodingHints.
 * They persist until replaced and shape every later encoding.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil;

import java.awt.Graphics2D;

/**
 * Draws QR codes with zxing.
 */
public class QRCodeImpl extends MatrixBarcodeUtilA implements CodeQRUtil
{
    public QRCodeImpl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
    }

    public void setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel)
    {
        encodingHints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
    }

    public void setVersion(int versionNumber) throws IllegalArgumentException
    {
        // A version outside 1..40 is rejected here, before zxing sees it. For example, 41 or 0
        // throws, while 40 is stored.
        if (versionNumber < 1 || versionNumber > 40) {
            throw new IllegalArgumentException("QR code version out of range: 1 to 40.");
        }
        // A fixed version makes zxing use that symbol size.
        encodingHints.put(EncodeHintType.QR_VERSION, versionNumber);
    }

    @Override
    protected BitMatrix encode(String data) throws WriterException
    {
        return new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 0, 0, encodingHints);
    }
}
