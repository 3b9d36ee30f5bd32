package com.zebra.sdk.printer.internal;

/**
 * Which settings of a profile are restored on a printer.
 */
public enum RestoreType {
	/** The settings a profile copies to other printers. */
	CLONE,
	/** The settings a backup keeps for the same printer. */
	ARCHIVE
}
