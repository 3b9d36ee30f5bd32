package com.zebra.sdk.common.card.containers;

/**
 * Contains the description of a card type, as reported by a zmotif printer or used for a custom
 * card.
 */
public class CardTypeInfo {

	/**
	 * Card type index. Boxed so callers can tell "not set" (null) from 0; for custom cards 0
	 * selects the first and 1 the second custom card.
	 */
	public Byte type;

	/**
	 * Card thickness (same unit as the "card.thickness" setting).
	 */
	public Byte thickness;

	/**
	 * Part number of the card stock.
	 */
	public String partNumber;

	/**
	 * Card type description.
	 */
	public String description;

	/**
	 * Coercivity of the magnetic stripe, as text reported by the printer.
	 */
	public String coercivity;

	/**
	 * True when the card has a magnetic stripe.
	 */
	public boolean magStripe;

	/**
	 * True when the card has a contact smart card chip.
	 */
	public boolean contactEncode;

	/**
	 * True when the card has a contactless smart card chip.
	 */
	public boolean contactlessEncode;

	/**
	 * Laminator adjustments for this card type; null until set.
	 */
	public LaminatorAdjustments laminatorAdjustments;

	/**
	 * Transfer speeds for this card type; null until set.
	 */
	public TransferSpeeds transferSpeeds;

	/**
	 * Transfer temperatures for this card type; null until set.
	 */
	public TransferTemps transferTemps;
}
