/*
 * Draws Code 39 through a Code39Bean subclass whose module width setter also sets the
 * intercharacter gap to that width. The gap therefore follows the narrow bar whether the width
 * comes from configureBean or from the base class's fit, which resizes modules directly to fill a
 * box. The setters here write to the bean at once, unlike the base settings, which are copied only
 * at draw time.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.Code39Util;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.code39.Code39Bean;

/**
 * Draws Code 39 barcodes with barcode4j.
 */
public class Code39Impl extends BarcodeUtilA implements Code39Util
{
    public Code39Impl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
        abstractBean = new Code39Bean()
        {
            @Override
            public void setModuleWidth(double width)
            {
                super.setModuleWidth(width);
                // The gap between characters is one narrow bar.
                setIntercharGapWidth(width);
            }
        };
    }

    public void setDisplayStartStopChars(boolean displayChars)
    {
        ((Code39Bean)abstractBean).setDisplayStartStop(displayChars);
    }

    /**
     * Utilities.convertChecksumMode maps the SDK's ChecksumMode onto barcode4j's own checksum
     * mode.
     */
    public void setChecksumMode(ChecksumMode checksumMode)
    {
        ((Code39Bean)abstractBean).setChecksumMode(Utilities.convertChecksumMode(checksumMode));
    }

    public void setDisplayChecksum(boolean displayChecksum)
    {
        ((Code39Bean)abstractBean).setDisplayChecksum(displayChecksum);
    }

    /**
     * A factor of 3 makes each wide bar three narrow bars wide.
     */
    public void setWideFactor(double wideFactor)
    {
        ((Code39Bean)abstractBean).setWideFactor(wideFactor);
    }

    /**
     * configureBean sets the module width only when moduleWidth > 0; this keeps the gap equal to
     * the bean's own width in the default case too.
     */
    @Override
    protected void configureBean()
    {
        super.configureBean();
        // The gap between characters is one narrow bar.
        ((Code39Bean)abstractBean).setIntercharGapWidth(abstractBean.getModuleWidth());
    }
}
