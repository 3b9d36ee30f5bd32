package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.util.Map;

/**
 * Prints a stored format whose variable fields may take images as well as text.
 */
public interface FormatUtilLinkOs {

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of the variable fields by field number
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of the variable fields by field number
	 * @param encoding the character set the data is sent in
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param imgVars the images of the variable graphic fields by field number
	 * @param vars the data of the variable text fields by field number
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, ZebraImageI> imgVars, Map<Integer, String> vars) throws ConnectionException;

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param imgVars the images of the variable graphic fields by field number
	 * @param vars the data of the variable text fields by field number
	 * @param encoding the character set the data is sent in
	 * @throws ConnectionException if the printer cannot be told
	 */
	void printStoredFormatWithVarGraphics(String formatPathOnPrinter, Map<Integer, ZebraImageI> imgVars, Map<Integer, String> vars, String encoding) throws ConnectionException;
}
