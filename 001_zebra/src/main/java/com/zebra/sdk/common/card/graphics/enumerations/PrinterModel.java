package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Passed to ZebraGraphicsI.setPrinterModel, which uses it along with the rotation type.
 */
public enum PrinterModel {
	/**
	 * ZXP Series 1
	 */
	ZXPSeries1,
	/**
	 * ZXP Series 3
	 */
	ZXPSeries3,
	/**
	 * ZXP Series 7
	 */
	ZXPSeries7,
	/**
	 * ZXP Series 8
	 */
	ZXPSeries8
}
