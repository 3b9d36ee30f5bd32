package com.zebra.sdk.util.internal;

/**
 * Internal use only.
 * <p>
 * The check values of files sent to printers: CRC-16/CCITT (polynomial 0x1021, start 0) and a
 * 16-bit sum of the bytes, as 4 hex digits.
 */
public class ZCRC16 {

	/**
	 * @param text the text, such as the Base64 data of a <code>~DZ</code> download
	 * @return its CRC-16, 4 lower-case hex digits
	 */
	public static String getCRC16(String text) {
		return hex4(crc16(text.getBytes()));
	}

	/**
	 * @param data the bytes of a file
	 * @return their CRC-16, 4 lower-case hex digits
	 */
	public static String getCRC16ForCertificateFilesOnly(byte[] data) {
		return hex4(crc16(data));
	}

	/**
	 * @param data the bytes of a file
	 * @return the sum of the bytes, kept to 16 bits, 4 lower-case hex digits
	 */
	public static String getWChecksum(byte[] data) {
		int sum = 0;
		for (byte b : data) {
			sum = (sum + (b & 0xFF)) & 0xFFFF;
		}
		return hex4(sum);
	}

	private static int crc16(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	private static String hex4(int value) {
		return String.format("%04x", value);
	}

	private ZCRC16() {
	}
}
