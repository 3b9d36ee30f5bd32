package com.zebra.sdk.common.card.containers;

/**
 * Contains the result of a barcode read.
 */
public class BarcodeReadInfo {

	/**
	 * Barcode symbology reported by the reader.
	 */
	public String barcodeType;

	/**
	 * Barcode data that was read.
	 */
	public String barcodeData;

	/**
	 * Alarm code returned with the read; 0 when there was no alarm.
	 */
	public int alarmCode;
}
