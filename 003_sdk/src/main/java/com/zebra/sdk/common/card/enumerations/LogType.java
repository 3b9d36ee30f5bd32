package com.zebra.sdk.common.card.enumerations;

/**
 * The LogType enumerated type selects which printer log to read.
 */
public enum LogType {

	/** Error log */
	Errors(0),

	/** Event log */
	Events(1),

	/** Cleaning event log */
	CleanEvents(2),

	/** Service log */
	Service(3);

	/**
	 * Log selector sent as the first parameter of the zmotif get-log command.
	 */
	private int value;

	private LogType(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the log type.
	 * @return The log selector.
	 */
	public int getValue()
	{
		return value;
	}
}
