package com.zebra.sdk.settings;

/**
 * One setting of a card printer: its value, the values it may take, its type and whether it can
 * be read and written.
 * <p>
 * The range is <code>min-max</code> for numbers (for example <code>0-255</code> or
 * <code>-10-20</code>) or a comma-separated list of the allowed values. The access is
 * <code>R</code>, <code>W</code> or <code>RW</code>.
 */
public class Setting {

	private String value;
	private String range;
	private String type;
	private String access;
	private boolean archive;

	/**
	 * Creates a setting with nothing set.
	 */
	public Setting() {
	}

	/**
	 * @return the value, or null if none is set
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the range, or null if none is set
	 */
	public String getRange() {
		return range;
	}

	/**
	 * @param range the range, <code>min-max</code> or a comma-separated list of allowed values
	 */
	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * @return the type, such as <code>integer</code>, <code>double</code>, <code>string</code>, or
	 *         null if none is set
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type, such as <code>integer</code>, <code>double</code> or
	 *        <code>string</code>
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the access, <code>R</code>, <code>W</code> or <code>RW</code>, or null if none is set
	 */
	public String getAccess() {
		return access;
	}

	/**
	 * @param access the access, <code>R</code>, <code>W</code> or <code>RW</code>
	 */
	public void setAccess(String access) {
		this.access = access;
	}

	/**
	 * @param archive true if the setting belongs in a backup of the printer
	 */
	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	/**
	 * @return true if the setting can be read but not written
	 */
	public boolean isReadOnly() {
		return "R".equalsIgnoreCase(access);
	}

	/**
	 * @return true if the setting can be written but not read
	 */
	public boolean isWriteOnly() {
		return "W".equalsIgnoreCase(access);
	}

	/**
	 * Checks a value against the range. With no range every value is valid. A <code>min-max</code>
	 * range bounds the number for <code>integer</code> and <code>double</code> settings and the
	 * length of the text for others; a list range must name the value.
	 * @param value the value to check
	 * @return true if the setting may take the value
	 */
	public boolean isValid(String value) {
		if (range == null || range.trim().isEmpty()) {
			return true;
		}
		if (value == null) {
			return false;
		}
		String allowed = range.trim();
		String candidate = value.trim();
		// The minimum may be negative, so the separating '-' is looked for after the first character.
		int dash = allowed.indexOf('-', 1);
		if (dash > 0 && !allowed.contains(",") && isNumber(allowed.substring(0, dash)) && isNumber(allowed.substring(dash + 1))) {
			double min = Double.parseDouble(allowed.substring(0, dash).trim());
			double max = Double.parseDouble(allowed.substring(dash + 1).trim());
			double number;
			if ("integer".equalsIgnoreCase(type)) {
				if (!candidate.matches("-?[0-9]+")) {
					return false;
				}
				number = Double.parseDouble(candidate);
			} else if ("double".equalsIgnoreCase(type)) {
				if (!isNumber(candidate)) {
					return false;
				}
				number = Double.parseDouble(candidate);
			} else {
				number = value.length();
			}
			return number >= min && number <= max;
		}
		for (String choice : allowed.split(",")) {
			if (choice.trim().equals(candidate)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isNumber(String text) {
		try {
			Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
