package com.zebra.sdk.common.card.graphics.containers;

/**
 * The two images an image is split into by
 * {@link com.zebra.sdk.common.card.graphics.ZebraGraphics#extractBlackImageData(byte[], int, int, int)}:
 * the black pixels for the black (K) panel and the rest for the colour panels.
 */
public class ExtractedImages {

    /** The colour image, with the extracted black pixels set to white (24-bit BMP) */
    public byte[] colorImageData;

    /** The extracted black pixels (1-bit BMP) */
    public byte[] monoImageData;
}
