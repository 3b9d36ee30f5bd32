/*
 * Holds what Parser produced: the leading command, the positional arguments in order, and options
 * keyed by the exact title typed without dashes, each mapped to the token that followed it or to
 * null. Option lookups try the short and long keys case-sensitively and refuse input that gives
 * one option both ways.
 */
package com.zebra.sdk.common.card.commandline.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ParsedArguments class is meant to be the output of feeding the 
 * command line arguments into a Parser. 
 */
public class ParsedArguments {

	private final List<String> args;
	private final Map<String, String> options;
	private String command;

	ParsedArguments() {
		args = new ArrayList<String>();
		options = new HashMap<String, String>();
	}

	public void addArg(String arg) {
		this.args.add(arg);
	}

	public void addOption(String title, String arg) {
		options.put(title, arg);
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public int getArgSize() {
		return this.args.size();
	}

	public int getOptSize() {
		return options.size();
	}
	
	public String getArg(int index) {
		if (index >= args.size() || index < 0) {
			return null;
		}
		return this.args.get(index);
	}
	
	public boolean containsOption(Option option) {
		final String shortName = option.getName();
		final String longName = option.getLongName();
		
		if (shortName == null) {
			return options.containsKey(longName);
		}
		
		if (longName == null) {
			return options.containsKey(shortName);
		}

        // Reached only when both names are set, so "-u --usb" fills both keys and throws here
        // rather than picking one of them.
        if (isArgumentDuplicated(option)) {
            throw new IllegalArgumentException("Argument given twice.");
        }
		
		return options.containsKey(shortName) || options.containsKey(longName);
	}

    private boolean isArgumentDuplicated(Option option) {
        return options.containsKey(option.getName()) && options.containsKey(option.getLongName());
    }
	
	public String getOptionArgument(Option option) throws IllegalArgumentException {
        String arg = null;
		if (containsOption(option)) {
			String shortArg = options.get(option.getName());
            String longArg = options.get(option.getLongName());
            // A value stored under the short name wins; an option typed without a value yields
            // null, the same as an absent option.
            arg = (shortArg != null) ? shortArg : longArg;
		}

        return arg;
	}
}
