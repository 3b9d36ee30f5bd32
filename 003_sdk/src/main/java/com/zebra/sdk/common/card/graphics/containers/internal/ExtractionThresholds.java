package com.zebra.sdk.common.card.graphics.containers.internal;

/**
 * The red, green and blue levels (0-255) at or below which a pixel counts as black when the black
 * panel data is extracted from an image.
 */
public class ExtractionThresholds {

    /** Red threshold */
    public final int red;

    /** Green threshold */
    public final int green;

    /** Blue threshold */
    public final int blue;

    /**
     * Creates the thresholds.
     * @param red Red threshold (0-255).
     * @param green Green threshold (0-255).
     * @param blue Blue threshold (0-255).
     */
    public ExtractionThresholds(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
