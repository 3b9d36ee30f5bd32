package com.zebra.sdk.common.card.containers;

/**
 * Contains the laminator adjustments of a card type. Each field is created empty so a parser can
 * fill its value directly.
 */
public class LaminatorAdjustments {

	/**
	 * Top laminator temperature adjustment.
	 */
	public ParameterInfo topTemp = new ParameterInfo();

	/**
	 * Bottom laminator temperature adjustment.
	 */
	public ParameterInfo bottomTemp = new ParameterInfo();

	/**
	 * Laminator speed adjustment.
	 */
	public ParameterInfo speed = new ParameterInfo();
}
