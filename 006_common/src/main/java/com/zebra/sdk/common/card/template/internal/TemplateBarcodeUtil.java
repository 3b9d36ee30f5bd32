package com.zebra.sdk.common.card.template.internal;

import android.graphics.Typeface;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.job.template.internal.TemplateBarcode;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.graphics.barcode.internal.CodePDF417Impl;
import com.zebra.sdk.common.graphics.barcode.internal.QRCodeImpl;

/**
 * Static helpers that copy optional string settings from a template barcode onto an encoder. A
 * null or empty field leaves the encoder's own setting as it is.
 */
class TemplateBarcodeUtil {

	/**
	 * A quiet zone width that is not a plain integer throws NumberFormatException to the caller.
	 */
	protected static void configureGeneralOptions(TemplateBarcode barcode, BarcodeUtil barcodeUtil,
			Typeface barcodeTextFont, boolean showValueText) throws NumberFormatException {

		// All barcode types support the changing of the quiet zone width
		if (!StringUtils.isNullOrEmpty(barcode.quietZoneWidth)) {
			barcodeUtil.setMargin(Integer.parseInt(barcode.quietZoneWidth));
		}

		// All barcode types support setting the barcode's text character set
		if (!StringUtils.isNullOrEmpty(barcode.encodingName)) {
			barcodeUtil.setCharacterSet(barcode.encodingName);
		}

		
		// All barcode types support setting the position of the barcode's text
		HumanReadablePlacement hrtPlacement = HumanReadablePlacement.NONE;
		// Value text is either below the barcode or hidden. No other placement is offered.
		if(showValueText){
			hrtPlacement = HumanReadablePlacement.BOTTOM;
		}
		barcodeUtil.setMessagePosition(hrtPlacement);

		// All barcode types support setting the barcode's text font
		if (barcodeTextFont != null) {
			barcodeUtil.setFont(barcodeTextFont);
		}
	}

	/**
	 * The encoder must be a QRCodeImpl, or the casts fail. Only the first character of the level
	 * is used, so "H" and "High" both select H. That character must match an ErrorCorrectionLevel
	 * name exactly (L, M, Q or H), or valueOf throws.
	 */
	protected static void configureQRCode(TemplateBarcode barcode,
			BarcodeUtil barcodeUtil) {

		// QRCode types support setting the error correction level
		if (!StringUtils.isNullOrEmpty(barcode.errorCorrectionLevel)) {
			((QRCodeImpl)barcodeUtil).setErrorCorrectionLevel(ErrorCorrectionLevel
					.valueOf(String.valueOf((barcode.errorCorrectionLevel
							.charAt(0)))));
		}
		// QRCode types support setting the version
		if (!StringUtils.isNullOrEmpty(barcode.version)) {
			((QRCodeImpl)barcodeUtil).setVersion(Integer.parseInt(barcode.version));
		}
	}

	protected static void configurePdf417(TemplateBarcode barcode,
			BarcodeUtil barcodeUtil) throws NumberFormatException {

		// Pdf417 types support setting the min rows, max rows, min columns, and
		// max columns
		int minRows = 1;
		// Zero means not given. Dimensions are applied only when both maximums are positive, so
		// minimums given alone are ignored.
		int maxRows = 0;
		int minColumns = 1;
		int maxColumns = 0;

		// Override the default values if we have them
		if (!StringUtils.isNullOrEmpty(barcode.minRows)) {
			minRows = Integer.parseInt(barcode.minRows);
		}
		if (!StringUtils.isNullOrEmpty(barcode.rows)) {
			maxRows = Integer.parseInt(barcode.rows);
		}
		if (!StringUtils.isNullOrEmpty(barcode.minColumns)) {
			minColumns = Integer.parseInt(barcode.minColumns);
		}
		if (!StringUtils.isNullOrEmpty(barcode.columns)) {
			maxColumns = Integer.parseInt(barcode.columns);
		}

		// Check our values
		if ((maxRows > 0) && (maxColumns > 0)) {
			((CodePDF417Impl)barcodeUtil)
					.setDimensions(new Dimensions(minColumns, maxColumns,
							minRows, maxRows));
		}

		// Pdf417 types support setting the compact option
		if (!StringUtils.isNullOrEmpty(barcode.compact)) {
			// Only "yes" or "true" (any case) turn compaction on. Any other value leaves the
			// encoder unchanged.
			if (barcode.compact.equalsIgnoreCase("yes")
					|| barcode.compact.equalsIgnoreCase("true")) {
				((CodePDF417Impl)barcodeUtil).setShouldCompact(true);
			}
		}

		// Pdf417 types support setting the compaction mode
		if (!StringUtils.isNullOrEmpty(barcode.compactionMode)) {
			((CodePDF417Impl)barcodeUtil).setCompactionMode(Compaction
					.valueOf(barcode.compactionMode));
		}

		// Pdf417 types support setting the error correction level
		if (!StringUtils.isNullOrEmpty(barcode.correctionLevel)) {
			((CodePDF417Impl)barcodeUtil).setErrorCorrectionLevel(Integer
					.parseInt(barcode.correctionLevel));
		}

	}

	protected static void drawBarcode(TemplateBarcode barcode,
			String barcodeValue, BarcodeUtil barcodeUtil) throws IllegalArgumentException,
			ZebraCardException {
		// Finally, determine the x,y position for the barcode and draw it
		int barcodeXOffset = barcode.xOffset;
		int barcodeYOffset = barcode.yOffset;
		int barcodeWidth = 0;
		int barcodeHeight = 0;
		// Both width and height must be present, or IllegalArgumentException is thrown. The values
		// are parsed but not range-checked here.
		if(!StringUtils.isNullOrEmpty(barcode.width) && !StringUtils.isNullOrEmpty(barcode.height) ){
			barcodeWidth = Integer.parseInt(barcode.width);
			barcodeHeight = Integer.parseInt(barcode.height);
			barcodeUtil.drawBarcode(barcodeValue, barcodeXOffset, barcodeYOffset, barcodeWidth, barcodeHeight, Rotation.fromInteger(barcode.rotation));
		} else{
			throw new IllegalArgumentException("The barcode width and height must be greater than 0.");
		}
	}
}
