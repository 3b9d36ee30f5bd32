/*
 * Builds the header placed before a downloaded file's data: the storage name padded with NUL
 * characters to nine places, a flag byte, a type byte from the extension, a zero byte, then the
 * data length padded to four places. getHeader measures the data and getHeaderHelper writes the
 * fields in that order, so the returned bytes hold only the header.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.Extension;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class DZHeader {
    private static final byte blank = 0x0;

    private DZHeader(){
        // No implementation
    }

    public static byte[] getHeader(byte[] fileBytes, String fileName, boolean isEC500Printer,
            boolean areCharactersEncrypted) throws ZebraIllegalArgumentException {
        return getHeaderHelper(getLength(fileBytes), fileName, isEC500Printer, areCharactersEncrypted);
    }

    private static byte[] getHeaderHelper(byte[] lengthBytes, String fileName, boolean isEC500Printer,
                                          boolean areCharactersEncrypted) throws ZebraIllegalArgumentException {
        // The stored name comes from parseDriveAndExtension, while the type byte is derived from
        // the full fileName.
        String storageName = FileUtilities.parseDriveAndExtension(fileName).getFileName();
        String nine = StringUtilities.stringPadToPlaces(9, '\0', storageName, true);
        byte flags = getFlags(isEC500Printer, areCharactersEncrypted);
        byte type = getType(fileName);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // getBytes uses the platform default charset, so this field spans nine bytes only when
            // each character of the padded name encodes to one byte.
            out.write(nine.getBytes());
            out.write(flags);
            out.write(type);
            out.write(blank);
            out.write(lengthBytes);
        } catch(IOException ioe) {
            // It should be impossible for one to get to this
            // situation, since writing to a ByteArrayOutputStream
            // does not fail.
        }

        return out.toByteArray();
    }

    private static byte getFlags(boolean isEC500, boolean isCrypted){
        byte flags = 0x0;
        if ( isEC500 ){
            // Flags combine by OR: an EC500 printer with encrypted characters yields 0x40 | 0x20 =
            // 0x60.
            flags |= 0x40;
        }
        if ( isCrypted ) {
            flags |= 0x20;
        }
        return flags;
    }

    private static byte[] getLength(byte[] fileBytes){
        return getLength(fileBytes.length);
    }

    private static byte[] getLength(int l){
        // toByteArray gives the minimal big-endian two's-complement form, so 300 becomes {0x01,
        // 0x2C} and 200 becomes {0x00, 0xC8} because of the sign byte, before padding to four
        // places.
        return StringUtilities.byteArrayPadToPlaces(4, BigInteger.valueOf(l).toByteArray());
    }

    private static byte getType(String fileName){
        String extension = "";
        // Only the text after the last dot counts, so "A.B.GRF" yields "GRF"; a name with no dot
        // leaves the extension empty.
        if(fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf('.')+1);
        }

        return (byte)Extension.getTypeValue(extension);
    }
}
