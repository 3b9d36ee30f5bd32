package com.zebra.sdk.common.card.graphics.barcode;

/**
 * The Code39Util interface represents an extension of {@link BarcodeUtil}
 * which provides the setting for toggling the start and stop characters on or off.
 */
public interface Code39Util extends BarcodeUtil {
    /**
     * Sets whether or not to display the start stop characters.
     */
    void setDisplayStartStopChars(boolean displayChars);
}
