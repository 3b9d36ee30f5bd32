package com.zebra.sdk.zmotif.common.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.WirelessCryptoType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.job.internal.ZmotifJob;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;

import java.util.Map;

/**
 * Container for various validation helper methods.
 *
 */
public class ZmotifValidatorUtil {
   
	/**
	 * Shared static state: setHelpers and setJobVariables must run before any validator that reads
	 * helpers or jobVars, or those calls fail with a NullPointerException. Every caller in the
	 * process sees the last values set.
	 */
	private static ZmotifJobVariables jobVars = null;
	private static CommandHelperUtil helpers = null;
	
	public static void setHelpers(CommandHelperUtil helper) {
		helpers = helper;
	}
	
	public static void setJobVariables(ZmotifJobVariables variables) {
		jobVars = variables;
	}
	
	/**
	 * Verifies the validity of the magnetic encoding type.
	 * Invalid encoder types generate errors.
	 * 
	 * Depending on the type ( ISO, AAMVA or JIS ) this method may 
	 * make minor changes not requiring user interaction by adjusting  
     * device values within the container.
     * 
	 * @param setting_map	- The program mode settings
	 * @param error			- Error result returned to the caller 
	 * @throws ConnectionException
	 * @throws ZebraCardException
	 * @throws SettingsException
	 */
	public static void validateMagEncoderType( Map<String, Setting> setting_map, CardError error) throws ConnectionException, ZebraCardException, SettingsException {
		// Reports a mismatch through error with code 65008 instead of throwing. For AAMVA and JIS
		// it rewrites entries in setting_map, so the caller sees the adjusted settings. The
		// "mag.encoding_type" value must be an exact MagEncodingType constant name, or valueOf
		// throws.
		String encoder;
		String error_msg;
		Map<String, String> data;

		data = helpers.getCapabilitiesInfo(error);
		CommandHelperUtil.checkForError(error, new ZMCBase.Response(), true);
		
		error_msg = "";
		encoder = data.get("mag_encoder");
		
		switch( MagEncodingType.valueOf(setting_map.get("mag.encoding_type").getValue())) {
			case ISO:
				if( encoder.indexOf("iso" ) == -1)
					error_msg = "Invalid magnetic encoding type: ISO.";
				break;
			// AAMVA is accepted on any encoder whose "mag_encoder" text contains "iso", matched as
			// a substring.
			case AAMVA:
				if( encoder.indexOf("iso" ) == -1)
					error_msg = "Invalid magnetic encoding type: AAMVA.";
				else {
					// Need to set some values to automatically enable AAMVA mode
					setting_map.get("mag.track3.bits").setValue(("7"));
					setting_map.get("mag.track3.sentinel.start").setValue(("%"));
				}
				break;
			case JIS:
				if( encoder.indexOf("jis" ) == -1)
					error_msg = "Invalid magnetic encoding type: JIS.";
				else {
					// Need to set parity value for JIS mode...
					setting_map.get("mag.track1.parity").setValue(DataCharParity.Even.toString());
				}
				break;
			default:
				break;
		}
		
		if( ! error_msg.isEmpty() )
			error.ERRSET_DESC(65008, error_msg);
	}
	
	/**
	 * Validates that the preheat level is within the (-50) - 50 range.
	 * 
	 * @param level		- The preheat setting to be validated
	 * @param error		- Error result returned to the caller
	 */
	public static void validateKPreheatLevels( short level, CardError error ) {
		// Both bounds are inclusive, so -50 and 50 pass.
		int min = -50;
		int max = 50;
		
		if (level < min || level > max )
			error.ERRSET_DESC(65008, String.format("Invalid preheat value: %d - minimum value: %d, maximum value: %d.", level, min, max));		
	}

