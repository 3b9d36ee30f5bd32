package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * The MonochromeConversion enumerated type specifies how a colour image is turned into a
 * monochrome one for a mono print type.
 */
public enum MonochromeConversion {

	/** No conversion: pixels are thresholded as they are */
	None,

	/** Error diffusion dithering */
	Diffusion,

	/** Half-tone with a 6x6 pattern */
	HalfTone_6x6,

	/** Half-tone with an 8x8 pattern */
	HalfTone_8x8
}
