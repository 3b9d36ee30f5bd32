package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;

/**
 * The CodeInterleaved2Of5Util interface represents an extension of {@link BarcodeUtil}
 * for Interleaved 2 of 5 barcodes, which provides the check digit and wide bar settings.
 */
public interface CodeInterleaved2Of5Util extends BarcodeUtil {
    /**
     * Gets how the check digit is treated.
     */
    ChecksumMode getChecksumMode();

    /**
     * Sets how the check digit is treated.
     *
     * @param checksumMode The checksum mode to use.
     */
    void setChecksumMode(ChecksumMode checksumMode);

    /**
     * Gets whether the check digit is displayed.
     */
    boolean getDisplayChecksum();

    /**
     * Sets whether the check digit is displayed.
     *
     * @param displayChecksum true to display it.
     */
    void setDisplayChecksum(boolean displayChecksum);

    /**
     * Gets the ratio of the wide bars to the narrow ones.
     */
    double getWideFactor();

    /**
     * Sets the ratio of the wide bars to the narrow ones.
     *
     * @param wideFactor The ratio, e.g. 3.
     */
    void setWideFactor(double wideFactor);
}
