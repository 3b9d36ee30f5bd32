package com.zebra.sdk.printer.internal;

/**
 * A file on a printer as its directory listing names it: drive, name with extension, and type.
 */
public class PrinterFilePropertiesZpl {

	private final String drive;
	private final String fileName;
	private final String type;

	/**
	 * @param drive the drive, such as <code>E</code> or <code>E:</code>
	 * @param fileName the name with its extension, such as <code>LOGO.GRF</code>
	 * @param type the file type, such as <code>GRF</code>
	 */
	public PrinterFilePropertiesZpl(String drive, String fileName, String type) {
		this.drive = drive.endsWith(":") ? drive.substring(0, drive.length() - 1) : drive;
		this.fileName = fileName.trim();
		this.type = type;
	}

	/** @return the file type, such as <code>GRF</code> */
	public String getType() {
		return type;
	}

	/** @return drive:name, such as <code>E:LOGO.GRF</code> */
	public String getFullName() {
		return drive + ":" + fileName;
	}
}
