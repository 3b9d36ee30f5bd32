package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.TrackNumber;

import java.util.HashMap;

/**
 * Contains the magnetic encoder offsets.
 */
public class MagneticEncoderOffsetInfo {

	/**
	 * Start sentinel correction of each track. Created empty because the zmotif settings helper
	 * puts the tracks into it without creating the map first.
	 */
	public HashMap<TrackNumber, ParameterInfo> startSentinel = new HashMap<TrackNumber, ParameterInfo>();

	/**
	 * Horizontal offset of the encoder.
	 */
	public ParameterInfo xOffset;
}
