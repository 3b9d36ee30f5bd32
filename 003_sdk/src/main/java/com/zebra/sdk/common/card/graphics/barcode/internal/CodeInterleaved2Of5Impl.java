/*
 * Adapts the barcode4j Interleaved2Of5Bean to the SDK's Interleaved 2 of 5 interface: the
 * constructor passes the Graphics2D and print type to the inherited setGraphics, then stores a new
 * bean in the inherited abstractBean, and each getter and setter casts that field back to
 * Interleaved2Of5Bean and delegates to it.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.CodeInterleaved2Of5Util;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.int2of5.Interleaved2Of5Bean;

public class CodeInterleaved2Of5Impl extends BarcodeUtilA implements CodeInterleaved2Of5Util
{
    public CodeInterleaved2Of5Impl(Graphics2D g, PrintType printType)
    {
        super();
        setGraphics(g, printType);
        abstractBean = new Interleaved2Of5Bean();
    }

    public ChecksumMode getChecksumMode()
    {
        // Converts barcode4j's checksum mode back into the SDK's ChecksumMode enumeration.
        return Utilities.convertChecksumMode(((Interleaved2Of5Bean)abstractBean).getChecksumMode());
    }

    public void setChecksumMode(ChecksumMode checksumMode)
    {
        // Maps the SDK enumeration to barcode4j's own ChecksumMode before handing it to the bean.
        org.krysalis.barcode4j.ChecksumMode newCheckSumMode = Utilities.convertChecksumMode(checksumMode);
        ((Interleaved2Of5Bean)abstractBean).setChecksumMode(newCheckSumMode);
    }

    public boolean getDisplayChecksum()
    {
        return ((Interleaved2Of5Bean)abstractBean).isDisplayChecksum();
    }

    public void setDisplayChecksum(boolean displayChecksum)
    {
        ((Interleaved2Of5Bean)abstractBean).setDisplayChecksum(displayChecksum);
    }

    public double getWideFactor()
    {
        return ((Interleaved2Of5Bean)abstractBean).getWideFactor();
    }

    public void setWideFactor(double wideFactor)
    {
        ((Interleaved2Of5Bean)abstractBean).setWideFactor(wideFactor);
    }
}
