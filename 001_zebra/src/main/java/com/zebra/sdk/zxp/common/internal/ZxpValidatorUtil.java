package com.zebra.sdk.zxp.common.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.job.internal.ZxpJob;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;

import java.util.Locale;

/**
 * Utility class data validation used to ensure accurate parsing
 * of the input data.
 */
public class ZxpValidatorUtil {
    
    /**
     * Shared static state for all callers. setJobVariables must run before validateMagData, and
     * setHelpers before the device checks, or they fail with a NullPointerException.
     */
    private static ZxpJobVariables jobVars = null;
    private static Helpers helpers = null;
    
    public static void setHelpers(Helpers helpers)
    {
        ZxpValidatorUtil.helpers = helpers;
    }

    /**
     * Sets the Job Variables.
     * 
     * @param jobVars
     *            The job variables
     */
    public static void setJobVariables(ZxpJobVariables jobVars) {
        ZxpValidatorUtil.jobVars = jobVars;
    }

    /**
     * Checks if the track data is valid.
     * 
     * @param trackData The track data string.
     * @param encodeable The encodable character set.
     * @return True if the specified track data string is valid, False otherwise.
     */
    private static boolean checkTrackData(String trackData, String encodeable) {
        boolean result = true;

        // Stops at the first character not in the set. An empty string passes.
        for (int i = 0; i < trackData.length() && result; i++) {
            result = encodeable.indexOf(trackData.charAt(i)) != -1;
        }

        return result;
    }

    /**
     * Validate the image bits-per-pixel.
     * @param outBuff The image buffer byte array.
     * @param printTypeName The print type string.
     * @param printType The print type enum constant.
     * @param error The CardError object to be used to set errors, if necessary.
     */
    public static void validateImageBpp(byte[] outBuff, String printTypeName, PrintType printType, CardError error) {
        String errorText = "";

        // Only byte 28 of the buffer is read as the bit count, so the buffer must hold at least 29
        // bytes. Print types not named here are not checked.
        if (printType == PrintType.Color && outBuff[28] != 24) {
            errorText = String.format("Invalid image bit count, printType of %s must be 24 bits per pixel.", printTypeName);
        } 
        else if (printType == PrintType.GrayDye && outBuff[28] != 8) {
            errorText = String.format("Invalid image bit count, printType of %s must be 8 bits per pixel.", printTypeName);
        }
        else if ((printType == PrintType.MonoK || printType == PrintType.Overlay) && outBuff[28] != 1) {
            errorText = String.format("Invalid image bit count, printType of %s must be 1 bits per pixel.", printTypeName);
        }

        if (!errorText.isEmpty()) {
            error.ERRSET_DESC(65008, errorText);
            return;
        }
    }

