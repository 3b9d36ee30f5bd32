package com.zebra.android.common.card.graphics.enumerations.internal;

/**
 * The Enum GimpHueRange. Valid range of hue for each color
 */
public enum GimpHueRange {

	/** The Gimp all hues. */
	GIMP_ALL_HUES(0),
	/** Red Hue. */
	GIMP_RED_HUES(1),
	/** Yellow Hue. */
	GIMP_YELLOW_HUES(2),
	/** Green Hue. */
	GIMP_GREEN_HUES(3),
	/** Cyan Hue. */
	GIMP_CYAN_HUES(4),
	/** Blue Hue. */
	GIMP_BLUE_HUES(5),
	/** Magenta Hue. */
	GIMP_MAGENTA_HUES(6);

	/** The value. */
	private int value;

	/**
	 * Instantiates a new gimp hue range.
	 * 
	 * @param value
	 *            the value
	 */
	private GimpHueRange(int value) {
		// Values 0..6 follow declaration order, so getValue() equals ordinal(); inserting a
		// constant mid-list would break that.
		this.value = value;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
}
