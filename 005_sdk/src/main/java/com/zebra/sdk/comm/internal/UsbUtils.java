/*
 * Static helpers that turn device identification text into attribute map entries and classify
 * printers by those entries. Symbolic names yield serial number, address, pid and vid values, and
 * semicolon-separated device ID strings yield MFG, MODEL, CMD and SERIAL_NUMBER. The MFG entry
 * then decides whether the connection code treats a device as a card or ZMotif printer. A purely
 * numeric serial can also be unpacked from its bit fields into a text serial.
 */
package com.zebra.sdk.comm.internal;

import java.util.Locale;
import java.util.Map;

public class UsbUtils {

	public static void addSymbolicNameAttributesToMap(final String symbolicName, final Map<String, String> attributes) {
		String serialNumber = getSerialNumberFromSymbolicName(symbolicName);
		String productId = getProductId(symbolicName);

		attributes.put("SERIAL_NUMBER", serialNumber);
		attributes.put("ADDRESS", symbolicName);
		attributes.put("pid", productId);
		attributes.put("vid", getVendorId(symbolicName));
	}

	private static String getSerialNumberFromSymbolicName(String symbolicName) {
		String serialNumber = "";

		// Find the index of the first '#'
		int firstIndex = symbolicName.indexOf("#", 8);
		// Find the index of the second '#' following the first '#'
		int secondIndex = symbolicName.indexOf("#", firstIndex + 1);
		// Substring between first and second '#' contains serial number
		if (firstIndex > -1 && secondIndex > 0) {
			serialNumber = symbolicName.substring((firstIndex + 1), secondIndex);
		}

		return serialNumber;
	}

	private static String getProductId(String symbolicName) {
		String productId = "";
		String delimiter = "pid_";
		int pidStart = symbolicName.indexOf(delimiter);
		if (pidStart != -1) {
			pidStart += delimiter.length();
			// Takes exactly the four characters after "pid_", so fewer than four remaining
			// characters make substring throw.
			productId = symbolicName.substring(pidStart, (pidStart + 4));
		}
		return productId;
	}

	protected static String getVendorId(String symbolicName) {		
		String vendorId = "";
		String delimiter = "vid_";
		int vidStart = symbolicName.indexOf(delimiter);
		if (vidStart != -1) {
			vidStart += delimiter.length();
			vendorId = symbolicName.substring(vidStart, (vidStart + 4));
		}

		return vendorId;
	}

	public static void addDeviceIdArtributesToMap (Map<String, String> attributes, String deviceId) {
		/* 
		 * Example string for deviceId:
		 * MANUFACTURER:Zebra Technologies;COMMAND SET:ZPL;MODEL:105SLPlusTM;DESCRIPTION:Barcode Printer;SERIAL NUMBER:123456;SN:123456
		 */
		String[] attr = deviceId.split(";");
		for(String str : attr) {
			String[] tmp = str.split(":");
			if (tmp.length > 1) {
				String key = tmp[0];
				String value = tmp[1].trim();
				if(key.equals("MANUFACTURER")) {
					attributes.put("MFG", value);
				}
				if(key.equals("MFG")) {
					attributes.put("MFG", value);
				}
				if(key.equals("MODEL")) {
					attributes.put("MODEL", value);
				}
				if(key.equals("MDL")) {
					attributes.put("MODEL", value);
				}
				if(key.equals("COMMAND SET")) {
					attributes.put("CMD", value);
				}
				if(key.equals("CMD")) {
					attributes.put("CMD", value);
				}
				if(key.equals("SERIAL NUMBER")) {
					attributes.put("SERIAL_NUMBER", value);
				}
				if(key.equals("SN")) {
					attributes.put("SERIAL_NUMBER", value);
				}
			}
		}
	}
	
	public static boolean isCardPrinter(Map<String, String> connectionAttributes) {
		boolean ret = false;
		// Case-insensitive substring test, so any MFG containing "card" counts; a missing MFG
		// entry means not a card printer.
		if (connectionAttributes.containsKey("MFG") && connectionAttributes.get("MFG").toLowerCase(Locale.US).contains("card")) {
			ret = true;
		}
		return ret;
	}

	public static boolean isZMotifPrinter(Map<String, String> connectionAttributes) {
		boolean ret = false;
		// Requires the whole trimmed, lower-cased MFG to match, unlike the substring test in
		// isCardPrinter.
		if (connectionAttributes.containsKey("MFG") && connectionAttributes.get("MFG").toLowerCase(Locale.US).trim().equals("zebra digital card printer")) {
			ret = true;
		}
		return ret;
	}
	