	/**
	 * Verifies that the card destination is compatible with the installed
	 * laminator and laminate. When no laminate is installed and the user
	 * did not set the destination, the destination is set to LaminatorNone.
	 * 
	 * 
	 * @param setting_map		- The program mode settings
	 * @param error				- Error result returned to the caller
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	public static void verifyCardDestination( Map<String, Setting> setting_map, CardError error) throws ConnectionException, SettingsException, ZebraCardException {
		Map<String, String> data;
		
		// Unlike most validators here, this one throws. It uses 65008 when a laminator destination
		// is chosen with no laminator, and 65025 for laminate mismatches. The error argument is
		// only passed on to the helpers.
		boolean laminator_installed = helpers.hasLaminator(error);
		
		CardDestination destination = CardDestination.valueOf(setting_map.get("card.destination").getValue());
		
		if (!laminator_installed && destination.getValue().contains("lam")) {
			throw new ZebraCardException(65008, "Invalid card destination, laminator is not installed.");
		}
		
		// A laminate type of 0 means no laminate on that side. Both stay 0 when no laminator is
		// installed.
		int top_laminate_type = 0;
		int bottom_laminate_type = 0;
		
		if (laminator_installed) {
			data = helpers.getLaminateInfo(error);
			CommandHelperUtil.checkForError(error, new ZMCBase.Response(), true);

			top_laminate_type = Integer.parseInt(data.get("top_laminate.type"));
			bottom_laminate_type = Integer.parseInt(data.get("bottom_laminate.type"));
		}
		
		String err_msg = "";
		switch (destination) {
			case LaminatorNone:
			case Eject:
			{
				// Laminate on either side rejects a non-laminating destination. Otherwise the
				// destination is rewritten to LaminatorNone only when a laminator exists and
				// jobVars shows the user did not choose it.
				if (bottom_laminate_type != 0 || top_laminate_type != 0)  {
					err_msg = "Installed laminate is not compatible with card destination.\n";
					err_msg += "Remove laminate or correct the card destination.";
				} else if (laminator_installed && !jobVars.destinationSetByUser()) {
					// set laminator to none but only if the laminator is installed and if user didn't directly set the destination
					setting_map.get("card.destination").setValue(CardDestination.LaminatorNone.toString());
				}
				break;
			}
			case LaminatorTop:
			{
				if (top_laminate_type == 0) {
					err_msg = "Installed laminate is not compatible with card destination.\n";
					err_msg += "Install top laminate or correct the card destination.";
				} else if (bottom_laminate_type != 0) {
					err_msg = "Installed laminate is not compatible with card destination.\n";
					err_msg += "Remove bottom laminate or correct the card destination.";
				}
				break;
			}
			case LaminatorBottom:
			{
				if (bottom_laminate_type == 0) {
					err_msg = "Installed laminate is not compatible with card destination.\n";
					err_msg += "Install bottom laminate or correct the card destination.";
				} else if (top_laminate_type != 0) {
					err_msg = "Installed laminate is not compatible with card destination.\n";
					err_msg += "Remove top laminate or correct the card destination.";
				}
				break;
			}
			case LaminatorBoth:
			{
				// LaminatorBoth also needs a laminator reporting "2_side". The capabilities query
				// is made only for this case.
				Map<String, String> capabilities_map = helpers.getCapabilitiesInfo(error);
				String laminator_type = capabilities_map.get("laminator_type");
				boolean dual_laminator = laminator_type.equalsIgnoreCase("2_side");

				if (bottom_laminate_type == 0 || top_laminate_type == 0 || !dual_laminator) {
					err_msg = "Installed laminate is not compatible with card destination.\n";
					err_msg += "Install top and bottom laminate or correct the card destination.";
				}
				break;
			}
			default:
				break;
		}
		
		if (!err_msg.isEmpty()) {
			throw new ZebraCardException(65025, err_msg);
		}
	}
	
	/**
	 * Verifies that the printType value reported by the SDK caller
	 * is valid for the currently installed ribbon. Mismatches result
	 * in an error.
	 * 
	 * @param print_type_name	The color of the object to print
	 * @param print_type_obj	The enumerated color data type style
	 * @param error_result		- Error result returned to the caller
	 * @throws ConnectionException
	 * @throws SettingsException
	 */
	public static void validatePrintType( String print_type_name, PrintType print_type_obj, CardError error_result) throws ConnectionException, SettingsException {
		// Media info is read once. If that query set an error, no ribbon check runs and the error
		// is left as set.
		Map<String, String> data = helpers.getMediaInfo(error_result);
		String ribbon;
		
		if( error_result.getID() == 0 ) {
			// The description is lowercased, so every check below is a case-insensitive substring
			// match. For example, "YMCKO" satisfies Color, MonoK and Overlay.
			ribbon = data.get("ribbon.description").toLowerCase();
			boolean error = false;
			
			switch( print_type_obj ) {
			case Color:
				// Ribbon must be YMC or KDO...
				if( ribbon.indexOf("ymc") == -1 && ribbon.indexOf("kdo") == -1 )
					error = true;
				break;
			case MonoK:
				 //Ribbon must be one of the following... 
				if( ribbon.indexOf("ymck") == -1 && ribbon.indexOf("ymcuvk") == -1 && ribbon.indexOf("mono") == -1
					 && ribbon.indexOf("kro") == -1 && ribbon.indexOf("black") == -1 && ribbon.indexOf("white") == -1
					 && ribbon.indexOf("red") == -1 && ribbon.indexOf("blue") == -1 && ribbon.indexOf("silver") == -1
					 && ribbon.indexOf("gold") == -1 && ribbon.indexOf("wrkr") == -1 && ribbon.indexOf("scratch-off") == -1 )
					error = true;
				break;
			case Overlay:
				if( ribbon.indexOf("ymcko") == -1 && ribbon.indexOf("kro") == -1 && ribbon.indexOf("kdo") == -1 )
					error = true;
				break;
			case WhiteResin:
				if ( ribbon.indexOf("wrkr") == -1)
					error = true;
				break;
			case Inhibit:
				if( ribbon.indexOf("i") == -1 )
					error = true;
				break;
			// GrayDye accepts any ribbon.
			case GrayDye:
				break;
			case GrayUV:
			case MonoUV:
				if( ribbon.indexOf("uv") == -1 )
					error = true;
				break;
			case Helper:
				if( ribbon.indexOf("ymckh") == -1 && ribbon.indexOf("ymcuvkh") == -1 )
					error = true;
				break;
			// Print types not listed above always fail.
			default:
				error = true;	
				break;
			}
			
			// The message queries media info again to show the description in its reported case.
			if( error ) 
				error_result.ERRSET_DESC(65025,
		                     String.format("Selected printType '%s' is not valid with installed '%s' ribbon.", print_type_name, helpers.getMediaInfo(error_result).get("ribbon.description")));
		}
	}
	
