package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MagEncoderType;

/**
 * Contains magnetic encoder information.
 */
public class MagneticEncoderInfo {

	/**
	 * Magnetic encoder head type.
	 */
	public MagEncoderType headType;			// one of: ISO, JIS
	
	/**
	 * Magnetic encoder card side location.
	 */
	public CardSide stripeLocation;
}
