package com.zebra.sdk.common.card.graphics;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;

import java.io.IOException;

/**
 * The ZebraGraphics interface provides an interface between the host and the printer engine.
 */
public interface ZebraGraphicsI {

	/**
	 * Initialize a new graphics instance.  This must be called prior to use.
	 * 
	 * @param widthVal Width of surface
	 * @param heightVal Height of surface
	 * @param orientationType Orientation type
	 * @param printType Print type
	 * @param resolutionValue One of the available resolutions
	 */
	void initialize(int widthVal, int heightVal, OrientationType orientationType, PrintType printType, Integer resolutionValue);

	/**
	 * Add an image to a graphics instance.
	 * 
	 * @param data The bytes for the image.
	 * @param xOffset Horizontal position of the image
	 * @param yOffset Vertical position of the image
	 * @param width Width of image
	 * @param height Height of image
	 * @param rotationType One of the available rotation types
	 * @throws IOException
	 * @throws IllegalArgumentException 
	 */
	void drawImage(byte[] data, int xOffset, int yOffset, int width, int height, RotationType rotationType) throws IOException, IllegalArgumentException;

	/**
	 * Return an image from the specified graphics instance.
	 * 
	 * @return The new image.
	 * @throws IOException
	 */
	ZebraCardImageI createImage() throws IOException;

	/**
	 * Set language on printer to indicate a new job.
	 */
	void clear();

	/**
	 * Clear resources held by specified graphics instance.
	 */
	void close();

	/**
	 * Rotate a raw image
	 * 
	 * @param image The image to be rotated
	 * @param rotationType One of the available rotation types
	 * @return Rotated image
	 * @throws IOException
	 */
	byte[] rotateImage(byte[] image, RotationType rotationType) throws IOException;

	/**
	 * Rotate a raw image
	 * 
	 * @param image The image to be rotated
	 * @param width The width of the image or the height of the image if the image is rotated by 90 or 270 degrees
	 * @param height The height of the image or the width of the image if the image is rotated by 90 or 270 degrees
	 * @param rotationType One of the available rotation types
	 * @return Rotated image
	 * @throws IOException
	 */
	byte[] rotateImage(byte[] image, int width, int height, RotationType rotationType) throws IOException;

	/**
	 * Converts an image to RGB color
	 *
	 * @param image The image to be converted
	 * @return Image with RGB color
	 * @throws IOException
	 */
	byte[] convertImageToRGB(byte[] image) throws IOException;

	/**
	 * Sets the printer model to use in addition to the rotation type
	 * @param model The printer model.
	 */
	void setPrinterModel(PrinterModel model);

}
