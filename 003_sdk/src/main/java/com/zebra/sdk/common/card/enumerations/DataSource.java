package com.zebra.sdk.common.card.enumerations;

/**
 * The DataSource enumerated type specifies where the printer reads card data from. Values are
 * bit flags: a set of sources is stored as the OR of their values in the "data_source" setting.
 */
public enum DataSource {

	/** No data source; its value 0 is never matched by a bit test */
	None(0),

	/** Magnetic track 1 */
	Track1(1),

	/** Magnetic track 2 */
	Track2(2),

	/** Magnetic track 3 */
	Track3(4),

	/** Barcode reader */
	Barcode(8);

	/**
	 * One bit per source, so that masks such as 5 (Track1 and Track3) can be split back into
	 * sources with a bitwise AND.
	 */
	private int value;

	private DataSource(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the bit value of the data source.
	 * @return The bit value of the data source.
	 */
	public int getValue()
	{
		return value;
	}
}
