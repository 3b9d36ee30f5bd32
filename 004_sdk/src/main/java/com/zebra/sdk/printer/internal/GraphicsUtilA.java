/*
 * Reads an image from a file or takes one already loaded, scales it with
 * GraphicsConvertionUtil.resize, and writes the converter's print or store commands straight to
 * the connection, with nothing read back. The language subclass picks the converter, and every
 * call shares one connection.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;
import com.zebra.sdk.printer.GraphicsUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Prints and stores images through the converter of the printer's language.
 */
public abstract class GraphicsUtilA implements GraphicsUtil {

	protected Connection connection;
	private final GraphicsConvertionUtil converter;

	protected GraphicsUtilA(Connection connection, GraphicsConvertionUtil converter) {
		this.connection = connection;
		this.converter = converter;
	}

	@Override
	public void printImage(String imageFilePath, int x, int y) throws ConnectionException, IOException {
		// A width and height of 0 keep the image's own size, and false wraps the image in its own
		// label.
		printImage(imageFilePath, x, y, 0, 0, false);
	}

	@Override
	public void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
		connection.write(converter.printCommand(GraphicsConvertionUtil.resize(read(imageFilePath), width, height), x, y, insideFormat).getBytes());
	}

	@Override
	public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
		// The cast holds only for images whose class implements ZebraImageInternal, and any other
		// ZebraImageI fails with a ClassCastException.
		connection.write(converter.printCommand(GraphicsConvertionUtil.resize(((ZebraImageInternal) image).getBufferedImage(), width, height), x, y, insideFormat).getBytes());
	}

	@Override
	public void storeImage(String deviceDriveAndFileName, ZebraImageI image, int width, int height) throws ConnectionException, ZebraIllegalArgumentException {
		store(deviceDriveAndFileName, ((ZebraImageInternal) image).getBufferedImage(), width, height);
	}

	@Override
	public void storeImage(String deviceDriveAndFileName, String imageFilePath, int width, int height) throws ConnectionException, ZebraIllegalArgumentException, IOException {
		store(deviceDriveAndFileName, read(imageFilePath), width, height);
	}

	private void store(String name, BufferedImage image, int width, int height) throws ConnectionException, ZebraIllegalArgumentException {
		// The name is checked before the image is resized, so an empty or blank name fails before
		// any work or write.
		if (name == null || name.trim().isEmpty()) {
			throw new ZebraIllegalArgumentException("A name on the printer is needed to store an image");
		}
		connection.write(converter.storeCommand(name, GraphicsConvertionUtil.resize(image, width, height)).getBytes());
	}

	private static BufferedImage read(String imageFilePath) throws IOException {
		// ImageIO.read returns null instead of throwing when no installed reader knows the file's
		// format, so null is turned into an IOException here.
		BufferedImage image = ImageIO.read(new File(imageFilePath));
		if (image == null) {
			throw new IOException("Not an image file: " + imageFilePath);
		}
		return image;
	}
}
