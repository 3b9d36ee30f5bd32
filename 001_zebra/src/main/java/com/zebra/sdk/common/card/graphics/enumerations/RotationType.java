package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * The RotationType enumeration specifies the kinds of rotation and flip types available for use when sending an image to the printer.
 */
public enum RotationType {

	RotateNoneFlipNone,

	Rotate90FlipNone,
	
	Rotate180FlipY,

	RotateNoneFlipX,
	
	Rotate180FlipX,

	Rotate180FlipNone,

	Rotate90FlipY,

	Rotate90FlipXY,

	Rotate270FlipNone,

	Rotate270FlipX,

	Rotate270FlipY,

	Rotate270FlipXY,
	
	Rotate180FlipXY;

	/**
	 * Gets the clockwise rotation of this type in degrees (0, 90, 180 or 270); the flip is not part of it.
	 * @return The rotation in degrees.
	 */
	public int getValue() {
		// The degrees stand in the name between "Rotate" and "Flip": Rotate270FlipX gives 270.
		String degrees = name().substring("Rotate".length(), name().indexOf("Flip"));
		return degrees.equals("None") ? 0 : Integer.parseInt(degrees);
	}


	/**
	 * Gets the RotationType using the String value provided.
	 * @param value A String of a RotationType.
	 * @return The RotationType associated to the String value provided, <code>null</code> if no such
	 * value exists in the enumeration or if the value parameter is null, empty, or blank.
	 */
	public static RotationType fromString(String value) {
		// A blank string such as "  " gets past this check but matches no name, so it also returns
		// null.
		if (value == null || value.isEmpty()) {
			return null;
		}

		// Matches the constant name ignoring case, so "rotate90flipnone" gives Rotate90FlipNone.
		for (RotationType rotationType : RotationType.values()) {
			if (value.equalsIgnoreCase(rotationType.name())) {
				return rotationType;
			}
		}

		return null;
	}

}
