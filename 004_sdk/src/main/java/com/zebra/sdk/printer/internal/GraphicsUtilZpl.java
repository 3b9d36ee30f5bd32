package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;

/**
 * Prints and stores images on a ZPL printer.
 */
public class GraphicsUtilZpl extends GraphicsUtilA {

	public GraphicsUtilZpl(Connection connection) {
		super(connection, new GraphicsConversionUtilZpl());
	}
}
