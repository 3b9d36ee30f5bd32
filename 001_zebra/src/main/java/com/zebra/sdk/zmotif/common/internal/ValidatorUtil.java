package com.zebra.sdk.zmotif.common.internal;

import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.WirelessCryptoType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.job.internal.Job;
import com.zebra.sdk.zmotif.job.internal.JobVariables;

import java.util.Locale;
import java.util.Map;

/**
 * Holds static state shared by every caller: setHelpers must run before any method using helpers,
 * and setJobVariables before validateCopies or verifyCardDestination.
 */
public class ValidatorUtil {

	private static JobVariables jobVars = null;
	private static CommandHelperUtil helpers = null;
	
	public static void setHelpers (CommandHelperUtil helpUtil) {
		helpers = helpUtil;
	}
	
	public static void setJobVariables (JobVariables passedJobVariables) {
		jobVars = passedJobVariables;
	}
	
	/**
	 * Checks the selected magnetic encoding type against the printer's encoder capabilities
	 * and applies the defaults for the selected type.
	 * @param settings the job settings
	 * @param error receives the error description
	 * @throws Error 
	 */
	public static void validateMagEncoderType(Map<String, Setting> settings, Error error) throws Error {
		String errorDesc = "";	
		// get capabilities
		Map<String, String> info = helpers.getCapabilitiesInfo(error);
		CommandHelperUtil.checkForError(error, new ZMCBase.Response(), true);
		// Capabilities are matched by substring, so "iso" anywhere in the value enables both ISO
		// and AAMVA.
		String capability = info.get("mag_encoder");
		EncodingType type =  EncodingType.valueOf(settings.get("mag.encoding_type").getValue());
		// Types other than ISO, AAMVA and JIS pass with no check.
		switch (type){
			case ISO:
				if (capability.indexOf("iso") == -1) {
					errorDesc = "Invalid magnetic encoding type: ISO.";
				}
				break;
			case AAMVA:
				if (capability.indexOf("iso") == -1) {
					errorDesc = "Invalid magnetic encoding type: AAMVA.";
				} else { // apply default settings only
					settings.get("mag.track3.bits").setValue("7");
					settings.get("mag.track3.sentinel.start").setValue("%");
				}
				break;
			case JIS:
				if (capability.indexOf("jis") == -1) {
					errorDesc = "Invalid magnetic encoding type: JIS.";
				} else { // apply default settings
					settings.get("mag.track1.parity").setValue(DataCharParity.Even.toString());
				}
				break;
		}
	
		if (!errorDesc.isEmpty()) {
			error.ERRSET_DESC(65008, errorDesc);
		}
	}
	
	/**
	 * Helper function for validating the user specified preheat value used in printJob
	 * @param preheat
	 * @param error
	 */
	public static void validateKPreheatLevels(short preheat, Error error){
		//validate kpreheat
		if(preheat < -50 || preheat > 50){
			error.ERRSET_DESC(65008, String.format("Invalid preheat value: %d - min value: -50, max value: 50.", preheat));
		}
	}
	
	public static int validateCopies(int copies, Error error) {
		// 0 means unset and falls back to jobVars.copies; negative values are returned unchanged.
		// If both are 0, the error is set and 0 is returned.
		if (copies == 0) {  // user did not set number of copies
			if (jobVars.copies == 0) {  // user did not set jobVars copies
				error.ERRSET_DESC(65008, "Argument 'copies' must be greater than 0.");
			} else {   // user did set jobVars copies
				copies = jobVars.copies;
			}
		} 
		
		return copies;
	}
	
