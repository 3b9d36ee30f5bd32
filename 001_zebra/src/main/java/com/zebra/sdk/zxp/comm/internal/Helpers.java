package com.zebra.sdk.zxp.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.ZXPBase.Response;
import com.zebra.sdk.zxp.common.internal.Debug;
import com.zebra.sdk.zxp.enumeration.internal.ZXPLimits;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * Class consisting mainly of helper methods used to format and parse printer data.
 */
public class Helpers {	
	
	static DeviceIO devIO = null;
	
	//Reference to the ZXPPrn
	private ZXPPrn zxpPrn = null;
	//Settings utility
	private SettingsUtil settings = null;
	
	private Map<String, String> deviceInfo = null;
	
	public Helpers(DeviceIO devIO, ZXPPrn zxpPrn) {
		// devIO is static, so each new Helpers replaces it for every instance.
		Helpers.devIO = devIO;
		this.zxpPrn = zxpPrn;
	}			
	
	/**
	 * Get the settings utility associated with this Helpers object.
	 * @return the settings utility. 
	 */
	public SettingsUtil getSettings() {
		return settings;
	}
	
	/**
	 * Set the settings utility associated with this Helpers object.
	 */
	public void setSettings(SettingsUtil settings) {
		this.settings = settings;
	}
	
	/**
	 * Get the device info for the current printer.
	 * @param error error object.
	 * @return a map containing the device info.
	 */
	public Map<String, String> getDeviceInfo(Error error) {
		
		// Device info is fetched once and cached. It is refetched only while the cache is null or
		// empty. If the fetch throws, the old value, possibly null, is returned.
		if(deviceInfo == null || deviceInfo.size() == 0) {
			try {
				deviceInfo = zxpPrn.getDeviceInfo(new Response(), error, true);
			} catch (Error ex) {
				ex.printStackTrace();
			}
		}
		
		return deviceInfo;
	}
	
	/**
	 * Returns true if the JRE is 64-bit, will only work on Windows OS.
	 */
	static boolean is64bit() {

		boolean res = false;

		// On any OS other than Windows this always returns false.
		if (System.getProperty("os.name").toLowerCase(Locale.US).contains("windows")) {

			String sunArchDataModel = System.getProperty("sun.arch.data.model");
			Debug.print("Helpers::is64bit - " + sunArchDataModel, Debug.DataLogType.Info);
			res = sunArchDataModel.contains("64") ? true : false;
		}
		return res;
	}

	/**
	 * Convert a byte array to a string.
	 * @param bytes the byte array to convert.
	 * @return the string representation
	 */
	public String byteArrayToString(byte[] bytes){
		// Signum 1 makes the bytes unsigned, and the width of two hex digits per byte keeps
		// leading zeros: {0x00, 0x0A} gives "000A".
		BigInteger integer = new BigInteger(1, bytes);
		return String.format("%0"+(bytes.length<<1)+"X", integer);
	}		
	
	/**
	 * Check for multiple print types per side.
	 * 
	 * @param side card side.
	 * @param printType to check.
	 * @param error error object.
	 */
	public void checkDuplicatePrintTypes(CardSide side, PrintType printType, Error error) {
		
		int jobCount = zxpPrn.getGraphicsObjectCount();
		
		if(jobCount >= 1) {
			for(int i = 0; i < jobCount; i++) {	
				if(zxpPrn.grData.get(i).side == side && zxpPrn.grData.get(i).printType == printType) {
					
					// Only the first matching job is reported. The error is set but not thrown, so
					// the caller must check it.
					error.ERRSET_DESC(65008, String.format("Multiple %s print types per side are not permitted.", printType.name()));
					break;
				}
			}
		}
	}

	/**
	 * Get the current status of the printer and check it for and alarm.
	 * @param error the error object.
	 * @return the current alarm code.
	 */
	public int checkForAlarm(Error error) {
		
		Response response = new Response();
		zxpPrn.getDeviceStatus(response, error);
		
		return response.alarmCode;
	}
	
	/**
	 * Check a response object for an alarm.
	 * @param error the error object.
	 * @param response the response object.
	 */
	public static void checkForError(Error error, Response response) throws Error {
		// Alarm-type errors are moved into response.alarmCode and the error is cleared, so the
		// caller carries on and reads the alarm. Any other non-zero error is thrown. The ID must
		// be copied before clear().
		if(error.getID() > 0) {
			//Check if the error code is alarm that could possibly be parsed out of the response parameter
			if(isErrorCodeAlarmCode(error)) {
				response.alarmCode = error.getID();
				error.clear();
			}
			else {
				throw error;
			}
		}			
	}
	
