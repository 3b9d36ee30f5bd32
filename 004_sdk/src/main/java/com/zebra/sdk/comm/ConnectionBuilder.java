package com.zebra.sdk.comm;

import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;

/**
 * Builds a connection from a connection string such as <code>TCP:10.0.0.5:9100</code>, a bare
 * host name or IP address, or <code>USB_DIRECT:</code> followed by a USB symbolic name.
 */
public class ConnectionBuilder {

	/**
	 * Builds a closed connection from a connection string. The forms are listed at
	 * {@link ConnectionBuilderInternal}.
	 * @param descriptionString the connection string
	 * @return the connection, not yet open
	 * @throws ConnectionException if the string is malformed or names a connection type that is
	 *         not available
	 */
	public static Connection build(String descriptionString) throws ConnectionException {
		return ConnectionBuilderInternal.build(descriptionString);
	}
}
