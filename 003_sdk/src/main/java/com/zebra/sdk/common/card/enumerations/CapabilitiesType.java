package com.zebra.sdk.common.card.enumerations;

import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;

/**
 * The CapabilitiesType enumerated type specifies which set of printer capabilities to read.
 */
public enum CapabilitiesType {

	/** General printer capabilities */
	Standard(ZMCCapabilities.zZMCStandard),

	/** Supported media and card types */
	Media(ZMCCapabilities.zZMCMedia);

	/**
	 * The value is taken from the zmotif wire code, so a request made with this type carries the
	 * same sub-command as the SDK's own capability requests.
	 */
	private ZMCCapabilities zmcCapabilities;

	private CapabilitiesType(ZMCCapabilities zmcCapabilities)
	{
		this.zmcCapabilities = zmcCapabilities;
	}

	/**
	 * Gets the integer value of the capabilities type.
	 * @return The integer value sent as the capabilities sub-command.
	 */
	public int getValue()
	{
		return zmcCapabilities.getValue();
	}
}
