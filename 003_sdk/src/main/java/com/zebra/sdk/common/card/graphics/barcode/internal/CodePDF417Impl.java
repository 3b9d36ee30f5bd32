/*
 * Encodes data as a PDF417 symbol for MatrixBarcodeUtilA, which measures and then paints each
 * module. The setters only store zxing hints in encodingHints. Those hints persist across calls
 * until replaced and are read by encode the next time the base measures. Because of this, settings
 * must come before drawing to take effect.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util;

import java.awt.Graphics2D;

/**
 * Draws PDF417 barcodes with zxing; a row is several modules high, as zxing lays it out.
 */
public class CodePDF417Impl extends MatrixBarcodeUtilA implements CodePDF417Util
{
    public CodePDF417Impl(Graphics2D g, PrintType printType)
    {
        super();
        // Set after the base constructor, this replaces its default of 4 pixels. The base rounds
        // it to whole pixels, with at least 1.
        moduleWidth = 2;
        setGraphics(g, printType);
    }

    public void setErrorCorrectionLevel(int errorCorrectionLevel)
    {
        // The value goes to zxing unchecked. Any range limits are left to zxing when it encodes.
        encodingHints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
    }

    public void setDimensions(Dimensions dimensions)
    {
        encodingHints.put(EncodeHintType.PDF417_DIMENSIONS, dimensions);
    }

    public void setShouldCompact(boolean shouldCompact)
    {
        encodingHints.put(EncodeHintType.PDF417_COMPACT, shouldCompact);
    }

    public void setCompactionMode(Compaction compactionMode)
    {
        encodingHints.put(EncodeHintType.PDF417_COMPACTION, compactionMode);
    }

    @Override
    protected BitMatrix encode(String data) throws WriterException
    {
        // The size of 0 x 0 makes zxing return the natural matrix.
        return new PDF417Writer().encode(data, BarcodeFormat.PDF_417, 0, 0, encodingHints);
    }
}
