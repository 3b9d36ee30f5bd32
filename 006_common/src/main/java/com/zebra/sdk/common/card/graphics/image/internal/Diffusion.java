/*
 * Reduces a BMP image to black and white by error diffusion. It reads the size and pixel offset
 * from the BMP header, turns each pixel grey, and stretches the grey range. Each pixel is then set
 * to 0 or 255 with an edge check, the error is spread through Burkes, and the result is written
 * into a freshly built image. Pixels are held in a long array with three slots each: slot 0 holds
 * the grey value, and slots 1 and 2 adjust it. The result is made monochrome when the print type's
 * value contains "mono" and is otherwise returned as BGR data.
 */
package com.zebra.sdk.common.card.graphics.image.internal;

import android.graphics.Bitmap;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Diffusion extends Filter {

    /**
     * A gap above this between a pixel and its right neighbour pushes the pixel to an extreme,
     * which keeps hard edges sharp.
     */
    final int BIG_CHANGE = 64;
    /**
     * Values below ALMOST_BLACK or above ALMOST_WHITE snap straight to 0 or 255 in both
     * pixelLinerize and pixelBlkWht1.
     */
    int ALMOST_BLACK = 7;
    final int ALMOST_WHITE = 248;

    @Override
    public byte[] apply(byte[] source, PrintType printType) throws IOException {
        Bitmap bitmap = null;
        byte[] outputImage = null;
        byte[] originalImage;
        try {
            // BMP header fields are little-endian: width sits at byte 18 and height at byte 22.
            final int width = ByteBuffer.wrap(source).order(ByteOrder.LITTLE_ENDIAN).getInt(18);
            final int height = ByteBuffer.wrap(source).order(ByteOrder.LITTLE_ENDIAN).getInt(22);
            originalImage = ImageUtils.convertToRGB(source);

            byte[] pixelData = getPixelData(originalImage);
            long[] finalImage;
            finalImage = errorDiffusion(pixelData, 0, 0, width, height, 0, 0);
            byte[] outputImageDatajustpixels = getDiffusedImageData(width, height, finalImage);
            if (printType.getValue().contains("mono")) {
                outputImage = ImageUtils.colorToMono(outputImageDatajustpixels, width, height);
            } else {
                outputImage = ImageUtils.convertToBGR(outputImageDatajustpixels);
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return outputImage;
    }

    private byte[] getPixelData(final byte[] imageData) {
        byte[] pixelData = null;
        // Bytes 10 to 13 of the header give the pixel data offset, and everything from there to
        // the end of the array is copied.
        int pixelOffset = ByteBuffer.wrap(imageData).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
        final int infoLen = imageData.length - pixelOffset;
        pixelData = new byte[infoLen];
        System.arraycopy(imageData, pixelOffset, pixelData, 0, pixelData.length);
        return pixelData;
    }

    private byte[] getDiffusedImageData(int width, int height, long[] finalImage) throws IOException {
        Bitmap bitmap = null;
        try {
            // A blank bitmap of the same size is converted only to get a header and pixel area of
            // the right layout, which insertPixelData then overwrites.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            PrintType printType = PrintType.Color;
            byte[] outputImage = ImageUtils.convertImageType(bitmap, printType);
            insertPixelData(finalImage, outputImage);
            return outputImage;
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    private void insertPixelData(long[] finalImage, byte[] outputImage) {
        int pixelOffset = ByteBuffer.wrap(outputImage).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
        // Only the low 8 bits of each long are written, one byte per long past the output's pixel
        // offset, so the output's pixel area must be at least as long as the source's.
        for (int i = 0; i < finalImage.length; i++) {
            outputImage[i + pixelOffset] = (byte) (finalImage[i] & 0xFF);
        }
    }

    private long[] errorDiffusion(byte[] pixels, int x1, int y1, int width, int height, int bright, int contrast) {
        int x, y;
        long holdMax = 0;
        long displayMax = 255;
        long originV;
        long ideal;

        long[] imgObj = Utilities.byteArrayToLongArray(pixels);

        long rowWidth = ImageUtils.width24Bytes(width);

        for (y = y1;
             y < (height + y1); y++
        ) {
            for (x = x1;
                 x < (width + x1); x++
            ) {
                long index = y * rowWidth + x * 3;

                // In the first pass, slot 0 gets the grey value and the other two slots are
                // zeroed. holdMax records the largest grey value and displayMax, starting at 255,
                // records the smallest.
                originV = brightness(greyLum(imgObj, index), bright);
                originV = ImageUtils.contrast(originV, contrast);
                try {
                    imgObj[(int) index] = originV;
                    imgObj[(int) (index + 1)] = 0;
                    imgObj[(int) (index + 2)] = 0;
                    holdMax = Math.max(holdMax, originV);
                    displayMax = Math.min(displayMax, originV);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        for (y = y1;
             y < (height + y1); y++
        ) {
            for (x = x1;
                 x < (width + x1); x++
            ) {
                long index = y * rowWidth + x * 3;

                // When every pixel has the same grey value the stretch is skipped, which also
                // keeps pixelLinerize from dividing by zero.
                if (displayMax != holdMax) {
                    imgObj[(int) index] = pixelLinerize(imgObj[(int) index], displayMax, holdMax);
                }
                ideal = pixelIdeal(imgObj, index);
                // thisX is false only in the last column, so pixelBlkWht1 never reads a pixel
                // beyond the row.
                boolean thisX = (x != (width + x1 - 1));
                long vOut = pixelBlkWht1(imgObj, index, ideal, thisX ? 1 : 0);
                imgObj[(int) index] = vOut;
                imgObj[(int) (index + 1)] = 0;
                // Error goes along the current row, with the count of pixels still to the right,
                // and to the row below unless this is the last row.
                imgObj = Burkes.burkesThis2(vOut, ideal, imgObj, index, (width + x1 - x - 1));
                if (y < (height + y1 - 1)) {
                    long nextIndex = (y + 1) * rowWidth + x * 3;
                    imgObj = Burkes.burkesNext2(vOut, ideal, imgObj, nextIndex, x, (thisX ? 1 : 0));
                }
            }
        }
        return imgObj;
    }

    private long pixelBlkWht1(long[] imgObj, long index, long ideal, int thisX) {
        if (imgObj[(int) index] > ALMOST_WHITE) {
            return 255;
        } else if (imgObj[(int) index] < ALMOST_BLACK) {
            return 0;
        } else {
            try {
                if (thisX != 0) {
                    // Here 150 against a neighbour at 60 has a gap of 90, which exceeds 64, so the
                    // pixel becomes 255; 60 against 150 becomes 0.
                    if (imgObj[(int) index] > imgObj[(int) (index + 3)] && (imgObj[(int) index] - imgObj[(int) (index + 3)] > BIG_CHANGE)) {
                        return 255;
                    }
                    if (imgObj[(int) index] < imgObj[(int) (index + 3)] && (imgObj[(int) (index + 3)] - imgObj[(int) index] > BIG_CHANGE)) {
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (ideal > 127) ? 255 : 0;
        }
    }

    private long pixelIdeal(long[] imgObj, long index) {
        long ideal = 0;
        try {
            // Slots 1 and 2 were zeroed in the first pass, so any nonzero amount here comes from
            // Burkes calls made for earlier pixels.
            ideal = imgObj[(int) index] + imgObj[(int) (index + 1)] - imgObj[(int) (index + 2)];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.min(255, Math.max(0, ideal));
    }

    /**
     * The second argument is the smallest grey value and the third the largest. With 100 in the
     * range 0 to 200, the stretch gives 127, the curve gives 255 - 128*128/255 = 191, and the
     * result is 63 + 95 = 158.
     */
    private long pixelLinerize(long vOut, long displayMin, long displayMax) {
        long vTemp = 0;
        long vNew = 0;
        try {
            if (vOut > ALMOST_WHITE) {
                vNew = 255;
            } else if (vOut < ALMOST_BLACK) {
                vNew = 0;
            } else {
                vTemp = vOut - displayMin;
                vTemp = (255 * vTemp) / (displayMax - displayMin);
                vNew = vTemp;
                vTemp = 255 - vTemp;
                vTemp = 255 - ((vTemp * vTemp) / 255);
                vNew = (vNew / 2) + (vTemp / 2);
            }
            vOut = Math.min(255, Math.max(0, vNew));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vOut;
    }

    private long brightness(long value, int bright) {
        long holdInt = 0;
        try {
            // Clamps bright to -100..100 and adds that percentage of 255, so 40 adds 102;
            // errorDiffusion passes 0, so this only masks and clamps.
            holdInt = (value) & 0xFF;
            if (bright > 100) {
                bright = 100;
            }
            if (bright < -100) {
                bright = -100;
            }
            if (bright != 0) {
                holdInt += ((255 * bright / 100));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.min(255, Math.max(0, holdInt));
    }

    private long greyLum(long[] imgObj, long index) {
        long lum = 0;
        try {
            // With weights 0.299, 0.587 and 0.114 and truncation, the slot values 200, 100 and 50
            // give 124.
            lum = (long) (imgObj[(int) index] * 0.299 + imgObj[(int) (index + 1)] * 0.587 + imgObj[(int) (index + 2)] * 0.114);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lum;
    }
}
