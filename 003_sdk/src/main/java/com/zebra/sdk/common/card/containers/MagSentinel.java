package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.DataFormat;

/**
 * Contains the start and end sentinels of one magnetic track.
 */
public class MagSentinel {

	/**
	 * Start sentinel.
	 */
	public String start;

	/**
	 * End sentinel.
	 */
	public String end;

	/**
	 * Format of the sentinel values.
	 */
	public DataFormat format;
}
