package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;

/**
 * Contains the image settings of one card side of a job.
 */
public class JobSideConfigInfo {

	/**
	 * Black panel optimization.
	 */
	public KOptimizationType kMode;

	/**
	 * Image orientation.
	 */
	public OrientationType orientation;

	/**
	 * Image rotation.
	 */
	public ImageRotation rotation;

	/**
	 * Image sharpening.
	 */
	public SharpeningLevel sharpness;
}
