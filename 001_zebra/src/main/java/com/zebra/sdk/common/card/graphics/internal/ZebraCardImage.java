package com.zebra.sdk.common.card.graphics.internal;

import com.zebra.sdk.common.card.graphics.ZebraCardImageI;

/**
 * The ZebraCardImage represents an image ready to send to the printer.
 */
public class ZebraCardImage implements ZebraCardImageI {
	private final byte[] imageData;

	/**
	 * Initialize a new instance with a raw image.
	 * 
	 * @param image A byte array representation of an image.
	 */
	public ZebraCardImage(byte[] image){
		// The array is kept as given, without a copy, so later changes by the caller show in this
		// image.
		imageData = image;
	}

    /**
     * Get the raw image data.
     * 
     * @return byte[]
     */
	@Override
	public byte[] getImageData() {
		// Returns the stored array itself, so changes made by the caller alter this image.
		return imageData;
	}
}
