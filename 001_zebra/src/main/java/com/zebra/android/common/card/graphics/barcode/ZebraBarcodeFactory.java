/*
 * Static entry points that return an EAN-13 or a QR code drawer bound to a ZebraGraphics target;
 * both simply delegate to BarcodeFactoryHelper.
 */
package com.zebra.android.common.card.graphics.barcode;

import com.zebra.android.common.card.graphics.ZebraGraphics;
import com.zebra.android.common.graphics.barcode.internal.BarcodeFactoryHelper;

public class ZebraBarcodeFactory {

	public static CodeEANUtil getCodeEAN13(ZebraGraphics graphics) {
		return BarcodeFactoryHelper.getCodeEAN13(graphics);
	}

	public static QRCodeUtil getQRCode(ZebraGraphics graphics) {
		return BarcodeFactoryHelper.getQRCode(graphics);
	}
}