	/**
	 * Verify the printer has a mag encoder.
	 * @param error error object.
	 */
	public void checkForMag(Error error) throws Error, SettingsException {
		if(!hasMagEncoder(error)) {
			error.ERRSET_DESC(1013, ZMTError.errorMap.get(1013));
			throw error;
		}
	}
	
	/**
	 * Check if printer has mag encoder
	 * @param error error object.
	 * @return true if mag encoder is present false otherwise.
	 */
	public boolean hasMagEncoder(Error error) throws SettingsException {
		
		boolean has = false;
		
		// The mag check only tests for the "mag.encoding_type" key in the cached device info, not
		// for its value.
		Map<String, String> info = getDeviceInfo(error);
		
		//Set the mag encoding type
		if(info.containsKey("mag.encoding_type"))
			has = true;	

	    return has;
	}
	
	/**
	 * Verify the printer has a smart card encoder.
	 * @param error error object.
	 */
	public void checkForSmartCard(Error error) throws Error, SettingsException, ConnectionException, ZebraIllegalArgumentException {
		if(!hasSmartCard(error)) {
			error.ERRSET_DESC(65013, ZMTError.errorMap.get(65013));
			throw error;
		}
	}
	
	/**
	 * Check if the printer has a smart card encoder.
	 * @param error error object.
	 * @return true if has smart card encoder false otherwise.
	 */
	boolean hasSmartCard(Error error) {
		
		boolean hasSmartCard = false;
		String hardwareOpts = zxpPrn.getHardwareOptions(new Response(), error);
		
		if(error.getID() == 0) {	
			//if the hardware options contain smart card encoder method bit
			if((Integer.parseInt(hardwareOpts.trim()) & 0x8) == 0x8 || 
					(Integer.parseInt(hardwareOpts.trim()) & 0x20) == 0x20) 
				hasSmartCard = true;
		} else {
			//Couldn't get hardware options info
			hasSmartCard = false;
		}
		
		return hasSmartCard;
	}
	
	/**
	 * Compare two firmware versions.
	 * @param ver1 first version.
	 * @param ver2 second version.
	 * @return return number corresponding to which version is higher.
	 */
	public int compareFwVersions(String ver1, String ver2) {
		
		String delim = ".";
		int delimLen = delim.length();
		int offset = 0;
		int ver1a=0, ver1b=0, ver1c=0;
		int ver2a=0, ver2b=0, ver2c=0;
		
		//Convert first firmware version to integers
		int pos1 = ver1.indexOf(delim, offset);
		if(pos1 != -1)
			ver1a = Integer.parseInt(ver1.substring(0, 2));
		int pos2 = ver1.indexOf(delim, pos1 + delimLen);
		if(pos2 != -1) {
			ver1b = Integer.parseInt(ver1.substring(pos1 + delimLen, pos1 + delimLen + 2));
			ver1c = Integer.parseInt(ver1.substring(pos2 + delimLen, pos2 + delimLen + 2));
		}
		
		//Convert second firmware version to integers		
		pos1 = ver2.indexOf(delim, offset);
		if(pos1 != -1)
			ver2a = Integer.parseInt(ver2.substring(0, 2));
		pos2 = ver2.indexOf(delim, pos1 + delimLen);
		if(pos2 != -1) {
			ver2b = Integer.parseInt(ver2.substring(pos1 + delimLen, pos1 + delimLen + 2));
			ver2c = Integer.parseInt(ver2.substring(pos2 + delimLen, pos2 + delimLen + 2));
		}

		//First value is higher (return 1)
		if(ver1a > ver2a)
			return 1;
		//Second value is higher (return -1)
		else if(ver1a < ver2a)
			return -1;
		//First and second positional values are the same so compare minor versions		
		else {
			//First value is higher (return 1)
			if(ver1b > ver2b)
				return 1;
			//Second value is higher (return -1)
			else if(ver1b < ver2b)
				return -1;
			//First and second positional values are the same so compare again
			else {
				//First value is higher (return 1)
				if(ver1c > ver2c)
					return 1;
				//Second value is higher (return -1)
				else if(ver1c < ver2c)
					return -1;	
				//Two versions are same
				else
					return 0;
			}
		}
	}
	
