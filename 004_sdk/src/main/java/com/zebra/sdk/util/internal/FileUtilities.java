package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal use only.
 * <p>
 * Printer file names, and sending a file to a printer piece by piece.
 */
public class FileUtilities {

	/** The drive a file goes to when its name gives none. */
	private static final String DEFAULT_DRIVE = "E";

	/** The pieces a file is sent in, so that progress can be told. */
	private static final int CHUNK_SIZE = 16 * 1024;

	private static final Pattern PRINTER_FILE = Pattern.compile("(?:([A-Za-z*]):)?([^:.]+)\\.([^:.]+)");

	/**
	 * @param filePath a printer file name, such as <code>E:LOGO.GRF</code> or <code>LOGO.GRF</code>
	 * @return its drive (E if none is given), name and extension
	 * @throws ZebraIllegalArgumentException if the name is not drive:name.extension
	 */
	public static PrinterFilePath parseDriveAndExtension(String filePath) throws ZebraIllegalArgumentException {
		Matcher m = filePath == null ? null : PRINTER_FILE.matcher(filePath.trim());
		if (m == null || !m.matches()) {
			throw new ZebraIllegalArgumentException("Invalid file name: " + filePath);
		}
		String drive = m.group(1) == null ? DEFAULT_DRIVE : m.group(1);
		return new PrinterFilePath(drive, m.group(2), m.group(3));
	}

	/**
	 * @param localFilePath the path of a local file
	 * @return the printer name for it: drive E, the name in 8.3 form
	 * @throws ZebraIllegalArgumentException if the local name has no extension
	 */
	public static String GetFileNameOnPrinter(String localFilePath) throws ZebraIllegalArgumentException {
		String name = FileWrapper.getFileName(new File(localFilePath));
		return parseDriveAndExtension(name).toString();
	}

	/**
	 * @param fileName a file name
	 * @param extension the new extension, without the dot
	 * @return the name with its extension replaced, or added if it had none
	 */
	public static String changeExtension(String fileName, String extension) {
		int dot = fileName.lastIndexOf('.');
		int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
		String base = dot > separator ? fileName.substring(0, dot) : fileName;
		return base + "." + extension;
	}

	/**
	 * Sends <code>length</code> bytes of <code>source</code> to the printer in pieces, telling
	 * <code>monitor</code> after each.
	 * @param connection an open connection to the printer
	 * @param fileName the name of the file, for error messages
	 * @param monitor told of the bytes sent so far
	 * @param source the bytes to send
	 * @param length the number of bytes to send
	 * @throws ConnectionException if the bytes cannot be read or sent
	 */
	public static void sendFileContentsInChunks(Connection connection, String fileName, ProgressMonitor monitor, InputStream source, int length) throws ConnectionException {
		byte[] buffer = new byte[CHUNK_SIZE];
		int sent = 0;
		try {
			while (sent < length) {
				int n = source.read(buffer, 0, Math.min(buffer.length, length - sent));
				if (n < 0) {
					break;
				}
				connection.write(buffer, 0, n);
				sent += n;
				monitor.updateProgress(sent, length);
			}
		} catch (IOException e) {
			throw new ConnectionException("Could not read " + fileName + ": " + e.getMessage(), e);
		}
	}

	private FileUtilities() {
	}
}
