/*
 * Draws Codabar barcodes through the shared barcode base class. The constructor supplies the
 * graphics and print type, then hands the base a barcode4j CodabarBean to draw with.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodeCodabarUtil;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.codabar.CodabarBean;

/**
 * Draws Codabar barcodes with barcode4j.
 */
public class CodeCodabarImpl extends BarcodeUtilA implements CodeCodabarUtil
{
    public CodeCodabarImpl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
        abstractBean = new CodabarBean();
    }
}
