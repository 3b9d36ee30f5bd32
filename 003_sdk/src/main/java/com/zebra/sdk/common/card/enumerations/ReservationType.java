package com.zebra.sdk.common.card.enumerations;

import com.zebra.sdk.zmotif.enumerations.internal.ZMCReservation;

/**
 * The ReservationType enumerated type specifies how a zmotif printer is reserved.
 */
public enum ReservationType {

	/** Reserve the printer, waiting for the reservation to be granted if it is in use */
	ReservePending(ZMCReservation.zZMCRsrvReservePending);

	/**
	 * The value is taken from the zmotif wire code, so reserveDevice sends the same
	 * reservation action as the SDK's own reservation requests.
	 */
	private ZMCReservation zmcReservation;

	private ReservationType(ZMCReservation zmcReservation)
	{
		this.zmcReservation = zmcReservation;
	}

	/**
	 * Gets the integer value of the reservation type.
	 * @return The reservation action sent to the printer.
	 */
	public int getValue()
	{
		return zmcReservation.getValue();
	}
}
