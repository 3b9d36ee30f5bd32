package com.zebra.sdk.util.internal;

/**
 * Internal use only.
 * <p>
 * Text helpers for printer commands and console output.
 */
public class StringUtilities {

	/**
	 * @param text the text to repeat
	 * @param count how many times; 0 or less gives an empty string
	 * @return <code>text</code> <code>count</code> times over
	 */
	public static String repeat(String text, int count) {
		StringBuilder repeated = new StringBuilder();
		for (int i = 0; i < count; i++) {
			repeated.append(text);
		}
		return repeated.toString();
	}

	/**
	 * Removes the double quotes a printer puts around an SGD answer, and the white space around
	 * them: <code>"abc"\r\n</code> gives <code>abc</code>.
	 * @param text the answer
	 * @return the text between the quotes, or the trimmed text if it is not quoted
	 */
	public static String stripQuotes(String text) {
		String trimmed = text.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
			return trimmed.substring(1, trimmed.length() - 1);
		}
		return trimmed;
	}

	/**
	 * Pads <code>text</code> with <code>padding</code> to <code>places</code> characters; longer
	 * text is left as it is.
	 * @param places the length to reach
	 * @param padding the text added, one piece at a time
	 * @param text the text to pad
	 * @param padAtEnd true to pad after the text, false to pad before it
	 * @return the padded text
	 */
	public static String stringPadToPlaces(int places, String padding, String text, boolean padAtEnd) {
		String pad = repeat(padding, Math.max(0, places - text.length()) / Math.max(1, padding.length()));
		return padAtEnd ? text + pad : pad + text;
	}

	/**
	 * Pads <code>text</code> with the character <code>padding</code> to <code>places</code>
	 * characters; longer text is left as it is.
	 * @param places the length to reach
	 * @param padding the character added
	 * @param text the text to pad
	 * @param padAtEnd true to pad after the text, false to pad before it
	 * @return the padded text
	 */
	public static String stringPadToPlaces(int places, char padding, String text, boolean padAtEnd) {
		return stringPadToPlaces(places, String.valueOf(padding), text, padAtEnd);
	}

	/**
	 * Fits a big-endian number into <code>places</code> bytes: shorter input gets leading zero
	 * bytes, longer input keeps its last <code>places</code> bytes (the extra leading bytes are the
	 * sign byte of <code>BigInteger.toByteArray</code>).
	 * @param places the length of the result
	 * @param data the big-endian bytes
	 * @return <code>places</code> bytes
	 */
	public static byte[] byteArrayPadToPlaces(int places, byte[] data) {
		byte[] padded = new byte[places];
		int copied = Math.min(places, data.length);
		System.arraycopy(data, data.length - copied, padded, places - copied, copied);
		return padded;
	}

	/**
	 * @param hex pairs of hexadecimal digits, such as <code>0A1b</code>
	 * @return the bytes they spell
	 * @throws IllegalArgumentException if the text has an odd length or a character that is not a
	 *         hexadecimal digit
	 */
	public static byte[] hexToByteArray(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hexadecimal digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not a hexadecimal number: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
