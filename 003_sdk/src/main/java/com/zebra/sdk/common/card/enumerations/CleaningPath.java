package com.zebra.sdk.common.card.enumerations;

/**
 * The CleaningPath enumerated type selects the card path whose cleaning interval is read or set.
 * Each constant matches one "cleaning_thresholds.*" printer setting.
 */
public enum CleaningPath {

	/** Card path in the X direction ("cleaning_thresholds.x_direction_card_path") */
	XCardPath,

	/** Card path in the Y direction ("cleaning_thresholds.y_direction_card_path") */
	YCardPath,

	/** Transfer rollers ("cleaning_thresholds.transfer_rollers") */
	TransferRollers,

	/** Laminator card path in the X direction ("cleaning_thresholds.lam_x_direction_card_path") */
	LaminatorXCardPath,

	/** Laminator heated rollers ("cleaning_thresholds.lam_heated_rollers") */
	LaminatorHeatedRollers
}
