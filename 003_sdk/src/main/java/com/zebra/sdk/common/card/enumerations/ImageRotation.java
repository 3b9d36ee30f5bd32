package com.zebra.sdk.common.card.enumerations;

/**
 * The ImageRotation enumerated type specifies how far a card side image is rotated, in degrees.
 */
public enum ImageRotation {

	/** No rotation */
	Rotate0(0),

	/** Rotate 90 degrees */
	Rotate90(90),

	/** Rotate 180 degrees */
	Rotate180(180),

	/** Rotate 270 degrees */
	Rotate270(270);

	/**
	 * Degrees, as stored in the "image.front/back.rotation" settings and written to the job XML.
	 */
	private int value;

	private ImageRotation(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the rotation in degrees.
	 * @return 0, 90, 180 or 270.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the ImageRotation for the given number of degrees.
	 * @param degrees 0, 90, 180 or 270.
	 * @return The matching ImageRotation, or null for any other number.
	 */
	public static ImageRotation fromInteger(int degrees)
	{
		for (ImageRotation rotation : values()) {
			if (rotation.value == degrees) {
				return rotation;
			}
		}
		return null;
	}
}
