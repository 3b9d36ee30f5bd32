package com.zebra.sdk.common.card.graphics.barcode;

/**
 * The CodeDataMatrixUtil interface represents an extension of {@link BarcodeUtil}
 * for DataMatrix barcodes.
 */
public interface CodeDataMatrixUtil extends BarcodeUtil {}
