package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;

/**
 * Prints images and stores them on a printer.
 */
public interface GraphicsUtil {

	/**
	 * @param imageFilePath the local image file
	 * @param x the left edge on the label, in dots
	 * @param y the top edge on the label, in dots
	 * @throws ConnectionException if the image cannot be sent
	 * @throws IOException if the image cannot be read
	 */
	void printImage(String imageFilePath, int x, int y) throws ConnectionException, IOException;

	/**
	 * @param imageFilePath the local image file
	 * @param x the left edge on the label, in dots
	 * @param y the top edge on the label, in dots
	 * @param width the width to print, in dots; 0 or less keeps the image's own
	 * @param height the height to print, in dots; 0 or less keeps the image's own
	 * @param insideFormat true if the caller sends the format start and end around the image
	 * @throws ConnectionException if the image cannot be sent
	 * @throws IOException if the image cannot be read
	 */
	void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException;

	/**
	 * @param image the image
	 * @param x the left edge on the label, in dots
	 * @param y the top edge on the label, in dots
	 * @param width the width to print, in dots; 0 or less keeps the image's own
	 * @param height the height to print, in dots; 0 or less keeps the image's own
	 * @param insideFormat true if the caller sends the format start and end around the image
	 * @throws ConnectionException if the image cannot be sent
	 */
	void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException;

	/**
	 * @param deviceDriveAndFileName the name on the printer, such as <code>E:LOGO.GRF</code>
	 * @param image the image
	 * @param width the width to store, in dots; 0 or less keeps the image's own
	 * @param height the height to store, in dots; 0 or less keeps the image's own
	 * @throws ConnectionException if the image cannot be sent
	 * @throws ZebraIllegalArgumentException if the name is not a printer file name
	 */
	void storeImage(String deviceDriveAndFileName, ZebraImageI image, int width, int height) throws ConnectionException, ZebraIllegalArgumentException;

	/**
	 * @param deviceDriveAndFileName the name on the printer, such as <code>E:LOGO.GRF</code>
	 * @param imageFilePath the local image file
	 * @param width the width to store, in dots; 0 or less keeps the image's own
	 * @param height the height to store, in dots; 0 or less keeps the image's own
	 * @throws ConnectionException if the image cannot be sent
	 * @throws ZebraIllegalArgumentException if the name is not a printer file name
	 * @throws IOException if the image cannot be read
	 */
	void storeImage(String deviceDriveAndFileName, String imageFilePath, int width, int height) throws ConnectionException, ZebraIllegalArgumentException, IOException;
}
