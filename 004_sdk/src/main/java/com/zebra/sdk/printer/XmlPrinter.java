package com.zebra.sdk.printer;

import com.zebra.sdk.printer.internal.VerbosePrinter;
import com.zebra.sdk.printer.internal.XmlToCsvConverter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a static entry point that converts XML input to CSV and hands it to CsvPrinter. All
 * print overloads end in the six-argument version.
 */
public class XmlPrinter {

	/**
	 * The constructor is private, so the class is used only through its static methods.
	 */
	private XmlPrinter() {
	}

	/**
	 * Performs an XML print without a connection string.
	 * 
	 * @param in The stream of the xml data to print.
	 * @param formatFile the template file used for printing.
	 * @param forField the name of the 'field' used for display as a header.
	 * @param stdOut The stream to output non-label data to.
	 */
	public static void print(InputStream in, String formatFile, String forField, OutputStream stdOut) {
		// A null connection string is passed on to CsvPrinter, and details are turned off.
		print(null, in, formatFile, forField, stdOut, false);
	}
	
	/**
	 * Performs an XML print to the given connection.
	 * 
	 * @param connection The connection to use.
	 * @param in The stream of the xml data to print.
	 * @param formatFile the template file used for printing.
	 * @param forField the name of the 'field' used for display as a header.
	 * @param stdOut The stream to output non-label data to.
	 */
	public static void print(String connection, InputStream in, String formatFile, String forField, OutputStream stdOut) {
		print(connection, in, formatFile, forField, stdOut, false);
	}
	
	/**
	 * Performs an XML print without a connection string.
	 * 
	 * @param in The stream of the xml data to print.
	 * @param formatFile the template file used for printing.
	 * @param forField the name of the 'field' used for display as a header.
	 * @param stdOut The stream to output non-label data to.
	 * @param showDetails whether or not to show details of print.
	 */
	public static void print(InputStream in, String formatFile, String forField, OutputStream stdOut, boolean showDetails) {
		print(null, in, formatFile, forField, stdOut, showDetails);
	}
	
	/**
	 * Converts the XML data to CSV and prints it with the given template
	 * using the given connection.
	 * 
	 * @param connection The connection string to use.
	 * @param in The stream of the xml data to print.
	 * @param formatFile the template file used for printing.
	 * @param forField the name of the 'field' used for display as a header.
	 * @param stdOut The stream to output non-label data to.
	 * @param showDetails whether or not to show details of print.
	 */
	public static void print(String connection, InputStream in, String formatFile, String forField, OutputStream stdOut, boolean showDetails) {
		try {
			// Progress messages go through VerbosePrinter. Whether they appear is controlled by
			// showDetails.
			VerbosePrinter vstdOut = new VerbosePrinter(showDetails);
			vstdOut.println("Starting XML print...");
			vstdOut.print("Converting XML data to CSV...");
			// The whole XML input is converted before any printing starts. A conversion failure
			// therefore means nothing is sent to CsvPrinter.
			InputStream csvConvertedDataStream = XmlToCsvConverter.convert(in);
			vstdOut.println("done.");
			CsvPrinter.print(connection, csvConvertedDataStream, formatFile, forField, stdOut, showDetails);
		} catch (Exception ex) {
			// Every failure, checked or not, is rethrown as a RuntimeException carrying only the
			// localized message. The original exception is not attached as the cause, so callers
			// cannot tell failure types apart.
			throw new RuntimeException(ex.getLocalizedMessage());
		}
	}
}
