package com.zebra.sdk.common.card.graphics;

/**
 * An image ready to be printed on a card.
 */
public interface ZebraCardImageI {

	/**
	 * @return the image file data (for example a bitmap)
	 */
	byte[] getImageData();
}
