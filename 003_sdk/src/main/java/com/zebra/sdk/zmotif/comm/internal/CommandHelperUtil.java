package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.enumerations.MediaType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

public class CommandHelperUtil {

    /**
     * The field is static, so each constructor call replaces the DeviceIO for every instance in
     * the process.
     */
    static DeviceIO						devIO = null;
    private ZMTPrn						zmtPrn = null;
    private ZmotifJobVariables 			jobVariables = null;
    private SettingsProvider			settings = null;

    /**
     * Passing this to checkForError means only the error ID is checked and alarm codes are
     * ignored.
     */
    private static final boolean		IGNORE_ALARMS = true;

    private static final int			OCP_LINE_2 = 2;
    private static final int			OCP_LINE_4 = 4;
    private static final int			OCP_LINE_5 = 5;
    private static final int			OCP_LINE_6 = 6;
    private static final int			OCP_POLL_INTERVAL = 4000;
    
    protected Map<String, String>		deviceInfo		= null;
    protected Map<String, String>		capabilitiesInfo= null;
    protected Map<String, String>		mediaInfo		= null;
    
    public CommandHelperUtil(DeviceIO devIO, ZMTPrn zmtPrn, ZmotifJobVariables jVariables) {
        // This overwrites the shared static DeviceIO, so the most recently constructed instance
        // decides it for all.
        CommandHelperUtil.devIO 	= devIO;
        this.zmtPrn 				= zmtPrn;
        this.jobVariables 			= jVariables;
    }
    
    public ZmotifJobVariables getJobVariables() {
        return this.jobVariables;
    }

    public void setSettings(SettingsProvider settings) {
        this.settings = settings;
    }

    /**
     * <p>If the in memory map is empty then it will do the hardware call and fill the map. To clear the
     * map so that it will be rebuilt from the device; call clearAllCachedInfo.</p> 
     *
     * @return deviceInfo
     */
    public Map<String, String> getDeviceInfo(CardError error)
    	throws ConnectionException, SettingsException{
    	// An empty map counts as not cached. A failed or empty read therefore causes a fresh
    	// device query on the next call.
    	if (this.deviceInfo == null || this.deviceInfo.size() == 0) {
			this.deviceInfo = getDeviceInfo(new Response(), error, true, false);
		}
		
		return this.deviceInfo;
	}
    
    /**
     * <p>If the in memory map is empty then it will do the hardware call and fill the map. To clear the
     * map so that it will be rebuilt from the device; call clearAllCachedInfo.</p> 
     * 
     * @return capabilitiesInfo
     */
    public Map<String, String> getCapabilitiesInfo(CardError error)
    	throws ConnectionException, SettingsException, ZebraCardException{
    	// Same cache rule as device info. getCapabilities throws instead of returning a partial
    	// map, so only a successful read is cached.
    	if (this.capabilitiesInfo == null || this.capabilitiesInfo.size() == 0) {
    		try {
				this.capabilitiesInfo = getCapabilities(new Response(), error);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		
		return this.capabilitiesInfo;
	}
    
    /**
     * <p>If the in memory map is empty then it will do the hardware call and fill the map. To clear the
     * map so that it will be rebuilt from the device; call clearAllCachedInfo.</p> 
     *
     * @return mediaInfo
     */
    public Map<String, String> getMediaInfo(CardError error)
		throws ConnectionException, SettingsException{
		if (this.mediaInfo == null || this.mediaInfo.size() == 0) {
    		try {
    		this.mediaInfo = getMediaInfo(new Response(), error);
    		} catch (IOException e) {
    			throw new SettingsException(e.getLocalizedMessage(), e);
    		}
    	}

		return this.mediaInfo;
	}

	/**
     * <p>Converts a given serial number string to a formatted string.</p>
     * 
     * @param serialNum
     * 			Input serial number string
     * @return
     *     The formatted serial number, or the input unchanged if it cannot be decoded
     */
	public static String decodeSerialNumber(String serialNum) {
		// Packs four bit fields into the result. Model is bits 31-25, the month/day field is bits
		// 24-19, hours are bits 18-13 and the last field is bits 12-0. For example, "36200490" is
		// 1<<25 + 5<<19 + 3<<13 + 42, which decodes to "06A050300042".
		int decNum = 0;
		int index = 0;
		String printerModel = "";
		String binString = "";
		String monthDay = "";
		// Bits 31 to 25 hold the model index. A negative input sets bit 31, so the index is at
		// least 64, falls to the default case, and is returned unchanged.
		String hours = "";
		int value = 0;
		
		//their serial numbers, if valid are numeric
		try {
			// Input that is not a plain decimal int, including values above 2147483647, is
			// returned unchanged.
			decNum = Integer.parseInt(serialNum);
		} catch(NumberFormatException e) {
			//invalid serial number string
			return serialNum;
		}
		
		index = 31;
		binString = "";
		
		while (index >= 25) {  // 31-25 print model
			value = (decNum >> index) & 0x1;
			binString = binString.concat(Integer.toBinaryString(value));
			index--;
		}

		// Only model indexes 1 to 10 are recognised; any other index returns the input unchanged.
		switch(Integer.parseInt(binString, 2)) {
			case 1:
				printerModel = "06A";
				break;
			case 2:
				printerModel = "06C";
				break;
			case 3:
				printerModel = "06J";
				break;
			case 4:
				printerModel = "10A";
				break;
			case 5:
				printerModel = "10C";
				break;
			case 6:
				printerModel = "10J";
				break;
			case 7:
				printerModel = "12A";
				break;
			case 8:
				printerModel = "12C";
				break;
			case 9:
				printerModel = "12J";
				break;
			case 10:
				printerModel = "Z9J";
				break;
			default: 
				return serialNum;
		}

		binString = "";
		
		index = 24;
		while (index >= 19) {  // 24 - 19 month+day
			value = (decNum >> index) & 0x1;
			binString = binString.concat(Integer.toBinaryString(value));
			index--;
		}
		
		//Each field is appended as decimal; values below 10 get a leading zero to keep two digits.
		monthDay = Integer.toString(Integer.parseInt(binString, 2));
		
		if (Integer.parseInt(binString, 2) < 10) {
			printerModel = printerModel.concat("0");
		}

		printerModel = printerModel.concat(monthDay);
        
		binString = "";

		index = 18;
		while (index >= 13) {  // 18-13 hours
			value = (decNum >> index) & 0x1;
			binString = binString.concat(Integer.toBinaryString(value));
			index--;
		}
		
		hours = Integer.toString(Integer.parseInt(binString, 2));
		
		if (Integer.parseInt(binString, 2) < 10) {
			printerModel = printerModel.concat("0");
		}

		printerModel = printerModel.concat(hours);
        
		binString = "";

		index = 12;
		// This field is 13 bits wide, so its value is 0 to 8191, never more than four decimal
		// digits.
		while (index >= 0) {  // 12 - 0 secs
			value = (decNum >> index) & 0x1;
			binString = binString.concat(Integer.toBinaryString(value));
			index--;
		}
		
		decNum = Integer.parseInt(binString, 2);
		
		// A fixed "0" always comes before the four-digit field, so the last part is five
		// characters long. For example, 42 becomes "00042".
		printerModel = printerModel.concat("0");
        
		String temp = Integer.toString(decNum);
		for (int i = temp.length(); i < 4; i++) {
			printerModel = printerModel.concat("0");
		}

		printerModel = printerModel.concat(temp);

		return printerModel;
    }
	
	/*
	 * Throws if the error is set, or, unless alarms are ignored, if the response carries an alarm code.
	 */
	public static void checkForError(CardError error, Response response, boolean ignore)
			throws ZebraCardException {
		// A set error ID takes precedence over any alarm, and alarms are only examined when ignore
		// is false.
		if (error.getID() > 0) { 
			throw new ZebraCardException(error.getID(), error.getDesc());
		} else if (!ignore) {
			if (response.alarmCode > 0) {
				generateException(response.alarmCode, error);
			}
		}
	}
	
	/*
	 * Sets the given error code on the CardError and throws a ZebraCardException
	 * with the matching error message.
	 */
	private static void generateException(int errorCode, CardError error) throws ZebraCardException {
		// The alarm code is written into the caller's CardError before throwing, so the caller
		// sees the same code as the exception.
		error.ERRSET_ID(errorCode);
		throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
	}

	/*
	 * Returns a Map<String, String> containing the cached device information
	 * 
	 * @return deviceInfo
	 */
	public Map<String, String> getCachedDeviceInfo() {
		
		return this.deviceInfo;
	}
	
	public Map<String, String> getDeviceInfo(Response response, CardError error, boolean validateResponse, boolean intentionallyRequiringHeaderToUpdateInternalResponse)
			throws ConnectionException, SettingsException {

		// The field is reset before the query, so after a failed read the cache is empty rather
		// than stale.
		this.deviceInfo = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];
		
		zmtPrn.getPrinterID(buffer, buffer.length, response, error, validateResponse);

		if (error.getID() == 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				this.deviceInfo = XmlParser.buildMapFromXmlDocument(infoStr);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}

		return this.deviceInfo;
	}

	/*
	 * Returns a Map<String, String> containing the retrieved media information
	 * 
	 * @return mediaInfo
	 */
	public Map<String, String> getMediaInfo(Response response, CardError error)
			throws ConnectionException, IOException {

		// The cached map is reset first; if the final status read fails it stays empty and is
		// fetched again next time.
		this.mediaInfo = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];
		boolean done = false;

		// There is no retry limit. The loop repeats every 150 ms for as long as the printer
		// answers 3002.
		do {
			
			zmtPrn.getStatus(0, ZMCGetStatus.zZMCMediaStatus.getValue(), buffer, buffer.length,
					response, error);
			
			//On error 3002 wait briefly and ask again
			if (error.getID() == 3002) {
				Sleeper.sleep(150);
			} else {
				done = true;
			}

		} while (!done);

		if (error.getID() == 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			this.mediaInfo = XmlParser.buildMapFromXmlDocument(infoStr);
		}

		return mediaInfo;
	}
	
