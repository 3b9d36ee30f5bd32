package com.zebra.sdk.common.card.commandline.internal;

/**
 * Defines a command line option and the arguments associated with it.
 */
public class Option {
	
	private final String title;
	private String longTitle;
	private String arg;
	private String description;
	private boolean argRequired;
	private boolean hidden;

	/**
	 * Creates a new Option with the given short title and description.
	 * @param title The name of the short version of the option.
	 * @param description A brief summary of what the option accomplishes.
	 */
	public Option(String title, String description) {
		// A null long title means only the short form matches and is shown in help.
		this(title, null, description);
	}

	/**
	 * Creates a new Option with the given short and long titles and description.
	 * @param title The name of the short version of the option.
	 * @param longTitle The name of the long version of the option.
	 * @param description A brief summary of what the option accomplishes.
	 */
	public Option(String title, String longTitle, String description) {
		this.title = title;
		this.description = description;
		this.longTitle = longTitle;
		this.argRequired = false;
		this.hidden = false;
	}

	/**
	 * Adds an argument to this command with the given name and specifies if the
	 * argument is required.
	 * @param argName Name of the argument
	 * @param required If the argument is required.
	 * @return This Option to continue chaining methods.
	 */
	public Option addArg(String argName, boolean required) {
		// An option holds a single argument, and a later call replaces it. The required flag is
		// only recorded; Parser does not check it.
		this.arg = argName;
		this.argRequired = required;
		return this;
	}

	/**
	 * Specifies if this option will be hidden.
	 * @param hidden True to hide the option in printed text, false to show.
	 * @return This Option to continue chaining methods.
	 */
	public Option setHidden(boolean hidden) {
		this.hidden = hidden;
		return this;
	}

	/**
	 * Sets the long version of the current option.
	 * @param longOpt The new long version of the option.
	 * @return This Option to continue chaining methods.
	 */
	public Option setLongTitle(String longOpt) {
		this.longTitle = longOpt;
		return this;
	}

	/**
	 * Checks to see if the provided title matches either the short or long version
	 * of this Option.
	 * @param title The title to check.
	 * @return True if the given title matches, false otherwise.
	 */
	public boolean matches(String title) {
		// Case-insensitive on both forms. The short title must be non-null, or this throws
		// NullPointerException.
		return this.title.equalsIgnoreCase(title) || (longTitle != null && longTitle.equalsIgnoreCase(title));
	}

	/**
	 * Sets the description of this Option.
	 * @param description The new description of this Option.
	 * @return This Option to continue chaining methods.
	 */
	public Option setDescription(String description) {
		this.description = description;
		return this;
	}
	
	/**
	 * Returns true if the option's argument is required.
	 */
	public boolean argRequired() {
		return this.argRequired;
	}
	
	/**
	 * Returns true if the option is hidden.
	 */
	public boolean isHidden() {
		return this.hidden;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (longTitle != null) {
			// Example: new Option("m", "model", "Printer model").addArg("printerModel", true)
			// prints "-m/--model <printerModel> - Printer model".
			sb.append(String.format("-%s/--%s ", this.title, this.longTitle));
		} else {
			sb.append(String.format("-%s ", this.title));
		}
		
		if (this.arg != null) {
			sb.append(String.format("<%s>", this.arg));
		}
		
		sb.append(String.format(" - %s", this.description));
		
		return sb.toString();
	}

	public String getArgName() {
		return this.arg;
	}

	public boolean hasArg() {
		return this.arg != null;
	}

	public String getLongName() {
		return this.longTitle;
	}

	public String getName() {
		return this.title;
	}

	public Object getDescription() {
		return this.description;
	}
}
