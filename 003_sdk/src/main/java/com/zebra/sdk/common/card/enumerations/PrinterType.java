package com.zebra.sdk.common.card.enumerations;

/**
 * The PrinterType enumerated type specifies a card printer family. Values are bit flags so a set
 * of families can be stored as one number.
 */
public enum PrinterType {

	/** ZMotif printers */
	ZMOTIF(1),

	/** ZXP printers */
	ZXP(2);

	/**
	 * One bit per family; 3 means both.
	 */
	private int value;

	private PrinterType(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the bit value of the printer family.
	 * @return The bit value of the printer family.
	 */
	public int getValue()
	{
		return value;
	}
}
