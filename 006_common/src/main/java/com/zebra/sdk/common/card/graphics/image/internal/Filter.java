package com.zebra.sdk.common.card.graphics.image.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Every apply overload returns null unless a subclass overrides it. The BufferedImage ones are the
 * desktop's: Diffusion overrides the bit depth one, HalfToneMono the one with a conversion.
 */
public abstract class Filter {
    public byte[] apply(byte[] source, PrintType printType) throws IOException {
        return null;
    }

    public byte[] apply(byte[] source, MonochromeConversion monochromeConversion) throws IOException {
        return null;
    }

    public BufferedImage apply(BufferedImage source, int imageType, RenderingHints renderingHints) throws IOException {
        return null;
    }

    public BufferedImage apply(BufferedImage source, int imageType, MonochromeConversion monochromeConversion, RenderingHints renderingHints) throws IOException {
        return null;
    }
}
