package com.zebra.sdk.common.card.graphics.barcode;

/**
 * The CodePostnetUtil interface represents an extension of {@link BarcodeUtil}
 * for POSTNET barcodes.
 */
public interface CodePostnetUtil extends BarcodeUtil {}
