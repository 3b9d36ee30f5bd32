package com.zebra.sdk.common.card.containers;

/**
 * Contains the state of a printer reservation.
 */
public class ReservationInfo {

	/**
	 * Reservation token; -1 when the reservation was not granted.
	 */
	public int reservationToken;

	/**
	 * True while a reservation session is open.
	 */
	public boolean inSession;

	/**
	 * True when the reservation was granted.
	 */
	public boolean sessionGranted;
}