	/**
	 * Create a mag read source alarm if requested mag data isn't sent back.
	 * @param requestedSources input parameter to mag command.
	 * @param data mag data used to compare with the requested sources.
	 * @return true if alarm criteria was met false otherwise.
	 */
	public boolean createMagReadAlarm(EnumSet<DataSource> requestedSources, MagTrackData data) {
		
		boolean error = false;
		int requestedDataSources = 0;

		//Convert the requested data sources to an integer
		for (DataSource dataSources : requestedSources) {
			// Requested sources are OR-ed into a mask where 1, 2 and 4 stand for tracks 1, 2 and
			// 3.
			requestedDataSources |= dataSources.getValue();
		}

		//Compare the requested data sources with the received data sources and generate error if needed
		switch(requestedDataSources) {
		//Track 1 only
		case 1:		
			if(data.track1Data.isEmpty()) error = true;
			break;
		//Track 2 only
		case 2: 
			if(data.track2Data.isEmpty()) error = true;
			break;
		//Track 1 and 2 only
		case 3: 
			if(data.track1Data.isEmpty() && data.track2Data.isEmpty()) error = true;
			break;
		//Track 3 only
		case 4: 
			if(data.track3Data.isEmpty()) error = true;
			break;
		//Track 1 and 3 only
		case 5: 
			if(data.track1Data.isEmpty() && data.track3Data.isEmpty()) error = true;
			break;
		//Track 2 and 3 only
		case 6: 
			if(data.track2Data.isEmpty() && data.track3Data.isEmpty()) error = true;
			break;
		//Track 1 and 2 and 3
		case 7: 
			if(data.track1Data.isEmpty() && data.track2Data.isEmpty() && data.track3Data.isEmpty()) error = true;
			break;
		}
		
		return error;
	}
	
	
	/**
	 * Get the next action task id. If no previous ID is found start with 1 and work up (2,3,4...)
	 * @return The action task id.
	 */
	public int getNextActionID() {
		int actionID = 0;
		
		// Action IDs are kept per printer serial in the user Preferences node named after this
		// class.
		String printerSerialNumber = getDeviceInfo(new Error()).get("printer_serial");
		Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
		actionID = prefs.getInt(printerSerialNumber, -1);
		
		//If no previous ID's found start with 1
		if(actionID == -1) {
			// The first call stores 0 and returns 1. Later calls return stored + 1 without saving
			// it, so the value advances only when setActionID is called. Two calls in a row return
			// the same ID.
			prefs.putInt(printerSerialNumber, 0);
			actionID = 1;
		}
		//Increment previous action id by 1
		else {
			actionID += 1;
		}
		
		return actionID;
	}
	
	/**
	 * Checks error ID against list of errors received at operator panel as alarms.
	 * @param error the error to test.
	 * @return true if error code is an alarm code false otherwise.
	 */
	private static boolean isErrorCodeAlarmCode(Error error) {
		
		boolean isAlarm = false;
		
		// parseStatusResponse produces 7008, 7028, 5002, 5001, 5004 and 4001. Each must stay in
		// this list, or checkForError will throw it instead of reporting it as an alarm.
		switch(error.getID()) {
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
		case 9002:
		case 9105:
			isAlarm = true;
		};
		
		return isAlarm;
	}

	/**
	 * Get the status of the job buffer.
	 * @return the status.
	 */
	public boolean isJobBufferFull() {
		
		boolean isFull = false;
		
		// Active and pending jobs count together against the limit.
		if((zxpPrn.getActiveJobCount() + zxpPrn.getPendingJobCount()) >= ZXPLimits.MaxJobCount.getValue())
			isFull = true;
		
		return isFull;
	}

	/**
	 * Process parameters received for cleaning parameters response.
	 * @param parameters to process into map.
	 * @param error Error object.
	 * @return parsed parameters as a map.
	 */
	public Map<String, String> parseCleanParams(String parameters, Error error) {
			
		Map<String,String> parsedInfo = new LinkedHashMap<String, String>();
		
		String key = "", value = "";
		final String cur_key = "cleaning_thresholds.x_direction_card_path";
		int pos1 = 0, pos2 = 0, pos3 = 0;

		try {
			
			pos1 = parameters.indexOf(":");
			
			if(pos1 != -1) {
				//Card Path
				key = cur_key;
				// The value runs from just after the first ':' up to the next space: "a:5 b:6"
				// gives "5". A second ':' must follow, or 65006 is set even though the value was
				// already stored.
				pos2 = parameters.indexOf(" ", pos1);
				value = parameters.substring(pos1+1, pos2);
				parsedInfo.put(key, value);
				pos3 = parameters.indexOf(":", pos2);
				if(pos3 == -1)
					error.ERRSET_ID(65006);
			} else {
				error.ERRSET_ID(65006);
			}
			
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_DESC(65535, e.getMessage());
		}

		return parsedInfo;
	}	