    /**
     * Validates magnetic data.
     * @param input The track data.
     * @param error The CardError used to set errors, if necessary.
     */
    public static void validateMagData(ZxpJob.TrackData input, CardError error) {
        int maxTrack1Length;
        int maxTrack2Length;
        int maxTrack3Length;
        String errorText = "";

        // Initialize the max track lengths.
        maxTrack1Length = 76;
        maxTrack2Length = 37;
        maxTrack3Length = 104;

        // The setting must name a MagEncodingType constant, or valueOf throws.
        if (MagEncodingType.valueOf(jobVars.jobSettings.get("mag.encoding_type")) == MagEncodingType.JIS) {
            maxTrack1Length = 69;
        }

        // Verify track lengths.
        if (input.track1.length() > maxTrack1Length) {
            errorText = String.format("Track 1 data length (%d) is invalid.", input.track1.length());
        }
        else if (input.track2.length() > maxTrack2Length) {
            errorText = String.format("Track 2 data length (%d) is invalid.", input.track2.length());
        }
        else if (input.track3.length() > maxTrack3Length) {
            errorText = String.format("Track 3 data length (%d) is invalid.", input.track3.length());
        }

        if (!errorText.isEmpty()) {
            error.ERRSET_DESC(65008, errorText);
        }

        // Verify track data.
        if (error.getID() == 0) {
            // Lowercase letters are not in the set, so they fail. The repeated quote character
            // does not change indexOf results.
            String encodeableTrack1Chars = "\" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%'()*+,-./;:<@>=^]\"[&_\"";
            String encodeableTrack2Chars = "0123456789:;<=>";
            String encodeableTrack3Chars = "0123456789:;<=>";

            if (input.track1.length() > 0) {
                if (!checkTrackData(input.track1, encodeableTrack1Chars)) {
                    error.ERRSET_DESC(65008, "Track 1 data is invalid.");
                }
	            else {
	            	// Set the track data
	                jobVars.jobSettings.put("mag.track1.data", input.track1);
	            }
           }

            if (error.getID() == 0) {
                if (input.track2.length() > 0) {
                    if (!checkTrackData(input.track2, encodeableTrack2Chars)) {
                        error.ERRSET_DESC(65008, "Track 2 data is invalid.");
                    }
                    else {
                    	// Set the track data
                        jobVars.jobSettings.put("mag.track2.data", input.track2);
                    }
                }

                if (error.getID() == 0) {
                    if (input.track3.length() > 0) {
                        if (!checkTrackData(input.track3, encodeableTrack3Chars)) {
                            error.ERRSET_DESC(65008, "Track 3 data is invalid.");
                        }
                    	else {
                    		// Set the track data
                            jobVars.jobSettings.put("mag.track3.data", input.track3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Validate the magnetic encoder type is able to be used by the current device.
     * @param encodingType The Encoding Type.
     * @param error The CardError used to set errors, if necessary.
     */
    public static void validateMagEncoderType(MagEncodingType encodingType, CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        String errorText = "";
        // Lowercased substring match, so a device value naming both types accepts ISO and JIS.
        String devEncodingType = ((String)helpers.getDeviceInfo(error).get("mag.encoding_type")).toLowerCase(Locale.US);

        switch (encodingType) {
            case ISO:
                if (devEncodingType.indexOf("iso") == -1) {
                    errorText = "Invalid magnetic encoding type: ISO.";
                }
                break;

            case JIS:
                if (devEncodingType.indexOf("jis") == -1) {
                    errorText = "Invalid magnetic encoding type: JIS.";
                }
                break;
                
            default:
                break;
        }

        if (!errorText.isEmpty()) {
            error.ERRSET_DESC(65008, errorText);
            return;
        }
    }

    /**
     * Validate the PrintType against the current ribbon type, and device type.
     * @param ribbonType The installed ribbon type.
     * @param printTypeName The printType string.
     * @param printType The printType constant.
     * @param error The CardError used to set errors, if necessary.
     */
    public static void validatePrintType(String ribbonType, String printTypeName, PrintType printType, CardError error) throws ConnectionException, SettingsException, ZebraCardException {
        boolean invalid = false;

        // Leaves an earlier error in place instead of overwriting it.
        if (error.getID() != 0) {
            return;
        }

        // An empty ribbon, or one containing "unknown", is rejected for every print type,
        // including those the switch ignores.
        if (ribbonType.isEmpty() || ribbonType.contains("unknown")) {
            invalid = true;
        }

        if (!invalid) {
            switch (printType) {
                case MonoWhite:
                case MonoWhiteHigh:
                case MonoKHigh:
                    // Device info is only queried for these three print types.
                    String deviceModel = (String)helpers.getDeviceInfo(error).get("printer_model");

                    if (ribbonType.indexOf("mono") == -1) {
                        invalid = true;
                    }
                    else if ((printType == PrintType.MonoKHigh || printType == PrintType.MonoWhiteHigh) 
                            && deviceModel.indexOf("31") != -1) {
                        error.ERRSET_DESC(65008, String.format(
                                "Selected printType '%s' is not valid with printer model '%s'.", printTypeName,
                                deviceModel));
                    }
                    break;

                case MonoK:
                    // Matches are substrings, so any ribbon name containing one of these, such as
                    // "ymckok", passes.
                    if (ribbonType.indexOf("ymck") == -1 
                            && ribbonType.indexOf("ymcuvk") == -1 
                            && ribbonType.indexOf("mono") == -1
                            && ribbonType.indexOf("kro") == -1 
                            && ribbonType.indexOf("half") == -1 
                            && ribbonType.indexOf("half_ymckoko") == -1
                            && ribbonType.indexOf("third_ymckok") == -1) {
                        invalid = true;
                    }
                    break;

                case Color:
                    if (ribbonType.indexOf("ymc") == -1
                            && ribbonType.indexOf("half") == -1 
                            && ribbonType.indexOf("half_ymckoko") == -1
                            && ribbonType.indexOf("third_ymckok") == -1) {
                        invalid = true;
                    }
                    break;

                case Overlay:
                    if (ribbonType.indexOf("ymcko") == -1
                            && ribbonType.indexOf("kro") == -1 
                            && ribbonType.indexOf("kdo") == -1 
                            && ribbonType.indexOf("half") == -1 
                            && ribbonType.indexOf("half_ymckoko") == -1
                            && ribbonType.indexOf("third_ymckok") == -1) {
                        invalid = true;
                    }
                    break;
                    
                default:
                    break;
            }
        }

        // Set the ERROR.
        if (invalid) {
            // Only the empty case is renamed for the message. Other ribbon names appear exactly as
            // given.
            if (ribbonType.isEmpty()) {
                ribbonType = "Unknown";
            }

            error.ERRSET_DESC(65025, String.format(
                            "Selected printType '%s' is not valid with installed '%s' ribbon.", printTypeName,
                            ribbonType));
        }
    }
}
