package com.zebra.sdk.common.card.enumerations;

/**
 * The MonoConversionType enumerated type specifies how a zxp printer converts an image to
 * monochrome. The "image.front/back.monochrome_optimization" job settings hold the constant name
 * (read with valueOf).
 */
public enum MonoConversionType {

	/** Error diffusion dithering */
	Diffusion,

	/** Halftone dithering */
	Halftone,

	/** Threshold suited to text */
	Text,

	/** Threshold suited to barcodes */
	Barcode
}
