package com.zebra.sdk.comm;

import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * Connects again to a card printer that went offline, for example after a firmware update.
 */
public interface CardConnectionReestablisher extends ConnectionReestablisher {

	/**
	 * Waits for the printer to come back and hands it to the handler.
	 * @param reconnectionHandler told when the printer is back online
	 * @throws TimeoutException if the printer does not come back in time
	 * @throws ConnectionException if the new connection fails
	 * @throws DiscoveryException if finding the printer again fails
	 * @throws ZebraCardException if the printer cannot be used
	 */
	void reestablishConnection(CardPrinterReconnectionHandler reconnectionHandler)
			throws TimeoutException, ConnectionException, DiscoveryException, ZebraCardException;
}
