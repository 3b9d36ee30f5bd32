/*
 * Configures the shared renderer for PDF417. The constructor selects the PDF417 writer and seeds
 * the hint map with a margin of 30 and error correction level 2. Each setter overwrites one hint
 * key, so its change applies on the next drawBarcode call. Setters may be called in any order, and
 * repeated calls keep the last value.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util;

/**
 * The CodePDF417Impl class provides the ability to generate a PDF 417 Barcode.
 *
 */
public class CodePDF417Impl extends BarcodeUtilA implements CodePDF417Util
{
	/**
	 * Creates a {@code CodePDF417Impl} object used for building a Code PDF 417 barcode.
	 * @param zebraGraphics
	 */
	public CodePDF417Impl(ZebraGraphics zebraGraphics)
	{
        this.setGraphics(zebraGraphics);

		this.barcodeFormat = BarcodeFormat.PDF_417;
		this.barcodeWriter = new PDF417Writer();
		this.encodingHints.put(EncodeHintType.MARGIN, 30);
		// Stored as an Integer; setErrorCorrectionLevel replaces it with the caller's value
		// without any range check here.
		this.encodingHints.put(EncodeHintType.ERROR_CORRECTION, 2);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util#setErrorCorrectionLevel(int)
	 */
	@Override
	public void setErrorCorrectionLevel(int ecl) {
		this.encodingHints.put(EncodeHintType.ERROR_CORRECTION, ecl);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util#setDimensions(com.google.zxing.pdf417.encoder.Dimensions)
	 */
	@Override
	public void setDimensions(Dimensions dimensions) {
		// Once set, this entry stays in the map for all later draws, since nothing here removes
		// it.
		this.encodingHints.put(EncodeHintType.PDF417_DIMENSIONS, dimensions);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util#setShouldCompact(boolean)
	 */
	@Override
	public void setShouldCompact(boolean compact) {
		// Stored as a Boolean under its own key, independent of the compaction mode set below.
		this.encodingHints.put(EncodeHintType.PDF417_COMPACT, compact);
	}

	/* (non-Javadoc)
	 * @see com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util#setCompactionMode(com.google.zxing.pdf417.encoder.Compaction)
	 */
	@Override
	public void setCompactionMode(Compaction mode) {
		// Overwrites any earlier mode; the writer reads it from the hints at encode time.
		this.encodingHints.put(EncodeHintType.PDF417_COMPACTION, mode);
	}
}