	/**
	 * Validates the number of Bits Per Pixel in the image data header byte array.
	 * 
	 * @param image_data	The byte array of image data.
	 * @param print_type_name	String describing the enumerated print type.
	 * @param print_type_obj	The enumerated print/ribbon type.
	 * @param error_result		- Error result returned to the caller
	 */
	public static void validateImageBpp( byte[] image_data, String print_type_name, PrintType print_type_obj, CardError error_result) {
		// Byte 28 of image_data holds the bit count, so the array needs at least 29 bytes or
		// indexing throws. Expected values are 0x18 (24) for Color, 0x08 for the grey types and
		// 0x01 for the one-bit types. Print types outside these groups are not checked.
		String err_msg;
		
		err_msg = "";
		if( print_type_obj == PrintType.Color ) {
			if( image_data[28] != 0x18 )
				err_msg = String.format("Invalid image bit count, printType of %s must be 24 bits per pixel.", print_type_name );
		}
		else if( print_type_obj == PrintType.GrayUV || print_type_obj == PrintType.GrayDye ) {
			if( image_data[28] != 0x08 )
				err_msg = String.format("Invalid image bit count, printType of %s must be 8 bits per pixel.", print_type_name );
		}
		else if( print_type_obj == PrintType.MonoK || print_type_obj == PrintType.Overlay ||
				 print_type_obj == PrintType.MonoUV ||  print_type_obj == PrintType.Inhibit ||
				 print_type_obj == PrintType.WhiteResin ||  print_type_obj == PrintType.Helper ) { 

			if( image_data[28] != 0x01 )
				err_msg = String.format("Invalid image bit count, printType of %s must be 1 bits per pixel.", print_type_name );
		}

		if( !err_msg.isEmpty())
			error_result.ERRSET_DESC(65008, err_msg);	
	}
	
