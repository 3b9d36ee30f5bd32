package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

/**
 * Device-level job operations, each reporting failure as ZebraCardException. reserveDevice returns
 * an int key, and releaseDeviceReservation takes that key back. getReservationStatus takes a plain
 * int type, while reserveDevice takes a ReservationType. printTestCard returns the job id of the
 * test print.
 */
public interface JobUtilZmotif {
	/**
	 * Abort the current card encoding job if there is one.
	 * 
	 * @param bWaitForReady Whether to wait for the printer to get ready or not.
	 * @throws ZebraCardException
	 */
	void abort(boolean bWaitForReady) throws ZebraCardException;

	/**
	 * Retrieves the status of the reservation.
	 * 
	 * @param type
	 * @return A ReservationInfo object containing status info.
	 * @throws ZebraCardException
	 */
	ReservationInfo getReservationStatus(int type) throws ZebraCardException;

	/**
	 * Tries to reserve the device for a job.
	 * 
	 * @param type
	 * @return reservation key
	 * @throws ZebraCardException
	 */
	int reserveDevice(ReservationType type) throws ZebraCardException;
	
	/**
	 * Releases a reservation.
	 * 
	 * @param reservation_key
	 * @throws ZebraCardException
	 */
	void releaseDeviceReservation(int reservation_key) throws ZebraCardException;
	
	/**
	 * Check if the device is in session or not
	 * 
	 * @return reservation info
	 * @throws ZebraCardException
	 */
	ReservationInfo isDeviceInSession() throws ZebraCardException;

    /** Read barcode data and return.
     *
     * @return barcode read information.
     * @throws ZebraCardException if read barcode failed.
     */
    BarcodeReadInfo readBarcodeData() throws ZebraCardException;

	/**
	 * Retries a smart card operation.
	 * 
	 * @throws ZebraCardException
	 */
	void retrySmartCard(SmartCardType cardType) throws ZebraCardException;
	
	/**
	 * Rejects a card.
	 * 
	 * @throws ZebraCardException
	 */
	void reject() throws ZebraCardException;

	/** Print a test card.
	 *
	 * @param pattern test pattern.
	 * @param quantity quantity.
	 * @param hold whether to hold the card.
	 * @return job id.
	 * @throws ZebraCardException if print test card failed.
	 */
    int printTestCard(byte pattern, int quantity, boolean hold) throws ZebraCardException;
}
