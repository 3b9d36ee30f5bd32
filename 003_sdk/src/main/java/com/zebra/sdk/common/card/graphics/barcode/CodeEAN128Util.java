package com.zebra.sdk.common.card.graphics.barcode;

/**
 * The CodeEAN128Util interface represents an extension of {@link BarcodeUtil}
 * for EAN-128 (GS1-128) barcodes.
 */
public interface CodeEAN128Util extends BarcodeUtil {}