	/**
	 * Checks the specified destination setting against the installed laminate type. This check will throw
	 * and error if the card destination and laminate are not valid.
	 * 
	 * @throws Error 
	 */
	public static void verifyCardDestination(Map<String, Setting> settings, Error zmcError) throws Error{
		boolean hasLaminator = helpers.hasLaminator(zmcError);
		CardDestination destination = CardDestination.valueOf(settings.get("card.destination").getValue());
		
		// The name check is case sensitive.
		if (!hasLaminator && destination.toString().contains("Lam")) {
			zmcError.ERRSET_DESC(65008, "Invalid card destination, laminator is not installed.");
			throw zmcError;
		}
		
		// A laminate type of 0 is treated as no laminate installed on that side; with no laminator
		// both stay 0.
		int topLamType = 0;
		int botLamType = 0;
		if (hasLaminator) {
			// get laminate info
			Map<String, String> laminateInfo = helpers.getLaminateInfo(zmcError);
			CommandHelperUtil.checkForError(zmcError, new ZMCBase.Response(), true);
			topLamType = Integer.parseInt(laminateInfo.get("top_laminate.type"));
			botLamType = Integer.parseInt(laminateInfo.get("bottom_laminate.type"));
		}
		
		String err = "";
		switch (destination) {
			case Eject:
			case LaminatorNone:
				if (botLamType != 0 || topLamType != 0) {
					err = "Installed laminate is not compatible with card destination.\nRemove laminate or correct the card destination.";
				} else if (hasLaminator && !jobVars.destinationSetByUser()) {
					settings.get("card.destination").setValue(CardDestination.LaminatorNone.toString());
				}
				break;
			case LaminatorTop:
				if (topLamType == 0) {
					err = "Installed laminate is not compatible with card destination.\nInstall top laminate or correct the card destination.";
				} else if (botLamType != 0) {
					err = "Installed laminate is not compatible with card destination.\nRemove bottom laminate or correct the card destination.";
				}
				break;
			case LaminatorBottom:
				if (botLamType == 0) {
					err = "Installed laminate is not compatible with card destination.\nInstall bottom laminate or correct the card destination.";
				} else if (topLamType != 0) {
					err = "Installed laminate is not compatible with card destination.\nRemove top laminate or correct the card destination.";
				}
				break;
			case LaminatorBoth:
				Map<String, String> capabilities = helpers.getCapabilitiesInfo(zmcError);
				// Needs laminate on both sides and a laminator reported as "2_side", compared
				// ignoring case.
				boolean isTwoSided = capabilities.get("laminator_type").equalsIgnoreCase("2_side");
				boolean laminateOkay = (botLamType != 0 && topLamType != 0 && isTwoSided);
				if (!laminateOkay) {
					err = "Installed laminate is not compatible with card destination.\nInstall top and bottom laminate or correct the card destination.";
				}
				break;
		}
		
		if (!err.isEmpty()) {
			zmcError.ERRSET_DESC(65025, err);
			throw zmcError;
		}
	}
	
	/**
	 * Checks the specified print type against the installed ribbon.
	 * @param sPrintType the print type name used in the error message
	 * @param printType the print type to check
	 * @param error receives the error description
	 */
	public static void validatePrintType(String sPrintType, PrintType printType, Error error) {
		// Get media info
		Map<String, String> mediaInfo = helpers.getMediaInfo(error);
			
		// Skips the ribbon check if reading media info already set an error.
		if (error.getID() == 0) {
			boolean err = false;
			// Matching is by lowercase substring, using a fixed locale so case mapping does not
			// vary with the default locale.
			String ribbonDesc = mediaInfo.get("ribbon.description").toLowerCase(Locale.US);
			
			switch(printType) {
				case Color:
					if (ribbonDesc.indexOf("ymc") == -1 && ribbonDesc.indexOf("kdo") == -1) {
						err = true;
					}
					break;
				case GrayUV:
				case MonoUV:
					if (ribbonDesc.indexOf("uv") == -1) {
						err = true;
					}
					break;
				case MonoK:
					if (ribbonDesc.indexOf("ymck") == -1 && 
							ribbonDesc.indexOf("ymcuvk") == -1 &&
							ribbonDesc.indexOf("mono") == -1 &&
							ribbonDesc.indexOf("kro") == -1 &&
							ribbonDesc.indexOf("black") == -1 &&
							ribbonDesc.indexOf("white") == -1 &&
							ribbonDesc.indexOf("red") == -1 &&
							ribbonDesc.indexOf("blue") == -1 &&
							ribbonDesc.indexOf("silver") == -1 &&
							ribbonDesc.indexOf("gold") == -1) {
						err = true;
					}
					break;
				case Overlay:
					if (ribbonDesc.indexOf("ymcko") == -1 && 
							ribbonDesc.indexOf("kro") == -1 &&
							ribbonDesc.indexOf("kdo") == -1) {
						err = true;
					}
					break;
				case GrayDye:
					// accepted with any ribbon
					break;
				case Inhibit:
					// Any description containing the letter "i" passes.
					if (ribbonDesc.indexOf("i") == -1) {
						err = true;
					}
					break;
				case Helper:
					if (ribbonDesc.indexOf("ymckh") == -1 && 
							ribbonDesc.indexOf("ymcuvkh") == -1) {
						err = true;
					}
					break;
				default:
					err = true;
					break;
			}
		
			if (err) {
				error.ERRSET_DESC(65025, 
						String.format("Selected printType '%s' is not valid with installed '%s' ribbon.", 
								sPrintType, helpers.getMediaInfo(error).get("ribbon.description")));
			}
		}
	}
	
