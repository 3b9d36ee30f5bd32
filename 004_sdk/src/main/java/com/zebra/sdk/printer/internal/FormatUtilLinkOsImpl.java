/*
 * Prints a stored ZPL format with images in its fields over the Link-OS printer's connection. All
 * four printStoredFormatWithVarGraphics overloads end in the one that takes images, text and an
 * encoding, with no images or a null encoding filled in. That method writes each image's store
 * command first and then the format recall, so the images are on the printer before the format
 * recalls them.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prints a stored ZPL format whose variable fields may take images: each image is stored on the
 * printer's RAM drive first, and its field gets the stored image's name, which the format's
 * <code>^XG</code> recalls.
 */
public class FormatUtilLinkOsImpl implements FormatUtilLinkOs {

	private final ZebraPrinterLinkOs printer;

	public FormatUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
		this.printer = printer;
	}

	@Override
	public void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException {
		printStoredFormatWithVarGraphics(formatPathOnPrinter, Collections.<Integer, ZebraImageI>emptyMap(), vars, null);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException {
		printStoredFormatWithVarGraphics(formatPathOnPrinter, Collections.<Integer, ZebraImageI>emptyMap(), vars, encoding);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, ZebraImageI> imgVars, Map<Integer, String> vars) throws ConnectionException {
		printStoredFormatWithVarGraphics(formatPathOnPrinter, imgVars, vars, null);
	}

	@Override
	public void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, ZebraImageI> imgVars, Map<Integer, String> vars, String encoding) throws ConnectionException {
		// The caller's map is copied, not changed; an image put in later replaces any text given
		// for the same field number.
		Map<Integer, String> allVars = new LinkedHashMap<Integer, String>(vars);
		GraphicsConversionUtilZpl converter = new GraphicsConversionUtilZpl();
		for (Map.Entry<Integer, ZebraImageI> image : imgVars.entrySet()) {
			// Field 3 gives R:SDKIMG3.GRF, so a later print with an image for the same field
			// number writes over the stored file.
			String name = "R:SDKIMG" + image.getKey() + ".GRF";
			// The cast means every image must be a ZebraImageInternal; any other ZebraImageI
			// throws ClassCastException before anything more is sent.
			printer.getConnection().write(converter.storeCommand(name, ((ZebraImageInternal) image.getValue()).getBufferedImage()).getBytes());
			allVars.put(image.getKey(), name);
		}
		String zpl = FormatUtilZpl.buildRecall(formatPathOnPrinter, allVars);
		try {
			// A null encoding sends the text in the platform's default charset.
			printer.getConnection().write(encoding == null ? zpl.getBytes() : zpl.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding is only found here, after all the images have been stored, and
			// it comes out as a ConnectionException.
			throw new ConnectionException(e.getMessage(), e);
		}
	}
}
