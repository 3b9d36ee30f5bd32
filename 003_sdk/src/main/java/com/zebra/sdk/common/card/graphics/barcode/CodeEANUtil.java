package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;

/**
 * The CodeEANUtil interface represents an extension of {@link BarcodeUtil}
 * for EAN-8, EAN-13, UPC-A and UPC-E barcodes, which provides the setting of the check digit.
 */
public interface CodeEANUtil extends BarcodeUtil {
    /**
     * Sets how the check digit is treated.
     *
     * @param checksumMode The checksum mode to use.
     */
    void setChecksumMode(ChecksumMode checksumMode);
}
