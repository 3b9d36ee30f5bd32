package com.zebra.sdk.printer.internal;

import java.awt.image.BufferedImage;

/**
 * Images as CPCL: <code>EG</code> (expanded graphics, hex rows) inside a label. CPCL has no
 * command that stores a bitmap by name, so storing an image prints it.
 */
public class GraphicsConversionUtilCpcl extends GraphicsConvertionUtil {

	@Override
	public String printCommand(BufferedImage image, int x, int y, boolean insideFormat) {
		String graphic = "EG " + bytesPerRow(image) + " " + image.getHeight() + " " + x + " " + y + " " + toHex(image) + "\r\n";
		return insideFormat ? graphic : "! 0 200 200 " + (y + image.getHeight()) + " 1\r\n" + graphic + "PRINT\r\n";
	}

	@Override
	public String storeCommand(String name, BufferedImage image) {
		return printCommand(image, 0, 0, false);
	}
}
