package com.zebra.sdk.common.card.containers;

/**
 * Contains the status of one job.
 */
public class JobStatusInfo {

	/**
	 * Alarm reported for the job.
	 */
	public AlarmInfo alarmInfo;

	/**
	 * Error reported for the job.
	 */
	public AlarmInfo errorInfo;

	/**
	 * Position of the card in the transport.
	 */
	public String cardPosition;

	/**
	 * State of contact smart card encoding.
	 */
	public String contactSmartCard;

	/**
	 * State of contactless smart card encoding.
	 */
	public String contactlessSmartCard;

	/**
	 * State of magnetic encoding.
	 */
	public String magneticEncoding;

	/**
	 * State of printing.
	 */
	public String printStatus;

	/**
	 * Number of copies printed so far.
	 */
	public int copiesCompleted;

	/**
	 * Number of copies requested.
	 */
	public int copiesRequested;

	/**
	 * True when the printer can accept the next job.
	 */
	public boolean readyForNextJob;
}
