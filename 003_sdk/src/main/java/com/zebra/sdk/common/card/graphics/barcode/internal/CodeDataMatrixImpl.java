/*
 * Encodes data as a DataMatrix symbol for MatrixBarcodeUtilA. That base calls encode while it
 * measures and then paints each set bit as a square module, so this class only supplies the zxing
 * writer.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodeDataMatrixUtil;

import java.awt.Graphics2D;

/**
 * Draws DataMatrix barcodes with zxing.
 */
public class CodeDataMatrixImpl extends MatrixBarcodeUtilA implements CodeDataMatrixUtil
{
    public CodeDataMatrixImpl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
    }

    @Override
    protected BitMatrix encode(String data) throws WriterException
    {
        // A width and height of 0 return the symbol at its own size, one bit per module. The base
        // has already put MARGIN 0 and any character set into encodingHints.
        return new DataMatrixWriter().encode(data, BarcodeFormat.DATA_MATRIX, 0, 0, encodingHints);
    }
}
