package com.zebra.sdk.printer.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of a printer directory listing.
 */
public class PrinterFilePropertiesList {

	private final List<PrinterFilePropertiesZpl> files = new ArrayList<PrinterFilePropertiesZpl>();

	/**
	 * @param file a file of the listing
	 */
	public void add(PrinterFilePropertiesZpl file) {
		files.add(file);
	}

	/**
	 * @param extensions the types to keep, such as <code>ZPL</code>; case does not matter
	 * @return a new list of the files of those types
	 */
	public PrinterFilePropertiesList filterByExtension(String[] extensions) {
		PrinterFilePropertiesList kept = new PrinterFilePropertiesList();
		for (PrinterFilePropertiesZpl file : files) {
			for (String extension : extensions) {
				if (file.getType().equalsIgnoreCase(extension)) {
					kept.add(file);
					break;
				}
			}
		}
		return kept;
	}

	/**
	 * @return the full names, such as <code>E:LOGO.GRF</code>, in listing order
	 */
	public String[] getFileNamesFromProperties() {
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = files.get(i).getFullName();
		}
		return names;
	}
}
