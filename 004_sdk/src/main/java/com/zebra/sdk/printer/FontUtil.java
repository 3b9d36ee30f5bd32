package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

import java.io.InputStream;

/**
 * Stores TrueType fonts on a printer.
 */
public interface FontUtil {

	/**
	 * @param pathToFont the local TrueType font file
	 * @param storageName the name on the printer, such as <code>E:ARIAL.TTF</code>
	 * @throws ConnectionException if the font cannot be read or sent
	 */
	void downloadTtfFont(String pathToFont, String storageName) throws ConnectionException;

	/**
	 * @param ttfData the TrueType font
	 * @param storageName the name on the printer, such as <code>E:ARIAL.TTF</code>
	 * @throws ConnectionException if the font cannot be read or sent
	 */
	void downloadTtfFont(InputStream ttfData, String storageName) throws ConnectionException;

	/**
	 * @param pathToFont the local TrueType extension font file
	 * @param storageName the name on the printer, such as <code>E:ARIAL.TTE</code>
	 * @throws ConnectionException if the font cannot be read or sent
	 */
	void downloadTteFont(String pathToFont, String storageName) throws ConnectionException;

	/**
	 * @param tteData the TrueType extension font
	 * @param storageName the name on the printer, such as <code>E:ARIAL.TTE</code>
	 * @throws ConnectionException if the font cannot be read or sent
	 */
	void downloadTteFont(InputStream tteData, String storageName) throws ConnectionException;
}