	/**
	 * Checks the specified sPrintType against a BMP image
	 * @param byteImage the entire byte array that represents a BMP image
	 * @param sPrintType
	 * @param printType
	 * @param error
	 */
	public static void validateImageBpp( byte[] byteImage, String sPrintType, PrintType printType, Error error ) {

		// Check that the printJob arguments are compatible with bpp
		String err = "";
		// In a BMP with a 14-byte file header and a BITMAPINFOHEADER, offset 28 is the low byte of
		// the bits-per-pixel field. Print types not listed here are not checked.
		if (printType == PrintType.Color && byteImage[28] != 24) {
			err = String.format("Invalid image bit count, printType of %s must be 24 bits per pixel.", sPrintType);
		} else if (printType == PrintType.GrayUV && byteImage[28] != 8) {
			err = String.format("Invalid image bit count, printType of %s must be 8 bits per pixel.", sPrintType);
		} else if (printType == PrintType.MonoK || printType == PrintType.Overlay || printType == PrintType.MonoUV 
				|| printType == PrintType.Inhibit) {
			if (byteImage[28] != 1) {
				err = String.format("Invalid image bit count, printType of %s must be 1 bits per pixel.", sPrintType);
			}
		} 
			
		if (!err.isEmpty()) {
			error.ERRSET_DESC(65008, err);
		}
	}
	
	/**
	 * Sanitizes magnetic data to ensure that it is valid. If the magnetic data is invalid an appropriate error
	 * will be thrown. If the data is valid it will be xml encoded in preparation for printing.
	 * @param encodingType
	 * @param magData
	 * @param error
	 */
	public static void validateMagData(EncodingType encodingType, Job.TrackData magData, Error error) {
		// check number of characters
		int t1Max = 76;
		int t2Max = 37;
		int t3Max = 104;
		// Limits per track (1/2/3): ISO 76/37/104, AAMVA 79/37/79, JIS 69/37/104.
		if (encodingType == EncodingType.AAMVA) {
			t1Max = 79;
			t3Max = 79;
		} else if (encodingType == EncodingType.JIS) {
			t1Max = 69;
		}
		
		String err = "";
		// Only the first over-long track is reported. Lengths are checked before XML encoding, so
		// encoded data may be longer.
		if (magData.track1.length() > t1Max) {
			err = String.format("Track 1 data length (%d) is invalid.", magData.track1.length());
		} else if (magData.track2.length() > t2Max) {
			err = String.format("Track 2 data length (%d) is invalid.", magData.track2.length());
		} else if (magData.track3.length() > t3Max) {
			err = String.format("Track 3 data length (%d) is invalid.", magData.track3.length());
		}
		
		if (!err.isEmpty()) {
			error.ERRSET_DESC(65008, err);
		}
		
		if (error.getID() == 0) {
			// check allowable characters
			String track1AllowedChars = "\" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%'()*+,-./;:<@>=^]\"[&_\"";
			String track2AllowedChars = "0123456789:;<=>";
			String track3AllowedChars = "0123456789:;<=>";
			// Character checks and XML encoding run only for ISO and AAMVA; JIS data passes
			// through unchanged.
			if (encodingType == EncodingType.ISO || encodingType == EncodingType.AAMVA)  {
				if (encodingType == EncodingType.AAMVA) {
					track1AllowedChars = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789$()-./^";
					track2AllowedChars = "0123456789=";
					track3AllowedChars = "\" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789?!#$%'()*+,-./;:<@>=^]\"[&_\"";
				}
				
				// check bad characters on track 1, 2 and 3
				if (magData.track1.length() > 0) {
					if (!checkTrackData(magData.track1, track1AllowedChars)) {
						error.ERRSET_DESC(65008, "Track 1 data is invalid."); 
					} else {
						xmlEncodeData(1, magData);
					}
				}

				if (error.getID() == 0) {
					if (magData.track2.length() > 0) {
						if (!checkTrackData(magData.track2, track2AllowedChars)) {
							error.ERRSET_DESC(65008, "Track 2 data is invalid.");
						} else {
							xmlEncodeData(2, magData);
						}
					}
					
					if (error.getID() == 0) {
						if (magData.track3.length() > 0) {
							String allowedT3Chars = track3AllowedChars;
							// For AAMVA, track 3 is checked against the AAMVA track 1 set.
							if (encodingType == EncodingType.AAMVA) {
								allowedT3Chars = track1AllowedChars;
							}

							if (!checkTrackData(magData.track3, allowedT3Chars)) {
								error.ERRSET_DESC(65008, "Track 3 data is invalid.");
							} else {
								xmlEncodeData(3, magData);
							}
						}	
					}
				}
			}
		}
	}
	
