package com.zebra.sdk.common.card.enumerations;

/**
 * The TransferType enumerated type specifies whether a printer transfers images to one or both
 * sides of the card.
 */
public enum TransferType {

	/** Single-sided transfer */
	SingleSided,

	/** Dual-sided transfer */
	DualSided;

	/**
	 * Gets the TransferType matching the given name, as held in
	 * "transfer_settings.transfer_type".
	 * @param text The name in any case, e.g. "DualSided".
	 * @return The matching TransferType, or null when none matches.
	 */
	public static TransferType fromString(String text)
	{
		if (text != null && !text.isEmpty()) {
			for (TransferType type : values()) {
				if (text.trim().equalsIgnoreCase(type.name())) {
					return type;
				}
			}
		}
		return null;
	}
}
