package com.zebra.sdk.util.internal;

/**
 * Internal use only.
 * <p>
 * The printer file types and the code of each in a download header.
 */
public enum Extension {
	UNKNOWN, ZPL, GRF, FNT, DAT, BAS, STO, PNG, LBL, TTF, TTE, PCX, BMP, IMG, WML, HTM, CSV, TXT, BAE;

	/**
	 * @param extension a file extension, without the dot; case does not matter
	 * @return the code of its type, 0 for an unknown one
	 */
	public static int getTypeValue(String extension) {
		for (Extension e : values()) {
			if (e.name().equalsIgnoreCase(extension)) {
				return e.ordinal();
			}
		}
		return UNKNOWN.ordinal();
	}
}