	/**
	 * Helper function to decode the data and replace any xml entities in the text with actual values
	 * @param data
	 */
	public static String xmlDecodeData(String data) {
		String substring = "&amp;";
		int index = 0;
		// Each entity is searched for from the start of the string; index++ moves past the
		// replaced position.
		while ((index = data.indexOf(substring ,index)) != -1) {
			data = data.substring(0, index) + "&" + data.substring(index + substring.length());
			index++;
		}
		substring = "&lt;";
		index = 0;
		while ((index = data.indexOf(substring, index)) != -1) {
			data = data.substring(0, index) + "<" + data.substring(index + substring.length());
			index++;
		}
		substring = "&gt;";
		index = 0;
		while ((index = data.indexOf(substring, index)) != -1) {
			data = data.substring(0, index) + ">" + data.substring(index + substring.length());
			index++;
		}
		
		return data;
	}
	
	/**
	 * Replaces '&', '<' and '>' in the selected track with xml entities.
	 * @param trackNumber the track to encode (1, 2, otherwise 3)
	 * @param magData the track data, updated in place
	 */
	private static void xmlEncodeData(int trackNumber, Job.TrackData magData) {
		int index = 0;
		String t = "";
		String trackData = "";
		if (trackNumber == 1) {
			trackData = magData.track1;
		} else if (trackNumber == 2) {
			trackData = magData.track2;
		} else {
			trackData = magData.track3;
		}
		
		// i skips over the inserted entity so its own '&' is not encoded again. Example: in "a&b"
		// the '&' at 1 becomes "&amp;", i becomes 5, and the next character read is 'b' at 6.
		for (int i = 0; i < trackData.length(); i++) {
			if (trackData.charAt(i) == '&') {
				// index tracks the search position separately from i and moves past each inserted
				// entity.
				index = trackData.indexOf("&", index);
				if (index != -1) {
					t = "&amp;";
					trackData = StringUtils.replaceCharAt(trackData, index, t);
					i += t.length() - 1;
					index += t.length();
				}
			} else if (trackData.charAt(i) == '<') { 
				index = trackData.indexOf("<", index);
				if (index != -1) {
					t = "&lt;";
					trackData = StringUtils.replaceCharAt(trackData, index, t);
					i += t.length() - 1;
					index += t.length();
				}
			} else if (trackData.charAt(i) == '>') {
				index = trackData.indexOf(">", index);
				if (index != -1) {
					t = "&gt;";
					trackData = StringUtils.replaceCharAt(trackData, index, t);
					i += t.length() - 1;
					index += t.length();
				}
			}
		}
		
		if (trackNumber == 1) {
			magData.track1 = trackData;
		} else if (trackNumber == 2) {
			magData.track2 = trackData;
		} else {
			magData.track3 = trackData;
		}
	}
	
	/**
	 * Helper function to determine if the track data is valid for the specified list 
	 * of allowed characters.
	 * @param track
	 * @param allowedChars
	 * @return true if the data is valid, else false
	 */
	private static boolean checkTrackData(String track, String allowedChars) {
		// An empty track always returns true.
		for (int i = 0; i < track.length(); i++) {
			int result = allowedChars.indexOf(track.charAt(i));
			if (result == -1) {
			    return false;
			}
		}
		return true;
	}

	/**
	 * Validate wireless parameteres
	 * @param wirelessInfo
	 * @throws SettingsException
	 */
	public static void validateWirelessParameters(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		// The crypto check runs before the key check, and the key check may replace a WPA/WPA2
		// String key with a calculated one.
		validateSecurityAndCryptoTypes(wirelessInfo);
		validateWirelessKey(wirelessInfo);
		validateIPAddress(wirelessInfo);
		validateWirelessChannel(wirelessInfo);
		validateBSSID(wirelessInfo);
	}

	/**
	 * Validate security and crypto types for wireless parameters
	 * @param wirelessInfo
	 * @throws SettingsException 
	 */
	static void validateSecurityAndCryptoTypes(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		// Skipped when either type is null; security types not listed below always fail.
		if ((wirelessInfo.securityType != null) && (wirelessInfo.cryptoType != null)) {
			boolean areTypesCompatible = false;
			
			switch (wirelessInfo.securityType) {
				case Open:
					if (wirelessInfo.cryptoType.equals(WirelessCryptoType.None)) {
						areTypesCompatible = true;
					}
					break;
				case WEP40:
				case WEP104:
					if (wirelessInfo.cryptoType.equals(WirelessCryptoType.RC4)) {
						areTypesCompatible = true;
					}
					break;
				case WPA:
				case WPA2:
					if (wirelessInfo.cryptoType.equals(WirelessCryptoType.TKIP) || 
							wirelessInfo.cryptoType.equals(WirelessCryptoType.CCMP)) {
						areTypesCompatible = true;
					}
					break;
			}
			
			if (!areTypesCompatible) {
				throw new SettingsException("Security-Crypto configuration mismatch.");
			}
		}
	}
	
