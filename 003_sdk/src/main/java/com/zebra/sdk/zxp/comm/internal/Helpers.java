package com.zebra.sdk.zxp.comm.internal;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.zxp.comm.internal.ZXPBase.Response;
import com.zebra.sdk.zxp.enumeration.internal.ZXPLimits;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Helper class for commonly used functions by the ZXP classes.
 */
public class Helpers {

    private ZXPPrn zxpPrn = null;
    private SettingsProvider settings = null;
    static DeviceIO devIO = null;
    private Map<String, String> deviceInfo = null;

    /**
     * Directory under the JVM temp dir that holds one "<printer_serial>.json" file per printer,
     * used for action IDs.
     */
    private final static String ACTION_ID_FILE_PATH =
            System.getProperty("java.io.tmpdir") + File.separator + "ZebraTechnologies" + File.separator
                    + "zebra_zxp_card_action_ids";

    public SettingsProvider getSettings() {
        return settings;
    }

    public void setSettings(SettingsProvider settings) {
        this.settings = settings;
    }

    /**
     * Helpers constructor.
     * @param devIO The COMMIO that is open by the device.
     * @param zxpPrn The ZXPPrn that creates this Helper.
     */
    public Helpers(DeviceIO devIO, ZXPPrn zxpPrn) {
        // devIO is static, so the last Helpers constructed sets it for every instance.
        Helpers.devIO = devIO;
        this.zxpPrn = zxpPrn;

        try {
            //This directory is written to in order to keep track of the nextActionID.
            File f = new File(ACTION_ID_FILE_PATH);
            // The result of mkdirs is not checked. A directory that cannot be created shows up
            // later as a swallowed write failure in setActionId.
            if (!f.exists())
                f.mkdirs();
        } catch (NullPointerException nullPointerException) {
            //Ignored in cases the file is not set properly.
        }
    }

