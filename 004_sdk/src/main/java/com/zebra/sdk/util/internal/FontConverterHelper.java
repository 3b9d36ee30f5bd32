package com.zebra.sdk.util.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Internal use only.<br>
 * <br>
 * This class provide reusable stream operation for builder and serializer 
 * for font.
 * 
 */
public class FontConverterHelper {
	
	public static InputStream getFontHeader(InputStream fontCompressedStream, String fontName, char charType) {
		try {
			// Counting consumes the stream. A caller that needs the content afterwards must mark
			// and reset it, as saveFontAsPrinterFont does.
			int length = (int)calculateStreamSize(fontCompressedStream);
			return getFontHeader(length, fontName, charType);		
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Return a DY (font) header based on the 3 parameters.
	 */ 
	public static InputStream getFontHeader(long length, String fontName, char charType) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// The size is written as decimal ASCII digits, so 486768 bytes become "486768".
			String lengthString = "" + length;
			
			baos.write(0x10); // header start byte
			baos.write("DY".getBytes()); // file format
			baos.write(fontName.getBytes()); // font name
			baos.write(0x1f); // unit separator
			baos.write("b".getBytes()); // non used byte
			baos.write(0x1f); // unit separator
			// write(int) keeps only the low 8 bits, so charType must be a single-byte character
			// such as 'A' or 'T'.
			baos.write(charType); // character type
			baos.write(0x1f); // Unit separator
			baos.write(lengthString.getBytes()); // file size
			baos.write(0x1f); // Unit separator
			baos.write(0x1f); // Unit separator
		} catch (IOException e) {
			throw new RuntimeException(e.getLocalizedMessage());
		}
		
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	/**
	 * Calculate the number of bytes of an inputStream.
	 * @param inputStream the inputStream to calculate its size.
	 * @return the number of bytes of an inputStream.
	 * @throws IOException 
	 */
	public static long calculateStreamSize(InputStream inputStream) throws IOException {
		long length = 0;
		byte[] buffer = new byte[4096];
		// Every byte up to the end of the stream is counted.
		int n;
		while ((n = inputStream.read(buffer)) != -1) {
			length += n;
		}
		return length;
	}
	
	/**
	 * Create a printer compatible font file and write it into output stream.
	 * <p>The file content format is DY Format: <br>
	 * 0x10 fileformat fontname 0x1f b 0x1f fontType 0x1f fileSize 0x1f 0x1f.<br>
	 * <p>
	 * The following are examples of valid DY headers: <br>
	 * <pre>{@code
	 *      <SOH>DYE:NOTO.FNT<US>b<US>A<US>486768<US><US>
	 *      <SOH>DYR:CORY.TTF<US>b<US>T<US>487116<US><US>
	 *      <SOH>DYR:CORY.FNT<US>b<US>A<US>87240<US><US>}</pre>
	 * @param inputStream the input stream containing the source font file to convert
	 * @param outputStream the stream to write the converted file to
	 * @param installPath the font name written into the header
	 * @param fontType the character type written into the header
	 */
	public static void saveFontAsPrinterFont(InputStream inputStream, OutputStream outputStream, String installPath, char fontType) {
		try {		
			if (inputStream instanceof FileInputStream) {
				FileInputStream inFile = (FileInputStream)inputStream;
				FileChannel fc = inFile.getChannel();
				// Taking the size from the channel avoids reading the file twice. The header must
				// be written before the content.
				StreamHelper.copyAndCloseSourceStream(outputStream, FontConverterHelper.getFontHeader(fc.size(), installPath, fontType));
				StreamHelper.copyAndCloseSourceStream(outputStream, inputStream);
				fc.close();
			}else if (inputStream.markSupported()) {
				// Marking with Integer.MAX_VALUE lets reset() rewind after getFontHeader has read
				// the whole stream to count it.
				inputStream.mark(Integer.MAX_VALUE);
				StreamHelper.copyAndCloseSourceStream(outputStream, FontConverterHelper.getFontHeader(inputStream, installPath, fontType));
				inputStream.reset();
				StreamHelper.copyAndCloseSourceStream(outputStream, inputStream);
			}else {
				// The whole stream is buffered in memory, because its size must be known before
				// the header is written.
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				StreamHelper.copyAndCloseSourceStream(data, inputStream);
				StreamHelper.copyAndCloseSourceStream(outputStream, FontConverterHelper.getFontHeader(data.size(), installPath, fontType));
				StreamHelper.copyAndCloseSourceStream(outputStream, new ByteArrayInputStream(data.toByteArray()));
			}
		}
		catch (Exception ex) {
			throw new RuntimeException(ex.getLocalizedMessage());
		}
	}
}
