package com.zebra.sdk.common.card.graphics.image.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;

import java.io.IOException;

/**
 * Both apply overloads return null unless a subclass overrides them. Diffusion overrides only the
 * PrintType one.
 */
public abstract class Filter {
    public byte[] apply(byte[] source, PrintType printType) throws IOException {
        return null;
    }

    public byte[] apply(byte[] source, MonochromeConversion monochromeConversion) throws IOException {
        return null;
    }
}
