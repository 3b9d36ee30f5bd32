package com.zebra.sdk.common.card.enumerations;

/**
 * The GraphicType enumerated type specifies the kind of image carried by a graphics layer. The job
 * XML uses the lower-cased constant name, and "na" layers add no graphic element.
 */
public enum GraphicType {

	/** Bitmap image data */
	BMP,

	/** No image: the layer only prints a panel (fill, overlay, inhibit) */
	NA
}
