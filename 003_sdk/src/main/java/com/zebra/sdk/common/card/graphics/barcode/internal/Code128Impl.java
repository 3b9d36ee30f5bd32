/*
 * Draws Code 128 through a Code128Bean that the base class configures, sizes and paints;
 * setCodeSet is the only behaviour added, and it restricts the bean's code set.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.Code128Util;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code128.Code128Constants;

/**
 * Draws Code 128 barcodes with barcode4j.
 */
public class Code128Impl extends BarcodeUtilA implements Code128Util
{
    public Code128Impl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
        abstractBean = new Code128Bean();
    }

    public void setCodeSet(String codeSet)
    {
        // Starting from CODESET_ALL means null, empty or any other letter, e.g. "D", lets
        // barcode4j switch sets freely; matching ignores case, so "b" selects set B.
        int set = Code128Constants.CODESET_ALL;
        if ("A".equalsIgnoreCase(codeSet)) {
            set = Code128Constants.CODESET_A;
        } else if ("B".equalsIgnoreCase(codeSet)) {
            set = Code128Constants.CODESET_B;
        } else if ("C".equalsIgnoreCase(codeSet)) {
            set = Code128Constants.CODESET_C;
        }
        ((Code128Bean)abstractBean).setCodeset(set);
    }
}