	/**
	 * Validates that WhiteResin and MonoK print types are not used on the same side.
	 * 
	 * @param prn_info			The print job containing the graphics objects added so far.
	 * @param graphics_data		The current GraphicsInfo object.
	 * @param error_result		- Error result returned to the caller
	 */
	public static void validateWrKrPrintConfig( ZMTPrn prn_info, GraphicsInfo graphics_data, CardError error_result) {
		String err_msg;
		
		err_msg = "";
		// Compares graphics_data only with objects already in prn_info, so call this before adding
		// graphics_data. The first conflict on the same side sets 65008 and ends the scan.
		int data_count = prn_info.getGraphicsObjectCount();
		
		if( data_count < 1)
			return;
		
		for( int i=0; i < data_count; i++ ) {
			// Look for sides with WhiteResin and MonoK printing...
			if( prn_info.grData.get(i).side == graphics_data.side ) {
				if( (prn_info.grData.get(i).printType == PrintType.WhiteResin && graphics_data.printType == PrintType.MonoK) ||
				    (prn_info.grData.get(i).printType == PrintType.MonoK && graphics_data.printType == PrintType.WhiteResin) ) {
					err_msg = "WhiteResin and MonoK print types are not permitted on the same side.";
					error_result.ERRSET_DESC(65008, err_msg);	
					break;
				}
			}
		}
	}

	/**
	 * Validates the magnetic data based on the MagEncodingType.
	 * 
	 * @param encoding_type		The type of encoding scheme
	 * @param track_data		The TrackData container object
	 * @param error_result		- Error result returned to the caller
	 */
	public static void validateMagData( MagEncodingType encoding_type, ZmotifJob.TrackData track_data, CardError error_result) {
		// Limits apply to the raw text before XML encoding: ISO 76/37/104, AAMVA 79/37/79, JIS
		// 69/37/104. Only the first overlong track is reported. All three tracks must be non-null.
		int track1_max = 76;
		int track2_max = 37;
		int track3_max = 104;
		String err_msg;
		
		if( encoding_type == MagEncodingType.AAMVA ) {
			track1_max = track3_max = 79;
		}
		else if( encoding_type == MagEncodingType.JIS ) { 
			track1_max = 69;
		}
		
		err_msg = "";
		
		// Verify string length...
		if( track_data.track1.length() > track1_max ) {
			err_msg = String.format("Track 1 data length (%d) is invalid.", track_data.track1.length());
		} else if( track_data.track2.length() > track2_max )
			err_msg = String.format("Track 2 data length (%d) is invalid.", track_data.track2.length());
		else if( track_data.track3.length() > track3_max )
			err_msg = String.format("Track 3 data length (%d) is invalid.", track_data.track3.length());

		if( !err_msg.isEmpty() )
			error_result.ERRSET_DESC(65008, err_msg);

		// Character checks run only if error_result holds no error, including one set before this
		// call. JIS gets no character check and no XML encoding.
		if (error_result.getID() == 0) {
			// Find allowed values in char set...
			String track1_valid, track2_valid, track3_valid;

			track1_valid = "\" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%'()*+,-./;:<@>=^]\"[&_\"";
			track2_valid = "0123456789:;<=>";
			track3_valid = "0123456789:;<=>";
	    	
			// ISO and AAMVA requires different fields than other data...
			if( encoding_type == MagEncodingType.ISO || encoding_type == MagEncodingType.AAMVA ) {
				if( encoding_type == MagEncodingType.AAMVA ) {
					track1_valid = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789$()-./^";
					track2_valid = "0123456789=";
					track3_valid = "\" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789?!#$%'()*+,-./;:<@>=^]\"[&_\"";
				}
				
				// Encode character sequences not allowed in an XML file...
				if( track_data.track1.length() > 0 ) {
					// Each track is encoded only after it passes its check, and empty tracks are
					// skipped. A later track is not checked once an earlier one fails, so earlier
					// tracks may already be encoded.
					if( !checkTrackData(track_data.track1, track1_valid))
						error_result.ERRSET_DESC(65008, "Track 1 data is invalid.");
					else
						xmlEncodeData(1, track_data);
				}
				
				if( error_result.getID() == 0 && track_data.track2.length() > 0 ) {
					if( !checkTrackData(track_data.track2, track2_valid))
						error_result.ERRSET_DESC(65008, "Track 2 data is invalid.");
					else
						xmlEncodeData(2, track_data);
				}
				
				if( error_result.getID() == 0 && track_data.track3.length() > 0 ) {
					if( !checkTrackData(track_data.track3, track3_valid))
						error_result.ERRSET_DESC(65008, "Track 3 data is invalid.");
					else
						xmlEncodeData(3, track_data);
				}
			}
		}
	}
	
