package com.zebra.sdk.util.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Internal use only.<br>
 * <br>
 * This class provides shortcut's for quickly reading the content of a file.
 * 
 */
public class FileReader {
	/**
	 * Attempts to read the contents of the sourcePath file and copy it into a byte
	 * array. If the file size is not less than the limit param, then null is returned.
	 * 
	 * @param sourcePath The local path to the file we're reading into the array.
	 * @param limit The file size must be less than this value.
	 * @return The byte array holding the contents of the sourcePath file,
	 *         or null if the sourcePath is not smaller than limit or cannot be read
	 */
	public static byte[] toByteArray(String sourcePath, int limit) {
		if (sourcePath == null)
			return null;
		
		File file = new File(sourcePath);
		long fileSize = file.length();
		// The limit is exclusive, so a file of exactly limit bytes yields null. A missing file
		// reports length 0, passes this check and then fails on open. A size below
		// Integer.MAX_VALUE always fits the int cast below.
		if (fileSize >= limit)
			return null;
		byte []returnBytes = new byte[(int)fileSize];
		try {
			FileInputStream fis = new FileInputStream(file);
			// Only one read call is made. If it returns fewer bytes than the length taken above,
			// the result is null rather than a partial array. An existing empty file reads 0
			// bytes, matches its length and yields an empty array.
			if (fileSize != fis.read(returnBytes)) {
				fis.close();
				return null;
			}
			fis.close();
		} catch (FileNotFoundException fne) {
			return null;
		} catch (IOException ioe) {
			return null;
		}
		
		return returnBytes;
	}
	/**
	 * Attempts to read the contents of the sourcePath file and copy it into a byte
	 * array. The actual number of bytes returned in the byte[] is of size
	 * sourcePathLength.
	 * 
	 * @param sourcePath The local path to the file we're reading into the array.
	 * @return The byte array holding the contents of the sourcePath file.
	 */
	public static byte[] toByteArray(String sourcePath) {
		// With Integer.MAX_VALUE as the limit, only files of 2147483647 bytes or more are refused
		// on size.
		return toByteArray(sourcePath, Integer.MAX_VALUE);
	}
	/**
	 * Attempts to read the contents of the sourceFile file and copy it into a byte
	 * array. The actual number of bytes returned in the byte[] is of size
	 * sourcePathLength.
	 * 
	 * @param sourceFile The local file we're reading into the array.
	 * @return The byte array holding the contents of the sourceFile file.
	 */
	public static byte[] toByteArray(File sourceFile) {
		return toByteArray(sourceFile.getAbsolutePath());
	}
	/**
	 * Attempts to read the contents of the sourcePath file and copy it into a
	 * String using the platform default character encoding. Subsequent edits
	 * to the source file after this call is made will not be reflected in the
	 * returned string.
	 * 
	 * @param sourcePath The local path to the file we're reading into the
	 * String.
	 * @return A String instance that holds a copy of the actual contents of the
	 * file.
	 */
	public static String toString(String sourcePath) {
		return toString(sourcePath, Integer.MAX_VALUE);
	}
	/**
	 * Attempts to read the contents of the sourcePath file and copy it into a
	 * String. The resulting string is decoded as utf-8. Subsequent edits to the
	 * source file after this call is made will not be reflected in the
	 * returned string.
	 * 
	 * @param sourcePath The local path to the file we're reading into the
	 * String.
	 * @return A String instance that holds a copy of the actual contents of the
	 * file.
	 */
	public static String toUtf8String(String sourcePath) {
		return toUtf8String(sourcePath, Integer.MAX_VALUE);
	}
	/**
	 * Attempts to read the contents of the sourcePath file and copy it into a 
	 * String using the platform default character encoding. If the file size
	 * is not less than the limit parameter, or the file cannot be read, then
	 * an empty string is returned. Subsequent edits to the source file after
	 * this call is made will not be reflected in the returned string.
	 * 
	 * @param sourcePath The local path to the file we're reading into the
	 * String.
	 * @param limit The file size must be less than this value.
	 * @return A String instance that holds a copy of the actual contents of the
	 * file.
	 */
	public static String toString(String sourcePath, int limit) {
		byte []rawBytes = toByteArray(sourcePath, limit);
		
		// A null path, an oversized file and an unreadable file all become "", so callers cannot
		// tell them from an empty file.
		if (rawBytes == null)
			return "";
		
		return new String(rawBytes);
	}
	/**
	 * Attempts to read the contents of the sourcePath file and copy it into a 
	 * String. The byte array is decoded as utf-8. If the file size is not less
	 * than the limit parameter, or the file cannot be read, then an empty
	 * string is returned. Subsequent edits to the source file after this call 
	 * is made will not be reflected in the returned string.
	 * 
	 * @param sourcePath The local path to the file we're reading into the
	 * String.
	 * @param limit The file size must be less than this value.
	 * @return A String instance that holds a copy of the actual contents of the
	 * file.
	 */
	public static String toUtf8String(String sourcePath, int limit) {
		byte []rawBytes = toByteArray(sourcePath, limit);
		
		// Read failures give "" here, while the encoding branch below gives null.
		if (rawBytes == null)
			return "";
		
		try {
			// Charset lookup ignores case and accepts the "utf8" alias of UTF-8.
			return new String(rawBytes, "utf8");
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}
	/**
	 * Attempts to read the contents of the sourceFile file and copy it into a 
	 * String using the platform default character encoding. Subsequent edits
	 * to the source file after this call is made will not be reflected in the
	 * returned string.
	 * 
	 * @param sourceFile The local file we're reading into the String.
	 * @return A String instance that holds a copy of the actual contents of the
	 * file.
	 */
	public static String toString(File sourceFile) {
		return toString(sourceFile.getPath());
	}
}
