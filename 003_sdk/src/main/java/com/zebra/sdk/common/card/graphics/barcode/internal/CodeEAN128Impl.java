/*
 * Draws EAN-128 barcodes through the shared barcode base class. The constructor sets the graphics
 * and print type, then gives the base a barcode4j EAN128Bean.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodeEAN128Util;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.code128.EAN128Bean;

/**
 * Draws EAN128 barcodes with barcode4j.
 */
public class CodeEAN128Impl extends BarcodeUtilA implements CodeEAN128Util
{
    public CodeEAN128Impl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
        abstractBean = new EAN128Bean();
    }
}