	/**
	 * Decodes the XML entities &amp;, &lt; and &gt; in the string.
	 * 
	 * @param data String containing the data to decode.
	 */
	public static String xmlDecodeData( String data) {
		// Each entity pass rescans from 0 and resumes one past each replacement. &amp; is handled
		// before &lt; and &gt;.
		String bad_char, good_char;
		int index = 0;
		
		// &amp; to &
		bad_char = "&amp;";
		good_char = "&";

		index = 0;
		while( (index = data.indexOf(bad_char, index)) != -1 ) {
			data = data.substring(0, index) + good_char + data.substring(index + bad_char.length());
			index++;
		}
		
		// &lt; to <
		bad_char = "&lt;";
		good_char = "<";

		index = 0;
		while( (index = data.indexOf(bad_char, index)) != -1 ) {
			data = data.substring(0, index) + good_char + data.substring(index + bad_char.length());
			index++;
		}
		
		// &gt; to >
		bad_char = "&gt;";
		good_char = ">";

		index = 0;
		while( (index = data.indexOf(bad_char, index)) != -1 ) {
			data = data.substring(0, index) + good_char + data.substring(index + bad_char.length());
			index++;
		}
		
		return data;
	}
	
	/**
	 * Encodes the characters not allowed in XML data, specifically 
	 * <, >, &
	 * 
	 * @param track_num		The track number(1-3) to encode
	 * @param track_data	The container holding the data to encode.
	 */
	private static void xmlEncodeData( int track_num, ZmotifJob.TrackData track_data) {
		String track;
		String bad_char, good_char;
		int  index;
		char track_char;
		
		final char amp = '&', lt = '<', gt = '>';
		
		track = "";
		index = 0;
		
		// Any track_num other than 1 or 2 is treated as track 3.
		if( track_num == 1 )
			track = track_data.track1;
		else if( track_num == 2)
			track = track_data.track2;
		else 
			track = track_data.track3;
		
		// track grows as entities are inserted, so the bound is re-read on each pass.
		for( int i=0; i<track.length(); i++ ) {
			track_char = track.charAt(i);
			
			// "&amp;" "&"
			if( track_char == amp ) {
				bad_char = "&";
				good_char = "&amp;";
				if( (index = track.indexOf(bad_char, index)) != -1 ) {
					track = StringUtils.replaceCharAt(track, index, good_char);
					// Jumping i past the inserted entity keeps its own '&' from being encoded
					// again. For example, "A&B" becomes "A&amp;B" and i moves from 1 to 5, so the
					// next character read is 'B'. index moves by the same amount for the next
					// indexOf search.
					i = i + good_char.length() -1;
					index += good_char.length();
				}
			}
			// "&lt;" "<"
			else if( track_char == lt ) {
				bad_char = "<";
				good_char = "&lt;";
				if( (index = track.indexOf(bad_char, index)) != -1 ) {
					track = StringUtils.replaceCharAt(track, index, good_char);
					i = i + good_char.length() -1;
					index += good_char.length();
				}
			}
			// "&gt; to >
			else if( track_char == gt ) {
				bad_char = ">";
				good_char = "&gt;";
				if( (index = track.indexOf(bad_char, index)) != -1 ) {
					track = StringUtils.replaceCharAt(track, index, good_char);
					i = i + good_char.length() -1;
					index += good_char.length();
				}
			}
		}
		
		// Return the adjustments...
		if( track_num == 1 )
			track_data.track1 = track;
		else if( track_num == 2)
			track_data.track2 = track;
		else 
			track_data.track3 = track;
	}
	
