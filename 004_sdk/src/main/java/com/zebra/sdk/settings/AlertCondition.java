package com.zebra.sdk.settings;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

/**
 * Represents the various types of events that can occur on a printer that
 * can then be used to generate an alert.
 *
 */
public enum AlertCondition {
	/**
	 * Represents no condition.
	 */
	NONE("NONE"),
	/**
	 * Represents the printer running out of paper.
	 */
	PAPER_OUT("PAPER OUT"),
	/**
	 * Represents the printer running out of ribbon.
	 */
	RIBBON_OUT("RIBBON OUT"),
	/**
	 * Represents the printer's head being too hot.
	 */
	HEAD_TOO_HOT("HEAD TOO HOT"),
	/**
	 * Represents the printer's head being too cold.
	 */
	HEAD_COLD("HEAD COLD"),
	/**
	 * Represents the printer's head being open.
	 */
	HEAD_OPEN("HEAD OPEN"),
	/**
	 * Represents the printer's power supply being too hot.
	 */
	POWER_SUPPLY_OVER_TEMP("SUPPLY TOO HOT"),
	/**
	 * Represents new ribbon being added to the printer.
	 */
	RIBBON_IN_WARNING("RIBBON IN"),
	/**
	 * Represents the printer's rewind being full, requiring user activation.
	 */
	REWIND_FULL("REWIND"),
	/**
	 * Represents the printer's cutter have a mechanical jam.
	 */
	CUTTER_JAMMED("CUTTER JAMMED"),
	/**
	 * Represents the printer being paused.
	 */
	PRINTER_PAUSED("PRINTER PAUSED"),
	/**
	 * Represents the job created by PQ being completed.
	 */
	PQ_JOB_COMPLETED("PQ JOB COMPLETED"),
	/**
	 * Represents the printer waiting for the user to take the label from the
	 * printer in the case of peel or rewind mode.
	 */
	LABEL_READY("LABEL READY"),
	/**
	 * Represents a bad element in the printer's head.
	 */
	HEAD_ELEMENT_BAD("HEAD ELEMENT BAD"),
	/**
	 * Represents a runtime error in the ZBI programmable printer.
	 */
	ZBI_BASIC_RUNTIME_ERROR("BASIC RUNTIME"),
	/**
	 * Represents a forced error in the ZBI programmable printer.
	 */
	ZBI_BASIC_FORCED_ERROR("BASIC FORCED"),
	/**
	 * Represents the printer being powered on.
	 */
	POWER_ON("POWER ON"),
	/**
	 * Represents the printer needing to have its head cleaned.
	 */
	CLEAN_PRINTHEAD("CLEAN PRINTHEAD"),
	/**
	 * Represents a low media level in the printer.
	 */
	MEDIA_LOW("MEDIA LOW"),
	/**
	 * Represents a low ribbon level in the printer.
	 */
	RIBBON_LOW("RIBBON LOW"),
	/**
	 * Represents the printer needing to have its head replaced.
	 */
	REPLACE_HEAD("REPLACE HEAD"),
	/**
	 * Represents the printer’s battery being low.
	 */
	BATTERY_LOW("BATTERY LOW"),
	/**
	 * Represents a Radio-Frequency Identification (RFID) error.
	 */
	RFID_ERROR("RFID ERROR"),
	/**
	 * Represents all messages.
	 */
	ALL_MESSAGES("ALL MESSAGES"),
	/**
	 * Represents the ZPL ^MI command that instructs the printer to set all ZPL
	 * parameters to default values.
	 */
	COLD_START("COLD START"),
	/**
	 * Represents the setting of any SGD variable to any value, based on the
	 * SGD Variable Name Mask and Value Mask settings (see
	 * {@linkplain PrinterAlert}).
	 */
	SGD_SET("SGD SET");
	
	/**
	 * The printer's own spelling of the condition. It can differ from the constant name; for
	 * example, POWER_SUPPLY_OVER_TEMP is stored as "SUPPLY TOO HOT".
	 */
	private String conditionType;
	
	private AlertCondition(String conditionType) {
		this.conditionType = conditionType;
	}
	
	/**
	 * Returns the printer string, not the constant name. Alert values are built by concatenating a
	 * condition, so they rely on this returning the printer spelling.
	 */
	public String toString() {
		return conditionType;
	}
	
	/**
	 * Maps a printer string back to its constant. The match is exact and case-sensitive, so "paper
	 * out" fails. A null input matches nothing and also ends in the exception.
	 */
	public static AlertCondition createAlertCondition(String conditionType) throws ZebraIllegalArgumentException {
		for (AlertCondition ac : values()) {
			if (ac.conditionType.equals(conditionType)) return ac;
		}
		
		throw new ZebraIllegalArgumentException("Invalid alert condition.");
	}
}
