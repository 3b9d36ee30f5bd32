package com.zebra.sdk.common.card.commandline.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a group of options where only one of the options may be specified.
 */
public class OptionGroup {
	
	/**
	 * List of options that only one of which may be specified at a time.
	 */
	private final List<Option> options = new ArrayList<Option>();
	
	/**
	 * Creates an OptionGroup consisting of the given options.
	 */
	public static OptionGroup createGroup(Option... options) {
		OptionGroup group = new OptionGroup();
		for (Option o : options) {
			group.addOption(o);
		}
		return group;
	}
	
	/**
	 * Groups are built only through createGroup. A group with no options is always valid.
	 */
	private OptionGroup() {
		
	}
	
	private void addOption(Option option) {
		options.add(option);
	}
	
	/**
	 * Returns false if more than one option from this group is present.
	 */
	public boolean isValid(ParsedArguments parsedArgs) {
		// Stops at the second present option. An option given in both short and long form makes
		// containsOption throw IllegalArgumentException.
		int activeOptions = 0;
		for (Option o : options) {
			if (parsedArgs.containsOption(o)) {
				activeOptions++;
			}
			if (activeOptions > 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the error message that will be displayed when an invalid OptionGroup is found.
	 * This method will usually be called when {@link #isValid(ParsedArguments)} returns false.
	 */
	public String getErrorMessage() {
		StringBuilder sb = new StringBuilder();
		// Example for TCP_USB_GROUP: "Only one of the following may be provided: -u/--usb -t/--tcp
		// ", with a trailing space.
		sb.append("Only one of the following may be provided: ");
		for (Option option : options) {
			if (option.getLongName() != null) {
				sb.append(String.format("-%s/--%s ", option.getName(), option.getLongName()));
			} else {
				sb.append(String.format("-%s ", option.getName()));
			}
		}
		
		return sb.toString();
	}
}
