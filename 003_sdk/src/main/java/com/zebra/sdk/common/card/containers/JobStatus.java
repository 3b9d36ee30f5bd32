package com.zebra.sdk.common.card.containers;

/**
 * Contains one entry of the printer's job list.
 */
public class JobStatus {

	/**
	 * Job id.
	 */
	public int jobId;

	/**
	 * Print status text reported by the printer.
	 */
	public String printStatus;
}
