package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the graphics format of an image sent with a print job.
 */
public enum ZMCGraphicsType {
    /**
     * bitmap image
     */
    zZMCBitmap (1);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCGraphicsType(int value) {
        // ZMCBase compares this value with GraphicType.getValue() of each image, so zZMCBitmap must equal
        // the value of GraphicType.BMP.
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
