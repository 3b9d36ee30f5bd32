package com.zebra.sdk.comm.internal;

/**
 * Internal use only.
 * <p>
 * Builds connections from connection strings.
 */
public class ConnectionBuilderInternal {

	/** When set, the builder tells on the console what it tries. */
	protected static boolean verbose = false;

	/**
	 * Turns the builder's console output on or off. The setting is shared by every build.
	 * @param verbose true to print what the builder does
	 */
	public static void setConnBuilderVerbosity(boolean verbose) {
		ConnectionBuilderInternal.verbose = verbose;
	}
}
