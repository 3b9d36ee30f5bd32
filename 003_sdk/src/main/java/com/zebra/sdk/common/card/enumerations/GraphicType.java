package com.zebra.sdk.common.card.enumerations;

/**
 * The GraphicType enumerated type specifies the kind of image carried by a graphics layer. The job
 * XML uses the lower-cased constant name, and "na" layers add no graphic element.
 */
public enum GraphicType {

	/** Bitmap image data; the value is the ZMotif bitmap graphics type */
	BMP(1),

	/** No image: the layer only prints a panel (fill, overlay, inhibit) */
	NA(0);

	private final int value;

	GraphicType(int value) {
		this.value = value;
	}

	/**
	 * @return the graphics type the printer is sent for this kind of image
	 */
	public int getValue() {
		return value;
	}
}
