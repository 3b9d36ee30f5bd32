package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.util.internal.FontConverterHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns TrueType fonts into the form a ZPL printer stores them in: a DY header, then the font.
 */
public class FontConverterZpl {

	/**
	 * @param sourcePath the local TrueType font file
	 * @param destination where the printer font is written
	 * @param pathOnPrinter the name on the printer, such as <code>E:ARIAL.TTF</code>
	 * @throws ConnectionException if the font cannot be read
	 */
	public static void saveAsTtfPrinterFont(String sourcePath, OutputStream destination, String pathOnPrinter) throws ConnectionException {
		saveFromFile(sourcePath, destination, pathOnPrinter, 'T');
	}

	/**
	 * @param source the TrueType font
	 * @param destination where the printer font is written
	 * @param pathOnPrinter the name on the printer, such as <code>E:ARIAL.TTF</code>
	 */
	public static void saveAsTtfPrinterFont(InputStream source, OutputStream destination, String pathOnPrinter) {
		FontConverterHelper.saveFontAsPrinterFont(source, destination, pathOnPrinter, 'T');
	}

	/**
	 * @param sourcePath the local TrueType extension font file
	 * @param destination where the printer font is written
	 * @param pathOnPrinter the name on the printer, such as <code>E:ARIAL.TTE</code>
	 * @throws ConnectionException if the font cannot be read
	 */
	public static void saveAsTtePrinterFont(String sourcePath, OutputStream destination, String pathOnPrinter) throws ConnectionException {
		saveFromFile(sourcePath, destination, pathOnPrinter, 'E');
	}

	/**
	 * @param source the TrueType extension font
	 * @param destination where the printer font is written
	 * @param pathOnPrinter the name on the printer, such as <code>E:ARIAL.TTE</code>
	 */
	public static void saveAsTtePrinterFont(InputStream source, OutputStream destination, String pathOnPrinter) {
		FontConverterHelper.saveFontAsPrinterFont(source, destination, pathOnPrinter, 'E');
	}

	private static void saveFromFile(String sourcePath, OutputStream destination, String pathOnPrinter, char fontType) throws ConnectionException {
		try (FileInputStream in = new FileInputStream(sourcePath)) {
			FontConverterHelper.saveFontAsPrinterFont(in, destination, pathOnPrinter, fontType);
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	private FontConverterZpl() {
	}
}
