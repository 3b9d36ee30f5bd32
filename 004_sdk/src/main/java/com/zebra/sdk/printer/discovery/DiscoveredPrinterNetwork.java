package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

import java.util.Map;

/**
 * A printer found on the network, with what its discovery packet told about it.
 */
public class DiscoveredPrinterNetwork extends DiscoveredPrinter {

	private static final long serialVersionUID = 1L;

	/**
	 * @param discoveryDataMap the decoded discovery values by name; kept as given, and its ADDRESS
	 *        is the printer's address
	 */
	public DiscoveredPrinterNetwork(Map<String, String> discoveryDataMap) {
		super(discoveryDataMap.get("ADDRESS"));
		discoSettings = discoveryDataMap;
	}

	/**
	 * @return a TcpConnection to the discovered ADDRESS and PORT_NUMBER, or null if the port is
	 *         not a number
	 */
	@Override
	public Connection getConnection() {
		try {
			return new TcpConnection(discoSettings.get("ADDRESS"), Integer.parseInt(discoSettings.get("PORT_NUMBER")));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