	/**
	 * Validate wireless key
	 * @param wirelessInfo
	 * @throws SettingsException
	 */
	static void validateWirelessKey(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		if ((wirelessInfo.securityType != null) && (wirelessInfo.wirelessKey != null)) {
			if (wirelessInfo.securityType != WirelessSecurityType.Open) {
				// Only String keys are converted; keys of other types are left as they are.
				if ((wirelessInfo.securityType == WirelessSecurityType.WPA || wirelessInfo.securityType == WirelessSecurityType.WPA2) &&
						(wirelessInfo.wirelessKey.getClass().equals(String.class))) {
					wirelessInfo.wirelessKey = CommandHelperUtil.calculateWirelessKey(wirelessInfo);
				} else if (!validateWirelessKeyLen(wirelessInfo)) {
					throw new SettingsException("Wirelesskey length is not valid for selected security type.");
				}
			}
		}
	}
	
	/**
	 * Validate wireless key length
	 * @param wirelessInfo
	 * @return true if the key length fits the security type, else false
	 * @throws SettingsException 
	 */
	private static boolean validateWirelessKeyLen(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		boolean returnValue = false;
		int keyLength = 0;
		
		// The key is either a String, measured in characters, or an Integer[], measured in
		// elements.
		if (wirelessInfo.wirelessKey.getClass().equals(String.class)) {
			keyLength = ((String)wirelessInfo.wirelessKey).length();
		} else {
			keyLength = ((Integer[])wirelessInfo.wirelessKey).length;
		}
		
		// Security types other than those listed return false.
		switch(wirelessInfo.securityType) {
			case WEP40:
				returnValue = keyLength == 5;  // key length must be 5
				break;
			case WEP104:
				returnValue = keyLength == 13;  // key length must be 13
				break;
			case WPA:
			case WPA2:
				returnValue = keyLength == 32; // key length must be 32
				break;
		}
		
		return returnValue;
	}

	/**
	 * Validate wireless channel
	 * @throws SettingsException 
	 */
	private static void validateWirelessChannel(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		if ((wirelessInfo.channel != null)) {
			// Only the upper bound is checked.
			if (wirelessInfo.channel > 14) {
				throw new SettingsException(String.format("Invalid channel value:%d - max value:14", wirelessInfo.channel));
			}
		}
	}
	
	/**
	 * Validates the BSSID. Returns true if the bssid is valid; otherwise false.
	 * 
	 * @param value
	 *            The bssid, six hexadecimal numbers separated by colons.
	 * @return true if the BSSID is valid; otherwise false.
	 */
	static boolean validateBssid(String value) { 
		// The bssid must contain six hexadecimal numbers separated by colons.
		int count = 0;
		if (value.contains(":")) {
			String array[] = value.split("\\:", -1); // limit -1 keeps trailing empty strings
			count = array.length - 1; // -1 because array will contain one more element than number
			// of times that ":" appeared in string
		}
		
		// Only the colon count and overall length are checked: "0:1:2:3:4:5" is 11 characters and
		// "00:11:22:33:44:55" is 17.
		return ((count == 5) && (value.length() >= 11) && (value.length() <= 17));
	}
	
	/**
	 * Validate BSSID
	 * @param wirelessInfo
	 * @throws SettingsException
	 */
	private static void validateBSSID(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		// A null or empty bssid is not validated.
		if ((wirelessInfo.bssid != null) && (!wirelessInfo.bssid.isEmpty())) {
			if (!validateBssid(wirelessInfo.bssid)) {
				throw new SettingsException("Invalid bssid value, must contain six " + 
					"hexadecimal numbers separated by colons.");
			}
		}
	}
	
	/**
	 * Validate IP address - checked only when an address is set
	 * @param wirelessInfo
	 * @throws SettingsException
	 */
	private static void validateIPAddress(WirelessNetworkInfo wirelessInfo) throws SettingsException {
		if ((wirelessInfo.address != null) && (!wirelessInfo.address.isEmpty())) { 
			boolean validIP = NetworkUtils.validateIPAddress(wirelessInfo.address);
			if (!validIP) {
				throw new SettingsException(String.format("Invalid IP Address - %s", wirelessInfo.address));
			}
		} 
	}

}
