package com.zebra.sdk.printer.internal;

import com.zebra.sdk.graphics.internal.ZebraImageInternal;
import com.zebra.sdk.util.internal.FileWrapper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns an image into the commands of a printer language: to print it at a place on a label, or
 * to store it on the printer. Pixels darker than middle grey print black.
 */
public abstract class GraphicsConvertionUtil {

	/**
	 * Writes the commands that store an image on the printer under a name made from
	 * <code>imageFilePath</code>, shrunk to fit <code>maxWidth</code> x <code>maxHeight</code>.
	 * @param imageFilePath the file the image came from; its name names the stored image
	 * @param image the image
	 * @param maxWidth the largest width, in dots; 0 or less for no limit
	 * @param maxHeight the largest height, in dots; 0 or less for no limit
	 * @param outputStream where the commands go
	 * @throws IOException if the stream fails
	 */
	public void sendImageToStream(String imageFilePath, ZebraImageInternal image, int maxWidth, int maxHeight, OutputStream outputStream) throws IOException {
		// The 8.3 name of the file, without its extension.
		String name = FileWrapper.getFileName(new File(imageFilePath));
		name = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		outputStream.write(storeCommand(name, shrinkToFit(image.getBufferedImage(), maxWidth, maxHeight)).getBytes());
		outputStream.flush();
	}

	/**
	 * @param image the image, at its print size
	 * @param x the left edge on the label, in dots
	 * @param y the top edge on the label, in dots
	 * @param insideFormat true if the caller sends the label start and end
	 * @return the commands that print the image
	 */
	public abstract String printCommand(BufferedImage image, int x, int y, boolean insideFormat);

	/**
	 * @param name the name to store the image under, bare or with its drive and extension
	 * @param image the image, at its print size
	 * @return the commands that store the image
	 */
	public abstract String storeCommand(String name, BufferedImage image);

	/** @return the bytes one row of <code>image</code> takes, 8 dots a byte */
	protected static int bytesPerRow(BufferedImage image) {
		return (image.getWidth() + 7) / 8;
	}

	/** @return the rows of <code>image</code> as hex, a set bit for each black dot */
	protected static String toHex(BufferedImage image) {
		StringBuilder hex = new StringBuilder();
		int rowBytes = bytesPerRow(image);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int b = 0; b < rowBytes; b++) {
				int bits = 0;
				for (int i = 0; i < 8; i++) {
					int x = b * 8 + i;
					if (x < image.getWidth() && isBlack(image.getRGB(x, y))) {
						bits |= 0x80 >> i;
					}
				}
				hex.append(String.format("%02X", bits));
			}
		}
		return hex.toString();
	}

	/**
	 * @return the image at <code>width</code> x <code>height</code>; a size of 0 or less keeps the
	 *         image's own, or follows the other side's scale if only one is given
	 */
	public static BufferedImage resize(BufferedImage image, int width, int height) {
		if (width <= 0 && height <= 0) {
			return image;
		}
		int w = width > 0 ? width : Math.max(1, image.getWidth() * height / image.getHeight());
		int h = height > 0 ? height : Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage resized = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		g.drawImage(image, 0, 0, w, h, java.awt.Color.WHITE, null);
		g.dispose();
		return resized;
	}

	private static BufferedImage shrinkToFit(BufferedImage image, int maxWidth, int maxHeight) {
		double scale = 1.0;
		if (maxWidth > 0 && image.getWidth() > maxWidth) {
			scale = Math.min(scale, (double) maxWidth / image.getWidth());
		}
		if (maxHeight > 0 && image.getHeight() > maxHeight) {
			scale = Math.min(scale, (double) maxHeight / image.getHeight());
		}
		if (scale == 1.0) {
			return image;
		}
		return resize(image, Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)));
	}

	private static boolean isBlack(int rgb) {
		int alpha = (rgb >>> 24) & 0xFF;
		int luminance = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
		// A transparent pixel is paper.
		return alpha >= 128 && luminance < 128;
	}
}
