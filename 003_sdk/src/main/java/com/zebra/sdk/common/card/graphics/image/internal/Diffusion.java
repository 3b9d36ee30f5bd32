package com.zebra.sdk.common.card.graphics.image.internal;

import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Used for improving the quality of a monochrome images. The use of this method will reduce performance
 * because it calculates the new pixel values of a 24 bit image and then converts to a monochrome image.
 */
public class Diffusion extends Filter {

    int ALMOST_BLACK = 7;
    final int ALMOST_WHITE = 248;
    final int BIG_CHANGE = 64;

    @Override
    public BufferedImage apply(BufferedImage inputImage, int bitDepth, RenderingHints renderingHints) throws IOException {
        // Only 3-byte BGR and byte-gray images are accepted. Any other type throws
        // IllegalArgumentException with no message.
        if (inputImage.getType() != BufferedImage.TYPE_3BYTE_BGR
                && inputImage.getType() != BufferedImage.TYPE_BYTE_GRAY) {
            throw new IllegalArgumentException();
        }

        BufferedImage diffusedImage;
        OutputStream nOut = null;
        try {
            int width = inputImage.getWidth();
            int height = inputImage.getHeight();

            //
            // Stuff the greyscale image into a 24bit RGB image
            //   Get the grayscale bytes into data (minus header info)
            //
            byte[] bytes = ImageUtils.imageToImageData(inputImage);
            byte[] conv24 = ImageUtils.convertImageToRGB(bytes);
            // The pixel offset is read from the single byte at index 10 of the header, as a signed
            // byte, so it only works while that offset is below 128.
            byte[] data = getPixelData(conv24);

            // Diffusion a 24-bit greyscale image to black & white. Save the black & white image.
            long[] iImage = errorDiffusion(data, 0, 0, width, height, 0, 0);
            BufferedImage monoImage = ImageUtils.imageDataToImage(getDiffusedImageData(width, height, iImage));

            // Convert the image back to the user specified bit depth.
            if (bitDepth == BufferedImage.TYPE_BYTE_BINARY) {
                diffusedImage = ImageUtils.colorToMono(monoImage);
            } else {
                byte[] BGRImage = ImageUtils.convertToBGR(ImageUtils.imageToImageData(monoImage));
                monoImage = ImageUtils.imageDataToImage(BGRImage);
                diffusedImage = ImageUtils.convertImageBitDepth(monoImage, bitDepth, renderingHints);
            }
        } finally {
            IOUtils.closeQuietly(nOut);
        }
        return diffusedImage;
    }

    private byte[] getPixelData(byte[] bytes) {
        int pixelDataSize = bytes.length - (int) bytes[10];
        byte[] pixelData = new byte[pixelDataSize];

        System.arraycopy(bytes, bytes[10], pixelData, 0, pixelData.length);
        return pixelData;
    }

    private byte[] getDiffusedImageData(int width, int height, long[] imageData) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        byte[] imageBytes = ImageUtils.imageToImageData(image);

