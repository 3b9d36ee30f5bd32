package com.zebra.sdk.common.card.graphics.image.internal;

import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * This is probably the fastest way to convert color to monochrome. Towards
 * certain lighter/darker colors you will get a certain amount of white/black dithering.
 */
public class HalfToneMono extends Filter {

    final int REGULAR = 8;
    final int FINE = 6;

    /**
     * Each mask has one bit cleared, leftmost pixel first. AND with BIT[k] clears pixel k of a
     * byte, and OR with its complement sets it.
     */
    static final int[] BIT = {0x7f, 0xbf, 0xdf, 0xef, 0xf7, 0xfb, 0xfd, 0xfe};
    static final int[][] dot_8x8_45 = {
            {151, 167, 159, 135, 111, 95,  103, 127},
            {223, 231, 239, 183, 39,  31,  23,  79},
            {215, 255, 247, 175, 47,  7,   15,  87},
            {191, 207, 199, 143, 71,  55,  63,  119},
            {111, 95,  103, 127, 151, 167, 159, 135},
            {39,  31,  23,  79,  223, 231, 239, 183},
            {47,  7,   15,  87,  215, 255, 247, 175},
            {71,  55,  63,  119, 191, 207, 199, 143}
    };

    static final int[][] dot_6x6_45 = {
            {140, 168, 154, 126, 112,  98},
            {182, 252, 238, 84,  14,   28},
            {196, 210, 224, 70,  56,   42},
            {126, 112, 98,  140, 168,  154},
            {84,  14,  28,  182, 252,  238},
            {70,  56,  42,  196, 210,  224}
    };

    @Override
    public BufferedImage apply(BufferedImage inputImage, int bitDepth, MonochromeConversion monoConv, RenderingHints renderingHints) throws IOException {
        if (inputImage.getType() != BufferedImage.TYPE_3BYTE_BGR
                && inputImage.getType() != BufferedImage.TYPE_BYTE_GRAY) {
            throw new IllegalArgumentException();
        }

        BufferedImage halfToneImage;
        OutputStream nOut = null;
        try {
            int width = inputImage.getWidth();
            int height = inputImage.getHeight();
            int monoWidth = ImageUtils.widthMonoBytes(width);
            int conv24Width = ImageUtils.width24Bytes(width);

            //
            // Stuff the greyscale image into a 24bit RGB image
            //   Get the grayscale bytes into data (minus header info)
            //
            byte[] mono = ImageUtils.imageToImageData(inputImage);
            byte[] conv24 = ImageUtils.convertImageToRGB(mono);
            // The source data follows the same header rule: the pixel offset is taken from the
            // signed byte at index 10.
            byte[] data = new byte[conv24.length - (int) conv24[10]];
            System.arraycopy(conv24, (int) conv24[10], data, 0, data.length);
            // This blank binary image serves only as a template. Its header is kept and newData is
            // copied over its pixel area, so monoWidth must match that format's row size.
            BufferedImage nImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);

            //
            // Do the half tone conversion with the 24bit RGB image and
            //   place result in newData
            //
            byte[] newData = new byte[monoWidth * Math.abs(height)];
            imageHalfTone(data, conv24Width, newData, monoWidth, width, height, monoConv);

            //
            // Convert result from the above call to a BufferedImage
            //
            mono = ImageUtils.imageToImageData(nImage);
            // No copy is made here; halfToneMono and mono are the same array.
            byte[] halfToneMono = mono;
            System.arraycopy(newData, 0, halfToneMono, (int) mono[10], newData.length);
            halfToneImage = ImageUtils.imageDataToImage(halfToneMono);

            //
            // Convert the image to the user's requested bit depth.
            //
            if (bitDepth == BufferedImage.TYPE_BYTE_GRAY) {
                halfToneImage = ImageUtils.convertImageBitDepth(halfToneImage, bitDepth, renderingHints);
            }
        } finally {
            IOUtils.closeQuietly(nOut);
        }

