package com.zebra.sdk.util.internal;

/**
 * Internal use only.
 * <p>
 * A file name on a printer split into drive, name and extension: <code>E:LOGO.GRF</code> is
 * drive <code>E</code>, name <code>LOGO</code>, extension <code>GRF</code>.
 */
public class PrinterFilePath {

	private final String drive;
	private final String fileName;
	private final String extension;

	/**
	 * @param drive the drive letter, without the colon
	 * @param fileName the name, without the extension
	 * @param extension the extension, without the dot
	 */
	public PrinterFilePath(String drive, String fileName, String extension) {
		this.drive = drive;
		this.fileName = fileName;
		this.extension = extension;
	}

	/** @return the drive letter, without the colon */
	public String getDrive() {
		return drive;
	}

	/** @return the name, without the extension */
	public String getFileName() {
		return fileName;
	}

	/** @return the extension, without the dot */
	public String getExtension() {
		return extension;
	}

	/** @return drive:name.extension */
	@Override
	public String toString() {
		return drive + ":" + fileName + "." + extension;
	}
}
