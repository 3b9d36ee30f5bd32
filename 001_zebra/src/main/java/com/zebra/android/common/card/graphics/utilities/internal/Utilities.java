package com.zebra.android.common.card.graphics.utilities.internal;

import com.zebra.android.common.card.graphics.enumerations.internal.ImageAdjustType;

/**
 * The Android flavour of the card graphics utilities (the desktop one, whose opacity range is that
 * of AlphaComposite, is com.zebra.sdk.common.card.graphics.utilities.internal.Utilities).
 */
public class Utilities {

    /**
     * Convert the input byte[] raw bytes data to long[] raw bytes data, each 0..255.
     *
     * @param input is the input byte[] raw bytes data
     * @return long[] raw bytes data
     */
    public static long[] byteArrayToLongArray(byte[] input) {
        // Unsigned: a sign-extended 0xFF (-1) would weigh out as grey level 0 in the diffusion.
        long[] output = new long[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[i] & 0xFF;
        }
        return output;
    }

    /**
     * Convert a number in one scale to a number in a different scale with the same ratio:
     * brightness, contrast and colour scale from -25..25 to -127..127, opacity from 0..100 to an
     * alpha of 255..0, any other type from -25..25 to -100..100.
     *
     * @param type  the adjustment the value is for
     * @param value the value in the user's scale
     * @return the value in the drawing scale; 0 for 0, except opacity
     */
    public static float convertValue(ImageAdjustType type, float value) {
        if (value == 0 && type != ImageAdjustType.Opacity) {
            return 0;
        }
        double min = -25;
        double max = 25;
        double scaledMin = -100;
        double scaledMax = 100;
        switch (type) {
            case ColorScale:
            case Contrast:
            case Brightness:
                scaledMin = -127;
                scaledMax = 127;
                break;
            case Opacity:
                min = 0;
                max = 100;
                scaledMin = 255;
                scaledMax = 0;
                break;
            default:
                break;
        }
        return (float) (((value - min) * (scaledMax - scaledMin)) / (max - min) + scaledMin);
    }
}
