package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;

/**
 * Internal class used to implement functionality that should not be exposed to
 * customers, but must be accessible across packages.
 *
 */
public class CardConnectionBuilderInternal extends ConnectionBuilderInternal {

	/**
	 * Shared by every card connection in the process because it is static; it starts as false, so
	 * verbose logging is off until set.
	 */
	private static boolean isConnBuilderVerbose = false;

	/**
	 * Set if the card connection should emit verbose logging.
	 * 
	 * @param isConnBuilderVerbose
	 *            If true, use or enable verbose logging.
	 */
	public static void setConnBuilderVerbosity(boolean isConnBuilderVerbose) {
		// The class name qualifies the field because the parameter has the same name and would
		// otherwise hide it.
		CardConnectionBuilderInternal.isConnBuilderVerbose = isConnBuilderVerbose;
	}

	public static boolean isConnBuilderVerbose() {
		return isConnBuilderVerbose;
	}
}
