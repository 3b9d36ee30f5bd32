package com.zebra.sdk.graphics.internal;

import com.zebra.sdk.graphics.ZebraImageI;

import java.awt.image.BufferedImage;

/**
 * Internal use only.
 * <p>
 * An image whose pixels the graphics converters can read.
 */
public interface ZebraImageInternal extends ZebraImageI {

	/** @return the pixels */
	BufferedImage getBufferedImage();
}
