package com.zebra.sdk.common.card.enumerations;

/**
 * Smart Card Encoder.
 * This enum is for smart encoder type to find out what type of a smart card encoder.
 */
public enum SmartCardEncoderType {

	/**
	 * No smart card encoder.
	 */
	None,
	/**
	 * An internal contact encoder is in the printer.
	 */
	InternalContact,
	/**
	 * An external contact encoder.
	 */
	ExternalContact,
    /**
     * A MIFARE encoder.
     */
    MIFARE,
	/**
	 * Another smart card encoder type.
	 */
	Other,
	/**
	 * The smart card encoder type is unknown.
	 */
	Unknown
}
