package com.zebra.sdk.common.card.template.internal;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zebra.android.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.Code128Util;
import com.zebra.sdk.common.card.graphics.barcode.Code39Util;
import com.zebra.sdk.common.card.graphics.barcode.CodeEANUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.job.template.internal.TemplateBarcode;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.common.card.graphics.barcode.internal.CodePDF417Impl;
import com.zebra.sdk.common.card.graphics.barcode.internal.QRCodeImpl;

import java.awt.Font;

/**
 * Static helpers that copy optional string settings from a template barcode onto an encoder. A
 * null or empty field leaves the encoder's own setting as it is.
 */
class TemplateBarcodeUtil {

	/**
	 * A quiet zone width that is not a plain integer throws NumberFormatException to the caller.
	 */
	protected static void configureGeneralOptions(TemplateBarcode barcode, BarcodeUtil barcodeUtil,
			Font barcodeTextFont, boolean showValueText) throws NumberFormatException {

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
	 * Restricts a Code 128 barcode to the code set its type names: code128a, code128b or code128c;
	 * plain code128 switches code sets as the data needs.
	 */
	protected static void configureCode128(BarcodeUtil barcodeUtil, TemplateBarcodeType type) {
		String name = type.name();
		((Code128Util)barcodeUtil).setCodeSet(name.length() > "code128".length() ? name.substring("code128".length()) : null);
	}

	/**
	 * Code 39 takes its check digit from add_checksum and display_checksum, and the ratio of its
	 * wide bars to the narrow ones from ratio.
	 */
	protected static void configureCode39(TemplateBarcode barcode, BarcodeUtil barcodeUtil) throws NumberFormatException {
		Code39Util code39 = (Code39Util)barcodeUtil;
		if (!StringUtils.isNullOrEmpty(barcode.addChecksum)) {
			code39.setChecksumMode(isOn(barcode.addChecksum) ? ChecksumMode.Add : ChecksumMode.Ignore);
		}
		if (!StringUtils.isNullOrEmpty(barcode.displayChecksum)) {
			code39.setDisplayChecksum(isOn(barcode.displayChecksum));
		}
		if (!StringUtils.isNullOrEmpty(barcode.ratio)) {
			code39.setWideFactor(Double.parseDouble(barcode.ratio));
		}
	}

	/**
	 * EAN adds its check digit when add_checksum is on. Otherwise a value of full length (13 digits
	 * for EAN-13, 8 for EAN-8) is taken to carry its check digit, which is checked, and a shorter
	 * one gets it added.
	 */
	protected static void configureEan(TemplateBarcode barcode, String value, BarcodeUtil barcodeUtil) {
		int fullLength = barcode.code.equalsIgnoreCase(TemplateBarcodeType.ean8.name()) ? 8 : 13;
		boolean add = (!StringUtils.isNullOrEmpty(barcode.addChecksum) && isOn(barcode.addChecksum)) || value.length() < fullLength;
		((CodeEANUtil)barcodeUtil).setChecksumMode(add ? ChecksumMode.Add : ChecksumMode.Check);
	}

	private static boolean isOn(String value) {
		return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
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
			String barcodeValue, BarcodeUtil barcodeUtil) throws IllegalArgumentException {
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
			// Barcodes turn counter-clockwise, template objects clockwise: the rotation is negated, as
			// the draw command does.
			barcodeUtil.drawBarcode(barcodeValue, barcodeXOffset, barcodeYOffset, barcodeWidth, barcodeHeight, Rotation.fromInteger(-barcode.rotation));
		} else{
			throw new IllegalArgumentException("The barcode width and height must be greater than 0.");
		}
	}
}
