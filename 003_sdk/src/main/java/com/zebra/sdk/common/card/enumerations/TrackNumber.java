package com.zebra.sdk.common.card.enumerations;

/**
 * The TrackNumber enumerated type specifies a magnetic track.
 */
public enum TrackNumber {

	/** Track 1 */
	Track1(1),

	/** Track 2 */
	Track2(2),

	/** Track 3 */
	Track3(3);

	/**
	 * Track number as sent in zxp commands, e.g. ESC "&CSI 2" for track 2.
	 */
	private int value;

	private TrackNumber(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the track number.
	 * @return 1, 2 or 3.
	 */
	public int getValue()
	{
		return value;
	}
}
