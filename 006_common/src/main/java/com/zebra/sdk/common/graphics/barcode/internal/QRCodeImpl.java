package com.zebra.sdk.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil;

/**
 * The QRCodeImpl class provides the ability to generate a QR Barcode.
 */
public class QRCodeImpl extends BarcodeUtilA implements CodeQRUtil
{
	/**
	 * Creates a {@code QRCodeImpl} object used for building a Code QR barcode.
	 * @param zebraGraphics
	 */
	public QRCodeImpl(ZebraGraphics zebraGraphics)
	{
        this.setGraphics(zebraGraphics);

		this.barcodeFormat = BarcodeFormat.QR_CODE;
		this.barcodeWriter = new QRCodeWriter();
		// Defaults are a margin of 4 and error correction level L.
		this.encodingHints.put(EncodeHintType.MARGIN, 4);
		this.encodingHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil#setErrorCorrectionLevel(com.google.zxing.qrcode.decoder.ErrorCorrectionLevel)
	 */
	@Override
	public void setErrorCorrectionLevel(ErrorCorrectionLevel ecl) {
		this.encodingHints.put(EncodeHintType.ERROR_CORRECTION, ecl);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil#setVersion(int)
	 */
	@Override
	public void setVersion(int version) throws IllegalArgumentException {
		// Accepts 1 to 8 inclusive. Out-of-range values throw and leave any earlier version hint
		// in place.
		if(version >= 1 && version <= 8) {
			this.encodingHints.put(EncodeHintType.QR_VERSION, version);
		} else {
			throw new IllegalArgumentException("Value out of range: 1 to 8.");
		}
	}
}
