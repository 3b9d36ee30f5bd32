package com.zebra.sdk.common.card.commandline.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses command line arguments and combines them into a 
 * {@link ParsedArguments} object.
 */
public class Parser {
	
	/**
	 * One or two dashes followed by word characters. "-x" and "--xml" match; "-", "---x" and
	 * "-a-b" do not. A negative number such as "-5" also matches and is read as option "5".
	 */
	private static Pattern optPattern = 
            Pattern.compile("-{1,2}?([\\w]+)");
	
	public static ParsedArguments parse(String[] args) {
		ParsedArguments parsedArgs = new ParsedArguments();
		// The first token must be a non-option command. Otherwise the result is empty and
		// getCommand returns null.
		if (args.length > 0 && !optPattern.matcher(args[0]).matches()) {
			parsedArgs.setCommand(args[0]);

			for (int i = 1; i < args.length; i++) {
				Matcher matcher = optPattern.matcher(args[i]);
				// The next non-option token is always taken as this option's value, even for
				// options defined without an argument: "-v file" stores v=file.
				if (matcher.matches()) {
					// Candidate for an option
					if (i + 1 < args.length && !optPattern.matcher(args[i + 1]).matches()) {
						// Has argument
						parsedArgs.addOption(matcher.group(1), args[++i]);
					} else {
						// Has no argument
						parsedArgs.addOption(matcher.group(1), null);
					}
				} else {
					// Not an option
					parsedArgs.addArg(args[i]);
				}
			}
		}
		
		return parsedArgs;
	}
}
