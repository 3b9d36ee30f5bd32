package com.zebra.android.common.card.graphics.enumerations.internal;

/**
 * A list of image adjustments types.
 * 
 */
public enum ImageAdjustType {

	/**
	 * Image Brightness should be changed.
	 */
	Brightness,
	/**
	 * Image Contrast should be changed.
	 */
	Contrast,
	/**
	 * Image Gamma should be changed.
	 */
	Gamma,
	/**
	 * Image Color should be changed.
	 */
	ColorScale,
	/**
	 * Image Opacity should be changed.
	 */
	Opacity
}
