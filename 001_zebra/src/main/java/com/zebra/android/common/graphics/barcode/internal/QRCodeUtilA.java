package com.zebra.android.common.graphics.barcode.internal;

import com.zebra.android.common.card.graphics.barcode.QRCodeUtil;

/*
 * Base class for QRCode barcode utilities.
 */
public abstract class QRCodeUtilA extends BarcodeUtilA implements QRCodeUtil {

}
