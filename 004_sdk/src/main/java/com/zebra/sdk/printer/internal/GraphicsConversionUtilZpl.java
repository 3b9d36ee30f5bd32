/*
 * Builds ZPL for an image from the base class's hex rows: a ^GFA field that prints it, or a ~DG
 * download that stores it.
 */
package com.zebra.sdk.printer.internal;

import java.awt.image.BufferedImage;

/**
 * Images as ZPL: <code>^GFA</code> prints one in a label, <code>~DG</code> stores one as a GRF.
 */
public class GraphicsConversionUtilZpl extends GraphicsConvertionUtil {

	@Override
	public String printCommand(BufferedImage image, int x, int y, boolean insideFormat) {
		int total = bytesPerRow(image) * image.getHeight();
		String field = "^FO" + x + "," + y + "^GFA," + total + "," + total + "," + bytesPerRow(image) + "," + toHex(image) + "^FS";
		return insideFormat ? field : "^XA" + field + "^XZ";
	}

	@Override
	public String storeCommand(String name, BufferedImage image) {
		// A bare name such as LOGO becomes R:LOGO.GRF, while E:LOGO keeps its drive and gains
		// .GRF.
		String target = name.contains(":") ? name : "R:" + name;
		target = target.contains(".") ? target : target + ".GRF";
		return "~DG" + target + "," + bytesPerRow(image) * image.getHeight() + "," + bytesPerRow(image) + "," + toHex(image);
	}
}
