package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.StorageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internal use only.
 * <p>
 * The ZPL commands the SDK sends, and readers of the printer's answers to them.
 */
public class ZPLUtilities {

	/** Starts a format command, such as <code>^XA</code>. */
	public static final char ZPL_INTERNAL_FORMAT_PREFIX = '^';

	/** Starts a control command, which acts at once, such as <code>~JC</code>. */
	public static final char ZPL_INTERNAL_COMMAND_PREFIX = '~';

	/** Separates the parameters of a command. */
	public static final char ZPL_INTERNAL_DELIMITER = ',';

	/** Calibrates the media sensors. */
	public static final String PRINTER_CALIBRATE = ZPL_INTERNAL_COMMAND_PREFIX + "JC";

	/** Restores the factory defaults of the settings. */
	public static final String PRINTER_RESTORE_DEFAULTS = ZPL_INTERNAL_FORMAT_PREFIX + "XA" + ZPL_INTERNAL_FORMAT_PREFIX + "JUF" + ZPL_INTERNAL_FORMAT_PREFIX + "XZ";

	/** Prints the configuration label. */
	public static final String PRINTER_CONFIG_LABEL = ZPL_INTERNAL_COMMAND_PREFIX + "WC";

	/** Restarts the printer. */
	public static final String PRINTER_RESET = ZPL_INTERNAL_COMMAND_PREFIX + "JR";

	/** Prints the network configuration label. */
	public static final String PRINTER_NETWORK_CONFIG_LABEL = ZPL_INTERNAL_COMMAND_PREFIX + "WL";

	/** Prints a label listing the files of every drive. */
	public static final String PRINTER_DIRECTORY_LABEL = ZPL_INTERNAL_FORMAT_PREFIX + "XA" + ZPL_INTERNAL_FORMAT_PREFIX + "WD*:*.*" + ZPL_INTERNAL_FORMAT_PREFIX + "XZ";

	/** Restarts the network part of the printer. */
	public static final String PRINTER_RESET_NETWORK = ZPL_INTERNAL_COMMAND_PREFIX + "WR";

	/** Asks for the file list as XML. */
	public static final String PRINTER_GET_DIR_LISTING_XML = ZPL_INTERNAL_FORMAT_PREFIX + "XA" + ZPL_INTERNAL_FORMAT_PREFIX + "HZL" + ZPL_INTERNAL_FORMAT_PREFIX + "XZ";

	/** Asks for the file list of every drive with the free space of each. */
	public static final String PRINTER_GET_STORAGE_INFO_COMMAND = ZPL_INTERNAL_FORMAT_PREFIX + "XA" + ZPL_INTERNAL_FORMAT_PREFIX + "HW*:*.*" + ZPL_INTERNAL_FORMAT_PREFIX + "XZ";

	/** A free-space line of the <code>^HW</code> answer: <code>-794624 bytes free R: RAM</code>. */
	private static final Pattern HW_FREE_LINE = Pattern.compile("-\\s*(\\d+)\\s+bytes\\s+free\\s+([A-Z]):\\s*(\\S+)");

	/**
	 * @param fileName the file on the printer, such as <code>E:LOGO.GRF</code>
	 * @return the command that asks for the file as XML
	 */
	public static String getHZO(String fileName) {
		return ZPL_INTERNAL_FORMAT_PREFIX + "XA" + ZPL_INTERNAL_FORMAT_PREFIX + "HZO," + fileName + ZPL_INTERNAL_FORMAT_PREFIX + "XZ";
	}

	/**
	 * Reads the drives and their free space from the answer to {@link #PRINTER_GET_STORAGE_INFO_COMMAND}.
	 * @param hwResponse the answer
	 * @return one entry per drive, in the order of the answer
	 */
	public static List<StorageInfo> parseHWCommand(String hwResponse) {
		List<StorageInfo> drives = new ArrayList<StorageInfo>();
		Matcher m = HW_FREE_LINE.matcher(hwResponse);
		while (m.find()) {
			StorageInfo info = new StorageInfo();
			info.bytesFree = Long.parseLong(m.group(1));
			info.driveLetter = m.group(2).charAt(0);
			info.driveType = m.group(3);
			// Only RAM loses its files when the printer restarts.
			info.isPersistent = !info.driveType.equalsIgnoreCase("RAM");
			drives.add(info);
		}
		return drives;
	}

	/**
	 * Writes the internal command characters as the readable ones a user types. The SDK's internal
	 * characters are the readable <code>^</code>, <code>~</code> and <code>,</code>, so the bytes
	 * come back unchanged.
	 * @param data ZPL built with the internal characters
	 * @return a copy of the same ZPL with readable characters
	 */
	public static byte[] replaceInternalCharactersWithReadableCharacters(byte[] data) {
		return data.clone();
	}

	/**
	 * Keeps the file names with an extension.
	 * @param fileNames names such as <code>E:LOGO.GRF</code>
	 * @param extension the extension to keep, such as <code>GRF</code>, <code>.GRF</code> or
	 *        <code>*.GRF</code>; null, empty or <code>*</code> keeps every name
	 * @return the names kept, in their order
	 * @throws ZebraIllegalArgumentException if the extension holds other than letters and digits
	 */
	public static String[] filterFileList(String[] fileNames, String extension) throws ZebraIllegalArgumentException {
		String wanted = extension == null ? "" : extension.trim();
		if (wanted.startsWith("*")) {
			wanted = wanted.substring(1);
		}
		if (wanted.startsWith(".")) {
			wanted = wanted.substring(1);
		}
		if (wanted.isEmpty() || wanted.equals("*")) {
			return fileNames.clone();
		}
		if (!wanted.matches("[A-Za-z0-9]+")) {
			throw new ZebraIllegalArgumentException("Invalid file extension: " + extension);
		}
		List<String> kept = new ArrayList<String>();
		for (String name : fileNames) {
			int dot = name.lastIndexOf('.');
			if (dot >= 0 && name.substring(dot + 1).equalsIgnoreCase(wanted)) {
				kept.add(name);
			}
		}
		return kept.toArray(new String[0]);
	}

	private ZPLUtilities() {
	}
}
