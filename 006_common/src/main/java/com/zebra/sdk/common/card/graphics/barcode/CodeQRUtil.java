package com.zebra.sdk.common.card.graphics.barcode;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * The CodeQRUtil interface represents an extension of {@link BarcodeUtil}
 * which provides the settings appropriate for setting QR specific settings.
 */
public interface CodeQRUtil extends BarcodeUtil {
    /**
     * Sets the error correction level of the QR barcode.
     *
     * @param errorCorrectionLevel  The error correction level to use.
     */
    void setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel);

    /**
     * Sets the QR code version.
     *
     * @param versionNumber The version of QR to use.
     * @throws IllegalArgumentException if the version is unsupported.
     */
    void setVersion(int versionNumber) throws IllegalArgumentException;
}
