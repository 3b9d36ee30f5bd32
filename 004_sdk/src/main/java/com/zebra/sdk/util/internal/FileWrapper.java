package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.internal.DZHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This utility class helps establish information based on an HZO image.
 *
 */
public class FileWrapper {
	/** The Constant size of the header of an HZO file. */
	static final int SIZE_OF_HZO_HEADER = 16;
	/** String to use when writing the hazmat header for flash files. */
	static final String CPCL_CRC16_FILE_HEADER_FOR_FLASH = "! CISDFCRC16";
	/** String to use when writing the hazmat header for RAM files. */
	static final String CPCL_CRC16_FILE_HEADER_FOR_RAM = "! CISDFRCRC16";

	/**
	 * Entries are upper case, have no dot, and contains() is case-sensitive. For example, "zpl" or
	 * ".ZPL" is not recognized.
	 */
	private static final Set<String> validExtensionsToGetHzo = new HashSet<>(
			Arrays.asList("FNT", "ZPL", "GRF", "DAT", "STO", "PNG"));

	private FileWrapper() {
		// Denied implicit public constructor. Forbids external instantiation.
	}

	/**
	 * @param extension The extension to determine if it is or is not a valid HZO fileWrapper
	 * @return {@code true} if it is a valid HZO, {@code false} otherwise.
	 */
	public static boolean isHzoExtension(String extension) {
		return validExtensionsToGetHzo.contains(extension);
	}

	/**
	 * Strips the header data from the file data.
	 *
	 * @param fileName the name of the file, used to detect ZPL files
	 * @param objectData the file data including the header
	 * @return the file data without the header
	 *
	 */
	public static byte[] stripHzoHeaderFromObjectData(String fileName, byte[] objectData) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// objectData must hold at least 16 bytes, or the negative length makes write throw. A
		// 20-byte input keeps bytes 16 to 19, which is 4 bytes.
		baos.write(objectData, SIZE_OF_HZO_HEADER, objectData.length - SIZE_OF_HZO_HEADER);
		byte[] returnBytes = baos.toByteArray();