	/**
	 * Verifies the track data string only contains valid characters
	 * 
	 * @param track_data	The string to validate.
	 * @param valid_chars	The valid characters
	 */
	private static boolean checkTrackData( String track_data, String valid_chars ) {
		boolean ok;
		
		ok = true;
		
		// An empty track passes. The scan stops at the first character not found in valid_chars.
		for( int i=0; i<track_data.length() && ok; i++ ) {
			// If not found in string, this is an invalid character...
			if( valid_chars.indexOf(track_data.charAt(i)) == -1 )
				ok = false;
		}
		
		return ok;
	}
	
	/**
	 * Validates combinations of security/crypto and wireless key
	 * 
	 * @param netInfo Configuration container
	 * @throws ZebraCardException
	 */
    public static void validateWirelessParameters(WirelessNetworkInfo netInfo) throws ZebraCardException {

        // Order matters because the key check may replace a WPA/WPA2 string key with its raw
        // value, and checking stops at the first exception. A null or empty address or bssid is
        // not checked.
        validateSecurityAndCryptoTypes(netInfo);
        validateWirelessKey(netInfo);
        if ((netInfo.address != null && !netInfo.address.isEmpty()) && !NetworkUtils.validateIPAddress(netInfo.address)) {
            throw new ZebraCardException(65008, String.format("Invalid [netInfo.address] value."));
        }
        if (netInfo.channel != null && netInfo.channel.byteValue() > 14) {
            throw new ZebraCardException(65008, "Invalid [netInfo.channel] value.");
        }
        if ((netInfo.bssid != null && !netInfo.bssid.isEmpty()) && !validateBssid(netInfo.bssid)) {
            throw new ZebraCardException(65008, "Invalid [netInfo.bssid] value, must contain six hexadecimal numbers separated by colons.");
        }
    }
	
	/**
	 * Validates wireless security type and crypto type match
	 * 
	 * @param netInfo Configuration container
	 * @throws ZebraCardException
	 */
	static void validateSecurityAndCryptoTypes(WirelessNetworkInfo netInfo) throws ZebraCardException {
		boolean valid;
		
		// Skipped when either type is null. A non-null pair must be OPEN with NONE, WEP40 or
		// WEP104 with RC4, or WPA or WPA2 with TKIP or CCMP. Any other security type fails.
		if( netInfo.securityType != null && netInfo.cryptoType != null ) {
			valid = false;
			switch( netInfo.securityType ) {
			case OPEN:
				if( netInfo.cryptoType == WirelessCryptoType.NONE )
					valid = true;
				break;
			case WEP40:
			case WEP104:
				if( netInfo.cryptoType == WirelessCryptoType.RC4 )
					valid = true;
				break;
			case WPA:
			case WPA2:
				if( netInfo.cryptoType == WirelessCryptoType.TKIP || netInfo.cryptoType == WirelessCryptoType.CCMP )
					valid = true;
				break;
			default:
				break;
			}
			
			if( !valid )
		        throw new ZebraCardException(65008, "Security-Crypto configuration mismatch.");
		
		}
	}
	
