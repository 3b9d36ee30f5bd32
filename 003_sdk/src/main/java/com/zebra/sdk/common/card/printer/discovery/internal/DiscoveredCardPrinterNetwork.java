package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * Model for a networked card printer
 */
public class DiscoveredCardPrinterNetwork extends DiscoveredPrinter {
	private static final long serialVersionUID = 1618809448276001773L;
	
	public DiscoveredCardPrinterNetwork(String address, int port) {
		super(address);
		discoSettings = new HashMap<String, String>();
		discoSettings.put("ADDRESS", address);
		discoSettings.put("PORT_NUMBER", String.valueOf(port));
	}
	
	/**
	 * The map is kept as given, so ADDRESS must already be in it, and later changes to it are seen
	 * here.
	 */
	public DiscoveredCardPrinterNetwork(Map<String, String> settings) {
		super(settings.get("ADDRESS"));
		discoSettings = settings;
	}

	/**
	 * Creates a TcpConnection using the discovered address and port number.
	 * Returns null if the connection cannot be created.
	 */
	@Override
	public Connection getConnection() {
		String ipAddr = discoSettings.get("ADDRESS");
		String portNumber = discoSettings.get("PORT_NUMBER");
		// A missing or non-numeric PORT_NUMBER, or a failure creating the connection, yields null
		// instead of an exception.
		try {
			return new TcpConnection(ipAddr, Integer.parseInt(portNumber));
		} catch (Exception e) {
			return null;
		}
	}
}
