package com.zebra.sdk.common.card.graphics.barcode;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;

/**
 * The CodePDF417Util interface represents an extension of {@link BarcodeUtil}
 * which provides the settings appropriate for setting PDF417 specific settings.
 */
public interface CodePDF417Util extends BarcodeUtil {
    /**
     * Sets the error correction level of the PDF417 barcode.
     *
     */
    void setErrorCorrectionLevel(int errorCorrectionLevel);

    /**
     * Sets the dimensions of the PDF417 Barcode
     */
    void setDimensions(Dimensions dimensions);

    /**
     * Sets whether or not you should compact
     * @param shouldCompact
     */
    void setShouldCompact(boolean shouldCompact);

    /**
     * Sets the compaction for the PDF417 barcode
     *
     * @param compactionMode The compaction mode to use.
     */
    void setCompactionMode(Compaction compactionMode);
}