	/**
	 * Validates the wirelessKey; for WPA/WPA2 a string key is converted
	 * to the raw key value
	 * 
	 * @param netInfo Configuration container
	 * @throws ZebraCardException
	 */
	static void validateWirelessKey(WirelessNetworkInfo netInfo) throws ZebraCardException {
		
		// Nothing is checked unless both securityType and wirelessKey are set. Only a String key
		// under WPA/WPA2 is converted; other keys of non-OPEN types get the length check.
		if( netInfo.securityType != null && netInfo.wirelessKey != null ) {
			if( netInfo.securityType != WirelessSecurityType.OPEN ) {
				if( (netInfo.securityType == WirelessSecurityType.WPA || netInfo.securityType == WirelessSecurityType.WPA2) && 
					netInfo.wirelessKey.getClass().equals(String.class)) {
					// Calculate the raw key value for WPA/WPA2
					netInfo.wirelessKey = CommandHelperUtil.calculateWirelessKey(netInfo);
				}
				else {
					boolean valid = validateWirelessKeyLen(netInfo);
					if (!valid ) {
				        throw new ZebraCardException(65008, "Wirelesskey length is not valid for selected security type.");
					}
				}
			}
		}
	}
	
	/**
	 * Validates the wireless key length for supported security types.
	 * 
	 * @param netInfo Configuration container
	 * @return Indicates if the length is valid or not
	 */
	private static boolean validateWirelessKeyLen( WirelessNetworkInfo netInfo ) {
		int len=0;
		boolean valid;
		
		valid = false;
		// wirelessKey must be a String or an Integer[]; any other type throws ClassCastException.
		// Required lengths are 5 for WEP40, 13 for WEP104 and 32 for WPA/WPA2, and every other
		// security type is invalid.
		if( netInfo.wirelessKey.getClass().equals(String.class))
			len = ((String)netInfo.wirelessKey).length();
		else {
			len = ((Integer [])netInfo.wirelessKey).length;
		}
		
		// Check valid lens
		switch( netInfo.securityType ) {
			case WEP40:
			{
				if (len == 5) {
		    		valid = true;
		    	}
		    	break;
			}
			case WEP104:
			{
				if (len == 13) {
					valid = true;
		    	}
		    	break;
			}
			case WPA:
			case WPA2:
			{
				if (len == 32) {
					valid = true;
		    	}
		    	break;
			}
			default:
				break;
		}
		
		return valid;
	}
	
	/**
	 * Validates that the bssid uses the correct format
	 * 
	 * @param bssid The BSSID string
	 * @return Indicates if the BSSID format is valid
	 */
	static boolean validateBssid(String bssid) {
		// Checks only shape: exactly five colons and a total length of 11 to 17. That spans
		// "a:b:c:d:e:f" (11 characters) up to "aa:bb:cc:dd:ee:ff" (17 characters).
		boolean ok = false;

		int colonCount = 0;
		if (bssid.contains(":")) {
			//Split string using regex, with limit = -1 for matches at end of string to be included
			String[] splitRet = bssid.split("\\:", -1);
			//Check how many colons we have in String
			colonCount = (splitRet.length - 1);
		}
		if (colonCount == 5) {
			if (bssid.length() >= 11 && bssid.length() <= 17) {
				ok = true;
			}
		}					
		return ok;
	}
}
