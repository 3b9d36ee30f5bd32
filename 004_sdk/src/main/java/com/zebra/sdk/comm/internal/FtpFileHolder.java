package com.zebra.sdk.comm.internal;

import java.io.InputStream;

/**
 * Internal use only.
 * <p>
 * One file to upload over FTP: the directory it goes to, its name and its contents.
 */
public class FtpFileHolder {

	final String directory;
	final String fileName;
	final InputStream contents;

	/**
	 * @param directory the directory on the server
	 * @param fileName the name of the file in it
	 * @param contents the file's contents
	 */
	public FtpFileHolder(String directory, String fileName, InputStream contents) {
		this.directory = directory;
		this.fileName = fileName;
		this.contents = contents;
	}
}
