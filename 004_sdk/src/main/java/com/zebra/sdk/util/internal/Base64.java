package com.zebra.sdk.util.internal;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Internal use only.
 * <p>
 * Base64 as printers take it in <code>:B64:</code> data, and read back from <code>:Z64:</code>
 * data (Base64 of zlib-compressed bytes).
 */
public class Base64 {

	/** Option of {@link #encodeBytes(byte[], int)}: one line, no line breaks. */
	public static final int DONT_BREAK_LINES = 8;

	/**
	 * @param data the bytes to encode
	 * @param options {@link #DONT_BREAK_LINES}, or 0 for lines of 76 characters
	 * @return the Base64 text
	 */
	public static String encodeBytes(byte[] data, int options) {
		if ((options & DONT_BREAK_LINES) != 0) {
			return java.util.Base64.getEncoder().encodeToString(data);
		}
		return java.util.Base64.getMimeEncoder().encodeToString(data);
	}

	/**
	 * @param text Base64 text; line breaks are ignored
	 * @param compressed true if the bytes were zlib-compressed before encoding
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text is not Base64 or the compressed data is broken
	 */
	public static byte[] decode(String text, boolean compressed) {
		byte[] bytes = java.util.Base64.getMimeDecoder().decode(text);
		if (!compressed) {
			return bytes;
		}
		Inflater inflater = new Inflater();
		inflater.setInput(bytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IllegalArgumentException("Compressed data is incomplete");
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException("Compressed data is broken: " + e.getMessage(), e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	private Base64() {
	}
}
