/*
 * Lists the files a CPCL printer holds: listDirectory asks the printer for file.dir,
 * extractFilePropertiesFromDirResult picks each drive:name.ext out of the answer, and
 * retrieveFileNames returns those names, filtered by extension when extensions are given.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the files on a CPCL printer from its answer to <code>file.dir</code>, one file a line as
 * <code>E:LOGO.PCX  1234</code>.
 */
public class FileUtilCpcl extends FileUtilA {

	/**
	 * Group 1 is the drive letter, group 2 the name with its extension and group 3 the text after
	 * the last dot; for E:LOGO.PCX  1234 that is E, LOGO.PCX and PCX, and the size is skipped. A
	 * lowercase drive letter does not match.
	 */
	private static final Pattern FILE_LINE = Pattern.compile("([A-Z]):(\\S+\\.(\\w+))");

	public FileUtilCpcl(Connection connection) {
		super(connection);
	}

	@Override
	public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
		return extractFilePropertiesFromDirResult(listDirectory()).getFileNamesFromProperties();
	}

	@Override
	public String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException {
		return extractFilePropertiesFromDirResult(listDirectory()).filterByExtension(extensions).getFileNamesFromProperties();
	}

	@Override
	public PrinterFilePropertiesList extractFilePropertiesFromDirResult(String dirResult) {
		PrinterFilePropertiesList files = new PrinterFilePropertiesList();
		Matcher m = FILE_LINE.matcher(dirResult);
		// An empty or unreadable answer matches nothing and gives an empty list.
		while (m.find()) {
			files.add(new PrinterFilePropertiesZpl(m.group(1), m.group(2), m.group(3).toUpperCase()));
		}
		return files;
	}

	private String listDirectory() throws ConnectionException {
		return new String(new PrinterCommandImpl("! U1 do \"file.dir\" \"\"\r\n").sendAndWaitForResponse(printerConnection, 3000, 3000));
	}
}
