package com.zebra.sdk.common.card.enumerations;

/**
 * The TransferTemperatureType enumerated type selects a transfer roller temperature offset. Each
 * constant matches one "transfer_settings.transfer_temps.*_offset" printer setting.
 */
public enum TransferTemperatureType {

	/** Top roller, single-sided transfer */
	TopSingle,

	/** Bottom roller, single-sided transfer */
	BottomSingle,

	/** Top roller, dual-sided transfer */
	TopDouble,

	/** Bottom roller, dual-sided transfer */
	BottomDouble
}