        return halfToneImage;
    }

    /**
     * Converts the color of an image into mono (white-black) img format.
     * @param isrcData  The RGB image data.
     * @param monoWith  The number of bytes per row of the RGB image data.
     * @param newDataW  The monochrome image data to be filled.
     * @param bits  The number of bytes per row of the monochrome image data.
     * @param nWidth  The width of the image in pixels.
     * @param height  The height of the image in pixels.
     * @param monochromeConversion  The halftone pattern to use.
     */
    private void imageHalfTone(byte[] isrcData, int monoWith, byte[] newDataW, int bits, int nWidth, int height, MonochromeConversion monochromeConversion) {
        int n = 0;
        int X = 0, Y = 0, nBX = 0, nBY = 0;
        long utGamma = 0, utContr = 0;

        long nLum = 0;
        int nR = 0, nG = 0, nB;
        int nS = 0, nE, nI = 1;

        for (Y = 0; Y < height; Y++) {
            if (nI == 1) {
                nS = 0;
                nE = nWidth;
            } else {
                nS = nWidth - 1;
                nE = -1;
            }
            for (X = nS; X != nE; X += nI) {
                nR = (Y + nBY) * monoWith + (X + nBX) * 3;
                // Each channel is inverted before weighting, so nLum measures darkness. Weights
                // 11, 59 and 30 over 100 apply to bytes 0, 1 and 2.
                n = (int) ((contrast(isrcData[nR], 0) ^ 0xff) * 11 + (contrast(isrcData[nR + 1], 0) ^ 0xff) * 59 + (contrast(isrcData[nR + 2], 0) ^ 0xff) * 30) / 100;
                nLum = n;
                // Full darkness clears the bit and zero sets it, without consulting the pattern.
                if (nLum == 255) {
                    newDataW[(Y + nBY) * bits + (X + nBX) / 8] &= BIT[(X + nBX) % 8];
                } else if (nLum == 0) {
                    newDataW[(Y + nBY) * bits + (X + nBX) / 8] |= (~BIT[(X + nBX) % 8]);
                } else {
                    // Any mode other than HalfTone_8x8, null included, uses the 6x6 pattern. The
                    // matrices are indexed [X][Y], so the first index is the column.
                    if (monochromeConversion == MonochromeConversion.HalfTone_8x8) {
                        // A pixel prints dark when its darkness reaches the cell threshold. The
                        // 8x8 cells run from 7 to 255, so darkness below 7 never clears a bit.
                        if (nLum >= dot_8x8_45[X % REGULAR][Y % REGULAR]) {
                            newDataW[(Y + nBY) * bits + (X + nBX) / 8] &= BIT[(X + nBX) % 8];
                        } else {
                            newDataW[(Y + nBY) * bits + (X + nBX) / 8] |= (~BIT[(X + nBX) % 8]);
                        }
                    } else {
                        if (nLum >= dot_6x6_45[X % FINE][Y % FINE]) {
                            newDataW[(Y + nBY) * bits + (X + nBX) / 8] &= BIT[(X + nBX) % 8];
                        } else {
                            newDataW[(Y + nBY) * bits + (X + nBX) / 8] |= (~BIT[(X + nBX) % 8]);
                        }
                    }
                }
            }
        }
    }


    /**
     * Applies a power-curve contrast adjustment to a single channel value.
     * The result is 0-255: the callers invert it with ^ 0xff, which a signed byte would turn
     * negative for every value above 127.
     */
    private long contrast(long utCurrCol, int nContrast) {
        double x = 0.0, pct = 0;
        long retVal = 0;
        int val = 0, scaler_1 = 0, scaler_256 = 0;

        utCurrCol = utCurrCol & 0x000000ff;

        if (nContrast > 256) {
            nContrast = nContrast | 0xffff0000;
        }

        // Make sure we don't go out of range
        utCurrCol = (int) ImageUtils.clamp(0, utCurrCol, 255);
        if (nContrast == 0) {
            retVal = utCurrCol;
        } else if (nContrast > 0) {
            // Positive contrast bends the value with an exponent below 1. At 50, scaler_256 = 255
            // - 90 = 165 and the exponent is 165 / 255, about 0.65.
            scaler_256 = 255 - ((180 * nContrast) / 100);
            pct = scaler_256 / 255.0;

            x = utCurrCol / 255.5;
            retVal = (int) (255 * Math.pow(x, pct));
        } else {
            // Negative contrast uses an exponent above 1 and caps output near 230. At -50,
            // scaler_1 = -127, scaler_256 = 128, and the exponent is about 1.99.
            scaler_1 = (255 * nContrast) / 100;
            scaler_256 = 255 + scaler_1;
            pct = 255.0 / scaler_256;

            // Derive gamma from nContrast values of 0 - -100.
            if (nContrast == -100) {
                retVal = 0;
            } else {
                x = ((double) (utCurrCol)) / 255.1;
                retVal = (int) (230 * Math.pow(x, pct));
            }
        }

        return retVal;
    }

}
