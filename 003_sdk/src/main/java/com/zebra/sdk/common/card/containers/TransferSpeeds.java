package com.zebra.sdk.common.card.containers;

/**
 * Contains the transfer speeds of a card type, for card input and output, single and dual-sided,
 * with and without UV. Each field is created empty so a parser can fill its value directly.
 */
public class TransferSpeeds {

	/**
	 * Input speed, single-sided.
	 */
	public ParameterInfo inputSingle = new ParameterInfo();

	/**
	 * Output speed, single-sided.
	 */
	public ParameterInfo outputSingle = new ParameterInfo();

	/**
	 * Input speed, dual-sided.
	 */
	public ParameterInfo inputDouble = new ParameterInfo();

	/**
	 * Output speed, dual-sided.
	 */
	public ParameterInfo outputDouble = new ParameterInfo();

	/**
	 * Input speed, single-sided with UV.
	 */
	public ParameterInfo inputSingleUV = new ParameterInfo();

	/**
	 * Output speed, single-sided with UV.
	 */
	public ParameterInfo outputSingleUV = new ParameterInfo();

	/**
	 * Input speed, dual-sided with UV.
	 */
	public ParameterInfo inputDoubleUV = new ParameterInfo();

	/**
	 * Output speed, dual-sided with UV.
	 */
	public ParameterInfo outputDoubleUV = new ParameterInfo();
}