        insertPixelData(imageData, imageBytes);
        return imageBytes;
    }

    private void insertPixelData(long[] imageData, byte[] header) {
        // Each long is truncated to its low byte. imageData must not be longer than the header's
        // pixel area, or the write overruns.
        int offset = header[10];

        for (int nX = 0; nX < imageData.length; nX++) {
            header[nX + offset] = (byte) (imageData[nX]);
        }
    }

    private long[] errorDiffusion(byte[] data, int lOffsetX, int lOffsetY, int nWidth, int nHeight, int nGamma, int nContrast) {
        long utAdj = 0;
        long utP1 = 0;
        long utP2 = 0;
        long utY1 = 0;
        long utAvg = 0;

        int fNotLeft = 0;

        //
        // Find the darkest and lightest greyscale of the current image. Also build an internal memory bitmap.
        long utLight = 0, utDark = 0xff;
        long[] iData = null;

        long utW20BY = 0, nX = 0, Y = 0, nPix = 0;

        iData = Utilities.byteArrayToLongArray(data);

        // This is the row stride in bytes. Pixel (x, y) starts at y * stride + x * 3, and bytes 1
        // and 2 of each pixel are later reused as error slots.
        utW20BY = ImageUtils.width24Bytes(nWidth);
        //
        // for each row and column
        for (Y = lOffsetY; Y < nHeight + lOffsetY; Y++)
            for (nX = lOffsetX; nX < nWidth + lOffsetX; nX++) {
                nPix = Y * utW20BY + nX * 3;

                // Byte 0 keeps the adjusted grey level. Bytes 1 and 2 are cleared because the
                // second pass reads them as carried error.
                iData[(int) nPix] = ImageUtils.contrast(brightness(grayLum(iData, nPix), nGamma), nContrast);
                iData[(int) nPix + 1] = 0;
                iData[(int) nPix + 2] = 0;
                utLight = Math.max(utLight, iData[(int) nPix]);
                utDark = Math.min(utDark, iData[(int) nPix]);
            }

        //
        // for each row and column of the current image
        for (Y = lOffsetY; Y < nHeight + lOffsetY; Y++) {
            for (nX = lOffsetX; nX < nWidth + lOffsetX; nX++) {
                nPix = Y * utW20BY + nX * 3;

                // Rescale the current pixels in the scan line to black and white values.
                // don't rescale if there is no contrast.
                if (utDark != utLight) {
                    // rescale the current pixel
                    iData[(int) nPix] = pixelLinerize(iData[(int) nPix], utDark, utLight);
                }

                //
                // analize our pixel's diffusion and adjust current backLog error accordingly
                // utP1 is the ideal value of the current pixel including the carried error.
                //
                utP1 = pixelIdeal(iData, nPix);
                // This is 0 only in the last column of the row, where pixelBlkWht1 must not read
                // the next pixel at nIndex + 3.
                fNotLeft = (nX != lOffsetX + nWidth - 1) ? 1 : 0;
                utAvg = pixelBlkWht1(iData, nPix, utP1, fNotLeft);

                // Set our new pixel values in the data.
                iData[(int) nPix] = utAvg;
                // Positive error already folded into utP1 is cleared so it is not applied twice.
                iData[(int) nPix + 1] = 0;

                // Adjust the scan line error.
                // Store the resulting error in our current pixel for this black/white placement.
                iData = Burkes.burkesThis2(utAvg, utP1, iData, nPix, lOffsetX + nWidth - nX - 1);

                // If there are more scan lines, spread the error into the next one.
                if (Y < nHeight + lOffsetY - 1) {
                    iData = Burkes.burkesNext2(utAvg, utP1, iData, (Y + 1) * utW20BY + nX * 3, nX, fNotLeft);
                }
            }
        }

        return iData;
    }

    private long pixelBlkWht1(long[] utData, long nIndex, long utP2, int fNotRight) {
        if (utData[(int) nIndex] > ALMOST_WHITE) {
            return 0xff;
        }
        if (utData[(int) nIndex] < ALMOST_BLACK) {
            return 0;
        }
        // If this pixel is more than 64 brighter than its right neighbour it becomes white, and if
        // more than 64 darker it becomes black, so hard edges are not dithered.
        if (fNotRight != 0) {
            if (utData[(int) nIndex] > utData[(int) (nIndex + 3)]) {
                if (utData[(int) nIndex] - utData[(int) (nIndex + 3)] > BIG_CHANGE) {
                    return 0xff;
                }
            }

            if (utData[(int) nIndex] < utData[(int) (nIndex + 3)]) {
                if (utData[(int) (nIndex + 3)] - utData[(int) nIndex] > BIG_CHANGE) {
                    return 0;
                }
            }
        }

        return (utP2 > 127) ? 0xff : 0;
    }

    private long pixelIdeal(long[] utData, long nIndex) {
        long Thsh = 0;
        // Byte 1 holds error that lightens and byte 2 holds error that darkens. Both are kept
        // non-negative by clamping, so the signed error is their difference.
        return Math.min(0xff, Math.max(Thsh, utData[(int) nIndex] + utData[(int) (nIndex + 1)] - utData[(int) (nIndex + 2)]));
    }

    private long pixelLinerize(long utValue, long utDark, long utLight) {
        long utRet = 0;
        long s = 0;

        if (utValue > ALMOST_WHITE) {
            utRet = 0xff;
        } else if (utValue < ALMOST_BLACK) {
            utRet = 0;
        } else {
            // This averages a linear stretch with a curve that lifts mid-tones. With dark 0, light
            // 255 and value 128: s = 128, curve = 255 - 16129 / 255 = 192, and the result is 64 +
            // 96 = 160.
            s = ((utValue - utDark) * (long) 255) / (utLight - utDark);
            utRet = 255 - ((255 - s) * (255 - s)) / 255;
            utRet = ((long) s / (long) 2) + (utRet / (long) 2);
        }

        return Math.min(0xff, Math.max(0, utRet));
    }

    //
    // This function increases the brightness value of a pixel by a percentage passed in. It may decrease values
    // because the input is clamped to 0 or 255.
    //
    private long brightness(long nPix, int nPscent) {
        long utRet = 0;
        long nIn = 0;

        //
        // Get the current brightness of the pixel passed in. This only uses one color of the pixel, because gray
        // scale only has one channel.
        //
        nIn = nPix & 0x000000ff;

        // Make sure the scale percentage is valid.
        if (nPscent > 100) {
            nPscent = 100;
        }
        if (nPscent < -100) {
            nPscent = -100;
        }

        //
        // Get the percentage of 255 and multiply that by the percentage then add it to the current brightness.
        //
        if (nPscent != 0) {
            // This adds the given percentage of full scale, so value 100 at 20% becomes 100 + 51 =
            // 151 before clamping to 0..255.
            utRet = nIn + (255 * nPscent / 100);
        } else {
            utRet = nIn;
        }

        //
        // Return the new brightness value and make sure it is inside of the max range values (which is 255 in 8
        // bit color).
        //
        return Math.min(0xff, Math.max(0, utRet));
    }

    /**
     * Derive greyscale values from the current R, G, B values.
     *
     * @param iBuf  The pixel data for the current line.
     * @param nScanPos  The current scan line's current pixel.
     * @return  The luminance value of the current pixel.
     */
    private long grayLum(long[] iBuf, long nScanPos) {
        long nL = 0;

        // Derive greyscale values from the current R, G, B values.
        nL = (long) ((0.299 * iBuf[(int) nScanPos]) +
                (0.587 * iBuf[(int) (nScanPos + 1)]) +
                (0.114 * iBuf[(int) (nScanPos + 2)]));

        return nL;
    }
}