	public void isDeviceInSession(CardError error) throws ConnectionException, ZebraCardException {
		int[] resToken = {0};
		int myToken = zmtPrn.getReservationToken();
		Response response = new Response();
	
		boolean reserved = isDeviceInSession(resToken, response, error);
		
		// This only throws when the printer holds a reservation token that is positive and differs
		// from this connection's token. Being unreserved, or reserved by this connection, passes.
		if (reserved && (resToken[0] > 0) && (resToken[0] != myToken)) {
			throw new ZebraCardException(65018, ZMTError.errorMap.get(65018));
		}
	}

    /**
    * <p>Checks if the device is in session. If it is, then it returns the reservation token.</p>
    *
	* @return
	*   reservation token or -1
    */
	public int isDeviceInSession(Response response, CardError error) throws ConnectionException {
		// -1 means either the query failed or no reservation is held; the two cases are not told
		// apart.
		int resToken = -1;
		byte buffer[] = new byte[4096];

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buffer, buffer.length, 
				response, error);
		if (error.getID() == 0) {
			if (response.reservationToken > 0) {
				resToken = response.reservationToken;
			}
		}

		return resToken;
	}

	/*
	 * Returns if the device currently holds a reservation
	 * 
	 * @return
	 * 		true if the printer reports a reservation token, false if not 
	 */
	private boolean isDeviceInSession(int[] resToken, Response response, CardError error)
			throws ConnectionException, ZebraCardException {
		boolean inSession = false;
		byte buffer[] = new byte[4096];

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buffer, buffer.length, response, error);
		if (error.getID() > 0 ) {
			throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
		}
		if (response.reservationToken > 0) {
			// resToken is an out parameter; only element 0 is written, and only when a token
			// exists.
			resToken[0] = response.reservationToken;
			inSession = true;
		}

		return inSession;
	}

	public void sendConfiguration(String configurationStr,  Response response, CardError error) throws UnsupportedEncodingException, ConnectionException {
		// ISO-8859-1 maps each character to one byte; characters outside that set are replaced
		// during encoding.
		byte[] content = configurationStr.getBytes("ISO-8859-1");
		zmtPrn.setConfiguration(content, content.length, response, error);	
	}

	/*
	 * Returns a Map<String, String> containing the retrieved device capabilities
	 * 
	 * @return capabilitiesInfo
	 * 		a Map contain the capabilities retrieved
	 */
	public Map<String, String> getCapabilities(Response response, CardError error)
			throws ConnectionException, ZebraCardException, SettingsException, IOException {
		
		int bufSize = 81920;
		this.capabilitiesInfo = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[bufSize];

		zmtPrn.getCapabilities(ZMCCapabilities.zZMCStandard.getValue(), buffer, bufSize, response, error);

		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			this.capabilitiesInfo = XmlParser.buildMapFromXmlDocument(infoStr);
		} else {
			throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
		}

		return this.capabilitiesInfo;
	}
	
	//key definition for PBKDF2
	private static final int ITERATION_COUNT = 4096;
	private static final int GUID_KEY_LENGTH = 256;
	
	/*
	 * Derives a PBKDF2 key from the wireless key, using the ssid as salt
	 * 
	 * @param wirelessNetworkInfo
	 *            The network holding the ssid and the password
	 * @return
	 *            The generated pbkdf2 hex key.
	 */
	private static String generateWirelessKey(WirelessNetworkInfo wirelessNetworkInfo) throws ZebraCardException {
		SecretKeyFactory f;
		SecretKey s = null;
		
		try {
		
			// This is the WPA pre-shared key derivation. The passphrase is the password, the
			// SSID's ISO-8859-1 bytes are the salt, and it runs 4096 iterations to produce 256
			// bits.
			f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			// The cast assumes wirelessKey is a String here; calculateWirelessKey only calls this
			// when it is.
			s = f.generateSecret(new PBEKeySpec(((String) wirelessNetworkInfo.wirelessKey).toCharArray(), wirelessNetworkInfo.ssid.getBytes("ISO-8859-1"), ITERATION_COUNT, GUID_KEY_LENGTH));
		
		} catch (Exception t) {
			
			// Any failure, from a missing algorithm to an unencodable SSID, is reported as 65535
			// with the cause attached.
			throw new ZebraCardException(65535, t.getLocalizedMessage(), t);
			
		}
		// 32 key bytes become 64 uppercase hex characters. The fixed locale keeps the case
		// conversion independent of the default locale.
		return new String(Hex.encodeHex(s.getEncoded())).toUpperCase(Locale.US);
	}

	/*
	 * Returns the wireless key to send to the printer
	 * 
	 * @return
	 *            The generated pbkdf2 hex key for WPA/WPA2, the plain key otherwise,
	 *            or the hex form of a byte array key.
	 */
	public static String calculateWirelessKey(WirelessNetworkInfo wirelessNetworkInfo) throws ZebraCardException {
	    // wirelessKey must be non-null and either a String or a byte[]. A String is hashed for
	    // WPA/WPA2 and sent as-is otherwise; a byte[] is sent as hex.
	    String hexWireless = null;

	    if (((wirelessNetworkInfo.securityType == WirelessSecurityType.WPA) || (wirelessNetworkInfo.securityType == WirelessSecurityType.WPA2)) &&
	                (wirelessNetworkInfo.wirelessKey.getClass().equals(String.class))) {
			hexWireless = generateWirelessKey(wirelessNetworkInfo);
		}
		
		// For a WPA/WPA2 String key both branches below are false, so the derived key from above
		// is kept.
		if ((wirelessNetworkInfo.securityType != WirelessSecurityType.WPA) && (wirelessNetworkInfo.securityType != WirelessSecurityType.WPA2) &&
                (wirelessNetworkInfo.wirelessKey.getClass().equals(String.class))) {
			hexWireless = (String)wirelessNetworkInfo.wirelessKey;	
		} else if (wirelessNetworkInfo.wirelessKey.getClass().equals(String.class) == false) {
		    byte[] byteWireless = (byte[])wirelessNetworkInfo.wirelessKey;
		    hexWireless = byteArrayToString(byteWireless);
		}
		
		return hexWireless;	
	}

	/*
	 * Returns a String of the byte array converted from binary to hex 
	 * 	 
	 * @return
	 *            Returns a String representation of the given byte array 
	 */	
	static String byteArrayToString(byte[] bytes) {
		// Signum 1 makes the bytes an unsigned value, so a leading 0xFF byte does not make the
		// number negative.
		BigInteger value = new BigInteger(1, bytes);
        // The width is two hex digits per byte with zero padding, so leading zero bytes survive.
        // For example, {0x0A, 0xFF} gives "0AFF" rather than "AFF".
        return String.format("%0" + (bytes.length << 1) + "X", value);
    }

	/*
	 * Throws an exception if the device found has no wireless port
	 */
	public void checkForWireless(CardError error)
    	throws ConnectionException, SettingsException, ZebraCardException {
		Response response = new Response();
		boolean hasWireless = false;
		Map<String, String> capabilities = getCapabilitiesInfo(error);
		// The Response is fresh, with no alarm code, so this only throws on an error ID set by the
		// capabilities read.
		checkForError(error, response, IGNORE_ALARMS);
		
		Iterator<Map.Entry<String, String>> it = Utilities.filterMap("device_ports", capabilities).entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			
			// A port counts as wireless when its value contains "wifi"; the match is
			// case-sensitive.
			if (pairs.getValue().contains("wifi")) {
				hasWireless = true;
			}
		}

		if (!hasWireless) {
			throw new ZebraCardException(65024, (String) ZMTError.getErrorMap().get(65024));
		}
	}

	/*
	 * Returns a List<WirelessAccessPointInfo> of the retrieved wireless access point information
	 * 
	 * @return
	 *             List of wireless access points found
	 */
	public List<WirelessAccessPointInfo> getWirelessAccessPoints(int timeout, Response response, CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		String infoStr = "";
		boolean done = false;
		int sleepTime = 250; // Check 4 times per second for update.
		// The timeout argument is in units of 5000 ms, so 2 means a 10000 ms window, polled every
		// 250 ms.
		timeout *= 5000;
		long startTime = System.currentTimeMillis();
		
		List<WirelessAccessPointInfo> accessPoints = new ArrayList<WirelessAccessPointInfo>();

		do {
			// A fresh zero-filled buffer is allocated each pass, so an earlier scan's data cannot
			// leak into this one. The trim below then strips the unused zero bytes, because the
			// whole buffer is decoded.
			byte buffer[] = new byte[32768]; 
			
			zmtPrn.getStatus(0, ZMCGetStatus.zZMCWirelessScan.getValue(), buffer, buffer.length, response, error);

			if (error.getID() > 0 ) {
				throw new ZebraCardException(error.getID(), ZMTError.errorMap.get(error.getID()));
			} else if (response.dataLength <= 0) {
				// A reply with no data is treated as a hard failure rather than as "no access
				// points yet".
				throw new ZebraCardException(65007, ZMTError.errorMap.get(65007));
			} else {
				infoStr = (new String(buffer, 0, buffer.length)).trim();

				try {
					if (XmlParser.hasAccessPointEntry(infoStr)) {
						accessPoints = XmlParser.parseAccessPoints(infoStr);
						done = true;
					} else {
						// When the time runs out, this sets 65026 on the error and returns an
						// empty list without throwing, so callers must check the error.
						if (System.currentTimeMillis() > (startTime + timeout)) {
							done = true;
							error.ERRSET_ID(65026);
						} else {
							Sleeper.sleep(sleepTime);
						}
					}
				} catch (IOException e) {
					throw new SettingsException(e.getLocalizedMessage(), e);
				}
			}
		} while (!done);
		
		return accessPoints;
	}

	/*
	 * Updates the MemoryInfo passed in with data gathered from the device (flash and RAM)
	 * 
	 * @param memoryInfo
	 * 		MemoryInfo object containing an available and total value variable
	 */
	public void getMemory(MemoryInfo memoryInfo, Response response, CardError error)
			throws ConnectionException, SettingsException {
		byte buffer[] = new byte[4096];
		
		ZMCGetStatus zMemoryType;
		zMemoryType = ZMCGetStatus.zZMCFlashSpace;
		// Flash is read first and RAM second, and both are parsed into the same MemoryInfo.
		for (int x = 0; x < 2; x++) {
			if (x == 1) {
				zMemoryType = ZMCGetStatus.zZMCRAMSpace;
				// A new buffer for the RAM query keeps flash bytes out of the RAM parse.
				buffer = new byte[4096];
			}
			
			zmtPrn.getStatus(0, zMemoryType.getValue(), buffer, buffer.length, response, error);
			
			if (error.getID() == 0 && response.dataLength > 0) {
				String infoStr = (new String(buffer, 0, response.dataLength)).trim();
				try {
					XmlParser.parseMemory(infoStr, memoryInfo);
				} catch (IOException e) {
					throw new SettingsException(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/*
	 * Returns a String Map<String, String> of the retrieved device sensor values
	 * 
	 * @return sensorValues
	 * 		Map containing sensor values
	 */
	public Map<String, String> getDeviceSensorValues(Response response, CardError error)
			throws ConnectionException, SettingsException {
		Map<String, String> sensorValues = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];
		
		// Sensor values, sensor states and both laminator maps all come from one status query;
		// each method keeps only the entries under its own prefix.
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buffer, buffer.length, response, error);
		
		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				sensorValues = Utilities.filterMap("sensor_values", XmlParser.buildMapFromXmlDocument(infoStr));
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		return sensorValues;
	}

	/*
	 * Returns a String Map<String, String> of the retrieved device sensor states
	 * 
	 * @return sensorStates
	 * 		Map containing sensor states
	 */
	public Map<String, String> getDeviceSensorStates(Response response, CardError error)
			throws ConnectionException, SettingsException {

		Map<String, String> sensorStates = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buffer, buffer.length, response, error);
		
		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				sensorStates = Utilities.filterMap("sensor_states", XmlParser.buildMapFromXmlDocument(infoStr));
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		return sensorStates;
	}
	/*
	 * Returns a String Map<String, String> of the retrieved laminator sensor values
	 * 
	 * @return laminatorValues
	 * 		Map containing laminator sensor values
	 */
	public Map<String, String> getLaminatorSensorValues(Response response, CardError error)
			throws ConnectionException, IOException {

		Map<String, String> laminatorValues = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];	

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buffer, buffer.length, response, error);
		
		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			laminatorValues = Utilities.filterMap("laminator_sensor_values", XmlParser.buildMapFromXmlDocument(infoStr));
		}

		return laminatorValues;
	}
	/*
	 * Returns a String Map<String, String> of the retrieved laminator sensor states
	 * 
	 * @return laminatorState
	 * 		Map containing laminator sensor states
	 */
	public Map<String, String> getLaminatorSensorStates(Response response, CardError error)
			throws ConnectionException, IOException {

		Map<String, String> laminatorState = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];
		
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buffer, buffer.length, response, error);
		
		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			laminatorState = Utilities.filterMap("laminator_sensor_states", XmlParser.buildMapFromXmlDocument(infoStr));
		}
		return laminatorState;
	}

	/*
	 * Returns a String Map<String, String> of the retrieved wireless or radio status
	 * 
	 * @return wirelessStatus
	 * 			Map containing the retrieved status; empty if nothing could be read
	 */
	public Map<String, String> getWirelessStatus(boolean ifRadio, Response response, CardError error)
			throws ConnectionException, SettingsException {

		Map<String, String> wirelessStatus = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];
		ZMCGetStatus zWirelessType;
		
		zWirelessType = ZMCGetStatus.zZMCWireless;
		if (ifRadio) {
			zWirelessType = ZMCGetStatus.zZMCRadio;
		}

		zmtPrn.getStatus(0, zWirelessType.getValue(), buffer, buffer.length, response, error);

		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				wirelessStatus = XmlParser.buildMapFromXmlDocument(infoStr);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		return wirelessStatus;
	}

	/*
	 * Sets the global statuses found from the device
	 */
	public void getGeneralStatus(Response response, CardError error)
			throws ConnectionException, SettingsException {
		byte buffer[] = new byte[4096];

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCGeneral.getValue(), buffer, buffer.length, response, error);

		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				XmlParser.parseGeneralStatus(infoStr);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	/*
	 * Initiates the call to request a log buffer to be read
	 * 
	 * @return
	 * 		String of log info
	 */
	public String getLog(LogType logType, boolean cleaned, Response response, CardError error)
			throws ConnectionException, ZebraCardException {

		String infoStr = "";
		// If the read buffer is too small (error 3009), increase its size
		// and try again.
		int increaseBy = 2048;
		// The starting size depends on the log type: 6144 bytes for Errors, CleanEvents and
		// Service, and 65536 for Events and any other type.
		int bufSize = 6144;
		switch (logType) {
		case Errors:
			bufSize = 6144;
			break;
		case Events:
			bufSize = 65536;
			break;
		case CleanEvents:
		case Service:
			bufSize = 6144;
			break;
		default:
			bufSize = 65536;
			break;
		}
		byte buffer[] = new byte[bufSize];

		boolean done = false;
		do {
			zmtPrn.getLog(logType.getValue(), cleaned, buffer, response, error);

			// Each 3009 reply grows the buffer by 2048 bytes and retries, for example 6144, then
			// 8192, then 10240. There is no upper limit.
			if (error.getID() == 3009) {
				bufSize += increaseBy;
				buffer = new byte[bufSize];
				//Since the error buffer is not long enough...clear the error and try again.
				error.setID(0);
				// Clearing the error stops the loop from seeing 3009 again and keeps checkForError
				// below from throwing for it.
				error.clear();
			} else {
				done = true;
			}
		} while (!done);

		checkForError(error, response, IGNORE_ALARMS);
		if (response.dataLength > 0) {
			infoStr = (new String(buffer, 0, response.dataLength)).trim();
		} else {
			// A successful call that returns no data is reported as 65007.
			throw new ZebraCardException(65007, (String) ZMTError.getErrorMap().get(65007));
		}
		return infoStr;
	}

	/*
	 * @return SecurityInfo
     * 			Security Flags
	 */
	public SecurityInfo getSecurityFlags(CardError error) throws ConnectionException {
		
		Response response = new Response();
		// Only the response header is used here; the reservation-status payload is discarded.
		getResponseHeader(response, error);
		
		SecurityInfo flags = new SecurityInfo();
		flags.passKeyEnabled = response.passKeyActive;
		flags.authenticationEnabled = response.hostAuthenticationActive;
		flags.encryptionEnabled = response.dataEncryptionActive;
		
		return flags;
	}

	/*
	 * Updates the header of the response passed in with data gathered from the device
	 */
	public void getResponseHeader(Response response, CardError error)
			throws ConnectionException {
		byte buffer[] = new byte[4096];

		// This reservation-status query is used for its response header fields only; the buffer
		// contents are never read.
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buffer, buffer.length,
				response, error);

		return;
	}

	/*
	 * Retrieves the OCP Display and builds the OCPDisplayInfo object with the respective information.
	 * 
	 * @param ocpCatalog
	 * 		OCPDisplayInfo object to populate with retrieved information
	 */
	public void getOCPDisplay(OCPDisplayInfo ocpCatalog, Response response, CardError error)
			throws ConnectionException, SettingsException {
		byte buffer[] = new byte[32768];
		
		zmtPrn.getOCPDisplay(buffer, response, error);

		if (error.getID() == 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				XmlParser.parseOCPDisplay(infoStr, ocpCatalog);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	/*
	 * Builds an OCP display to send to the device.
	 * 
	 * @param ocpDisplay
	 * 		OCPDisplayInfo object containing a set ocpLine Map 
	 * @param clear
	 * 		Boolean whether or not to clear the displays before applying the string
	 */
	public void buildOCPDisplay(OCPDisplayInfo ocpDisplay, boolean clear, Response response, CardError error)
			throws UnsupportedEncodingException, ConnectionException, SettingsException {
		String buildDisplay = "";
		
		buildDisplay = XmlBuilder.buildOCPDisplay(ocpDisplay, clear);
		byte[] displayString;
		// Same single-byte ISO-8859-1 encoding as the configuration payload.
		displayString = buildDisplay.getBytes("ISO-8859-1");
		zmtPrn.displayOCPMessage(displayString, response, error);
	}
	
	/*
	 * Retrieves the list of cards from the printer, and if it parses, is stored into jobVariables.
	 */
	public void getCardTypes(Response response, CardError error)
			throws ConnectionException, SettingsException {
		
		byte buffer[] = new byte[81920];

		zmtPrn.getCapabilities(ZMCCapabilities.zZMCMedia.getValue(), buffer, buffer.length, response, error);

		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				XmlParser.parseCards(infoStr, jobVariables.cardValues, jobVariables.availableCards);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	public int setCardType(int type, CardError error)
			throws ConnectionException, ZebraCardException, SettingsException {
		
		int cardId = -1;
		Map<String, String> deviceInfo = getDeviceInfo(error);
		
		//Since the Series 7 will not support this...just return -1
		if (((String)deviceInfo.get("printer_model")).equalsIgnoreCase("ZXP Series 7"))
			return cardId;
		
		if (jobVariables.cardValues.isEmpty()) {
			Response response = new Response();
			getCardTypes(response, error);
			checkForError(error, response, IGNORE_ALARMS);
		}
		
		boolean validCardType = false;
		// The loop is bounded by cardValues but indexes availableCards, so availableCards must
		// have at least as many entries as cardValues.
		for (int i = 0; i < jobVariables.cardValues.size(); i++) {
			if (jobVariables.availableCards[i].type == type) {
				cardId = jobVariables.availableCards[i].type;
				validCardType = true;
				break;
			}
		}
		
		if (!validCardType) {
			throw new ZebraCardException(65008, "Invalid/Unknown card type.");
		}
		
		return cardId;
	}
	
	public int setCardType(String cardName, CardError error)
			throws ConnectionException, ZebraCardException, SettingsException {

		int cardId = -1;
		Map<String, String> deviceInfo = getDeviceInfo(error);
		
		//Since the Series 7 will not support this...just return -1
		if (((String)deviceInfo.get("printer_model")).equalsIgnoreCase("ZXP Series 7"))
			return cardId;
		
		boolean validCardType = false;
		// Unlike the int overload, this does not fetch the card list; while cardValues is empty,
		// every name throws 65008.
		for (int i = 0; i < jobVariables.cardValues.size(); i++) {
			if (jobVariables.availableCards[i].description.equalsIgnoreCase(cardName)) {
				cardId = jobVariables.availableCards[i].type;
				validCardType = true;
				break;
			}
		}

		if (!validCardType) {
			throw new ZebraCardException(65008, "Invalid/Unknown card type.");
		}

		return cardId;
	}

	/**
	 * Returns whether or not the printer has a laminator.
	 * 
	 * @return hasLaminator
	 */
	public boolean hasLaminator(CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		boolean hasLaminator = false;

		// Only the exact, case-sensitive value "present" counts as a laminator.
		if (getCapabilitiesInfo(error).containsKey("laminator")) {
			hasLaminator = ((String)getCapabilitiesInfo(error).get("laminator")).equals("present") ? true: false;
		}
		
		return hasLaminator;
	}

	/**
	 * Returns whether or not the printer has a barcode.
	 * 
	 * @return hasBarcode
	 */
	public boolean hasBarcodeReader(CardError error)
			throws ConnectionException, ZebraCardException, SettingsException {
		boolean hasBarcode = false;
		
		// Either the parent key or the nested barcode key is enough to report a reader.
		if (getCapabilitiesInfo(error).containsKey("barcodes") || getCapabilitiesInfo(error).containsKey("barcodes.barcode")) {
			hasBarcode = true;
		}
		
		return hasBarcode;
	}
	
	/**
	 * Returns whether or not the printer has a magnetic encoder.
	 * 
	 * @return hasMagneticEncoder
	 */
	public boolean hasMagneticEncoder(CardError error)
			throws ConnectionException, ZebraCardException, SettingsException {
		
				boolean hasMagneticEncoder = false;
				
				if (getCapabilitiesInfo(error).containsKey("mag_encoder")) {
					// Any value other than "none" (case-insensitive) counts as an encoder.
					if (!((String)getCapabilitiesInfo(error).get("mag_encoder")).equalsIgnoreCase("none")) {
						hasMagneticEncoder = true;
					} 
				}
				
				return hasMagneticEncoder;
	}
	
	public void setDefaultCardDestination(Map<String, Setting> settings, CardError error)
			throws ConnectionException, ZebraCardException, SettingsException {
		getCapabilitiesInfo(error);
		
		if (error.getID() > 0) { 
			return;
		}
		
		// A default destination is written only for printers with a laminator, and only when the
		// user has not chosen one.
		if (hasLaminator(error) && !jobVariables.destinationSetByUser()) {
			boolean bothSetDefault = false;
			boolean topSetDefault = false;
			boolean bottomSetDefault = false;
			Map<String, String> mediaInfo = getLaminateInfo(error);
			Response response = new Response();
			checkForError(error, response, IGNORE_ALARMS);
			// Both laminate type keys must be present and numeric, or parseInt throws. A value
			// above 0 means that side is loaded.
			int top_laminate_type_default = Integer.parseInt(mediaInfo.get("top_laminate.type"));
			int bottom_laminate_type_default = Integer.parseInt(mediaInfo.get("bottom_laminate.type"));
			if (top_laminate_type_default > 0 && bottom_laminate_type_default > 0) {
				bothSetDefault = true;
			} else if (top_laminate_type_default > 0 && bottom_laminate_type_default == 0) {
				topSetDefault = true;
			} else if (top_laminate_type_default == 0 && bottom_laminate_type_default > 0) {
				bottomSetDefault = true;
			}
			
			CardDestination topDestinationDefault = CardDestination.LaminatorNone;
			if (bothSetDefault) {
				topDestinationDefault = CardDestination.LaminatorBoth;
			} else if (topSetDefault) {
				topDestinationDefault = CardDestination.LaminatorTop;
			} else if (bottomSetDefault) {
				topDestinationDefault = CardDestination.LaminatorBottom;
			} else {
				// When both types are 0, or either is negative, the destination becomes
				// LaminatorNone.
				topDestinationDefault = CardDestination.LaminatorNone;
			}
			
			// The settings map must already contain "card.destination".
			settings.get("card.destination").setValue(topDestinationDefault.toString());
		}
	}

	/*
	 * Retrieves top and bottom laminator type values.
	 */
	public Map<String, String> getLaminateInfo(CardError error)
			throws ConnectionException, SettingsException {
		Map<String, String> laminatorInfo = new LinkedHashMap<String, String>();
		Map<String, String> totalMedia = new HashMap<String, String>();
		totalMedia.putAll(getMediaInfo(error));
		// The top and bottom laminate entries are taken from the cached media info by prefix.
		// Other media entries are dropped.
		laminatorInfo.putAll(Utilities.filterMap(MediaType.TopLaminate.getValue(), totalMedia));
		laminatorInfo.putAll(Utilities.filterMap(MediaType.BottomLaminate.getValue(), totalMedia));
		return laminatorInfo;
	}

	/**
	 * Builds the job status Map with the respective information from a specified print action id.
	 * 
	 * @param actId
	 * 		The print action id being used
	 * @return jobStatusMap
	 * 		The response from the requested call to get the job status
	 */
	public Map<String, String> getJobStatus(int actId, Response response, CardError error)
			throws ConnectionException, SettingsException {
		
		Map<String, String> jobStatusMap = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];

		zmtPrn.getStatus(actId, ZMCGetStatus.zZMCJobStatus.getValue(), buffer, buffer.length, response, error);

		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				jobStatusMap = XmlParser.buildMapFromXmlDocument(infoStr);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}

		return jobStatusMap;
	}

	public void getJobList(List<JobStatus> jobList, Response response, CardError error)
			throws ConnectionException, IOException {
		byte buffer[] = new byte[81920];

		zmtPrn.getStatus(0, ZMCGetStatus.zZMCJobQueue.getValue(), buffer, buffer.length, response, error);

		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			XmlParser.parseJobList(infoStr, jobList);
		}
	}

	public String getMagCoercivityFromCardType(Map<String, Setting> settings, CardError error)
			throws ConnectionException, ZebraCardException, SettingsException {
		String coercivity = "";
		String cardName = getCardType(settings, error);
		// With no matching card type, the coercivity stays an empty string and no lookup is made.
		if (!cardName.isEmpty()) {
			coercivity = getCardInformation(cardName, error).coercivity;
		}
		
		return coercivity;
	}

	/**
	 * Returns the name of the card matching the "card.type" setting.
	 * 
	 * @param settings
	 * 		Map of settings containing "card.type"
	 * @return cardName
	 * 		The card name, or an empty string if none matches
	 */
	private String getCardType(Map<String, Setting> settings, CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		// An empty result means the "card.type" id matched no known card.
		String cardName = "";
		Response response = new Response();
		if (jobVariables.cardValues.isEmpty()) {
			getCardTypes(response, error);
			checkForError(error, response, IGNORE_ALARMS);
		}

		// The "card.type" setting must exist and hold an integer.
		int cardId = Integer.parseInt(settings.get("card.type").getValue());

		// This is a range check on the id before searching: it only proceeds when cardId is
		// smaller than the number of known cards.
		if ((cardId + 1) <= jobVariables.cardValues.size()) {
			for (int i = 0; i < jobVariables.cardValues.size(); i++) {
				if (jobVariables.availableCards[i].type == cardId) {
					// The name comes from cardValues at the same index as the matching
					// availableCards entry, so the two lists must stay aligned.
					cardName = jobVariables.cardValues.get(i);
					return cardName;
				}
			}
		}

		return cardName;
	}

	public boolean jobCompleted(int actId, boolean generateOutput, CardError error)
		throws ConnectionException, ZebraCardException, SettingsException {
		int error_code = 0;	
		Response response = new Response();
		Map<String, String> jobStatusMap = getJobStatus(actId, response, error);
		if (error.getID() == 3002 && jobStatusMap.isEmpty()) {
			return false;
		}
				
		if(generateOutput) {
			JobStatusInfo jobInfo = buildJobStatusInfo(jobStatusMap, response); 
		    System.out.format("Job %d: status:%s, position:%s, mag:%s, alarm:%d, error:%d%n",
		    		actId, jobInfo.printStatus, jobInfo.cardPosition, jobInfo.magneticEncoding,
		    		jobInfo.alarmInfo.value,jobInfo.errorInfo.value);
		}
		
		// 3002 is tolerated in both the call error and the job's own error code; any other error
		// code throws.
		if (error.getID() != 3002) { 
			checkForError(error, response, IGNORE_ALARMS);
		}
		
		// An empty error_code counts as 0. A missing key is not allowed, because the value is
		// dereferenced.
		error_code = jobStatusMap.get("status_printing.error_code").isEmpty() ? 0 : Integer.parseInt(jobStatusMap.get("status_printing.error_code"));
		if(error_code != 0 && (error_code != 3002)) {
				 error.setID(error_code);
				 throw new ZebraCardException(error_code, (String)ZMTError.getErrorMap().get(error_code));
		}

		String print_state = jobStatusMap.get("status_printing.print_state");
		// done_error, cancelled_by_user and cancelled_by_error are all terminal and each throws
		// 65015.
		if (print_state.equalsIgnoreCase("done_error")) {
			throw new ZebraCardException(65015, String.format("ActionID %d: done_error", actId));
		}
		
		if (print_state.equalsIgnoreCase("cancelled_by_user")) {
			throw new ZebraCardException(65015, String.format("ActionID %d: cancelled_by_user", actId));
		}
		
		if (print_state.equalsIgnoreCase("cancelled_by_error")) {
			throw new ZebraCardException(65015, String.format("ActionID %d: cancelled_by_error", actId));
		}
		
		// cleaning_up is already treated as completed. Any state not listed returns false, so the
		// caller keeps polling.
		if (print_state.equalsIgnoreCase("cleaning_up") || print_state.equalsIgnoreCase("done_ok")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns a Map with the respective data value(s) from given data sources.
	 * 
	 * @param actId
	 * 		The print action id of the call
	 * @param dataset
	 * 		EnumSet associated to a user specified dataSource(s)
	 * @return data (value(s) read from DataSource)
	 */
	public Map<Integer, String> getData(int actId, EnumSet<DataSource> dataset, CardError error, Response response)
			throws ConnectionException, SettingsException, ZebraCardException {
		
		Map<Integer, String> data = new LinkedHashMap<Integer, String>();
		
		try {
			byte buffer[] = new byte[4096];
	
			int sources = 0;
			for (DataSource ds : dataset) {
				// Each selected source contributes its value with a bitwise OR, so a single
				// request covers every source in the set.
				sources |= ds.getValue();
			}
			
			zmtPrn.getData(sources, buffer, response, error);
	
			if (error.getID() == 0 && response.dataLength > 0) {
				String infoStr = (new String(buffer, 0, response.dataLength)).trim();
				data = XmlParser.parseGetData(infoStr, actId, sources, error);
				// Alarms are ignored here; only an error set while parsing stops the method.
				checkForError(error, response, true);
				
				//Decode all data strings
				for (Map.Entry<Integer, String> entry : data.entrySet()) {
					// Only values of existing keys are replaced, so the key set stays the same
					// during the iteration.
					data.put(entry.getKey(), ZmotifValidatorUtil.xmlDecodeData(entry.getValue()));
				}
			}
		
		} catch (IOException e1) {
			throw new SettingsException(e1.getLocalizedMessage(), e1);
		}
		
		return data;
	}

	public void throwOnNoMagEncoder(CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		Response response = new Response();
		Map<String, String> capabilities = getCapabilitiesInfo(error);
		checkForError(error, response, IGNORE_ALARMS);
		
		// A missing mag_encoder key and the value "none" in any case both count as having no
		// encoder.
		if (!capabilities.containsKey("mag_encoder") || ((String)capabilities.get("mag_encoder")).equalsIgnoreCase("none")) {
			throw new ZebraCardException(1013, (String)ZMTError.getErrorMap().get(1013));
		}
	}

	public void checkForSmartCard(CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		if (!hasContactEncoder(error) && !hasContactlessEncoder(error)) {
			throw new ZebraCardException(65013, (String)ZMTError.getErrorMap().get(65013));
		}
	}
	
	public boolean hasContactlessEncoder(CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		boolean hasContactlessEncoder = false;
		Map<String, String> capabilities = getCapabilitiesInfo(error);
		checkForError(error, new Response(), IGNORE_ALARMS);
		
		// Key presence alone is enough here, whatever the value is.
		if (capabilities.containsKey("internal_encoder.contactless_encoder")) {
			hasContactlessEncoder = true;
		}
		
		return hasContactlessEncoder;
	}
	
	public boolean hasContactEncoder(CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		boolean hasContactEncoder = false;
		Map<String, String> capabilities = getCapabilitiesInfo(error);
		checkForError(error, new Response(), IGNORE_ALARMS);
		
		if (capabilities.containsKey("internal_encoder.contact_encoding")) {
			// Only the exact value "yes" counts; presence of the key alone is not enough.
			hasContactEncoder = ((String)capabilities.get("internal_encoder.contact_encoding")).equals("yes") ? true : false;
		}
		
		return hasContactEncoder;
	}
	
	/**
	 * All fields are static, so one set of values is shared by every instance and every connection
	 * in the process.
	 */
	public static class generalStatus { 
		public static String prnStatus;
		public static String lamStatus;
		public static int alarmBits;
		public static int errorCode;
		public static int failedFwLoads;
		public static int availMempool;
		public static int jobsPending;
		public static int jobsActive;
		public static int jobsComplete;
		public static int jobErrors;
		public static int jobsCancelled;
		public static String printerLockState;
		public static int jobsTotal;
		public static int nextActionId;
		public static int paramChgCounter;
	}
	
	/**
	 * This holds month 1 to 12, day, full year, hour 0 to 23 and minute. All except the year fit
	 * in a byte.
	 */
	public static class currentTime { 
		public byte month;
		public byte day;
		public int year;
		public byte hour;
		public byte minute;

		public currentTime() {
			month = 0;
			day = 0;
			hour = 0;
			minute = 0;
			year = 0;
		}
	}
	
	/*
	 * Sets the printer clock to the current time if it has a clock whose time is not yet set
	 */
	public void setCurrentTime(CardError error) throws ConnectionException, SettingsException {
		Response response = new Response();
		getResponseHeader(response, error);

		// The clock is written only when the printer has one and reports it as not yet set, so an
		// existing time is never overwritten.
		if (response.hasClock && !response.timeAlreadySet) {
			currentTime memTime = new currentTime();
			getCurrentTime(memTime);
			setClock(memTime, new Response(), error);
		}
		return;
	}
	
	/*
	 * uses the Calendar class to store the current time to be used to set the device
	 */
	private void getCurrentTime(currentTime memTime) {
		Calendar rightNow = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added to give 1 to 12. The time used is the
        // host's default time zone.
        memTime.month = (byte) (rightNow.get(Calendar.MONTH) + 1);
        memTime.day  = (byte) rightNow.get(Calendar.DAY_OF_MONTH);
        memTime.year = rightNow.get(Calendar.YEAR);
        memTime.hour = (byte) rightNow.get(Calendar.HOUR_OF_DAY);
        memTime.minute = (byte) rightNow.get(Calendar.MINUTE);
	}
	
	/*
	 * stores the date found and sends the command to set the current time of the printer
	 */
	void setClock(currentTime memTime, Response response, CardError error) throws SettingsException {
		
		// Nothing is sent unless setSettings was called first. The provider must also be a
		// ZMotifSettings, because of the cast below.
		if (settings != null) {
			Map<String, String> setClock = new LinkedHashMap<String, String>();
			setClock.put("clock.month", Byte.toString(memTime.month));
			setClock.put("clock.day", Byte.toString(memTime.day));
			setClock.put("clock.year", Integer.toString(memTime.year));
			setClock.put("clock.hour", Byte.toString(memTime.hour));
			setClock.put("clock.minute", Byte.toString(memTime.minute));
			
			((ZMotifSettings)settings).setSettingValues(setClock, error);
		}
    }

	/*
	 * Retrieves the I2C statistics from the printer
	 * 
	 * @param error
	 * @param response
	 * @return i2cstats (the statistics found from the printer 
	 */
	String getI2CStats(Response response, CardError error) throws ConnectionException {
		String i2cstats = "";
		byte buffer[] = new byte[4096];
			
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCI2CErrStats.getValue(), buffer, buffer.length, response, error);
			
		if (error.getID() == 0) {
			i2cstats = (new String(buffer, 0, response.dataLength)).trim();
		}
		
		return i2cstats;
	}

	/**
	 * <p>THIS DOES NOT RESET THE PRINTER - ONLY THE CACHE!!</p>
	 *  
	 * Clears the cached job variables, device information and capabilities.
	 */
	public void clearAllCachedInfo() {
		// Media info is not cleared here, so getMediaInfo keeps returning its cached map.
		clearAllJobVariables();
		clearAllConfigVariables();
		clearAllCapabilitiesVariables();
	}
	
	/**
	* clear contents of all jobVariables
	*/
	void clearAllJobVariables() {
		jobVariables.resetJobVariables();
	}
	
	/**
	* clear all deviceInformation
	*/
	void clearAllConfigVariables() {
		// This needs deviceInfo to be non-null, meaning device info must have been requested at
		// least once.
		this.deviceInfo.clear();
	}
	
	/**
	 * clear all capabilities
	 */
	void clearAllCapabilitiesVariables() {
		// This needs capabilitiesInfo to be non-null, meaning capabilities must have been
		// requested at least once.
		this.capabilitiesInfo.clear();
	}

	/**
	 * Returns the name of the given barcode type, or "unknown".
	 */
	public static String getBarcodeType(int atom) {
		// Any code not listed returns "unknown".
		String returnValue = "unknown";
			switch (atom) {
			case 153:
				returnValue = "Multipacket Format";
				break;
			case 137:
				returnValue = "UPCE + 5";
				break;
			case 136:
				returnValue = "UPCA + 5";
				break;
			case 82:
				returnValue = "Composite(CC-A + EAN-13)";
				break;
			case 81:
				returnValue = "Composite(CC-A + EAN-128)";
				break;
			case 139:
				returnValue = "EAN-13 + 5";
				break;
			case 138:
				returnValue = "EAN-8 + 5";
				break;
			case 99:
				returnValue = "Composite(CC-B + EAN-8)";
				break;
			case 83:
				returnValue = "Composite(CC-A + EAN-8)";
				break;
			case 89:
				returnValue = "Composite(CC-C + EAN-128)";
				break;
			case 97:
				returnValue = "Composite(CC-B + EAN-128)";
				break;
			case 98:
				returnValue = "Composite(CC-B + EAN-13)";
				break;
			case 154:
				returnValue = "Macro Micro PDF";
				break;
			case 40:
				returnValue = "Macro PDF-417";
				break;
			case 85:
				returnValue = "Composite(CC-A + RSS Limited)";
				break;
			case 84:
				returnValue = "Composite(CC-A + RSS Expanded)";
				break;
			case 87:
				returnValue = "Composite(CC-A + UPC-A)";
				break;
			case 88:
				returnValue = "Composite(CC-A + UPC-E)";
				break;
			case 100:
				returnValue = "Composite(CC-B + RSS Expanded)";
				break;
			case 86:
				returnValue = "Composite(CC-A + RSS-14)";
				break;
			case 103:
				returnValue = "Composite(CC-B + UPC-A)";
				break;
			case 101:
				returnValue = "Composite(CC-B + RSS Limited)";
				break;
			case 102:
				returnValue = "Composite(CC-B + RSS-14)";
				break;
			case 104:
				returnValue = "Composite(CC-B + UPC-E)";
				break;
			case 1:
				returnValue = "Code 39";
				break;
			case 144:
				returnValue = "UPCE1 + 5";
				break;
			case 2:
				returnValue = "Codabar";
				break;
			case 3:
				returnValue = "Code 128";
				break;
			case 4:
				returnValue = "D25";
				break;
			case 72:
				returnValue = "UPCA + 2";
				break;
			case 5:
				returnValue = "IATA";
				break;
			case 6:
				returnValue = "ITF";
				break;
			case 19:
				returnValue = "Code 39 Full ASCII";
				break;
			case 12:
				returnValue = "Code 11";
				break;
			case 15:
				returnValue = "EAN-128";
				break;
			case 14:
				returnValue = "MSI";
				break;
			case 55:
				returnValue = "Scanlet Webcode";
				break;
			case 9:
				returnValue = "UPCE 3";
				break;
			case 56:
				returnValue = "Cue CAT Code";
				break;
			case 10:
				returnValue = "EAN-8";
				break;
			case 11:
				returnValue = "EAN-13";
				break;
			case 16:
				returnValue = "UPCE1";
				break;
			case 75:
				returnValue = "EAN-13 + 2";
				break;
			case 26:
				returnValue = "Micro PDF";
				break;
			case 17:
				returnValue = "PDF-417";
				break;
			case 73:
				returnValue = "UPCE + 2";
				break;
			case 31:
				returnValue = "Planet (US)";
				break;
			case 90:
				returnValue = "TLC-39";
				break;
			case 30:
				returnValue = "Postnet (US)";
				break;
			case 48:
				returnValue = "RSS-14";
				break;
			case 49:
				returnValue = "RSS Limited";
				break;
			case 50:
				returnValue = "RSS Expanded";
				break;
			case 33:
				returnValue = "ISBT-128 Concat.";
				break;
			case 80:
				returnValue = "UPCE1 + 2";
				break;
			case 25:
				returnValue = "ISBT-128";
				break;
			case 23:
				returnValue = "Coupon Code";
				break;
			case 34:
				returnValue = "Postal (Japan)";
				break;
			case 36:
				returnValue = "Postal (Dutch)";
				break;
			case 35:
				returnValue = "Postal (Australia)";
				break;
			case 39:
				returnValue = "Postal (UK)";
				break;
			case 38:
				returnValue = "Postbar (CA)";
				break;
			case 74:
				returnValue = "EAN-8 + 2";
				break;
			case 28:
				returnValue = "QR Code";
				break;
			case 22:
				returnValue = "Bookland";
				break;
			case 8:
				returnValue = "UPCA";
				break;
			case 21:
				returnValue = "Trioptic";
				break;
			case 27:
				returnValue = "Data Matrix";
				break;
			case 7:
				returnValue = "Code 93";
				break;
			case 51:
				returnValue = "Parameter (FNC3)";
				break;
			case 32:
				returnValue = "Code 32";
				break;
			case 37:
				returnValue = "Maxicode";
				break;
		}

		return returnValue;
	}

	/**
	 * Retrieve the Calibration LUT data for the given table
	 *
	 * @param table
	 *        Calibration Table to retrieve data for
	 * @return
	 * 		String containing the calibration lut data
	 */
	public String getCalibrationLutData(CalibrationTable table, Response response, CardError error)
		throws ConnectionException {
		String returnData = "";
		int bufferSize = 81920;
		byte[] buffer = new byte[bufferSize];

		zmtPrn.getCalibrationLutData(table, buffer, buffer.length, response, error);

		if (error.getID() == 0) {
			returnData = (new String(buffer, 0, response.dataLength)).trim();
		}

		return returnData;
	}
	
	/**
	* Returns the message text for the given status code.
	*
	* @param statusCode
	* @return the message, or a description of the lookup failure
	*/
	public static String getStatusMessageString(int statusCode) {
		String statusReturn = "";
		
		try {
				statusReturn = (String)(ZMTError.getErrorMap().get(statusCode));
		} catch (Exception e) {
				statusReturn = "No assigned message string. e.Message():" + e.getLocalizedMessage();
		}
		
		return statusReturn;
	}
	
	/**
	 * Retrieve information through XML from a specfic card type.
	 *
	 * @return cardInformation
	 * 			Object describing the card type
	 */
	public CardTypeInfo getCardInformation(String cardName, CardError error)
			throws ConnectionException, SettingsException, ZebraCardException {
		
		CardTypeInfo cardInformation = new CardTypeInfo();
    	Response response = new Response();
		if (jobVariables.cardValues.isEmpty()) {
			getCardTypes(response, error);
			checkForError(error, response, IGNORE_ALARMS);
		}

		boolean validCardType = false;
		for (int i = 0; i < jobVariables.cardValues.size(); i++) {
			if (jobVariables.availableCards[i].description.equalsIgnoreCase(cardName)) {
				// This is the cached CardTypeInfo object itself, so setting "NA" below changes the
				// entry stored in jobVariables as well.
				cardInformation = jobVariables.availableCards[i].cardInfo;
				//An empty part number is reported as NA.
				if(cardInformation.partNumber.isEmpty())
					cardInformation.partNumber = "NA";
				validCardType = true;
				break;
			} 
		}

		if (!validCardType) {
			throw new ZebraCardException(65008, "Invalid/Unknown card type.");
		}
		return cardInformation;
	}
	
	public Map<String, Setting> getAllSettings(Response response, CardError error)
			throws ConnectionException, SettingsException {
    	Map<String, Setting> getAllSettings = new LinkedHashMap<String, Setting>();
    	
		int bufferSize = 81920;
		byte[] buffer = new byte[bufferSize];

		zmtPrn.getConfiguration(buffer, bufferSize, response, error);

		if (error.getID() == 0) { 
			String getAllSettingsString = (new String(buffer, 0, response.dataLength)).trim();
			try {
				getAllSettings = XmlParser.buildSettingsMap(getAllSettingsString);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		
		return getAllSettings;
	}

	/**
	 * <p>Retrieve the Total Card Counts that the printer is aware of</p>
	 * 
	 * @return Map<String, String> of the card counts
	 */
	public Map<String, String> getTotalCardCount(Response response, CardError error)
		throws ConnectionException, SettingsException {
		
		Map<String, String> cardCount = new LinkedHashMap<String, String>();
		byte buffer[] = new byte[4096];
		
		zmtPrn.getStatus(0, ZMCGetStatus.zZMCCardImpCount.getValue(), buffer, buffer.length, response, error);
		
		if (error.getID() == 0 && response.dataLength > 0) {
			String infoStr = (new String(buffer, 0, response.dataLength)).trim();
			try {
				cardCount = XmlParser.buildMapFromXmlDocument(infoStr);
			} catch (IOException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		
		return cardCount;
	}

	/**
	 * Builds a JobStatusInfo object with the respective information from the current job.
	 * 
	 * @param jobStatusMap
	 * 		String Map containing the current status of a job. Will be used to cherry pick the data.
	 * @param response
	 * 		Response holding the current alarm code
	 * @return the new JobStatusInfo
	 */
	public JobStatusInfo buildJobStatusInfo(Map<String, String> jobStatusMap, Response response) 
			throws NumberFormatException {
		JobStatusInfo jobStatus = new JobStatusInfo();
		
		jobStatus.errorInfo = new AlarmInfo();
		// The error_code, copies_done and copies_total_specified keys must hold integers, or this
		// throws NumberFormatException.
		jobStatus.errorInfo.value = Integer.parseInt(jobStatusMap.get("status_printing.error_code"));
		jobStatus.errorInfo.description = getStatusMessageString(jobStatus.errorInfo.value);
		
		jobStatus.alarmInfo = new AlarmInfo();
		jobStatus.alarmInfo.value = response.alarmCode;
		jobStatus.alarmInfo.description = getStatusMessageString(jobStatus.alarmInfo.value);
		
		jobStatus.cardPosition = jobStatusMap.get("status_printing.position_in_transport");
		jobStatus.contactlessSmartCard = jobStatusMap.get("status_contactless.contactless_state");
		jobStatus.contactSmartCard = jobStatusMap.get("status_contact.contact_state");
		jobStatus.copiesCompleted = Integer.parseInt(jobStatusMap.get("status_printing.copies_done"));
		jobStatus.copiesRequested = Integer.parseInt(jobStatusMap.get("status_printing.copies_total_specified"));
		jobStatus.magneticEncoding = jobStatusMap.get("status_mag.mag_state");
		jobStatus.printStatus = jobStatusMap.get("status_printing.print_state");
		// Only the exact value "yes" makes the job ready; a missing key throws.
		jobStatus.readyForNextJob = (jobStatusMap.get("ready_for_next_job").equals("yes") ? true : false);
		return jobStatus;
	}
	
	public static void waitForZmotifFwLoadToComplete(Connection conn, CardPrinterReconnectionHandler client)
		throws ConnectionException, TimeoutException, ZebraCardException {
		ZebraCardPrinter zPrinter = ZebraCardPrinterFactory.getInstance(conn);
		double lastPercent = 0;
		double fwLoadPercent = 0;
		long   startTime = System.currentTimeMillis();
		// The firmware load may take up to 900000 ms, which is 15 minutes, before timeoutCheck
		// throws.
		final  long timeout = 900000;
		String lastText = "";
		
		while (true) {
			
			timeoutCheck(conn, startTime, timeout);
			
			boolean complete = false;
			try {
				Map<Integer, OCPLine> ocpLines;
				
				ocpLines = zPrinter.getOCPDisplay().line;
				
				if ( ocpLines != null && !ocpLines.isEmpty() ) {
					
					// Progress is only tracked while OCP line 4 carries status text.
					if ( ocpLines.get(OCP_LINE_4) != null ) {
						fwLoadPercent = 0.0;
						
						if ( ocpLines.get(OCP_LINE_6) != null ) {
							OCPLine line6Data = ocpLines.get(OCP_LINE_6);
							String percentText = line6Data.message;
							
							String[] percentSplit = percentText.split(" ");
							int percIndex = percentSplit[0].length();
							// The percentage is the share of line 6 taken by its first
							// space-separated token. For example, a 20-character message whose
							// first token is 5 characters gives 25%. A message starting with a
							// space gives 0%.
							fwLoadPercent =  ( (double)percIndex / (double)percentText.length() ) * 100;
						} else { //Line 6 no longer exists
							// When line 6 disappears after reaching 100, the tracker is reset so a
							// following stage can report from zero.
							if ( lastPercent == 100.0 ) { 
								lastPercent = 0.0;
							}
						}
						
						if ( fwLoadPercent < lastPercent ) {
							//Progress went back; track it again from zero
							lastPercent = 0.0;
						}
						
						OCPLine line4Data = ocpLines.get(OCP_LINE_4);
						String statusText = line4Data.message.trim();
						
						// The listener is called only when the status text changes or the
						// percentage rises, not on every poll.
						if ( !statusText.equals(lastText) || (fwLoadPercent > lastPercent) ) {
							client.progressUpdate(statusText, (int)fwLoadPercent);
							lastText = statusText;
							lastPercent = fwLoadPercent;
						}
					}
				}
				
				String line2Text = "", line5Text = "";
				
				if ( ocpLines.get(OCP_LINE_2) != null ) {
					OCPLine line2Data = ocpLines.get(OCP_LINE_2);
					line2Text = line2Data.message.trim();
				}
				
				if ( ocpLines.get(OCP_LINE_5) != null ) {
					OCPLine line5Data = ocpLines.get(OCP_LINE_5);
					line5Text = line5Data.message.trim();
				}
				
				// Either marker ends the wait. The match ignores case and uses Locale.US so it
				// does not depend on the default locale.
				if ( line2Text.toLowerCase(Locale.US).contains("complete") ||
					 line5Text.toLowerCase(Locale.US).contains("cycle power") ) {
					complete = true;
				}
				
			} catch (Exception e) {
				//Ignoring exception will allow retry
			}
			
			if ( complete ) {
				client.progressUpdate("\nFirmware update complete, resetting printer.\n", 0);
				// The reset is outside the try block, so a failure here reaches the caller.
				zPrinter.reset();
				break;
			}
			
			// The display is polled every 4000 ms.
			Sleeper.sleep(OCP_POLL_INTERVAL);
		}
	}
	
	private static void timeoutCheck(Connection conn, long startTime, long timeout) throws TimeoutException {
		if ( System.currentTimeMillis() > (startTime + timeout) ) {
			throw new TimeoutException("Firmware downloader timed out waiting for '" + conn + "' to come back online");
		}
	}
}
