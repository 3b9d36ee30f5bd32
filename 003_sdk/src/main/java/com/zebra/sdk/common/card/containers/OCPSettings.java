package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.OCPLanguage;

/**
 * Contains the operator control panel settings.
 */
public class OCPSettings {

	/**
	 * Display contrast with its range.
	 */
	public ParameterInfo contrast;

	/**
	 * Display language.
	 */
	public OCPLanguage language;
}
