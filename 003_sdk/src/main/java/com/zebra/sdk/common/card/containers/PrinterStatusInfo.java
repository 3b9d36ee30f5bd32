package com.zebra.sdk.common.card.containers;

/**
 * Contains the general printer status.
 */
public class PrinterStatusInfo {

	/**
	 * Current printer alarm.
	 */
	public AlarmInfo alarmInfo;

	/**
	 * Current printer error.
	 */
	public AlarmInfo errorInfo;

	/**
	 * Number of jobs that ended with an error.
	 */
	public int jobErrors;

	/**
	 * Number of jobs in progress.
	 */
	public int jobsActive;

	/**
	 * Number of jobs completed.
	 */
	public int jobsComplete;

	/**
	 * Number of jobs waiting.
	 */
	public int jobsPending;

	/**
	 * Total number of jobs.
	 */
	public int jobsTotal;

	/**
	 * Id the printer gives to the next job.
	 */
	public int nextJobID;

	/**
	 * Printer status text.
	 */
	public String status;
}
