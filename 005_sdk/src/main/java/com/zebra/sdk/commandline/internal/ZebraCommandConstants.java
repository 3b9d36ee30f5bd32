package com.zebra.sdk.commandline.internal;

import com.zebra.sdk.common.card.commandline.internal.Option;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;

/**
 * Declares the options that every command of the printer command line takes.
 */
public abstract class ZebraCommandConstants {

	/** Prints a command's help message. The same option as the card command line's. */
	public static final Option HELP_OPTION = ZebraCardCommandConstants.HELP_OPTION;

	/** Turns on verbose output. The same option as the card command line's. */
	public static final Option VERBOSE_OPTION = ZebraCardCommandConstants.VERBOSE_OPTION;
}
