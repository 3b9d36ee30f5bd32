package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;

/**
 * Prints images on a CPCL printer.
 */
public class GraphicsUtilCpcl extends GraphicsUtilA {

	public GraphicsUtilCpcl(Connection connection) {
		super(connection, new GraphicsConversionUtilCpcl());
	}
}
