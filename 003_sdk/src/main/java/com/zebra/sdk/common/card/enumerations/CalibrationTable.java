package com.zebra.sdk.common.card.enumerations;

/**
 * The CalibrationTable enumerated type selects one of the colour calibration look-up tables of a
 * zmotif printer.
 */
public enum CalibrationTable {

	/** Factory default table in slot 1 */
	LUT1Default(0),

	/** Installed table in slot 1 */
	LUT1Installed(1),

	/** Factory default table in slot 2 */
	LUT2Default(2),

	/** Installed table in slot 2 */
	LUT2Installed(3);

	/**
	 * Table id: stored in "cal_luts.active_lut" and sent as the sub-command of the calibration
	 * table request.
	 */
	private int value;

	private CalibrationTable(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the calibration table.
	 * @return The integer value of the calibration table.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Gets the CalibrationTable whose value matches the given id.
	 * @param value The table id, as read from "cal_luts.active_lut".
	 * @return The matching CalibrationTable, or null when no table has that id.
	 */
	public static CalibrationTable fromInteger(int value)
	{
		for (CalibrationTable table : values()) {
			if (table.value == value) {
				return table;
			}
		}
		return null;
	}
}