		// With no dot, lastIndexOf gives -1, so the whole name is compared as the extension.
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1);

		if (extension.equalsIgnoreCase("ZPL"))
			return ZPLUtilities.replaceInternalCharactersWithReadableCharacters(returnBytes);
		else
			return returnBytes;
	}
	/**
	 * HZO retreive requests come back in what looks like the encoded file format
	 * This routine takes the input string and decodes the portion containing the file
	 * contents and returns that as a byte array
	 * @param response The string as returned by the printer
	 * @return A byte array containing the decoded file data, or null if none was found.
	 */
	public static byte[] decodeHZOData(String response){
		// "Z64:" anywhere marks the payload as compressed. The shared "64:" marker then locates
		// the payload start for both B64 and Z64. In "...:Z64:abc:1234", the text between "Z64:"
		// and the last colon, "abc", is decoded.
		boolean compressed = response.indexOf("Z64:") >= 0;
		byte decodedBytes [] = null;

		int firstIndex = response.indexOf("64:") + 3;
		int lastIndex = response.lastIndexOf(":");

		// Without a colon after the payload start, nothing is decoded and null is returned.
		if ((firstIndex >= 3) && (lastIndex > firstIndex)){
			decodedBytes = Base64.decode(response.substring(firstIndex, lastIndex), compressed);
		}
		return decodedBytes;
	}


	/**
	 * This static method takes hzo data from the printer and strip off the header, returning
	 * the user data that the header surrounded.
	 *
	 * @param originalFileName the name of the file originally sent
	 * @param response The response from the printer
	 * @return The byte array of the original file
	 *
	 * @throws ZebraIllegalArgumentException the response could not be decoded or
	 * is too short to contain a header
	 */
	public static byte[] unwrapHZOResult(String originalFileName, String response) throws ZebraIllegalArgumentException {
		byte[] data = decodeHZOData(response);
		// Because the length must exceed the 16-byte header, a response carrying an empty file is
		// treated as malformed.
		if (data == null || data.length <= SIZE_OF_HZO_HEADER)
			throw new ZebraIllegalArgumentException("Malformed response from printer for " + originalFileName);
		return stripHzoHeaderFromObjectData(originalFileName, data);
	}


	/**
	 * This function takes a file and wraps it with the to-disk zebra header.
	 *
	 * @param sourceFile The file to wrap
	 * @param destFileName The filename to send the file to
	 * @param preserveDates preserve the original dates on the file
	 * @param addHead add a header to the file
	 * @return the wrapped file as a DZ command string
	 * @throws ZebraIllegalArgumentException if the file name requires a drive number and is not provided one.
	 */
	public static String wrapFile(File sourceFile, String destFileName, boolean preserveDates, boolean addHead) throws ZebraIllegalArgumentException {
		return wrapFile(FileReader.toByteArray(sourceFile.getAbsolutePath()), destFileName, preserveDates, addHead);
	}


	/**
	 * This function takes a byte array and wraps it with the to-disk zebra header.
	 *
	 * @param sourceFileBytes The source file byte array
	 * @param destFileName The destination filename
	 * @param preserveDates preserve the dates of the file
	 * @param addHead add the header to the file
	 * @return the wrapped file as a DZ command string
	 * @throws ZebraIllegalArgumentException if the file name requires a drive number and is not provided one
	 */
	public static String wrapFile(byte[] sourceFileBytes, String destFileName, boolean preserveDates, boolean addHead) throws ZebraIllegalArgumentException {
		String response = null;

		// Parsed first, so an invalid destination throws before any header or encoding work.
		PrinterFilePath printerFilePath = FileUtilities.parseDriveAndExtension(destFileName);
		
		// destFileName must contain a '.', or substring(-1) throws. The extension keeps its
		// leading dot, because it is appended straight after the file name.
		String extension = destFileName.substring(destFileName.lastIndexOf('.'));
	
		byte[] headerBytes = DZHeader.getHeader(sourceFileBytes, destFileName, preserveDates, addHead);

		// Now append the header to the original file
		byte[] sourceAndHeaderBytes = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ByteArrayOutputStream writes to memory, so the IOException declared by write(byte[]) is
		// not raised in practice.
		try {
			baos.write(headerBytes);
			baos.write(sourceFileBytes);
		} catch (IOException e) {
		}
		sourceAndHeaderBytes = baos.toByteArray();

		// Encode the byte array
		String base64Data = Base64.encodeBytes(sourceAndHeaderBytes, 8);

		// Calculate the CRC16 for the Base64 encoded data
		String checksum = ZCRC16.getCRC16(base64Data);
		StringBuffer dzCommandBuffer = new StringBuffer();
		dzCommandBuffer.append(ZPLUtilities.ZPL_INTERNAL_COMMAND_PREFIX);
		dzCommandBuffer.append("DZ");
		dzCommandBuffer.append(printerFilePath.getDrive());
		dzCommandBuffer.append(":");
		dzCommandBuffer.append(printerFilePath.getFileName());
		dzCommandBuffer.append(extension);
		dzCommandBuffer.append(",");
		// The length field is the raw header-plus-file byte count taken before Base64. The
		// checksum is over the Base64 text, not the raw bytes.
		dzCommandBuffer.append(sourceAndHeaderBytes.length);
		dzCommandBuffer.append(",");
		dzCommandBuffer.append(":B64:");
		dzCommandBuffer.append(base64Data);
		dzCommandBuffer.append(":");
		dzCommandBuffer.append(checksum);
		
		response = dzCommandBuffer.toString();
		
		return response;
	}

	/**
	 * Wraps the file contents in a byte array in a CISDF hazmat header for CPCL printer files.
	 * 
	 * <p>
	 * Valid Scenarios: 
	 * If contents already contain header, the contents are returned without additional headers.
	 * <p>
	 * Any drive not starting with R or r is written to flash.
	 * <p>
	 * @param contents
	 *            the bytes to be wrapped in the hazmat header
	 * @param destinationFilePath
	 *            where the file is written, either in flash or RAM.
	 * @return {@code contents} that is now wrapped with the hazmat header
	 */
	public static byte[] wrapFileWithCisdfHeader(byte[] contents, String destinationFilePath) {
	    // Leading whitespace is trimmed for the check, so wrapped content is returned unchanged,
	    // whitespace included.
	    if(alreadyContainsHeader(contents))
	        return contents;

	    String header = getHeaderString(destinationFilePath);
        String crc16 = convertToSixteenBitNoWrapAroundHex(contents);
        String target16dot3 = convertTo16dot3(destinationFilePath);
        String length = convertToEightBitNoWrapAroundHex(contents);
        String checkSum = getWChecksum(contents);

        // The five lines are marker, CRC16, 16.3 name, 8-digit hex length and checksum.
        // stripOffCISDFWrapper skips exactly five lines, so any change here must be mirrored
        // there.
        String headerContents = header + "\r\n" +
                crc16 + "\r\n" +
                target16dot3 + "\r\n" +
                length + "\r\n" +
                checkSum + "\r\n";
        
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            outputStream.write(headerContents.getBytes());
            outputStream.write(contents);
            outputStream.write("\r\n\r\n".getBytes());// End header with 2 returns
        } catch (IOException e) {
            /* should never get an IOException */
        }

        return outputStream.toByteArray();
	}
	
	private static String getHeaderString(String filePath) {
	    String headerString = CPCL_CRC16_FILE_HEADER_FOR_FLASH;
	    
        try {
            String drive = FileUtilities.parseDriveAndExtension(filePath).getDrive();
            // Drive matching ignores case. A null drive or an unparseable path falls back to the
            // flash marker.
            if(drive != null && drive.toUpperCase().startsWith("R")) {
                headerString = CPCL_CRC16_FILE_HEADER_FOR_RAM;
            }
        } catch (ZebraIllegalArgumentException e) {
            /* filePath is invalid */
        }
	    
	    return headerString;
	}
	
	private static boolean alreadyContainsHeader(byte[] contents) {
	    String fileString = new String(contents).trim();
	    return fileString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_FLASH) || fileString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_RAM);
	}
	
	private static String convertToSixteenBitNoWrapAroundHex(byte[] file) {
	    return ZCRC16.getCRC16ForCertificateFilesOnly(file).toUpperCase();
	}
	
	private static String convertToEightBitNoWrapAroundHex(byte[] file) {
	    // A 300-byte file gives hex "12c", padded with '0' to eight characters and upper-cased.
	    String hexLength = Long.toHexString(file.length);
	    return StringUtilities.stringPadToPlaces(8, "0", hexLength, false).toUpperCase();
	}
	
	private static String getWChecksum(byte[] file) {
	    return ZCRC16.getWChecksum(file).toUpperCase();
	}
	
	private static String convertTo16dot3(String filePath) {
	    PrinterFilePath fullPath;
	    try {
	        fullPath = FileUtilities.parseDriveAndExtension(filePath);
	        String name = fullPath.getFileName();
	        // Only the name part is cut to 16 characters; the drive and extension are kept. A path
	        // that cannot be parsed yields an empty line in the header.
	        int maxBytes = name.length() > 16 ? 16 : name.length(); // truncate anything longer than 16 chars, leave smaller strings intact
	        name = name.substring(0, maxBytes);
	        fullPath = new PrinterFilePath(fullPath.getDrive(), name, fullPath.getExtension());
	        return fullPath.toString();
	    } catch (ZebraIllegalArgumentException ie) {
	        return "";
	    }
	}

	/**
	 * Creates the 8.3 version from a full file name
	 *
	 * @param fullFilePath The full file name
	 * @return The file name in 8.3 format
	 */
	public static String getFileName(File fullFilePath) {
		// Example: "LongFileName.jpeg" becomes "LONGFILE.JPE". A name with no dot gets no
		// extension.
		String fileName = fullFilePath.getName();
		
		String fileExtension = "";

		// Check if full file name contains an extension.
		if (fileName.contains(".")) {
			fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);

			// The file extension is the characters following the last period.
			// If file extension length is over 3 characters long, truncate
			// it to be exactly 3 characters long.
			if (fileExtension.length() > 3) {
				fileExtension = fileExtension.substring(0, 3);
			}

			// Remove the extension from beginning of file name.
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
		}

		// Ensure file name is only 8 characters long.
		if (fileName.length() > 8) {
			fileName = fileName.substring(0, 8);
		}

		return fileName.toUpperCase() + (fileExtension.equals("") ? "" : ("." + fileExtension.toUpperCase()));
	}
	
	/**
	 * This function will read the contents of a byte array and remove the CISDF
	 * hazmat header data.
	 * 
	 * <p>
	 * Valid Scenarios: 
	 * If the data already has header information, such information will be
     * stripped off.
	 * If there is no wrapper, the fileContent is returned.
	 * 
	 * @see FileWrapper#wrapFileWithCisdfHeader for adding the hazmat header.
	 * @param fileContent The file to crack
	 * @return The file data without header data.
	 */
	public static byte[] stripOffCISDFWrapper(byte[] fileContent) {
		// Unlike alreadyContainsHeader, there is no trim, so content with whitespace before the
		// marker is returned as is.
		String contentString = new String(fileContent);

		// check to make sure header data exists
		if (!contentString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_FLASH) &&
				!contentString.startsWith(CPCL_CRC16_FILE_HEADER_FOR_RAM)) {
			return fileContent;
		}

		// get rid of the leading header data.
		int lengthOfInfo = 5;
		int offset = 0;
		// Each call starts at the previous line start. Five steps pass the marker line and the
		// four value lines and land on the payload.
		for (int i = 0; i < lengthOfInfo; i++) {
			offset = findStartOfNextLine(contentString, offset);
		}

		// pull off header information.
		contentString = contentString.substring(offset);

		// drop the two returns that close the wrapper.
		int end = fileContent.length;
		if (contentString.endsWith("\r\n\r\n"))
			end -= 4;

		// The payload bytes are copied as is, without the trailing "\r\n\r\n".
		return Arrays.copyOfRange(fileContent, offset, Math.max(offset, end));
	}

	/**
	 * Returns the index of the first non-CR/LF character after a run of line breaks, so "\r\n" and
	 * blank lines count as one break. Returns the text length when no such character follows.
	 */
	private static int findStartOfNextLine(String text, int offset) {
		boolean previousWasNewLine = false;
		int value = text.length();
		for (int i = offset; i < text.length(); i++) {
			char c = text.charAt(i);

			if (previousWasNewLine && (c != '\r' && c != '\n')) {
				value = i;
				break;
			}

			if ((c == '\r' || c == '\n')) {
				previousWasNewLine = true;
			}
		}

		return value;
	}
}
