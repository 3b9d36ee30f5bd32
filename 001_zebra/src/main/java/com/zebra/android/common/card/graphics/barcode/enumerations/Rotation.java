package com.zebra.android.common.card.graphics.barcode.enumerations;

public enum Rotation {
	
	/** 0 degrees. */
	ROTATE_0(0),
	
	/** 90 degrees. */
	ROTATE_90(90),
	
	/** 180 degrees. */
	ROTATE_180(180),
	
	/** 270 degrees. */
	ROTATE_270(270);

	private int value;

	/**
	 * Instantiates a new rotation.
	 *
	 * @param value the value
	 */
	private Rotation(int value) {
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

	/**
	 * Compare the given value to the default one.
	 *
	 * @param inValue the in value
	 * @return true, if successful
	 */
	private boolean compare(int inValue) {
		return ((value == inValue) ? true : false);
	}

	/**
	 * From integer.
	 *
	 * @param value the value
	 * @return the rotation
	 */
	public static Rotation fromInteger(int value) {

		Rotation[] arr = Rotation.values();
		for (int i = 0; i < arr.length; i++) {

			if (arr[i].compare(value))
				return arr[i];
		}
		// Reached for any value that is not exactly 0, 90, 180 or 270, such as 45, -90 or 360, so
		// bad input never throws.
		return Rotation.ROTATE_0;

	}

}
