package com.zebra.sdk.util.internal;

import java.nio.charset.StandardCharsets;

/**
 * Internal use only.
 * <p>
 * Reads the fields of a binary discovery packet. Numbers are in network byte order (most
 * significant byte first), text fields are ASCII padded with NUL bytes.
 */
public class PacketParsingUtil {

	/**
	 * @return the unsigned value of <code>size</code> bytes (at most 4) starting at <code>offset</code>
	 */
	public static int parseInteger(byte[] packet, int offset, int size) {
		int value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | byte2int(packet[offset + i]);
		}
		return value;
	}

	/**
	 * @return true when any of the <code>size</code> bytes at <code>offset</code> is not 0
	 */
	public static boolean parseBoolean(byte[] packet, int offset, int size) {
		return parseInteger(packet, offset, size) != 0;
	}

	/**
	 * @return the bytes at <code>offset</code> as a dotted address, e.g. "10.0.0.5"
	 */
	public static String parseAddress(byte[] packet, int offset, int size) {
		StringBuilder address = new StringBuilder();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				address.append('.');
			}
			address.append(byte2int(packet[offset + i]));
		}
		return address.toString();
	}

	/**
	 * @return the text of the field, up to its first NUL byte, without surrounding blanks
	 */
	public static String parseGeneralString(byte[] packet, int offset, int size) {
		int end = offset;
		while (end < offset + size && packet[end] != 0) {
			end++;
		}
		return new String(packet, offset, end - offset, StandardCharsets.US_ASCII).trim();
	}

	/**
	 * @return the bytes of the field as lower-case hex digits, two per byte, e.g. a MAC address
	 */
	public static String parseGeneralByte(byte[] packet, int offset, int size) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < size; i++) {
			hex.append(String.format("%02x", byte2int(packet[offset + i])));
		}
		return hex.toString();
	}

	/**
	 * @return the byte as an unsigned value, 0 to 255
	 */
	public static int byte2int(byte b) {
		return b & 0xFF;
	}
}
