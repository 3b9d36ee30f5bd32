package com.zebra.sdk.common.card.graphics.barcode;

/**
 * The CodeCodabarUtil interface represents an extension of {@link BarcodeUtil}
 * for Codabar barcodes.
 */
public interface CodeCodabarUtil extends BarcodeUtil {}
