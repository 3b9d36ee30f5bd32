/*
 * Draws Postnet barcodes through the shared base class, using a barcode4j POSTNETBean whose module
 * width setter is overridden.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodePostnetUtil;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.postnet.POSTNETBean;

/**
 * Draws Postnet barcodes with barcode4j.
 */
public class CodePostnetImpl extends BarcodeUtilA implements CodePostnetUtil
{
    public CodePostnetImpl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
        // An anonymous subclass ties the gap to the module width, so every setModuleWidth call
        // keeps the two equal.
        abstractBean = new POSTNETBean()
        {
            @Override
            public void setModuleWidth(double width)
            {
                super.setModuleWidth(width);
                // The gap between bars is as wide as a bar.
                setIntercharGapWidth(width);
            }
        };
    }
}