    /**
     * Gets the cached device info.
     * @return Map<String, String> - Map of device info.
     */
    public Map<String, String> getCachedDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Gets all the device info.
     * @param error CardError object
     * @return Map<String, String> - Map of device info.
     * @throws ConnectionException ConnectionException
     * @throws SettingsException Settings exception
     */
    public Map<String, String> getDeviceInfo(CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        // The device is queried only while the cache is null or empty. Whatever the query returns
        // is cached, even if error was set.
        if (deviceInfo == null || deviceInfo.size() == 0) {
            deviceInfo = zxpPrn.getDeviceInfo(new Response(), error, true);
        }
        return deviceInfo;
    }
    /**
     * Checks if the OS is 64 bit.
     * @return boolean whether or not the OS is 64 bit.
     */
    static boolean is64bit() {
        boolean is64bit = false;
        // True only on Windows with a 64-bit JVM data model. Every other OS gives false.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            if (System.getProperty("sun.arch.data.model").contains("64")) {
                is64bit = true;
            }
        }
        return is64bit;
    }

    public String byteArrayToString(byte[] bytes) {
        // The signum of 1 reads the bytes as unsigned. The width of two digits per byte restores
        // leading zeros, e.g. {0x0A, 0xFF} gives "0AFF".
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "X", bi);

    }

    /**
     * Check if multiple print types for one side of the card have been added.
     * @param side Side of the card the print type is for.
     * @param printType Print type
     * @param error Card error object
     */
    public void checkDuplicatePrintTypes(CardSide side, PrintType printType, CardError error) {
        int count = zxpPrn.getGraphicsObjectCount();
        if (count >= 1) {
            for (int i = 0; i < count; i++) {
                // Only records error 65008 on the first match and does not throw. The caller must
                // check error.
                if (zxpPrn.grData.get(i).side == side && zxpPrn.grData.get(i).printType == printType) {
                    error.ERRSET_DESC(65008,
                            String.format("Multiple %s print types per side are not permitted.", printType.name()));
                    break;
                }
            }
        }
    }

    /**
     * Check the device status for any errors.
     * @param error CardError object
     * @return int - alarm code
     * @throws ConnectionException ConnectionException
     */
    public int checkForAlarm(CardError error) throws ConnectionException {
        ZXPBase.Response resp = new ZXPBase.Response();
        zxpPrn.getDeviceStatus(resp, error);

        // An alarm takes precedence. errorCode is returned only when alarmCode is not positive.
        return (resp.alarmCode > 0) ? resp.alarmCode : resp.errorCode;
    }

 /**
  * Check the command response for errors.
  * @param r CardError Object
  * @param resp Response object returned from the command
  * @throws ZebraCardException Zebra card exception
  */
    public static void checkForError(CardError r, Response resp) throws ZebraCardException {
        if (r.getID() > 0) {
            if (!Helpers.isErrorCodeAlarmCode(r.getID())) {
                throw new ZebraCardException(r.getID(), r.getDesc());

            } else {
                //Handle alarm
                resp.alarmCode = r.getID();
                // Alarm codes are moved into resp.alarmCode and the error is cleared, so the
                // caller continues instead of throwing. Any other positive ID throws.
                r.clear(); //If we have an alarm error, we clear it
            }
        }
    }

    /**
     * Determines if the printer has an encoder.
     * @param error CardError Object
     * @throws ConnectionException ConnectionException
     * @throws SettingsException SettingsException
     * @throws ZebraCardException ZebraCardException
     */
    public void checkForMag(CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        if (!hasMagEncoder(error)) {
            throw new ZebraCardException(1013, ZMTError.errorMap.get(1013));
        }
    }

    /**
     * Determines if the printer has a magnetic stripe encoder.
     * @param error CardError Object
     * @return boolean - If the printer has a mag encoder
     * @throws ConnectionException ConnectionException
     * @throws SettingsException Settings exception
     * @throws ZebraCardException ZebraCardException
     */
    public boolean hasMagEncoder(CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        boolean rc = false;
        Map<String, String> deviceInfo = getDeviceInfo(error);

        // Use the presence of this mag info to determine if there is a mag encoder
        if (deviceInfo.containsKey("mag.encoding_type"))
            rc = true;

        return rc;
    }

    /**
     * Determines if the firmware supports the smart card module.
     * @param error CardError Object
     * @throws ConnectionException ConnectionException
     * @throws SettingsException SettingsException
     * @throws ZebraCardException ZebraCardException
     */
    public void checkForSmartCard(CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        if (!hasSmartCard(error)) {
            throw new ZebraCardException(65013, ZMTError.errorMap.get(65013));
        }
    }

    boolean hasSmartCard(CardError error) throws ConnectionException, SettingsException {
        boolean r = false;

        try {
            String str = zxpPrn.getHardwareOptions(new Response(), error);
            if (error.getID() == 0) {
                // The options string is parsed as a decimal bitmask, and bit 8 or bit 32 means
                // smart card support. For example, "40" has bit 8 set and gives true. Nothing is
                // parsed when error is already set, and false is returned.
                if (((Integer.parseInt(str.trim()) & 8) == 8) || ((Integer.parseInt(str.trim()) & 32) == 32)) {
                    r = true;
                } else {
                    r = false;
                }
            }
        } catch (NumberFormatException nfex) {
            // A non-numeric options string is reported as a SettingsException, not a card error.
            throw new SettingsException(nfex.getLocalizedMessage(), nfex);
        }

        return r;
    }

    /**
     * Compares the version of the firmware currently used with another.
     * @param v1 String - Firmware version
     * @param v2 String - Firmware version
     * @return int - The number greater than 0 if the first version is greater or
     * less than 0 if the second version is greater.
     */
    public int compareFwVersions(String v1, String v2) {
        String delim = ".";
        int i1 = 0;
        int i2 = 0;
        int i3 = 0;
        int comparisonRetval = 0;
        int version1Major = 0;
        int version1Minor = 0;
        int version1Build = 0;
        int version2Major = 0;
        int version2Minor = 0;
        int version2Build = 0;
        int n1 = 0;
        int n2 = 0;
        int delimLength = delim.length();

        // Each field is read as exactly two characters: major from index 0, minor and build from
        // just after their dots. For example, "12.34.56" gives 12, 34, 56.
        n1 = v1.indexOf(delim, i1);
        // With no dot, all fields of that version stay 0.
        if (n1 != -1) {
            version1Major = Integer.parseInt(v1.substring(0, 2));
        }
        n2 = v1.indexOf(delim, n1 + delimLength);
        if (n2 != -1) {
            version1Minor = Integer.parseInt(v1.substring(n1 + delimLength, n1 + delimLength + 2));
            version1Build = Integer.parseInt(v1.substring(n2 + delimLength, n2 + delimLength + 2));
        }

        n1 = 0;
        n2 = 0;
        n1 = v2.indexOf(delim, i2);
        if (n1 != -1) {
            version2Major = Integer.parseInt(v2.substring(0, 2));
        }
        n2 = v2.indexOf(delim, n1 + delimLength);
        if (n2 != -1) {
            version2Minor = Integer.parseInt(v2.substring(n1 + delimLength, n1 + delimLength + 2));
            version2Build = Integer.parseInt(v2.substring(n2 + delimLength, n2 + delimLength + 2));
        }

        // Returns only -1, 0 or 1, comparing major, then minor, then build.
        if (version1Major > version2Major) {
            comparisonRetval = 1;
        } else if (version1Major < version2Major) {
            comparisonRetval = -1;
        } else if (version1Minor > version2Minor) {
            comparisonRetval = 1;
        } else if (version1Minor < version2Minor) {
            comparisonRetval = -1;
        } else if (version1Build > version2Build) {
            comparisonRetval = 1;
        } else if (version1Build < version2Build) {
            comparisonRetval = -1;
        }

        return comparisonRetval;
    }

    /**
     * Checks whether there is no track data for the requested tracks.
     * @param sourceSet DataSource enum
     * @param msrData MagTrackData object
     * @return true or false -- whether the requested tracks have no data
     */
    public boolean createMagReadAlarm(EnumSet<DataSource> sourceSet, MagTrackData msrData) {
        boolean isDone = false;
        int sources = 0;
        /*In bits, they could be as follows:
            001 - Track 1 set
            010 - Track 2 set
            011 - Track 1 and 2 set
            100 - Track 3 set
            101 - Track 1 and 3 set
            110 - Track 2 and 3 set
            111 - All tracks set
         */

        for (DataSource source : sourceSet) {
            // Each source is expected to contribute one bit: 1, 2 or 4. For example, {Track1,
            // Track3} gives 5.
            sources |= source.getValue();
        }

        // True only when every requested track is empty. An empty set (0) or any other value falls
        // to default and gives false.
        switch (sources) {
            case 1: {//track1
                if (msrData.track1Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            case 2: {//track2
                if (msrData.track2Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            case 3: {//track1 and track 2
                if (msrData.track1Data.isEmpty() && msrData.track2Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            case 4: {//track3
                if (msrData.track3Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            case 5: {//track1 and track3
                if (msrData.track1Data.isEmpty() && msrData.track3Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            case 6: {//track2 and track3
                if (msrData.track2Data.isEmpty() && msrData.track3Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            case 7: {//tracks 1-3
                if (msrData.track1Data.isEmpty() && msrData.track2Data.isEmpty() && msrData.track3Data.isEmpty()) {
                    isDone = true;
                }
                break;
            }
            default:
                break;
        }

        return isDone;
    }

    /**
     * Gets the next action ID.
     * @return int - next action ID
     * @throws ConnectionException ConnectionException
     * @throws SettingsException Settings Exception
     * @throws ZebraCardException ZebraCardException
     */
    public synchronized int getNextActionId() throws ConnectionException, SettingsException, ZebraCardException {
        int actionId = 1;
        Map<String, String> deviceInfo = getDeviceInfo(new CardError());
        String serialNo = deviceInfo.get("printer_serial");
        File actionIdFile = new File(ACTION_ID_FILE_PATH, serialNo + ".json");
        // On first use for a printer, the file is created with 0 and 1 is returned.
        if (!actionIdFile.exists()) {
            setActionId(0);
        } else {
            try {
                TypeReference<Map<String, Integer>> typeRef = new TypeReference<Map<String, Integer>>() {};
                Map<String, Integer> actionIdMap = JacksonObjectMapperFactory.getInstance().readValue(actionIdFile, typeRef);
                Integer existingActionId = actionIdMap.get("id");
                if (existingActionId != null) {
                    // Only reads and increments. The returned ID is not written back here; the
                    // file changes in this method only on first use or on wrap.
                    actionId = existingActionId + 1;
                    // IDs stay in 1..999. After 999 the file is reset to 0 and 1 is returned, e.g.
                    // stored 999 gives 1 and stored 41 gives 42.
                    if (actionId > 999) {
                        setActionId(0);
                        actionId = 1;
                    }
                }
            } catch (Exception exception) {
                //Do Nothing
            }
        }
        return actionId;
    }

    /**
     * Sets the card action ID.
     * @param id ID to be set
     * @throws ConnectionException ConnectionException
     * @throws SettingsException Settings Exception
     * @throws ZebraCardException ZebraCardException
     */
    public synchronized void setActionId(int id) throws ConnectionException, SettingsException, ZebraCardException {
        Map<String, String> deviceInfo = getDeviceInfo(new CardError());
        String serialNo = deviceInfo.get("printer_serial");
        try {
            Map<String, Integer> actionIdMap = Collections.singletonMap("id", id);
            // One JSON file per printer serial, holding {"id": id}. Write failures are swallowed,
            // so the stored ID may stay at its old value.
            JacksonObjectMapperFactory.getInstance().writeValue(new File(ACTION_ID_FILE_PATH, serialNo + ".json"), actionIdMap);
        } catch (Exception exception) {
            //Do Nothing
        }
    }

    /**
     * Check the response code to see if it's an alarm error code.
     * @param errorCode Error code to check
     * @return true - If the error code passed in is an alarm error code
     */
    public static boolean isErrorCodeAlarmCode(int errorCode) {
        // Codes in this list are treated as alarms by checkForError and parseStatusResponse rather
        // than as failures.
        boolean isAlarmError = false;
        switch (errorCode) {
            case 4001:
            case 4014:
            case 5001:
            case 5002:
            case 5004:
            case 7005:
            case 7008:
            case 7025:
            case 7026:
            case 7028:
            case 7039:
            case 9001:
            case 9105:
                isAlarmError = true;
                break;
            default:
                isAlarmError = false;
        }

        return isAlarmError;
    }

    /**
     * Checks to see if the job buffer is full.
     * @return boolean - whether or not the job buffer is full
     */
    public boolean isJobBufferFull() {
        boolean isFull = false;
        int totalJobCount = 0;

        totalJobCount = zxpPrn.getActiveJobCount() + zxpPrn.getPendingJobCount();

        // Full once active plus pending jobs reach the limit, not only when they exceed it.
        if (totalJobCount >= ZXPLimits.MaxJobCount.getValue()) {
            isFull = true;
        }

        return isFull;
    }

    /**
     * Parses the input string and updates the Map of cleaning parameters.
     * @param responseText The printer's response as a String.
     * @param error CardError object
     * @return Map<String, String> - Map that gets updated from the input string.
     */
    public Map<String, String> parseCleanParams(String responseText, CardError error) {
        Map<String, String> results = new LinkedHashMap<String, String>();
        try {
            // Stores only the text between the first colon and the next space. For example, "X:100
            // Y:5" stores "100".
            int colon = responseText.indexOf(":");
            if (colon != -1) {
                int space = responseText.indexOf(" ", colon);
                results.put("cleaning_thresholds" + ".x_direction_card_path", responseText.substring(colon + 1, space));

                int colon2 = responseText.indexOf(":", space);
                // A second colon is required. Without it 65006 is set, but the first value is
                // still returned.
                if (colon2 == -1) {
                    error.ERRSET_ID(65006);
                }
            } else {
                error.ERRSET_ID(65006);
            }

        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }
        return results;
    }

    /**
     * Parses the extended device info buffer.
     * @param buffer The data returned by the device/sgd.
     * @param bufferLength Size of the data returned.
     * @param resp Response object returned by the device.
     * @param error CardError object
     * @return Map<String, String> - key value pairs for the info.
     */
    public Map<String, String> parseExtDevInfo(byte[] buffer, int bufferLength,
                                               Response resp, CardError error) {
        Map<String, String> results = new LinkedHashMap<String, String>();

        short sTemp = 0;
        byte bTemp = 0;
        int offset = 0;
        boolean hasMag = false;
        boolean hasParallelEnc = false;

        try {
            // Fields sit at fixed offsets; the highest is 120 with 16 bytes, so the buffer needs
            // at least 136 bytes. A shorter buffer sets 65535 and returns only the entries parsed
            // so far.
            offset = 32;
            // Text fields are decoded with the platform default charset and trimmed of padding.
            String printerModel = new String(buffer, offset, 16);
            results.put("printer_model", printerModel.trim());

            offset = 28;
            String oemCountry = new String(buffer, offset, 4);
            results.put("oem_country", oemCountry.trim());

            offset = 6;
            results.put("imaging_parameters.monochrome_bias",
                    Byte.toString(buffer[offset]));

            // Depends on printer_model having been stored above. Any model containing "32" is
            // reported as 2-sided.
            if (results.get("printer_model").contains("32")) {
                results.put("print_type", "2_side");
            } else {
                results.put("print_type", "1_side");
            }

            offset = 56;
            String fw = new String(buffer, offset, 16);
            results.put("firmware_version", fw.trim());

            offset = 72;
            String oem = new String(buffer, offset, 32);
            results.put("vendor", oem.trim());

            offset = 104;
            String serialNumber = new String(buffer, offset, 16);
            results.put("printer_serial", serialNumber.trim());

            offset = 120;
            String printhead = new String(buffer, offset, 16);
            results.put("printhead_serial", printhead.trim());

            offset = 24;
            ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 2);
            // Two-byte fields are big-endian signed shorts, e.g. 0x01 0x2C gives 300.
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("imaging_parameters.printhead_resistance", Short.toString(sTemp));

            offset = 4;
            // First byte in decimal, second in hex. For example, bytes 2 and 0x10 give "2.10".
            results.put("mab_fw_version", String.format("%d.%x", buffer[offset], buffer[offset + 1]));

            offset = 8;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("mech_adjustments.card_x_offset_front", Short.toString(sTemp));

            offset = 10;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("mech_adjustments.card_x_offset_back", Short.toString(sTemp));

            offset = 12;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("mech_adjustments.card_y_offset_front", Short.toString(sTemp));

            offset = 14;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("mech_adjustments.card_y_offset_back", Short.toString(sTemp));

            offset = 16;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("mech_adjustments.card_end_of_print", Short.toString(sTemp));

            offset = 20;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            if ((sTemp & 0x01) == 0x01) {
                hasMag = true;
            }

            // The mag keys are written only when bit 0x01 of the word at offset 20 is set.
            // hasMagEncoder relies on "mag.encoding_type" being absent otherwise.
            if (hasMag) {
                offset = 26;
                //Mag coercivity
                bTemp = buffer[offset];
                if (bTemp == 0) {
                    results.put("mag.coercivity", "Low");
                } else {
                    results.put("mag.coercivity", "High");
                }

                offset = 27;
                //Mag encoding type
                bTemp = buffer[offset];
                if (bTemp == 0) {
                    results.put("mag.encoding_type", "JIS");
                } else {
                    results.put("mag.encoding_type", "ISO");
                }
            }

            offset = 20;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("device.hardware_options", Short.toString(sTemp));

            //Check is DAMU/parallel encoder is installed.
            offset = 20;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            // Bit 0x08 of the hardware-options word marks the parallel encoder.
            if ((sTemp & 0x08) == 0x08) {
                hasParallelEnc = true;
            }

            if (hasParallelEnc) {
                results.put("internal_encoder.contact_encoding", "yes");
                results.put("internal_encoder.contactless_encoder", "MIFARE");
            } else {
                results.put("internal_encoder.contact_encoding", "no");
                results.put("internal_encoder.contactless_encoder", "None");
            }

            //Check if contact station is installed.
            offset = 22;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            // Bit 0x02 of the word at offset 22 marks the contact station.
            if ((sTemp & 0x02) == 0x02) {
                results.put("contact_station", "yes");
            } else {
                results.put("contact_station", "no");
            }

            // Only the word at 20 decides hasParallelEnc, so it must be set before this check.
            if ((hasParallelEnc) || (sTemp & 0x02) == 0x02) {
                offset = 18;
                bb = ByteBuffer.wrap(buffer, offset, 2);
                bb.order(ByteOrder.BIG_ENDIAN);
                // sTemp still holds the word from offset 22 here, so this test reuses the
                // contact-station bit. The smart card X offset is reported only when a parallel
                // encoder or a contact station is present.
                sTemp = bb.getShort();
                results.put("mech_adjustments.card_smart_card_x_offset", Short.toString(sTemp));
            }
        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }

        return results;
    }

    /**
     * Parse the extended status info from the device.
     * @param printerStatus String - printer status
     * @param buffer Buffer as a byte array
     * @param bufferLength Buffer length
     * @param resp Response object
     * @param error Card error object
     * @return Map(String, String) - Map of media status info.
     */
    public Map<String, String> parseExtStatusInfo(String printerStatus, byte[] buffer,
                                                  int bufferLength, Response resp, CardError error) {
        Map<String, String> results = new LinkedHashMap<String, String>();

        int iTemp = 0;
        short sTemp = 0;
        byte bTemp = 0;
        int offset = 0;
        String ribbonDesc = null;

        try {
            // Fixed offsets up to byte 71 are read, so the buffer needs at least 72 bytes.
            offset = 8;
            results.put("card.atm_mode", Byte.toString(buffer[offset]));

            offset = 7;
            results.put("card.prefeed_mode", Byte.toString(buffer[offset]));

            offset = 24;
            // Four-byte counters are big-endian signed ints.
            ByteBuffer bb = ByteBuffer.wrap(buffer, offset, 4);
            bb.order(ByteOrder.BIG_ENDIAN);
            iTemp = bb.getInt();
            results.put("usage_counters.num_cards_printed", Integer.toString(iTemp));

            // number of panels printed
            offset = 28;
            bb = ByteBuffer.wrap(buffer, offset, 4);
            bb.order(ByteOrder.BIG_ENDIAN);
            iTemp = bb.getInt();
            results.put("usage_counters.num_panels_printed", Integer.toString(iTemp));

            // ribbon type
            offset = 9;
            bTemp = buffer[offset];
            results.put("media_info.ribbon.type", Byte.toString(bTemp));
            ribbonDesc = zxpPrn.getRibbonDesc(bTemp);
            results.put("media_info.ribbon.description", ribbonDesc);

            // ribbon country
            offset = 32;
            String oemCountry = new String(buffer, offset, 4);

            results.put("media_info.ribbon.oem_country", oemCountry.trim());

            // remaining panels
            offset = 16;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("media_info.ribbon.panels_remaining", Short.toString(sTemp));

            // init size
            offset = 18;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("media_info.ribbon.initial_size", Short.toString(sTemp));

            // contact sensor
            offset = 14;
            bb = ByteBuffer.wrap(buffer, offset, 2);
            bb.order(ByteOrder.BIG_ENDIAN);
            sTemp = bb.getShort();
            results.put("device.sensors", Short.toString(sTemp));

            // lcd
            offset = 36;
            int size = 0;
            // The LCD text runs from byte 36 to the first zero byte, at most 36 bytes.
            for (int i = 36; i < 72; ++i) {
                byte b = buffer[i];
                if (b == 0) {
                    break;
                }
                size++;
            }
            String lcd = new String(buffer, offset, size);
            results.put("lcd.text", lcd);

            offset = 12;
            //Alarm code
            bTemp = buffer[offset];
            // The alarm code is taken last. If an earlier read throws, resp.alarmCode keeps its
            // previous value. A byte above 127 gives a negative code.
            resp.alarmCode = (int) bTemp;
        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }

        return results;
    }

    /**
     * Parses the input string to determine the state of the sensors on the printer.
     * @param sstate String SSTATE value from the printer.
     * @param error CardError object
     * @return Map<String, String> - A map of sensor names to their state.
     */
    public Map<String, String> parseSensorStates(String sstate, CardError error) {
        // A HashMap, so the sensor order is not kept.
        Map<String, String> results = new HashMap<String, String>();

        try {
            int iTemp = 0;

            // Drops everything up to the first space, then removes the remaining spaces and parses
            // the rest as binary. For example, "SS 10 0000 0001" gives 0x201.
            int sp = sstate.indexOf(" ");
            if (sp != -1) {
                sstate = sstate.substring(sp + 1);
            }

            // More than 31 digits, or any non-binary character, throws and leaves the map empty
            // with error 65535.
            iTemp = Integer.parseInt(sstate.replace(" ", ""), 2);

            // bit 0 = main door open
            if ((iTemp & 0x01) == 0x01) {
                sstate = "no";
            } else {
                sstate = "yes";
            }
            results.put("MainDoorOpen", sstate);

            // bit 6 = feeder door
            if ((iTemp & 0x40) == 0x40) {
                sstate = "no";
            } else {
                sstate = "yes";
            }
            results.put("FeederDoorOpen", sstate);

            // bit 5 = print sensor
            if ((iTemp & 0x20) == 0x20) {
                sstate = "yes";
            } else {
                sstate = "no";
            }
            results.put("PrintSensorBlocked", sstate);

            // bit 9 = mag stripe sensor -- This is enabled ("yes") when sensor is not blocked
            if ((iTemp & 0x200) == 0x200) {
                sstate = "no";
            } else {
                sstate = "yes";
            }
            results.put("MagSensorBlocked", sstate);

            // bit 4 = ATM sensor
            if ((iTemp & 0x10) == 0x10) {
                sstate = "yes";
            } else {
                sstate = "no";
            }
            results.put("ATMSensorBlocked", sstate);
            // bit 8 = Flipper sensor
            if ((iTemp & 0x100) == 0x100) {
                sstate = "yes";
            } else {
                sstate = "no";
            }
            results.put("FlipperSensorBlocked", sstate);


            // bit 7 = Flipper position
            if ((iTemp & 0x80) == 0x80) {
                sstate = "print";
            } else {
                sstate = "feed";
            }
            results.put("FlipperPosition", sstate);

        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }

        return results;
    }

    /**
     * Parses the input string and updates the Map.
     * @param responseText The response from the printer as a String.
     * @param error CardError object
     * @return Map<String, String> - A map of the sensor values are updated from the input string.
     */
    public Map<String, String> parseSensorValues(String responseText, CardError error) {
        Map<String, String> results = new LinkedHashMap<String, String>();

        try {
            // The LinkedHashMap is replaced, so the key order is not kept. The response needs at
            // least 36 characters; a shorter one throws and keeps the entries stored so far.
            results = new HashMap<String, String>();
            results.put("PrintHeadTemperature", responseText.substring(0, 3));
            // The comma is turned into a period so the main voltage reads with a dot decimal.
            results.put("VoltageMain", responseText.substring(12, 16).replaceAll(",", "."));
            // Three-digit raw readings scale to 0..3.3 V as raw / 255 * 3.3. For example, "255"
            // gives 3.3 and "128" gives about 1.656.
            results.put("VoltageRibbonSensor", Float.toString((float) ((Float.parseFloat(responseText.substring(4, 7)) / 255) * 3.3)));
            results.put("VoltageRibbonColorSensor", Float.toString((float) ((Float.parseFloat(responseText.substring(17, 20)) / 255) * 3.3)));
            results.put("VoltageCamASensor", Float.toString((float) ((Float.parseFloat(responseText.substring(25, 28)) / 255) * 3.3)));
            results.put("VoltageCamBSensor", Float.toString((float) ((Float.parseFloat(responseText.substring(21, 24)) / 255) * 3.3)));
            results.put("VoltagePrintHeadPosition", Float.toString((float) ((Float.parseFloat(responseText.substring(29, 32)) / 255) * 3.3)));
            results.put("VoltageMagEncoderPositionSensor", Float.toString((float) ((Float.parseFloat(responseText.substring(33, 36)) / 255) * 3.3)));
        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }

        return results;
    }

    /**
     * Parses the raw response of the printer's status both from the
     * StatusResponse event as well as from sending the ST command.
     * @param responseText The input string.
     * @param resp Response object
     * @param error CardError object
     * @return String - A processed string of the printer state.
     */
    public String parseStatusResponse(String responseText, Response resp, CardError error) {
        String status = responseText;
        int printerError = 0;
        try {
            String[] sts = responseText.split(" ");
            // At least five space-separated fields are required. With fewer, or on any parse
            // failure, the raw responseText is returned unchanged as the status.
            if (sts.length >= 5) {
                // A nonzero field 4 overrides fields 0 to 3. It is mapped through ZXPBase and then
                // sorted into alarmCode or errorCode.
                printerError = Integer.parseInt(sts[4]);
                if (printerError > 0) {
                    ZXPBase base = new ZXPBase(null);
                    printerError = ZXPBase.mapErrorResponse(printerError, base.new DevRespHdr());
                    if (Helpers.isErrorCodeAlarmCode(printerError)) {
                        resp.alarmCode = printerError;
                    } else {
                        resp.errorCode = printerError;
                    }
                } else {
                    // Fields 0 to 3 are tested in this order and the first match wins. For
                    // example, "0 1 3 0 0" yields 7028, not 5004.
                    if (Integer.parseInt(sts[0]) == 1) {
                        //Door switches closed error
                        resp.alarmCode = 7008;
                    } else if (Integer.parseInt(sts[1]) == 1) {
                        //ATM feeder open
                        resp.alarmCode = 7028;
                    } else if (Integer.parseInt(sts[2]) == 1) {
                        //Need cleaning
                        resp.alarmCode = 5002;
                    } else if (Integer.parseInt(sts[2]) == 2) {
                        //Ribbon amount low.
                        resp.alarmCode = 5001;
                    } else if (Integer.parseInt(sts[2]) == 3) {
                        //Ribbon empty
                        resp.alarmCode = 5004;
                    } else if (Integer.parseInt(sts[3]) == 1 && ((ZxpSettings) settings).getSettingById("card.prefeed_mode", error).getValue().trim().equals("1")) {
                            resp.alarmCode = 4001;
                    }
                    // When no field matched, the alarmCode already in resp decides the outcome. A
                    // value left in a reused Response carries through to the status.
                    printerError = resp.alarmCode;
                }

                // A mapped error that is not an alarm also takes this branch. The status becomes
                // "alarm_handling" and the handler is notified with that error code.
                if (printerError > 0) {
                    status = "alarm_handling";
                    zxpPrn.notifyAlarmHandler(printerError);
                } else {
                    status = "idle";
                }
            } else {
                error.ERRSET_ID(65006);
            }
        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }

        return status;
    }

    /**
     * Parses the input string for USB network card.
     * @param responseText The printer's response as a string.
     * @param error CardError Object
     * @return Map<String, String> - Map that gets updated from the input string.
     */
    public Map<String, String> parseUsbNetResponse(String responseText, CardError error) {
        Map<String, String> results = new LinkedHashMap<String, String>();

        try {
            // Lowercasing makes the labels match case-insensitively, and it also lowercases every
            // stored value.
            responseText = responseText.toLowerCase();
            //IP Address
            String toFind = "ip:";
            int id = responseText.indexOf(toFind);
            if (id != -1) {
                int start = id + toFind.length();
                int spaceIndex = responseText.indexOf(' ', start);
                // Each value runs to the next space. A value at the very end with no space after
                // it throws, so only the earlier keys are kept and 65535 is set.
                String ipAddress = responseText.substring(start, spaceIndex);
                results.put("ethernet.ip_address", ipAddress);
            }

            //Subnet Mask
            toFind = "m:";
            id = responseText.indexOf(toFind);
            if (id != -1) {
                int start = id + toFind.length();
                int spaceIndex = responseText.indexOf(' ', start);
                String subnetMask = responseText.substring(start, spaceIndex);
                results.put("ethernet.subnet_mask", subnetMask);
            }

            //Gateway
            toFind = "g:";
            id = responseText.indexOf(toFind);
            if (id != -1) {
                int start = id + toFind.length();
                int spaceIndex = responseText.indexOf(' ', start);
                String gateway = responseText.substring(start, spaceIndex);
                results.put("ethernet.gateway", gateway);
            }

            // Check if either enabled or disabled appear in the string.
            if (responseText.indexOf("enabled") != -1) {
                results.put("ethernet.dhcp", "enabled");
            } else {
                results.put("ethernet.dhcp", "disabled");
            }

            //MAC Address
            toFind = "mac:";
            id = responseText.indexOf(toFind);
            if (id != -1) {
                int start = id + toFind.length();
                int spaceIndex = responseText.indexOf(' ', start);
                String mac = responseText.substring(start, spaceIndex);
                // An all-zero MAC is not stored.
                if (!mac.equals("00:00:00:00:00:00")) {
                    results.put("physical_address", responseText.substring(start, spaceIndex));
                }
            }
        } catch (Exception ex) {
            error.ERRSET_DESC(65535, ex.getLocalizedMessage());
        }
        return results;
    }

    /**
     * Reads the firmware file specified with the filePathAndName parameter.
     * @param filePathAndName The full path and name of the firmware file.
     * @return byte[] - Firmware file as a byte array.
     * @throws IOException IOException
     * @throws FileNotFoundException FileNotFoundException
     */
    public byte[] readFirmwareFile(String filePathAndName) throws IOException, FileNotFoundException {
        DataInputStream fwFileDataIn = null;
        FileInputStream fwFileIn = null;
        byte[] fwFile = null;
        try {
            File file = new File(filePathAndName);
            fwFileIn = new FileInputStream(file);
            fwFileDataIn = new DataInputStream(fwFileIn);

            // The file length is cast to int, so the whole file is read into one array.
            fwFile = new byte[(int) file.length()];
            fwFileDataIn.read(fwFile, 0, fwFile.length);
        } finally {
            // Both streams are closed even when the read throws, and close errors are ignored.
            IOUtils.closeQuietly(fwFileDataIn);
            IOUtils.closeQuietly(fwFileIn);
        }

        return fwFile;
    }

    /**
     * Gets the status message for a code.
     * @param code Error/Status code
     * @return String - Status message for code
     */
    public static String getStatusMessageString(int code) {
        return ZMTError.errorMap.get(code);
    }

    /**
     * Merges the provided map settings with the configuration read from the printer.
     * @param in The Map of settings to be merged.
     * @param resp Response object
     * @param error CardError object
     * @return Map<String, Setting> - Map of the settings after merge takes place.
     * @throws ConnectionException ConnectionException
     * @throws SettingsException SettingsException
     * @throws ZebraCardException ZebraCardException
     */
    public Map<String, Setting> mergeSettings(Map<String, Setting> in, Response resp, CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        Map<String, String> devMap = zxpPrn.getConfiguration(resp, error);
        // A non-alarm error from reading the configuration throws here, before any setting is
        // changed.
        Helpers.checkForError(error, resp);

        Map<String, Setting> finalMap = new LinkedHashMap<String, Setting>();
        // Keeps only keys known to both maps, in the input's order. The Setting objects in "in"
        // are updated in place with the device values.
        for (String key : in.keySet()) {
            if (devMap.containsKey(key)) {
                in.get(key).setValue(devMap.get(key));
                finalMap.put(key, in.get(key));
            }
        }

        return finalMap;
    }

    /**
     * Sets a card parameter.
     * @param settingID The field ID associated with the card parameter.
     * @param newValue New value
     * @throws ConnectionException Connection exception
     * @throws ZebraCardException Card exception
     */
    public void setCardParameter(String settingID, String newValue) throws ConnectionException, ZebraCardException {
        Response resp = new Response();
        CardError error = new CardError("setCardParameter");

        // IDs are matched with contains. An unmatched ID sends nothing, and checkForError then
        // finds no error.
        if (settingID.contains("card.atm_mode")) {
            zxpPrn.setATMFeedMode(newValue, resp, error);
        } else if (settingID.contains("card.prefeed_mode")) {
            zxpPrn.setPreFeedState(newValue, resp, error);
        }
        Helpers.checkForError(error, resp);
    }

    /**
     * Sets an imaging parameter.
     * @param settingID The field ID associated with the imaging parameter.
     * @param newValue New value
     * @throws ConnectionException Connection exception
     * @throws ZebraCardException Card exception
     */
    public void setImagingParameter(String settingID, String newValue) throws ConnectionException, ZebraCardException {
        Response resp = new Response();
        CardError error = new CardError("setImagingParameter");
        if (settingID.contains("imaging_parameters.printhead_resistance")) {
            zxpPrn.setPrintheadResistance(newValue, resp, error);
        } else if (settingID.contains("imaging_parameters.monochrome_bias")) {
            zxpPrn.setMonoBias(newValue, resp, error);
        }
        Helpers.checkForError(error, resp);
    }

    /**
     * Sets a mechanical adjustment parameter.
     * @param settingID The field ID associated with the mechanical adjustment parameter.
     * @param newValue New value
     * @throws ConnectionException Connection exception
     * @throws ZebraCardException Card exception
     */
    public void setMechAdjustmentParameter(String settingID, String newValue) throws ConnectionException, ZebraCardException {
        Response resp = new Response();
        CardError error = new CardError("setMechAdjustmentParameter");
        if (settingID.contains("mech_adjustments.card_x_offset_front")) {
            // Front and back offsets use different commands: +O/+OB for X and +OY/+OYB for Y.
            zxpPrn.setXOffset("+O", newValue, resp, error); // Issue +O printer command
        } else if (settingID.contains("mech_adjustments.card_x_offset_back")) {
            zxpPrn.setXOffset("+OB", newValue, resp, error);
        } else if (settingID.contains("mech_adjustments.card_y_offset_front")) {
            zxpPrn.setYOffset("+OY", newValue, resp, error);
        } else if (settingID.contains("mech_adjustments.card_y_offset_back")) {
            zxpPrn.setYOffset("+OYB", newValue, resp, error);
        } else if (settingID.contains("mech_adjustments.card_end_of_print")) {
            zxpPrn.setECOffset("+EC", newValue, resp, error);
        } else if (settingID.contains("mech_adjustments.card_smart_card_x_offset")) {
            zxpPrn.setSmartCardOffset(newValue, resp, error);
        }
        Helpers.checkForError(error, resp);
    }

    /**
     * Sets an LCD parameter.
     * @param settingID The field ID associated with the card parameter.
     * @param newValue New value
     * @throws ConnectionException Connection exception
     * @throws ZebraCardException Card exception
     */
    public void setLcdParameter(String settingID, String newValue) throws ConnectionException, ZebraCardException {
        Response resp = new Response();
        CardError error = new CardError("setLcdParameters");
        if (settingID.contains("lcd_brightness")) {
            zxpPrn.setBrightness(newValue, resp, error);
        } else if (settingID.contains("lcd_contrast")) {
            zxpPrn.setContrast(newValue, resp, error);
        }
        Helpers.checkForError(error, resp);
    }

    /**
     * Sets a cleaning parameter.
     * @param settingID The field ID associated with the card parameter.
     * @param newValue New value
     * @throws ConnectionException Connection exception
     * @throws ZebraCardException Zebra Card Exception
     */
    public void setCleaningParameter(String settingID, String newValue) throws ConnectionException, ZebraCardException {
        Response resp = new Response();
        CardError error = new CardError("setCleaningParameters");

        if (settingID.contains("cleaning_thresholds.x_direction_card_path")) {
            zxpPrn.setCleanInterval(newValue, resp, error);
        }
        Helpers.checkForError(error, resp);
    }

    /**
     * Sets one of the magnetic card start sentinel parameters.
     * @param settingID The field ID associated with the comm parameter.
     * @param newValue New value
     * @throws ConnectionException Connection exception
     * @throws ZebraCardException Zebra Card Exception
     */
    public void setMagStartSentinelParameter(String settingID, String newValue) throws ConnectionException, ZebraCardException {
        CardError error = new CardError("setMagStartSentinelParameter");
        TrackNumber track = null;

        // If settingID names no track, track stays null and is still passed to
        // setMagStartSentinelOffset.
        if (settingID.contains("track1")) {
            track = TrackNumber.Track1;
        }else if (settingID.contains("track2")) {
            track = TrackNumber.Track2;
        }else if (settingID.contains("track3")) {
            track = TrackNumber.Track3;
        }

        Response resp = new Response();
        zxpPrn.setMagStartSentinelOffset(track, newValue, resp, error);
        Helpers.checkForError(error, resp);
    }

    /**
     * Checks if the printer is a ZXP31C or ZXP32C (DAMU) model.
     * @return boolean - True if the printer model contains ZXP31C or ZXP32C; False if not.
     */
    public boolean isDamuPrinter() {
        // Uses only the cached map, so this is false until getDeviceInfo has filled it.
        if (deviceInfo != null) {
            return deviceInfo.get("printer_model").contains("ZXP31C") || deviceInfo.get("printer_model").contains("ZXP32C");
        } else {
            return false;
        }
    }
}
