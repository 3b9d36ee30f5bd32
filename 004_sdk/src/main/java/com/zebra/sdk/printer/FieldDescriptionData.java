package com.zebra.sdk.printer;

/**
 * A variable field of a stored format: its number and, if the format gives one, its name.
 */
public class FieldDescriptionData {

	/** The field number, as in <code>^FN7</code>. */
	public int fieldNumber;

	/** The field name, or null if the format gives none. */
	public String fieldName;

	/**
	 * @param fieldNumber the field number
	 * @param fieldName the field name, or null
	 */
	public FieldDescriptionData(int fieldNumber, String fieldName) {
		this.fieldNumber = fieldNumber;
		this.fieldName = fieldName;
	}
}
