package com.zebra.sdk.common.card.graphics.containers.internal;

/**
 * The adjustments that are applied to an image when it is created. A new instance changes
 * nothing: brightness and contrast 0, colour scales 0, gamma and saturation 0.
 */
public class ImageAdjustmentLevels {

	/** Brightness, as converted from the -25..25 user range */
	public float brightnessLevel = 0;

	/** Contrast, as converted from the -25..25 user range */
	public float contrastLevel = 0;

	/** Red scale, as converted from the -25..25 user range */
	public float redLevel = 0;

	/** Green scale, as converted from the -25..25 user range */
	public float greenLevel = 0;

	/** Blue scale, as converted from the -25..25 user range */
	public float blueLevel = 0;

	/** Gamma level as given */
	public int gammaLevel = 0;

	/** Saturation level as given */
	public int saturationLevel = 0;
}
