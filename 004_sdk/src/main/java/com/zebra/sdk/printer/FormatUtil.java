package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Prints the formats stored on a printer with variable data, and reads them back.
 */
public interface FormatUtil {

	/**
	 * @param formatPathOnPrinter the stored format, such as <code>E:FORMAT.ZPL</code>
	 * @return the contents of the format
	 * @throws ConnectionException if the printer cannot be asked
	 */
	byte[] retrieveFormatFromPrinter(String formatPathOnPrinter) throws ConnectionException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of the variable fields, the first for field 1, and so on
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printStoredFormat(String formatPathOnPrinter, String[] vars) throws ConnectionException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of the variable fields, the first for field 1, and so on
	 * @param encoding the character set the data is sent in
	 * @throws ConnectionException if the printer cannot be told
	 * @throws UnsupportedEncodingException if the character set is unknown
	 */
	void printStoredFormat(String formatPathOnPrinter, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of the variable fields by field number
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of the variable fields by field number
	 * @param encoding the character set the data is sent in
	 * @throws ConnectionException if the printer cannot be told
	 * @throws UnsupportedEncodingException if the character set is unknown
	 */
	void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException;

	/**
	 * @param formatContents the text of a format
	 * @return its variable fields
	 */
	FieldDescriptionData[] getVariableFields(String formatContents);
}