	public static String decodeZmotifSerialNumber(String zmotifSerialNumber) {

		String serialNumber = zmotifSerialNumber;
		String serialNumberPrefix = ""; // 3 char - generic prefix text that identifies the model of the printer
		String serialNumberYearCode = ""; // 2 chars - generic year code that identifies the production year of the printer
		String serialNumberWeek = ""; // 2 chars - generic week code that identifies the production week of the printer
		String serialNumberSuffix = ""; // 4 chars - generic suffix	

		int printerSerialNumber = 0;
		try{
			// Text that does not parse as an int, including values above Integer.MAX_VALUE, is
			// returned unchanged.
			printerSerialNumber = Integer.parseInt(zmotifSerialNumber);
		}catch(NumberFormatException e){
			// Not a number - must have been real serial
			return zmotifSerialNumber;
		}

		/**  Position for printerType  31,30,29,28,27,26,25  **/
		String printerType = "";
		// Bits 31 to 25 form a 7-bit type; a negative input sets bit 31, gives a type of 64 or
		// more and falls to the default case, returning the input unchanged.
		for(int i = 31; i >= 25; i--) {
			printerType = printerType.concat(Integer.toBinaryString((printerSerialNumber >> i) & 1));
		}
		switch(Integer.parseInt(printerType, 2)) { 
		case 0:
			return zmotifSerialNumber;
		case 1:
			serialNumberPrefix = "06A";
			break;
		case 2:
			serialNumberPrefix = "06C";
			break;
		case 3:
			serialNumberPrefix = "06J";
			break;
		case 4:
			serialNumberPrefix = "10A";
			break;
		case 5:
			serialNumberPrefix = "10C";
			break;
		case 6:
			serialNumberPrefix = "10J";
			break;
		case 7:
			serialNumberPrefix = "12A";
			break;
		case 8:
			serialNumberPrefix = "12C";
			break;
		case 9:
			serialNumberPrefix = "12J";
			break;
		case 10:
			serialNumberPrefix = "Z9J";
			break;
		default:
			return zmotifSerialNumber;
		}

		/**  Position for yearCode  24,23,22,21,20,19  **/
		String yearCode = "";
		for(int i = 24; i >= 19; i--) {
			yearCode = yearCode.concat(Integer.toBinaryString((printerSerialNumber >> i) & 1));
		}
		serialNumberYearCode = Integer.toString(Integer.parseInt(yearCode, 2));
		if(Integer.parseInt(serialNumberYearCode) < 10) {

			// A zero appended to the preceding field acts as left padding, so year 5 yields
			// "...05".
			serialNumberPrefix = serialNumberPrefix.concat("0");

		}

		/**  Position for weekCode  18,17,16,15,14,13  **/
		String weekCode = "";
		for(int i = 18; i >= 13; i--) {
			weekCode = weekCode.concat(Integer.toBinaryString((printerSerialNumber >> i) & 1));
		}
		serialNumberWeek = Integer.toString(Integer.parseInt(weekCode, 2));
		if(Integer.parseInt(serialNumberWeek) < 10) {

			serialNumberYearCode = serialNumberYearCode.concat("0");

		}

		/**  Position for suffix  12,11,10,9,8,7,6,5,4,3,2,1,0  **/
		String suffix = "";
		for(int i = 12; i >= 0; i--) {
			suffix = suffix.concat(Integer.toBinaryString((printerSerialNumber >> i) & 1));
		}
		// The suffix is at most 8191 (13 bits), so a fixed "0" plus padding to four digits always
		// gives five characters.
		int s = Integer.parseInt(suffix, 2);
		serialNumberSuffix = serialNumberSuffix.concat("0");
		String serialNumberSuffix1 = Integer.toString(s);
		for(int i = serialNumberSuffix1.length(); i < 4; i++) {
			serialNumberSuffix = serialNumberSuffix.concat("0");
		}
		serialNumberSuffix = serialNumberSuffix.concat(serialNumberSuffix1);
		
		// Worked example: 41582715 gives type 1, year 15, week 20, suffix 123, and so "06A" + "15"
		// + "20" + "00123" = "06A152000123".
		serialNumber = serialNumberPrefix.concat(serialNumberYearCode).concat(serialNumberWeek).concat(serialNumberSuffix);

		return serialNumber;
	}

}
