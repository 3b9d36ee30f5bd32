package com.zebra.sdk.printer.internal;

import java.util.List;

/**
 * The settings of a profile as SGD commands, with a message for each setting that could not be
 * turned into one.
 */
public class SgdFromProfileResult {

	private final String sgdCommands;
	private final List<String> errors;

	/**
	 * @param sgdCommands the commands
	 * @param errors one message per setting left out
	 */
	public SgdFromProfileResult(String sgdCommands, List<String> errors) {
		this.sgdCommands = sgdCommands;
		this.errors = errors;
	}
}
