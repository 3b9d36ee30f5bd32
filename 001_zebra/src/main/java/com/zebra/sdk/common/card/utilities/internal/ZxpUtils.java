package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.util.internal.StringUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ZXP specific utility functions.
 */
public class ZxpUtils {

    /**
     * Creates a ZXP HashMap based on binary response data
     *
     * @param binaryData    - array of response data holding binary strings
     * @return              - HashMap of filled ZXP detailed information data or empty HashMap on failure
     */
    public static HashMap<String, String> createZxpMapFromBinaryData(String[] binaryData)
    {
        // Keys keep insertion order, although the declared return type is HashMap.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        // Convert from hex
        try
        {
            // Device info
            byte[] data = StringUtilities.hexToByteArray(binaryData[0]);
            // binaryData[0] is required; a null or empty array is caught below and yields an empty
            // map. Device info reads offsets up to 120 bytes in, and a shorter array stops parsing
            // with entries added so far kept.
            convertZxpDeviceInfo(map, data);

            // Status info
            if (binaryData.length == 2)
            {
                data = StringUtilities.hexToByteArray(binaryData[1]);
                convertZxpStatusInfo(map, data);
            }
        }
        catch (Exception ex)
        {
            // Just log the exception and return whatever was successfully parsed
            ex.printStackTrace();
        }

        return map;
    }

    private static void convertZxpDeviceInfo(Map<String, String> outputInfo, byte[] rawData)
    {
        // Image Card Model
        String str = new String(rawData, 32, 16).trim();
        outputInfo.put("MODEL", str);

        // Image Card Firmware
        str = new String(rawData, 56, 16).trim();
        outputInfo.put("FIRMWARE_VERSION", str);

        // Firmware Vendor
        str = new String(rawData, 72, 32).trim();
        outputInfo.put("VENDOR", str);

        // Printer Serial Number
        str = new String(rawData, 104, 16).trim();
        outputInfo.put("SERIAL_NUMBER", str);

        // MAB firmware
        str = String.format("%d.%x", rawData[4], rawData[5]);
        outputInfo.put("MAB_FIRMWARE", str);

        // Mag Encoder Information
        int bitfield = ByteBuffer.wrap(rawData, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0x0ffff;
        if ((0x01 & bitfield) == 0x01) {
            String magType = rawData[28] == 0x00 ? "jis" : "iso";
            outputInfo.put("MAG_ENCODER", magType);
        }
        else
        {
            outputInfo.put("MAG_ENCODER", "none");
        }

        // Contact/Contactless Encoder Information
        boolean hasContactEncoder = false;
        boolean hasContactlessEncoder = false;
        bitfield = ByteBuffer.wrap(rawData, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0x0ffff;
        // Bit 3 of the same word marks a contact encoder. CONTACT_ENCODER is added only when set,
        // never as "no".
        if ((0x08 & bitfield) == 0x08) {

            hasContactEncoder = true;

            if (hasContactEncoder) {
                outputInfo.put("CONTACT_ENCODER", "yes");
            }

            if (hasContactlessEncoder) {
                outputInfo.put("CONTACTLESS_ENCODER", "mifare");
            }
        }

        // Does the Printer Have a Contact Station
        bitfield = ByteBuffer.wrap(rawData, 22, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0x0ffff;
        // Bit 1 of bytes 22–23 marks a contact station; the key is absent otherwise.
        if ((0x02 & bitfield) == 0x02) {
            outputInfo.put("CONTACT_STATION", "yes");
        }
    }

    private static void convertZxpStatusInfo(Map<String, String> outputInfo, byte[] rawData)
    {
        // Needs at least 28 bytes (the 4-byte count at offset 24). The shorts are read signed, so
        // values above 32767 show as negative.
        if (rawData != null) {

            // Ribbon Type
            outputInfo.put("RIBBON_TYPE", Byte.toString(rawData[9]));
            outputInfo.put("RIBBON_DESCRIPTION", ZxpUtils.getZxpRibbonDescription(rawData[9]));

            // Alarm Code
            outputInfo.put("ALARM_CODE", Byte.toString(rawData[12]));

            // Remaining Ribbon Segments
            short remainingRibbon = ByteBuffer.wrap(rawData, 16, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            outputInfo.put("RIBBON_PANEL_CURRENT", Short.toString(remainingRibbon));

            // Ribbon Capacity
            short ribbonMax = ByteBuffer.wrap(rawData, 18, 2).order(ByteOrder.BIG_ENDIAN).getShort();
            outputInfo.put("RIBBON_INITIAL_SIZE", Short.toString(ribbonMax));

            // Cards Printed
            int cardCount = ByteBuffer.wrap(rawData, 24, 4).order(ByteOrder.BIG_ENDIAN).getInt();
            outputInfo.put("CARDS_PRINTED", Integer.toString(cardCount));
        }
    }

    /**
     * Gets the description for the specified ZXP series ribbon type
     *
     * @param ribbonType    - ribbon type to get the description for
     * @return              - description of the ribbon
     */
    private static String getZxpRibbonDescription(byte ribbonType)
    {
        String result = "";

        // Several codes share one description; any code not listed gives "Unknown".
        switch (ribbonType)
        {
            case (byte) 0x01:
            case (byte) 0x00:
                result = "MONO";
                break;

            case (byte) 0x32:
            case (byte) 0x46:
            case (byte) 0x02:
                result = "YMCKO";
                break;

            case (byte) 0x33:
            case (byte) 0x05:
                result = "YMCKOK";
                break;

            case (byte) 0x34:
            case (byte) 0x47:
            case (byte) 0x40:
            case (byte) 0x1e:
                result = "HALF";
                break;

            case (byte) 0x11:
                result = "KRO";
                break;

            case (byte) 0x3e:
            case (byte) 0x3f:
            case (byte) 0x39:
            case (byte) 0x3a:
                result = "MONO";
                break;

            case (byte) 0x41:
                result = "YMCKO";
                break;

            case (byte) 0x42:
                result = "YMCKOK";
                break;

            case (byte) 0x43:
                result = "KRO";
                break;

            case (byte) 0x44:
                result = "KDO";
                break;

            case (byte) 0x20:
                result = "HALF_YMCKOKO";
                break;

            case (byte) 0x10:
            case (byte) 0x36:
                result = "KDO";
                break;

            case (byte) 0x21:
                result = "THIRD_YMCKOK";
                break;

            case (byte) 0x35:
                result = "KRO";
                break;

            default:
                result = "Unknown";
                break;
        }

        return result;
    }

    /**
     * Validates the ZXP serial number
     *
     * @param deviceInfo    - map containing device information
     * @return              - true if the serial number is valid, false if not
     */
    public static boolean isZxpSerialNumberValid(Map<String, String> deviceInfo)
    {
        boolean validated = true;

        // If the device serial number contains an ampersand, fail validation
        String serialNumber = deviceInfo.get("SERIAL_NUMBER");
        // A missing or empty serial number counts as valid; only one containing '&' fails.
        if (serialNumber != null && !serialNumber.isEmpty() && serialNumber.contains("&"))
        {
            validated = false;
        }

        return validated;
    }
}
