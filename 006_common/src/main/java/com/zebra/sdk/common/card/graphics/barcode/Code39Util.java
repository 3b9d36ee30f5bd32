package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;

/**
 * The Code39Util interface represents an extension of {@link BarcodeUtil}
 * which provides the setting for toggling the start and stop characters on or off.
 */
public interface Code39Util extends BarcodeUtil {
    /**
     * Sets how the check digit is treated.
     */
    void setChecksumMode(ChecksumMode checksumMode);

    /**
     * Sets whether or not to display the check digit.
     */
    void setDisplayChecksum(boolean displayChecksum);

    /**
     * Sets the ratio of the wide bars to the narrow ones.
     */
    void setWideFactor(double wideFactor);

    /**
     * Sets whether or not to display the start stop characters.
     */
    void setDisplayStartStopChars(boolean displayChars);
}
