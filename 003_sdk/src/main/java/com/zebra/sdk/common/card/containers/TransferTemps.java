package com.zebra.sdk.common.card.containers;

/**
 * Contains the transfer roller temperatures of a card type. Each field is created empty so a
 * parser can fill its value directly.
 */
public class TransferTemps {

	/**
	 * Top roller temperature, single-sided transfer.
	 */
	public ParameterInfo topSingle = new ParameterInfo();

	/**
	 * Bottom roller temperature, single-sided transfer.
	 */
	public ParameterInfo bottomSingle = new ParameterInfo();

	/**
	 * Top roller temperature, dual-sided transfer.
	 */
	public ParameterInfo topDouble = new ParameterInfo();

	/**
	 * Bottom roller temperature, dual-sided transfer.
	 */
	public ParameterInfo bottomDouble = new ParameterInfo();
}
