package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.TcpCardConnection;
import com.zebra.sdk.common.card.utilities.internal.Debug;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * The DiscoveredCardPrinterNetwork represents information that is retrieved during the network discovery process.
 */
public class DiscoveredCardPrinterNetwork extends DiscoveredPrinter {
	private static final long serialVersionUID = 1618809448276001773L;

	/**
	 * Constructs a new DiscoveredCardPrinterNetwork.
	 *
	 * @param address The IP address of the card printer.
	 * @param port The port to use as the connection to the card printer is made.
	 */
	public DiscoveredCardPrinterNetwork(String address, int port) {
		// ADDRESS and PORT_NUMBER are the keys getConnection reads back.
		super(address);

		discoSettings = new HashMap<String, String>();
		discoSettings.put("ADDRESS", address);
		discoSettings.put("PORT_NUMBER", String.valueOf(port));
	}
	
	/**
	 * Constructs the Discovered Printer Network info, from discovery data.
	 * @param data - The discovery data.
	 */
	public DiscoveredCardPrinterNetwork(Map<String, String> data) {
		super(data.get("ADDRESS"));
		// The given map is kept, not copied, so later changes to it show here. It must hold
		// ADDRESS and PORT_NUMBER for getConnection to work.
		discoSettings = data;
	}
	
	/**
	 * Retrieves an Connection instance based on the card printer's address and port number.
	 *
	 * @see com.zebra.sdk.common.card.comm.TcpCardConnection#TcpCardConnection(String, int).
	 *
	 * @return a TcpCardConnection to the discovered card printer, or null if it could not be created.
	 */
	@Override
	public Connection getConnection() {
		String ip   = discoSettings.get("ADDRESS");
		String port = discoSettings.get("PORT_NUMBER");
		
		try {
			// A missing or non-numeric PORT_NUMBER makes parseInt throw, so null is returned.
			return new TcpCardConnection(ip, Integer.parseInt(port));
		} catch (Exception ex) {
			Debug.print(Debug.stackTraceToString(ex), Debug.DataLogType.Error);
			return null;
		}
	}


}