	/**
	 * Process binary data received for device info response.
	 * @param byteBuf byte array containing binary device info response.
	 * @param length length of the byte array.
	 * @param error Error object.
	 * @return parsed device info as a map.
	 */
	public Map<String, String> parseExtDevInfo(byte[] byteBuf, int length, Response response, Error error) {
			
		Map<String,String> parsedInfo = new LinkedHashMap<String, String>();
		
		try {
			
			// Every field sits at a fixed byte offset, and multi-byte fields are big-endian. A
			// buffer shorter than 136 bytes throws partway through, which sets 65535 and returns
			// only the keys parsed so far.
			parsedInfo.put("printer_model", new String(byteBuf, 32, 16).trim());
			
			parsedInfo.put("oem_country", new String(byteBuf, 28, 4).trim());
			
			parsedInfo.put("imaging_parameters.monochrome_bias", Byte.toString(byteBuf[6]));
			
			//Update print_type based off of printer model
			String printerModel = parsedInfo.get("printer_model");
			// Any model name containing "32" is treated as two-sided.
			if(printerModel.contains("32")) 
				parsedInfo.put("print_type", "2_side");
			else
				parsedInfo.put("print_type", "1_side");
			
			parsedInfo.put("firmware_version", new String(byteBuf, 56, 16).trim());
			
			parsedInfo.put("vendor", new String(byteBuf, 72, 32).trim());
			
			parsedInfo.put("printer_serial", new String(byteBuf, 104, 16).trim());
			
			parsedInfo.put("printhead_serial", new String(byteBuf, 120, 16).trim());
			
			parsedInfo.put("imaging_parameters.printhead_resistance", Short.toString(ByteBuffer.wrap(byteBuf, 24, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
			//Other data
			parsedInfo.put("mab_fw_version", String.format("%d.%x", byteBuf[4], byteBuf[5]));
			
			//Mech adjustments
			parsedInfo.put("mech_adjustments.card_x_offset_front", Short.toString(ByteBuffer.wrap(byteBuf, 8, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			parsedInfo.put("mech_adjustments.card_x_offset_back", Short.toString(ByteBuffer.wrap(byteBuf, 10, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			parsedInfo.put("mech_adjustments.card_y_offset_front", Short.toString(ByteBuffer.wrap(byteBuf, 12, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			parsedInfo.put("mech_adjustments.card_y_offset_back", Short.toString(ByteBuffer.wrap(byteBuf, 14, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			parsedInfo.put("mech_adjustments.card_end_of_print", Short.toString(ByteBuffer.wrap(byteBuf, 16, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
			//Magnetic encoder
			boolean hasMagEnc = false;
			// Hardware options word at bytes 20..21: bit 0x0001 means a mag encoder. Only then are
			// the mag.* keys added, and hasMagEncoder relies on exactly that key being present.
			short hardwareOpts = ByteBuffer.wrap(byteBuf, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort();
			if((hardwareOpts & 0x0001) == 0x0001) hasMagEnc = true;			
			
			if(hasMagEnc) {
				//Set the mag coercivity					
				if(byteBuf[27] == 0) parsedInfo.put("mag.coercivity", "Low");
				else parsedInfo.put("mag.coercivity", "High");
				
				//Set the mag encoding type
				if(byteBuf[28] == 0) parsedInfo.put("mag.encoding_type", "JIS");
				else parsedInfo.put("mag.encoding_type", "ISO");
			}
			
			//Hardware Options
			parsedInfo.put("device.hardware_options", Short.toString(ByteBuffer.wrap(byteBuf, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
			boolean hasContactSmart = false;
			boolean hasContactStation = false;
			
			//Internal Encoder
			if((ByteBuffer.wrap(byteBuf, 20, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0x0008) == 0x0008) {
				parsedInfo.put("internal_encoder.contact_encoding", "yes");
				parsedInfo.put("internal_encoder.contactless_encoder", "MIFARE");
				hasContactSmart = true;
			} else {
				parsedInfo.put("internal_encoder.contact_encoding", "no");
				parsedInfo.put("internal_encoder.contactless_encoder", "None");
			}
			
			// Bit 0x0002 of the word at bytes 22..23 flags the contact station.
			if((ByteBuffer.wrap(byteBuf, 22, 2).order(ByteOrder.BIG_ENDIAN).getShort() & 0x0002) == 0x0002) {
				parsedInfo.put("contact_station", "yes");
				hasContactStation = true;
			}
			else 
				parsedInfo.put("contact_station", "no");
			
			// The smart card X offset at bytes 18..19 is reported only when either an internal
			// contact encoder or a contact station is present.
			if(hasContactSmart || hasContactStation)
				parsedInfo.put("mech_adjustments.card_smart_card_x_offset", Short.toString(ByteBuffer.wrap(byteBuf, 18, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_ID(65535);
		}

		return parsedInfo;
	}
	
	/**
	 * Process binary data received for device status info response.
	 * @param byteBuf byte array containing binary device info response.
	 * @param length length of the byte array.
	 * @param error Error object.
	 * @return parsed device status info as a map.
	 */
	public Map<String, String> parseExtStatusInfo(byte[] byteBuf, int length, Response response, Error error) {
			
		Map<String,String> parsedInfo = new LinkedHashMap<String, String>();
		
		try {
			
			parsedInfo.put("card.atm_mode", Byte.toString(byteBuf[8]));
			
			parsedInfo.put("card.prefeed_mode", Byte.toString(byteBuf[7]));
			
			parsedInfo.put("usage_counters.num_cards_printed", Integer.toString(ByteBuffer.wrap(byteBuf, 24, 4).order(ByteOrder.BIG_ENDIAN).getInt()));
			
			parsedInfo.put("usage_counters.num_panels_printed", Integer.toString(ByteBuffer.wrap(byteBuf, 28, 4).order(ByteOrder.BIG_ENDIAN).getInt()));
			
			parsedInfo.put("media_info.ribbon.type", Byte.toString(byteBuf[9]));
			
			parsedInfo.put("media_info.ribbon.description", zxpPrn.getRibbonDesc(byteBuf[9]));
			
			parsedInfo.put("media_info.ribbon.oem_country", new String(byteBuf, 32, 4).trim());
			
			parsedInfo.put("media_info.ribbon.initial_size", Short.toString(ByteBuffer.wrap(byteBuf, 18, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
			parsedInfo.put("media_info.ribbon.panels_remaining", Short.toString(ByteBuffer.wrap(byteBuf, 16, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
			parsedInfo.put("device.sensors", Short.toString(ByteBuffer.wrap(byteBuf, 14, 2).order(ByteOrder.BIG_ENDIAN).getShort()));
			
			//Read the text from the LCD
			int offset = 36;
			// LCD text is bytes 36..71, cut at the first NUL byte, so it is at most 36 characters.
			while(offset < 72) {
				//Look for null byte which terminates the string
				if(byteBuf[offset] == 0x0)
					break;
				offset++;
			}
			
			parsedInfo.put("lcd.text", new String(byteBuf, 36, (offset - 36)));
			
			// Byte 12 is signed, so codes 0x80 and above come out negative and do not count as
			// alarms in alarmCode > 0 checks.
			response.alarmCode = byteBuf[12];
			
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_ID(65535);
		}

		return parsedInfo;
	}

	/**
	 * Parse response from the sensor state command into a map.
	 * @param response the response to parse.
	 * @param error Error object.
	 * @return the parsed response as a map.
	 */
	public Map<String, String> parseSensorStates(String response, Error error) {
	
		Map<String,String> parsedInfo = new HashMap<String, String>();
		
		try {
			
			// Everything up to the first space is a prefix. The remaining groups are joined and
			// read as one binary number.
			int pos = response.indexOf(" ");
			if(pos != -1)
				response = response.substring(pos+1);
			
			response = response.replace(" ", "");
			int sensorStates = Integer.parseInt(response, 2);
			
			// Main door, feeder door and mag sensor are active-low: a set bit means closed or not
			// blocked. "0000 0100 0001" (0x41) gives both doors closed and the mag sensor blocked.
			parsedInfo.put("MainDoorOpen", (sensorStates & 0x01) == 0x01 ? "no" : "yes");
			parsedInfo.put("FeederDoorOpen", (sensorStates & 0x40) == 0x40 ? "no" : "yes");
			parsedInfo.put("PrintSensorBlocked", (sensorStates & 0x20) == 0x20 ? "yes" : "no");
			parsedInfo.put("MagSensorBlocked", (sensorStates & 0x200) == 0x200 ? "no" : "yes");
			parsedInfo.put("ATMSensorBlocked", (sensorStates & 0x10) == 0x10 ? "yes" : "no");
			parsedInfo.put("FlipperSensorBlocked", (sensorStates & 0x100) == 0x100 ? "yes" : "no");
			parsedInfo.put("FlipperPosition", (sensorStates & 0x80) == 0x80 ? "print" : "feed");
			
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_ID(65535);
		}
		
		return parsedInfo;
	}	
	
	/**
	 * Parse response from the sensor value command into a map.
	 * @param response the response to parse.
	 * @param error Error object.
	 * @return the parsed response as a map.
	 */
	public Map<String, String> parseSensorValues(String response, Error error) {
			
		Map<String,String> parsedInfo = new LinkedHashMap<String, String>();
		
		try {
			// The HashMap replacing the LinkedHashMap means key order is not kept. On a parse
			// failure the partly filled map is returned.
			parsedInfo = new HashMap<String, String>();
			
			//Raw sensor readings are scaled from 0..255 to 0..3.3 volts
			parsedInfo.put("PrintHeadTemperature", response.substring(0, 3));
			// The main voltage is passed through as text, with a decimal comma turned into a dot.
			parsedInfo.put("VoltageMain", response.substring(12, 16).replaceAll(",", "."));			
			// Columns are fixed character positions. Raw 0..255 readings scale to 0..3.3 V, so 128
			// becomes about 1.656.
			parsedInfo.put("VoltageRibbonSensor", Float.toString((float)(Float.parseFloat(response.substring(4, 7)) / 255.0F * 3.3)));
			parsedInfo.put("VoltageRibbonColorSensor", Float.toString((float)(Float.parseFloat(response.substring(17, 20)) / 255.0F * 3.3)));
			parsedInfo.put("VoltageCamASensor", Float.toString((float)(Float.parseFloat(response.substring(25, 28)) / 255.0F * 3.3)));
			parsedInfo.put("VoltageCamBSensor", Float.toString((float)(Float.parseFloat(response.substring(21, 24)) / 255.0F * 3.3)));
			parsedInfo.put("VoltagePrintHeadPosition", Float.toString((float)(Float.parseFloat(response.substring(29, 32)) / 255.0F * 3.3)));
			parsedInfo.put("VoltageMagEncoderPositionSensor", Float.toString((float)(Float.parseFloat(response.substring(33, 36)) / 255.0F * 3.3)));
			
			
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_ID(65535);
		}
		
		return parsedInfo;
	}		
	
	/**
	 * Parse the status response into reliable printer status and alarm code.  
	 * @param response the status response to parse.
	 * @param sbResponse the response object receiving the alarm code.
	 * @param error Error object.
	 * @return parsed status, or the unchanged input if it could not be parsed.
	 */
	public String parseStatusResponse(String response, Response sbResponse, Error error) {
		
		String status = response;
		
		try {
			
			// Fields are split on single spaces; index 4 holds the firmware status code.
			String[] parts = response.split(" ");
			
			//Make sure response is correct length for parsing
			if(parts.length >= 5) {
				
				int fwStatusCode = Integer.parseInt(parts[4]);
				
				//Success
				if(fwStatusCode <= 0) {

					//Map the status fields to an alarm code
					if(Integer.parseInt(parts[0]) == 1)
						sbResponse.alarmCode = 7008;
					else if(Integer.parseInt(parts[1]) == 1)
						sbResponse.alarmCode = 7028;
					else if(Integer.parseInt(parts[2]) == 1)
						sbResponse.alarmCode = 5002;
					else if(Integer.parseInt(parts[2]) == 2)
						sbResponse.alarmCode = 5001;
					else if(Integer.parseInt(parts[2]) == 3)
						sbResponse.alarmCode = 5004;
					else if(Integer.parseInt(parts[3]) == 1) {
						// A media flag of 1 counts as alarm 4001 only while pre-feed mode is "1".
						// This requires settings to have been set to a ZxpSettings instance.
						if(((ZxpSettings)settings).getSettingById("card.prefeed_mode", error).getValue().trim().equals("1"))
							sbResponse.alarmCode = 4001;
					}
				} else {
					sbResponse.alarmCode = ZXPBase.mapErrorResponse( fwStatusCode, (new ZXPBase(null)).new DevRespHdr());
				}
				
				//Set state alarm handling if alarm is available
				if(sbResponse.alarmCode > 0) {
					status = "alarm_handling";
					zxpPrn.notifyAlarmHandler(sbResponse.alarmCode);
				}
				else {
					status = "idle";
				}
				
			} else {
				// Fewer than five fields leaves status equal to the raw input.
				error.ERRSET_ID(65006);
			}
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_ID(65535);
		}
		
		return status;
	}		
	
	/**
	 * Process parameters received for the USB network settings response.
	 * @param parameters to process into map.
	 * @param error Error object.
	 * @return parsed parameters as a map.
	 */
	public Map<String, String> parseUsbNetResponse(String parameters, Error error) {
			
		Map<String,String> parsedInfo = new LinkedHashMap<String, String>();
		
		int leftInd = -1, rightInd = -1;
        
		try {
			// The text is lowercased first, so the "ip:", "m:" and "g:" markers match in any case.
			// Each value must be followed by a space, or the substring throws and the remaining
			// keys are skipped.
			parameters = parameters.toLowerCase(Locale.US);
			
			//Read the IP address
			leftInd = parameters.indexOf("ip:");
			if(leftInd != -1) {
				leftInd += "ip:".length();
				rightInd = parameters.indexOf(' ', leftInd);	
				parsedInfo.put("ethernet.ip_address", parameters.substring(leftInd, rightInd));
			}
			
			//Read the net mask
			leftInd = parameters.indexOf("m:");
			if(leftInd != -1) {
				leftInd += "m:".length();
				rightInd = parameters.indexOf(' ', leftInd);
				parsedInfo.put("ethernet.subnet_mask", parameters.substring(leftInd, rightInd));
			}
			
			//Read the gateway address
			leftInd = parameters.indexOf("g:");
			if(leftInd != -1) {
				leftInd += "g:".length();
				rightInd = parameters.indexOf(' ', leftInd);		
				parsedInfo.put("ethernet.gateway", parameters.substring(leftInd, rightInd));
			}
			
			// DHCP is reported as enabled if "enabled" appears anywhere in the text.
			if(parameters.indexOf("enabled") != -1)
				parsedInfo.put("ethernet.dhcp", "enabled");
			else
				parsedInfo.put("ethernet.dhcp", "disabled");
			
		} catch(Exception e) { 
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_DESC(65535, e.getMessage());
		}

		return parsedInfo;
	}
	
	/**
	 * Utility method to read a firmware file from local disk.
	 * @param filePath path of the file to read
	 * @param error Error object.
	 * @return the byte content of the file
	 */
	public byte[] readFirmwareFile(String filePath, Error error) {
		
		byte[] bytes = null;
		
		try {
			// Create a file object for the binary firmware file
			File file = new File(filePath);
		
			//Create an input stream
			InputStream is = new FileInputStream(file); 
			DataInputStream dis = new DataInputStream(is);
			try {
				//Read the firmware file into a byte array
				bytes = new byte[(int)file.length()];
				dis.read(bytes, 0, bytes.length);
			} finally {
				dis.close();
				is.close();
			}
		} catch(Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			error.ERRSET_DESC(65535, e.getLocalizedMessage());
		}
		
		return bytes;
	}
	
	/**
	 * Update the current action ID for this printer.
	 * @param actionID the new action ID for this printer.
	 */
	public void setActionID(int actionID) {
		String printerSerialNumber = getDeviceInfo(new Error()).get("printer_serial");
		Preferences prefs = Preferences.userRoot().node(this.getClass().getName());
		prefs.putInt(printerSerialNumber, actionID);
		
		try {
			// Flush so the ID is persisted right away. A failed flush is only logged.
			prefs.flush();
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}

	}
	
	/**
	 * Get the status codes associated to all printer responses.
	 * @param statusCode the status code associated to the desired printer response.
	 * @return the message string related to the status code.
	 */
	public static String getStatusMessageString(int statusCode) {				
		return(ZMTError.errorMap.get(statusCode));
	}

	/**
	 * Merge the settings obtained from the printer into the list of settings sent as a parameter.
	 * @param settingsMap the list of settings.
	 * @param response the response object.
	 * @param error the error object.
	 * @return the merged settings as a map in the form <setting ID, Setting object>
	 */
	public Map<String, Setting> mergeSettings(Map<String, Setting> settingsMap, Response response, Error error) throws Error, SettingsException {

		//Read the printer settings
		Map<String, String> currentSettings = zxpPrn.getConfiguration(response, error);
		// Checking here lets alarm codes pass while other errors abort before any setting is
		// changed.
		checkForError(error, response);
		
		//Merge the printer settings into a copy of the input settings
		Map<String, Setting> updatedSettings = new LinkedHashMap<String, Setting>();
		// The input Setting objects are updated in place. Only keys the printer reported are
		// returned; others are dropped.
		for(String key : settingsMap.keySet()) {
			if(currentSettings.containsKey(key)) {
				settingsMap.get(key).setValue(currentSettings.get(key));
				updatedSettings.put(key, settingsMap.get(key));
			}
		}
		
		return updatedSettings;
	}
	
	/**
	 * Set printer card settings.
	 * @param settingID set this setting id.
	 * @param parameter set this value.
	 * @throws Error
	 */
	public void setCardParameter(String settingID, String parameter) throws Error {
		
		Response response = new Response();
		Error error = new Error("setCardParameter");
		
		// Setting IDs are matched with contains, not equals. An unmatched ID sends nothing, and
		// the fresh error passes checkForError.
		if(settingID.contains("card.atm_mode")) {
			zxpPrn.setATMFeedMode(parameter, response, error);
		}
		else if(settingID.contains("card.prefeed_mode")) {
			zxpPrn.setPreFeedState(parameter, response, error);
		}
		
		checkForError(error, response);
	}
	
	/**
	 * Set printer imaging parameters.
	 * @param settingID set this setting id.
	 * @param parameter set this value.
	 * @throws Error
	 */
	public void setImagingParameter(String settingID, String parameter) throws Error {

		Response response = new Response();
		Error error = new Error("setImagingParameter");

		if(settingID.contains("imaging_parameters.printhead_resistance")) {
			zxpPrn.setPrintheadResistance(parameter, response, error);
		}
		else if(settingID.contains("imaging_parameters.monochrome_bias")) {
			zxpPrn.setMonoBias(parameter, response, error);
		}
		else if(settingID.contains("imaging_parameters.print_optimization")) {
			// Print optimization is only sent to ZXP31C/ZXP32C models; others get error 65019.
			if(isDamuPrinter()) {
				zxpPrn.setPrintOptimizationMode(parameter, response, error);
			} else {
				error.ERRSET_ID(65019);
			}
		}		

		checkForError(error, response);
	}
	
	/**
	 * Set printer mechanical adjustment parameters.
	 * @param settingID set this setting id.
	 * @param parameter set this value.
	 * @throws Error
	 */
	public void setMechAdjustmentParameter(String settingID, String parameter) throws Error {

		Response response = new Response();
		Error error = new Error("setMechAdjustmentParameter");

		if(settingID.contains("mech_adjustments.card_x_offset_front")) {
			zxpPrn.setXOffset("+O", parameter, response, error);
		}
		else if(settingID.contains("mech_adjustments.card_x_offset_back")) {
			zxpPrn.setXOffset("+OB", parameter, response, error);
		}
		else if(settingID.contains("mech_adjustments.card_y_offset_front")) {
			zxpPrn.setYOffset("+OY", parameter, response, error);
		}
		else if(settingID.contains("mech_adjustments.card_y_offset_back")) {
			zxpPrn.setYOffset("+OYB", parameter, response, error);
		}
		else if(settingID.contains("mech_adjustments.card_end_of_print")) {
			zxpPrn.setECOffset("+EC", parameter, response, error);

		}
		else if(settingID.contains("mech_adjustments.card_smart_card_x_offset")) {
			zxpPrn.setSmartCardOffset(parameter, response, error);
		}

		checkForError(error, response);
	}
	
	/**
	 * Set printer LCD parameters.
	 * @param settingID set this setting id.
	 * @param parameter set this value.
	 * @throws Error
	 */
	public void setLcdParameter(String settingID, String parameter) throws Error {

		Response response = new Response();
		Error error = new Error("setLcdParameters");

		if(settingID.contains("lcd.brightness")) {
			zxpPrn.setBrightness(parameter, response, error);
		}
		else if(settingID.contains("lcd.contrast")) {
			zxpPrn.setContrast(parameter, response, error);
		}				

		checkForError(error, response);
	}

	/**
	 * Set printer cleaning parameters.
	 * @param settingID set this setting id.
	 * @param parameter set this value.
	 * @throws Error
	 */
	public void setCleaningParameter(String settingID, String parameter) throws Error {
		
		Response response = new Response();
		Error error = new Error("setCleaningParameters");
		
		if(settingID.contains("cleaning_thresholds.x_direction_card_path")) {
			zxpPrn.setCleanInterval(parameter, response, error);
		}				

		checkForError(error, response);
	}
	
	/**
	 * Set the mag start sentinel offset for a track.
	 * @param settingID set this setting id.
	 * @param parameter set this value.
	 * @throws Error
	 */
	public void setMagStartSentinelParameter(String settingID, String parameter) throws Error {
			
		Error error = new Error("setMagStartSentinelParameter");
		
		// track stays null when the ID names none of the three tracks.
		TrackNumber track = null;
		//Which track are we trying to set
		if(settingID.contains("track1")) {
			track = TrackNumber.Track1;
		}
		else if(settingID.contains("track2")) {
			track = TrackNumber.Track2;
		}
		else if(settingID.contains("track3")) {
			track = TrackNumber.Track3;
		}

		Response response = new Response();
		zxpPrn.setMagStartSentinelOffset(track, parameter, response, error);
		
		checkForError(error, response);
	}
	
	public boolean isDamuPrinter() {
		// This reads the cached deviceInfo directly, so getDeviceInfo must already have loaded it.
		return deviceInfo.get("printer_model").contains("ZXP31C") || deviceInfo.get("printer_model").contains("ZXP32C");
	}
}
