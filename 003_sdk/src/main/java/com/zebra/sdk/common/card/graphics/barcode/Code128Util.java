package com.zebra.sdk.common.card.graphics.barcode;

/**
 * The Code128Util interface represents an extension of {@link BarcodeUtil}
 * for Code 128 barcodes, which provides the setting of the code set.
 */
public interface Code128Util extends BarcodeUtil {
    /**
     * Sets the code set the barcode is restricted to.
     *
     * @param codeSet "A", "B" or "C"; null or any other value lets the barcode switch code sets as the data needs.
     */
    void setCodeSet(String codeSet);
}
