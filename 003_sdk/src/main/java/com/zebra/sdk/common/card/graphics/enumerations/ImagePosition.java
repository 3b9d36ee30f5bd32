package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * The ImagePosition enumerated type specifies which point of a width x height area an image is
 * anchored to when it is drawn smaller than that area.
 */
public enum ImagePosition {

	/** Top-left corner */
	TopLeft,

	/** Middle of the top edge */
	TopCenter,

	/** Top-right corner */
	TopRight,

	/** Middle of the left edge */
	CenterLeft,

	/** Centre of the area */
	Center,

	/** Middle of the right edge */
	CenterRight,

	/** Bottom-left corner */
	BottomLeft,

	/** Middle of the bottom edge */
	BottomCenter,

	/** Bottom-right corner */
	BottomRight
}
