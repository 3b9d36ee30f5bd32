/*
 * Draws the UPC/EAN family with whichever barcode4j UPCEANBean the caller passes in. The bean,
 * stored as the base's abstractBean, decides the variant drawn, and this class only adds checksum
 * control.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodeEANUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.upcean.UPCEANBean;

/**
 * Draws EAN-8, EAN-13, UPC-A and UPC-E barcodes with barcode4j; the bean chooses which.
 */
public class CodeEANImpl extends BarcodeUtilA implements CodeEANUtil
{
    public CodeEANImpl(Graphics2D g, PrintType printType, UPCEANBean bean)
    {
        super();
        setGraphics(g, printType);
        abstractBean = bean;
    }

    /**
     * The cast holds because the constructor stores the given UPCEANBean. Utilities converts the
     * SDK's checksum mode to barcode4j's before the bean gets it.
     */
    public void setChecksumMode(ChecksumMode checksumMode)
    {
        ((UPCEANBean)abstractBean).setChecksumMode(Utilities.convertChecksumMode(checksumMode));
    }
}
