/*
 * Turns raw printer commands into ready-to-use results for the rest of the card-printer layer.
 * Almost every query follows the same path: it allocates a byte buffer, calls zmtPrn with a status
 * or capability code, decodes resp.dataLength bytes as text and hands the XML to XmlParser, which
 * returns a map or fills a container. Failures travel through the shared Error object rather than
 * through return values, so callers read err.getID() or call checkForError. Device, capability and
 * media maps are cached in fields and fetched lazily, and card-type lists live in the shared
 * JobVariables. setSettings must be called before setCurrentTime has any effect.
 */
package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.enumerations.WirelessSecurityType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.Debug.DataLogType;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.job.internal.JobVariables;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;

public class CommandHelperUtil
{
    /**
     * Every checkForError call in this class passes this value, so those calls fail only on a
     * nonzero error ID and never on an alarm code alone.
     */
    final private static boolean IGNORE_ALARMS = true;
    /**
     * Static, so each constructor call replaces the value for every instance of this class; the
     * methods shown here talk to the printer through zmtPrn instead.
     */
    static DeviceIO devIO = null;
    private ZMTPrn zmtPrn = null;
    private JobVariables jobVariables = null;
    private SettingsUtil settings = null;
    /**
     * Lazily filled caches where null or empty means "fetch again", so a failed fetch that left an
     * empty map is retried on the next cached read.
     */
    protected Map<String, String> deviceInfo = null, capabilitiesInfo = null, mediaInfo = null;

    /**
     * settings stays null until setSettings is called, and until then setClock does nothing.
     */
    public CommandHelperUtil(DeviceIO devIo, ZMTPrn zmtPrn, JobVariables jobVariables) 
    {
        devIO = devIo;
        this.zmtPrn = zmtPrn;
        this.jobVariables = jobVariables;
    }
    
    public JobVariables getJobVariables() 
    {
        return jobVariables;
    }    
    
    public void setSettings(SettingsUtil settings) { this.settings = settings; }      

    /**
     * Returns the cached device map and queries the printer only when the cache is null or empty;
     * the query's error stays in err, and the map may then be empty.
     */
    public Map<String, String> getDeviceInfo(Error err)
    {
        if(deviceInfo == null || deviceInfo.size() == 0)
        {
            ZMCBase.Response response = new ZMCBase.Response();
            deviceInfo = getDeviceInfo(response, err, IGNORE_ALARMS, false);
        }
        return deviceInfo;
    }
    
    /**
     * The fetch behind this cache logs and swallows its own failures, so callers learn of a
     * problem only by checking err afterwards.
     */
    public Map<String, String> getCapabilitiesInfo(Error err)
    {
        if(capabilitiesInfo == null || capabilitiesInfo.size() == 0)
        {
        	ZMCBase.Response response = new ZMCBase.Response();
        	capabilitiesInfo = getCapabilities(response, err);
        }
        return capabilitiesInfo;
    }

    /**
     * The fetch behind this cache keeps retrying while the printer answers 3002.
     */
    public Map<String, String> getMediaInfo(Error err)
    {
        if(mediaInfo == null || mediaInfo.size() == 0)
        {
        	ZMCBase.Response response = new ZMCBase.Response();
        	mediaInfo = getMediaInfo(response, err);
        }
        return mediaInfo;
    }
    
    /**
     * Splits the serial, read as a 32-bit int, into bit fields. Bits 31–25 choose a
     * three-character head code. Bits 24–19 and bits 18–13 each become a two-digit number. Bits
     * 12–0 become a zero followed by a four-digit number. Text that is not an int, or whose top
     * field is outside 1 to 9, comes back unchanged.
     */
    public static String decodeSerialNumber(String serialNumber) 
    {
    	try
    	{
    		int primaryScanCommand = Integer.parseInt(serialNumber);
	    	String printerHead = "";
	    	int temp, headOffset = 31;
	    	
	    	// Reads one bit per pass, most significant first, so the string is the field written
	    	// in binary; bits 0000001 give "0000001", which parses as 1. A negative input has bit
	    	// 31 set, so the field is at least 64 and lands in default.
	    	for(int i = headOffset; i >= 25; --i)
	    	{
	    		temp = (primaryScanCommand >> i);
	    		int temp2 = temp & 1;
	    		printerHead = printerHead.concat(Integer.toBinaryString(temp2));
	    	}
	    	
	    	switch(Integer.parseInt(printerHead, 2))
	    	{
		    	case 1: 
		    		printerHead = "06A";
		    		break;
		    		
		    	case 2: 
		    		printerHead = "06C"; 
		    		break;
		    		
		    	case 3:
		    		printerHead = "06J";
		    		break;
		    		
		    	case 4: 
		    		printerHead = "10A";
		    		break;
		    		
		    	case 5: 
		    		printerHead = "10C";
		    		break;
		    		
		    	case 6:
		    		printerHead = "10J";
		    		break;
		    		
		    	case 7: 
		    		printerHead = "12A";
		    		break;
		    		
		    	case 8: 
		    		printerHead = "12C";
		    		break;
		    		
		    	case 9:
		    		printerHead = "12J";
		    		break;
		    		
		    	// An unknown head code abandons decoding, and the original text is returned.
		    	default: return serialNumber;
	    	}
	    	
	    	String month = "";
	    	for(int i = 24; i >= 19; --i)
	    	{
	    		temp = (primaryScanCommand >> i);
	    		int temp2 = temp & 1;
	    		month = month.concat(Integer.toBinaryString(temp2));
	    	}
	    	temp = Integer.parseInt(month, 2);
	    	// The six-bit field can reach 63; one-digit values get a leading zero, so 3 becomes
	    	// "03" while 12 stays "12".
	    	if(temp < 10) { printerHead = printerHead.concat("0"); }
	    	printerHead = printerHead.concat(Integer.toString(temp));
	    	
	    	String weekNumber = "";
	    	for(int i = 18; i >= 13; --i)
	    	{
	    		temp = (primaryScanCommand >> i);
	    		int temp2 = temp & 1;
	    		weekNumber = weekNumber.concat(Integer.toBinaryString(temp2));
	    	}
	    	temp = Integer.parseInt(weekNumber, 2);
	    	if(temp < 10) { printerHead = printerHead.concat("0"); }
	    	printerHead = printerHead.concat(Integer.toString(temp));
	    	
	    	String runningSerial = "";
	    	// Worked trace: 35168298 is 33554432 + 3·524288 + 5·8192 + 42, which gives head field
	    	// 1, month 3, week 5 and running serial 42. The result is "06A" + "03" + "05" + "0" +
	    	// "0042" = "06A030500042".
	    	for(int i = 12; i >= 0; --i)
	    	{
	    		temp = (primaryScanCommand >> i);
	    		int temp2 = temp & 1;
	    		runningSerial = runningSerial.concat(Integer.toBinaryString(temp2));
	    	}
	    	temp = Integer.parseInt(runningSerial, 2);
	    	
	    	printerHead = printerHead.concat("0");
	    	String s = Integer.toString(temp);
	    	// Left-pads to four digits. Thirteen bits top out at 8191, so the number never needs
	    	// more than four.
	    	for(int n = s.length(); n < 4; ++n) printerHead = printerHead.concat("0");
			
	    	printerHead = printerHead.concat(s);
	    	
	    	return printerHead;
    	}
    	catch(NumberFormatException e)
    	{
    		return serialNumber;
    	}
	}
    
    /**
     * Turns the error-object convention into an exception. A positive error ID throws err itself.
     * Only when alarms are not ignored does a positive alarm code become the error ID and get
     * thrown. With ID 0, or with alarms ignored and no error ID, it returns quietly.
     */
    public static void checkForError(Error err, Response resp, boolean ignoreAlarms) throws Error
    {        
        if (err.getID() > 0) 
        {
            throw err;
        }       
        if (ignoreAlarms == false && resp.alarmCode > 0)
        {
        	generateException(resp.alarmCode, err);
        }
    }
    
    /**
     * Stores the alarm code as the error ID, so the thrown err carries it to the catcher.
     */
    private static void generateException(int alarmCode, Error err) throws Error 
    {
    	err.ERRSET_ID(alarmCode);
    	throw err;
	}

	/**
	 * Reads the printer ID XML into a 4 KB buffer and flattens it into a key/value map. Each call
	 * replaces the deviceInfo cache, with an empty map when err is set.
	 */
	public Map<String, String> getDeviceInfo(Response resp, Error err, boolean ignoreAlarms, boolean validate) 
    {
        deviceInfo = new LinkedHashMap<String, String>();
        byte[] respBuff = new byte[4096];
        zmtPrn.getPrinterID(respBuff, respBuff.length, resp, err, ignoreAlarms);
        if(err.getID() == 0)
        {
            // Only resp.dataLength bytes are decoded; trim drops surrounding whitespace before
            // parsing.
            deviceInfo = XmlParser.buildMapFromXmlDocument(new String(respBuff, 0, resp.dataLength).trim());
        }
        return deviceInfo;
    }

    /**
     * Each call replaces the mediaInfo cache, with an empty map on any error other than the
     * retried 3002.
     */
    public Map<String, String> getMediaInfo(Response resp, Error err)
    {
        mediaInfo = new LinkedHashMap<String, String>();
        byte[] respBuff = new byte[4096];
        
        // Retry for as long as the status request fails with error 3002
        boolean statusGotten = false;
        // The loop has no attempt limit: it ends only when the error ID is something other than
        // 3002, and it pauses 150 ms between attempts.
        while(statusGotten == false)
        {
	        zmtPrn.getStatus(0, ZMCGetStatus.zZMCMediaStatus.getValue(), respBuff, respBuff.length, resp, err);        
	        if(err.getID() == 3002)
	        {
	        	sleep(150);
	        }
	        else
	        {
	        	statusGotten = true;
	        }
        }
        if(err.getID() == 0)
        {
            mediaInfo = XmlParser.buildMapFromXmlDocument(new String(respBuff, 0, resp.dataLength).trim());
        }
        return mediaInfo;
    }

    /**
     * Throws ZebraCardException 65018 when the printer reports a positive reservation token that
     * differs from the one zmtPrn holds. It returns without throwing when there is no session,
     * when the token is zero or when the status query fails.
     */
    public void isDeviceInSession(Error err) throws ZebraCardException
    {
        ZMCBase.Response response = new ZMCBase.Response();
        int savedToken = zmtPrn.getReservationToken();                
        int[] token = new int[] { 0 };
        // The private overload hands back the token through a one-element array, because Java has
        // no out parameters.
        if(CommandHelperUtil.this.isDeviceInSession(token, response, err) == true && token[0] > 0)
        {
            if(token[0] != savedToken)
            {
                throw new ZebraCardException(err.getMethod(), err.getDesc(), 65018);
            }
        }        
    }
    
    /**
     * Returns the printer's positive reservation token, or -1 when the query fails or reports
     * none; the cause of a failure stays in err.
     */
    public int isDeviceInSession(Response response, Error err) 
    {
        int reservationToken = -1;
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buff, buff.length, response, err);
        if (err.getID() == 0 && response.reservationToken > 0) 
        {
        	reservationToken = response.reservationToken;            
        }
        return reservationToken;
    }    
    
    /**
     * Check to see if the printer is currently in a session
     * @param token - passed in and a reference return the token obtained
     * during the check for use by the caller to confirm that the printer
     * remains in the same session
     * @param response - Response object
     * @param err - Error object
     * @return true - if the printer is currently in a session, otherwise false
     */
    private boolean isDeviceInSession(int[] token, Response response, Error err) 
    {
        // Every failure, including the err thrown just below, is caught and logged here. Any
        // problem therefore reads as "not in session", and the caller must inspect err for the
        // cause.
        try
        {
            byte[] buff = new byte[4096];
            zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buff, buff.length, response, err);
            if (err.getID() > 0) 
            {
                throw err;
            }
            
            if (response.reservationToken > 0) 
            {
                token[0] = response.reservationToken;
                return true;
            }
        }
        catch (Exception e) 
        {
            Debug.print("Helpers::isDeviceInSession - Exception:"+Debug.stackTraceToString(e), DataLogType.Error);
        }
        return false;
    }

    /**
     * ISO-8859-1 encodes each character as one byte, so the byte count equals the string length.
     * Characters outside that charset are replaced during encoding.
     */
    public void sendConfiguration(String config, Response resp, Error err) throws UnsupportedEncodingException
    {
        byte[] buff = config.getBytes("ISO-8859-1");
        zmtPrn.setConfiguration(buff, buff.length, resp, err);
    }
        
    /**
     * Reads the standard capability XML into an 80 KB buffer. Each failure path throws err into
     * the local catch, which logs it. The method then returns an empty map and leaves the cause in
     * err for the caller to check.
     */
    public Map<String, String> getCapabilities(Response resp, Error err)
    {
    	capabilitiesInfo = new LinkedHashMap<String, String>();
        try
        {    
            byte[] buff = new byte[80 * 1024];
            zmtPrn.getCapabilities(ZMCCapabilities.zZMCStandard.getValue(), buff, buff.length, resp, err);
            // A zero data length counts as a failure even when the error ID is 0.
            if(err.getID() != 0 || resp.dataLength <= 0) 
            {
                throw err;
            }
            String response  = new String(buff, 0, resp.dataLength).trim();
            capabilitiesInfo = XmlParser.buildMapFromXmlDocument(response);
        }        
        catch (Exception e) 
        {
            Debug.print("Helpers::getCapabilities - Exception:"+Debug.stackTraceToString(e), DataLogType.Error);
        }
		return capabilitiesInfo;
    }

    /**
     * Derives a 256-bit key with PBKDF2-HMAC-SHA1 over 4096 iterations, using the passphrase as
     * the password and the SSID bytes as the salt. The key is returned as 64 uppercase hex digits.
     * Any failure becomes a SettingsException carrying the original message.
     */
    private static String generateWirelessKey(WirelessNetworkInfo w) throws SettingsException
    {
        String generatedKey = "";
        try 
        {
        	int iterations = 4096;
        	// 256 bits is 32 bytes, which Hex.encodeHex turns into 64 characters.
        	int derivedKeyLength = 256 * 1;
        	String type = "PBKDF2WithHmacSHA1";
        	SecretKeyFactory skf = SecretKeyFactory.getInstance(type);
        	KeySpec spec = new PBEKeySpec(((String)w.wirelessKey).toCharArray(), w.ssid.getBytes("ISO-8859-1"), iterations, derivedKeyLength);
        	SecretKey key = skf.generateSecret(spec);
        	byte[] result = key.getEncoded();
        	// Locale.US keeps the uppercasing independent of the device's default locale.
        	generatedKey = new String(Hex.encodeHex(result)).toUpperCase(Locale.US);	        
        } 
        catch (Exception e)
        {
        	throw new SettingsException(e.getMessage());
        }
        return generatedKey;
    }
    
    /**
     * Chooses the key text to send for the network. A WPA or WPA2 network with a String key gets
     * the derived hex key. A byte[] key, under any security type, becomes hex digits. A String key
     * for any other security type is returned as given. A key that is neither String nor byte[]
     * fails the cast with ClassCastException.
     */
    public static String calculateWirelessKey(WirelessNetworkInfo w) throws SettingsException
    {
        String key = null;
        if ((w.securityType == WirelessSecurityType.WPA || w.securityType == WirelessSecurityType.WPA2) && (w.wirelessKey.getClass().equals(String.class))) 
        { 
        	key = generateWirelessKey(w); 
        }        
        // This condition is the exact complement of the one above, so exactly one of the two
        // branches assigns key.
        if ((w.securityType != WirelessSecurityType.WPA && w.securityType != WirelessSecurityType.WPA2) || 
        		((w.securityType == WirelessSecurityType.WPA || w.securityType == WirelessSecurityType.WPA2) && (w.wirelessKey.getClass().equals(String.class) != true))) 
        {
        	key = !w.wirelessKey.getClass().equals(String.class) ? byteArrayToString((byte[]) w.wirelessKey) : (String) w.wirelessKey;
        }
        return key;
    }

    /**
     * Formats the bytes as unsigned uppercase hex, zero-padded to two digits per byte so that
     * leading zero bytes survive. For {0x0A, 0xFF} the pattern is "%04X" and the result is "0AFF";
     * {0x00, 0x01} gives "0001".
     */
    static String byteArrayToString(byte[] array) 
    {
        // Signum 1 reads the bytes as a positive number, so a first byte of 0x80 or above does not
        // produce a minus sign.
        BigInteger bi = new BigInteger(1, array);
        return String.format(Locale.US, "%0" + (array.length << 1) + "X", bi);
    }

    /**
     * Confirms that the printer reports a wifi port in its capabilities
     * @param err - error object
     * @throws Error - upon error
     */
    public void checkForWireless(Error err) throws Error
    {
        // resp is fresh and never filled, so the check below acts only on err.
        ZMCBase.Response resp = new ZMCBase.Response();            
        Map<String, String> ports = getCapabilitiesInfo(err);
        checkForError(err, resp, IGNORE_ALARMS);
        // Keeps only entries under device_ports; one value containing "wifi" is enough to pass.
        ports = Utilities.filterMap("device_ports", ports);
        boolean found = false;
        for(Map.Entry<String, String> entry: ports.entrySet())
        {
            if(entry.getValue().contains("wifi"))
            {
                found = true;
            }
        }        
        if(found == false)
        {
            err.ERRSET_DESC(65024, ZMTError.getErrorMap().get(65024));
            throw err;
        }
    }        
    
    /**
     * Get the list of wireless access points
     * @param timeoutInSeconds - timeout, in units of five seconds, to wait for the SSID list to be returned
     * @param resp - the response object
     * @param err - the error object
     * @throws Error
     */
    public List<WirelessAccessPointInfo> getWirelessAccessPoints(int timeoutInSeconds, Response resp, Error err) throws Error
    {
        String status_xml = "";
        boolean readyForHost = false;
        int sleepTimer = 250;
        int timeoutShift = 1000 * 5;
        int timeout = timeoutInSeconds * timeoutShift;
        long startTime = System.currentTimeMillis();
        
        List<WirelessAccessPointInfo> accessPoints = new ArrayList<WirelessAccessPointInfo>();
        
        do
        {
            // A new buffer on each pass keeps bytes from a longer earlier answer out of the next
            // decode.
            byte[] buff = new byte[32768];
            zmtPrn.getStatus(0, ZMCGetStatus.zZMCWirelessScan.getValue(), buff, buff.length, resp, err);                
            if (err.getID() > 0) 
            {
                throw err;
            }
            if (resp.dataLength <= 0) 
            {
                err.ERRSET_ID(65007);
                throw err;
            }            
            // The whole buffer is decoded rather than just dataLength bytes. The unused tail is
            // zero bytes, which trim removes because it strips every character up to U+0020.
            status_xml = new String(buff, 0, buff.length).trim();
            if (XmlParser.hasAccessPointEntry(status_xml) ) 
            {
                accessPoints = XmlParser.parseAccessPoints(status_xml);
                readyForHost = true;
            }            
            else if (System.currentTimeMillis() > (startTime + timeout)) 
            {
                Debug.print("Helpers::getWirelessAccessPoints - timeout", Debug.DataLogType.Debug);
                err.ERRSET_ID(65026);
                readyForHost = true;                
            }
            else
            {
            	// An interrupt is ignored, and polling continues until a result or the deadline.
            	try { Thread.sleep(sleepTimer); } catch (InterruptedException e) {}
            }
        }
        while (!readyForHost);
        return accessPoints;
    }
    
    /**
     * Queries flash space first and RAM space second, and both passes parse into the same
     * memoryInfo. A pass that reports an error or returns no data is skipped without notice.
     */
    public void getMemory(MemoryInfo memoryInfo, Response resp, Error err)
    {
        byte[] buff = new byte[4096];
        
        ZMCGetStatus savedValue = ZMCGetStatus.zZMCFlashSpace;
        for (int i = 0; i < 2; i++)
        {
        	if (i == 1)
        	{
        		savedValue = ZMCGetStatus.zZMCRAMSpace;
            	buff = new byte[4096];
        	}
            zmtPrn.getStatus(0, savedValue.getValue(), buff, buff.length, resp, err);
            if(err.getID() == 0 && resp.dataLength > 0) 
            {
                XmlParser.parseMemory(new String(buff, 0, resp.dataLength).trim(), memoryInfo);
            }
        }
    }

    /**
     * The four sensor methods send the same status query and differ only in the key prefix passed
     * to Utilities.filterMap. Each returns an empty map on error or when no data comes back.
     */
    public Map<String, String> getDeviceSensorValues(Response resp, Error err)
    {
        Map<String, String> sensorMap = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            sensorMap = XmlParser.buildMapFromXmlDocument(new String(buff, 0, resp.dataLength).trim());
            sensorMap = Utilities.filterMap("sensor_values", sensorMap);
        }
        return sensorMap;
    }
    
    public Map<String, String> getDeviceSensorStates(Response resp, Error err)
    {
        Map<String, String> sensorMap = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            sensorMap = XmlParser.buildMapFromXmlDocument(new String(buff, 0, resp.dataLength).trim());
            sensorMap = Utilities.filterMap("sensor_states", sensorMap);
        }
        return sensorMap;
    }

    public Map<String, String> getLaminatorSensorValues(Response resp, Error err)
    {
        Map<String, String> sensorMap = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            sensorMap = XmlParser.buildMapFromXmlDocument(new String(buff, 0, resp.dataLength).trim());
            sensorMap = Utilities.filterMap("laminator_sensor_values", sensorMap);
        }
        return sensorMap;
    }
    
    public Map<String, String> getLaminatorSensorStates(Response resp, Error err)
    {
        Map<String, String> sensorMap = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCSensorStatus.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            sensorMap = XmlParser.buildMapFromXmlDocument(new String(buff, 0, resp.dataLength).trim());
            sensorMap = Utilities.filterMap("laminator_sensor_states", sensorMap);
        }
        return sensorMap;
    }
    
    /**
     * Sends the full wireless status query, or the narrower radio query when radioOnly is set.
     * Either way the XML is flattened without filtering.
     */
    public Map<String, String> getWirelessStatus(boolean radioOnly, Response resp, Error err)
    {
        Map<String, String> statusMap = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        ZMCGetStatus type = ZMCGetStatus.zZMCWireless;
        if(radioOnly)
        {
        	type = ZMCGetStatus.zZMCRadio; //Return only the radio status information
        }
        zmtPrn.getStatus(0, type.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            statusMap = XmlParser.buildMapFromXmlDocument(new String(buff, 0, resp.dataLength).trim());
        }
        return statusMap;
    }

    /**
     * Sends the general status query and passes the XML to XmlParser.parseGeneralStatus. Nothing
     * from the parse is returned here, so callers see only resp and err.
     */
    public void getGeneralStatus(Response resp, Error err)
    {
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCGeneral.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
        	String generalStatusXml = new String(buff, 0, resp.dataLength).trim();
            XmlParser.parseGeneralStatus(generalStatusXml);
        }
    }

    /**
     * Starts with a 6 KB buffer for Errors, CleanEvents and Service logs and 64 KB for all others.
     * Each 3009 answer grows the buffer by 2 KB and retries, so two 3009 answers take an Errors
     * buffer from 6144 to 8192 to 10240 bytes. All failures, including an empty answer (65007),
     * are caught and logged, so the method returns "" and the caller must read err.
     */
    public String getLog(LogType type, boolean honor_log_level, Response resp, Error err)
    {
        String log = "";
        try
        {
        	int buffSize = 1024 * 64;
            switch(type)
            {
            	case Errors:
            		buffSize = 1024 * 6;
            		break;
            	case CleanEvents:
            	case Service:
            		buffSize = 1024 * 6;
            		break;
            	case Events:
            		buffSize = 1024 * 64;
            		break;
            	default:
            		buffSize = 1024 * 64;
            		break;
            }
            byte[] buff = new byte[buffSize];
            
            // Grow the buffer and retry while the printer reports error 3009
            boolean dataReady = false;
            do
            {
                zmtPrn.getLog(type.getValue(), honor_log_level, buff, resp, err);
                if(err.getID() == 3009)
                {
                	buffSize += 1024 * 2;
                	buff = new byte[buffSize];
                	// The error is reset before the retry, so the next attempt's ID alone decides
                	// whether to loop again.
                	err.setID(0);
                	err.clear();
                }
                else
                {
                	dataReady = true;
                }
            }
            while(dataReady == false);
            
            // Only the error ID matters here, because alarms are ignored.
            checkForError(err, resp, IGNORE_ALARMS);
            if(resp.dataLength > 0)
            {
                log = new String(buff, 0, resp.dataLength).trim();
            }
            else
            {
                err.ERRSET_DESC(65007, ZMTError.getErrorMap().get(65007));
                throw err;
            }
        }
        catch(Exception e)
        {
        	Debug.print("Helpers::getLog - Exception:" + Debug.stackTraceToString(e), DataLogType.Error);
        }
        return log;
    }

    /**
     * Uses the reservation status query only for the pass-key, authentication and encryption flags
     * that arrive in its response header.
     */
    public SecurityInfo getSecurityFlags(Error err)
    {
        ZMCBase.Response resp = new ZMCBase.Response();
        getResponseHeader(resp, err);
        SecurityInfo info = new SecurityInfo();
        info.passKeyEnabled = resp.passKeyActive;
        info.authenticationEnabled = resp.hostAuthenticationActive;
        info.encryptionEnabled = resp.dataEncryptionActive;
        return info;
    }

    /**
     * The response body is discarded; callers want only the header fields this fills in resp.
     */
    public void getResponseHeader(Response resp, Error err)
    {
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buff, buff.length, resp, err);        
    }

    /**
     * Reads the operator panel XML into a 32 KB buffer and fills the caller's ocpInfo, but only
     * when err shows no error.
     */
    public void getOCPDisplay(OCPDisplayInfo ocpInfo, Response resp, Error err)
    {
        byte[] buff = new byte[32768];
        zmtPrn.getOCPDisplay(buff, resp, err);
        if(err.getID() == 0)
        {
            String str = new String(buff, 0, resp.dataLength).trim();
            XmlParser.parseOCPDisplay(str, ocpInfo);
        }
    }
    
    /**
     * Builds the panel XML from ocpInfo and the wait flag, encodes it as ISO-8859-1 and sends it.
     */
    public void buildOCPDisplay(OCPDisplayInfo ocpInfo, boolean wait, Response resp, Error err) throws UnsupportedEncodingException
    {
        byte[] buff = XmlBuilder.buildOCPDisplay(ocpInfo, wait).getBytes("ISO-8859-1");
        zmtPrn.displayOCPMessage(buff, resp, err);
    }

    /**
     * Queries media capabilities and lets XmlParser fill jobVariables.cardValues and
     * availableCards. The card lookups in this class read both with the same index i, so the two
     * must stay aligned.
     */
    public void getCardTypes(Response resp, Error err) 
    {
        byte[] buff = new byte[1024 * 80];
        zmtPrn.getCapabilities(ZMCCapabilities.zZMCMedia.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            String str = new String(buff, 0, resp.dataLength).trim();
            XmlParser.parseCards(str, jobVariables.cardValues, jobVariables.availableCards);        
        }
    }

    /**
     * Returns typeValue when it appears among the available card types, loading those types first
     * if none are cached. Otherwise it sets 65008 in err without throwing and returns -1. For one
     * particular printer_model it returns -1 at once without checking, and a missing printer_model
     * key makes equalsIgnoreCase fail with NullPointerException.
     */
    public int setCardType(int typeValue, Error err) throws Error
    {
    	int value = -1;
    	Map<String, String> deviceInfo = getDeviceInfo(err);
    	if(deviceInfo.get("printer_model").equalsIgnoreCase("ZXP Series 7"))
    	{
    		return value;
    	}
    	if(jobVariables.cardValues.isEmpty())
        {
            Response resp = new Response();
            getCardTypes(resp, err);             
            checkForError(err, resp, IGNORE_ALARMS);        
        }        
    	
        boolean found = false;
        for(int i = 0; i < jobVariables.cardValues.size(); i++)
        {
            if(jobVariables.availableCards[i].type == typeValue)
            {
                value = jobVariables.availableCards[i].type;
                found = true;
                break;
            }
        }
        if(found == false)
        {
            err.ERRSET_DESC(65008, "Invalid/Unknown card type.");
        }        
        return value;
    }
    
    /**
     * Looks up a card description, ignoring case, and returns its numeric type. Unlike the int
     * overload it does not load card types first, so when nothing is cached it always reports
     * 65008 and returns -1.
     */
    public int setCardType(String type, Error err)
    {
        int value = -1;
        Map<String, String> deviceInfo = getDeviceInfo(err);
    	if(deviceInfo.get("printer_model").equalsIgnoreCase("ZXP Series 7"))
    	{
    		return value;
    	}
        boolean found = false;
        for(int i = 0; i < jobVariables.cardValues.size(); i++)
        {
            if(jobVariables.availableCards[i].description.equalsIgnoreCase(type))
            {
                value = jobVariables.availableCards[i].type;
                found = true;
                break;
            }
        }
        if(found == false)
        {
            err.ERRSET_DESC(65008, "Invalid/Unknown card type.");
        }        
        return value;
    }
    
    /**
     * True only when the laminator capability value is exactly "present".
     */
    public boolean hasLaminator(Error err)
    {
        boolean hasLaminator = false;
        
        Map<String, String> capabilities = getCapabilitiesInfo(err);
        if(capabilities.containsKey("laminator"))
        {
            hasLaminator = capabilities.get("laminator").equals("present");
        }        
        return hasLaminator;
    }
    
    /**
     * Either key is enough; their values are not checked.
     */
    public boolean hasBarcodeReader(Error err)
    {
        boolean hasReader = false;
        
        Map<String, String> capabilities = getCapabilitiesInfo(err);
        if(capabilities.containsKey("barcodes") || capabilities.containsKey("barcodes.barcode"))
        {
            hasReader = true;
        }
        return hasReader;
    }
    
    /**
     * True when the mag_encoder key is present; its value is not checked. A capability error
     * simply reads as false.
     */
    public boolean hasMagneticEncoder(Error err)
    {
        boolean hasEncoder = false;
        
        Map<String, String> capabilities = getCapabilitiesInfo(err);
        if(capabilities.containsKey("mag_encoder"))
        {
            hasEncoder = true;
        }
        return hasEncoder;
    }
    
    /**
     * Sets card.destination from the loaded laminate types, but only when a laminator is present
     * and the user has not chosen a destination. Otherwise the settings are left untouched.
     */
    public void setDefaultCardDestination(Map<String, Setting> settings, Error err) throws Error
    {
        getCapabilitiesInfo(err); //make sure we have this loaded so we don't throw during the call below
        // A capability error returns quietly and stays in err for the caller.
        if(err.getID() > 0) 
        { 
            return; 
        }
        if(this.hasLaminator(err) && jobVariables.destinationSetByUser() == false)
        {
            Map<String, String> laminateInfo = getLaminateInfo(err);
            checkForError(err, new ZMCBase.Response(), IGNORE_ALARMS);
            CardDestination dest = null;
            // Both keys must be present and numeric, or parseInt throws NumberFormatException.
            int topType = Integer.parseInt(laminateInfo.get("top_laminate.type"));
            int bottomType = Integer.parseInt(laminateInfo.get("bottom_laminate.type"));
            
            // For example, top 2 with bottom 0 gives LaminatorTop and both 0 gives LaminatorNone.
            // Any negative type, whatever the other value, also ends in LaminatorNone.
            if(topType > 0 & bottomType > 0) { dest = CardDestination.LaminatorBoth; }
            else if(topType > 0 & bottomType == 0) { dest = CardDestination.LaminatorTop; }
            else if(topType == 0 & bottomType > 0) { dest = CardDestination.LaminatorBottom; }
            else { dest = CardDestination.LaminatorNone; } 
            
            ((Setting)settings.get("card.destination")).setValue(dest.toString());
        }        
    }
    
    /**
     * Merges the top_laminate and bottom_laminate entries of the cached media map into one map,
     * top entries first. The media map is copied first, so the filtering cannot touch the cache.
     */
    public Map<String, String> getLaminateInfo(Error err) 
    {
        Map<String, String> laminateInfo = new LinkedHashMap<String, String>();
        Map<String, String> media = new HashMap<String, String>();
        media.putAll(getMediaInfo(err));
        laminateInfo.putAll(Utilities.filterMap("top_laminate", media));
        laminateInfo.putAll(Utilities.filterMap("bottom_laminate", media));
        return laminateInfo;
    }
    
    /**
     * actionId selects the job whose status is read. The result is empty on error or when no data
     * comes back.
     */
    public Map<String, String> getJobStatus(int actionId, Response resp, Error err)
    {
        Map<String, String> status = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(actionId, ZMCGetStatus.zZMCJobStatus.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            status = XmlParser.buildMapFromXmlDocument(new String(buff, 0, resp.dataLength).trim());
        }
        return status;
    }
    
    /**
     * Appends the parsed queue entries to the caller's list instead of returning a new one.
     */
    public void getJobList(List<JobStatus> jobStatus, Response resp, Error err)
    {
        byte[] buff = new byte[1024 * 80];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCJobQueue.getValue(), buff, buff.length, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            XmlParser.parseJobList(new String(buff, 0, resp.dataLength).trim(), jobStatus);
        }
    }
    
    /**
     * Resolves the current card.type setting to its description and returns that card's
     * coercivity. Any Error along the way is logged, and the method returns "".
     */
    public String getMagCoercivityFromCardType(Map<String, Setting> settings, Error err)
    {
        String value = "";
        try
        {
            String cardType = getCardType(settings, err);
            CardTypeInfo cardInfo = getCardInformation(cardType, err);
            value = cardInfo.coercivity;
        }
        catch(Error e)
        {
            Debug.print("Helpers::getMagCoercivityFromCardType - Error:"+e.getDesc(), DataLogType.Error);
        }
        return value;
    }
    
    /**
     * Maps the numeric card.type setting to its description in cardValues. The size check skips
     * values at or beyond the list length, so type 5 with 3 cards is skipped. A type with no match
     * returns "".
     */
    private String getCardType(Map<String, Setting> settings, Error err) throws Error
    {
        String value = "";
        Response resp = new Response();
        if(jobVariables.cardValues.isEmpty())
        {
            getCardTypes(resp, err);
            checkForError(err, resp, IGNORE_ALARMS);
        }
        
        int cardValue = Integer.parseInt(settings.get("card.type").getValue());
        if(cardValue + 1 <= jobVariables.cardValues.size())
        {
            for(int i = 0; i < jobVariables.cardValues.size(); i++)
            {
                if(jobVariables.availableCards[i].type == cardValue)
                {
                    value = jobVariables.cardValues.get(i);
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Returns true once the job's print_state is cleaning_up or done_ok, and false while it is
     * still running or when no status came back. A 3002 error from the query is tolerated; any
     * other query error is thrown. A nonzero error_code other than 3002, or a done_error or
     * cancelled state, also throws err.
     */
    public boolean jobCompleted(int actionId, Error err) throws Error
    {
        int[] exceptionCode = new int[]{ 0 }; 
        Response resp = new Response();
        Map<String, String> status = getJobStatus(actionId, resp, err);
        
        if(err.getID() != 3002) 
        {
            checkForError(err, resp, IGNORE_ALARMS);        
        }        
        if(status.isEmpty())
        {
            return false;
        }
        // An empty error_code is treated as 0.
        int errorCode = status.get("status_printing.error_code").isEmpty() ? 0 : Integer.parseInt(status.get("status_printing.error_code"));
        if(errorCode != 0 && errorCode != 3002)
        {
	        err.ERRSET_DESC(errorCode, ZMTError.getErrorMap().get(errorCode));
	        throw err;
        }
        String status_printing = status.get("status_printing.print_state");
        if(status_printing.equalsIgnoreCase("done_error"))
        {
            err.ERRSET_DESC(65015, String.format("ActionID %d: done_error", actionId));
            throw err;
        }
        if(status_printing.equalsIgnoreCase("cancelled_by_user"))
        {
            err.ERRSET_DESC(65015, String.format("ActionID %d: cancelled_by_user", actionId));
            throw err;
        }
        if(status_printing.equalsIgnoreCase("cancelled_by_error"))
        {
            err.ERRSET_DESC(65015, String.format("ActionID %d: cancelled_by_error", actionId));
            throw err;
        }
        return status_printing.equalsIgnoreCase("cleaning_up") || status_printing.equalsIgnoreCase("done_ok");
    }
        
    /**
     * ORs the requested sources' values into one mask and asks the printer for data. Each returned
     * value is then XML-decoded in place. An error or an empty answer gives an empty map.
     */
    public Map<Integer, String> getData(int actionId, EnumSet<DataSource> dataSources, Error err, Response resp) throws Error
    {
        Map<Integer, String> data = new LinkedHashMap<Integer, String>();
        byte[] buff = new byte[4096];
        int source = 0;
        Iterator<DataSource> it = dataSources.iterator();
        while(it.hasNext())
        {
            DataSource ds = it.next();
            source = source | ds.getValue();        
        }
        zmtPrn.getData(source, buff, resp, err);
        if(err.getID() == 0 && resp.dataLength > 0) 
        {
            data = XmlParser.parseGetData(new String(buff, 0, resp.dataLength).trim(), actionId, source, err);
            
            checkForError(err, resp, IGNORE_ALARMS);
            // Replacing the value of an existing key is not a structural change, so the map can be
            // updated while its entry set is being iterated.
            Iterator<Map.Entry<Integer, String>> entryIt = data.entrySet().iterator();
            while(entryIt.hasNext())
            {
                Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)entryIt.next();
                String value = entry.getValue();
                data.put(entry.getKey(), ValidatorUtil.xmlDecodeData(value));
            }
        }
        return data;
    }
        
    /**
     * Throws 1013 when the capabilities lack mag_encoder. Unlike hasMagneticEncoder, it also
     * throws when the capability query itself fails.
     */
    public void throwOnNoMagEncoder(Error err) throws Error
    {
        ZMCBase.Response resp = new ZMCBase.Response();
        Map<String, String> caps = getCapabilitiesInfo(err);
        checkForError(err, resp, IGNORE_ALARMS);
        if(caps.containsKey("mag_encoder") == false)
        {
            err.ERRSET_DESC(1013, ZMTError.getErrorMap().get(1013));
            throw err;
        }
    }    
    
    /**
     * Sets 65013 when neither encoder is present. That thrown err, like any Error from the two
     * checks, is caught and logged here, so the caller learns the outcome only through err.
     */
    public void checkForSmartCard(Error err) 
    {
        try 
        {
            if (!hasContactEncoder(err) && !hasContactlessEncoder(err) ) 
            {
                err.ERRSET_DESC(65013, ZMTError.getErrorMap().get(65013));
                throw err;
            }
        }
        catch(Error e) 
        {
            Debug.print(e.getLocalizedMessage(), DataLogType.Error);
        }
    }
    
    /**
     * Presence of the contactless key is enough; a capability error is thrown instead of reading
     * as false.
     */
    public boolean hasContactlessEncoder(Error err) throws Error 
    {
        boolean hasEncoder = false;
        Map<String, String> caps = getCapabilitiesInfo(err);
        checkForError(err, new ZMCBase.Response(), IGNORE_ALARMS);
        if ( caps.containsKey("internal_encoder.contactless_encoder") ) 
        {
            hasEncoder = true;
        }
        return hasEncoder;
    }
    
    /**
     * Requires the contact_encoding value to be exactly "yes"; mere presence of the key is not
     * enough.
     */
    public boolean hasContactEncoder(Error err) throws Error 
    {
        boolean hasEncoder = false;
        Map<String, String> caps = getCapabilitiesInfo(err);
        checkForError(err, new ZMCBase.Response(), IGNORE_ALARMS);
        if ( caps.containsKey("internal_encoder.contact_encoding") ) 
        {
            hasEncoder = caps.get("internal_encoder.contact_encoding").equals("yes");
        }
        return hasEncoder;
    }
    
    /**
     * An interrupt ends the pause early and is logged; the caller's retry loop then goes on.
     */
    private void sleep(int millis)
    {
        try 
        { 
            Thread.sleep(millis); 
        } 
        catch (InterruptedException e) 
        {
            Debug.print("Helpers::sleep - Exception:" + Debug.stackTraceToString(e), DataLogType.Error);
        }
    }    
    
    /**
     * Reads the local time and writes it to the printer as clock settings; without a prior
     * setSettings call this does nothing.
     */
    public void setCurrentTime(Error err) throws SettingsException 
    {
        currentTime tm = new currentTime();
        //Get current time
        getCurrentTime(tm);
        //Set current time
        this.setClock(tm, new Response(), err);
    }

    private void getCurrentTime(currentTime time) 
    {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March arrives as 2 and is stored as 3. Year stays an
        // int because a four-digit year does not fit in a byte.
        time.month = (byte) (c.get(Calendar.MONTH) + 1);
        time.day = (byte) c.get(Calendar.DAY_OF_MONTH);
        time.year = c.get(Calendar.YEAR);
        time.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        time.minute = (byte) c.get(Calendar.MINUTE);
    }
    
    /**
     * Turns the time fields into decimal strings under clock.month, day, year, hour and minute,
     * and applies them in one setSettingValues call. settings must be a ZMotifSettings, or the
     * cast throws ClassCastException.
     */
    void setClock(currentTime time, Response resp, Error err) throws SettingsException 
    {
        if (settings != null) 
        {
            Map<String, String> clock = new LinkedHashMap<String, String>();
            clock.put("clock.month", Byte.toString(time.month));
            clock.put("clock.day", Byte.toString(time.day));
            clock.put("clock.year", Integer.toString(time.year));
            clock.put("clock.hour", Byte.toString(time.hour));
            clock.put("clock.minute", Byte.toString(time.minute));

            ((ZMotifSettings) settings).setSettingValues(clock, err);            
        }
    }

    /**
     * Returns the I2C error statistics text and logs it at debug level; on error it returns "".
     */
    String getI2CStats(Response resp, Error err) 
    {
        String stats = "";
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCI2CErrStats.getValue(), buff, buff.length, resp, err);
        if (err.getID() == 0) 
        {
            stats = new String(buff, 0, resp.dataLength).trim();
            Debug.print(String.format("Helpers::getI2CStats -\n%s", stats), Debug.DataLogType.Debug);
        }
        return stats;
    }
    
    /**
     * Resets the job variables first, then the device map, then the capability map; mediaInfo is
     * left as it is. If any step fails, for example clearing a cache that was never loaded and is
     * still null, the failure is logged and the remaining steps are skipped.
     */
    public void clearAllCachedInfo()
    {
        try
        {
            clearAllJobVariables();
            clearAllConfigVariables();
            clearAllCapabilitiesVariables();
        }
        catch(Exception e)
        {
            Debug.print(String.format("Helpers::clearAllCachedInfo - Error:%s", e.getMessage()), DataLogType.Debug);
        }
    }
    
    void clearAllJobVariables()
    {
        jobVariables.resetJobVariables();
    }
    
    void clearAllConfigVariables()
    {
        deviceInfo.clear();
    }
    
    void clearAllCapabilitiesVariables()
    {
    	capabilitiesInfo.clear();
    }
    
    /**
     * Maps numeric barcode symbology codes to display names. Codes that are not listed, including
     * gaps such as 13 or 18, give "unknown".
     */
    public static String getBarcodeType(int type) 
    {
    	String str = "unknown";
		try
		{
			switch(type)
		    {
		    	case 1:
		    		str = "Code 39";
		    		break;
		    	case 2:
		    		str = "Codabar";
		    		break;
		    	case 3:
		    		str = "Code 128";
		    		break;
		    	case 4:
		    		str = "D25";
		    		break;
		    	case 5:
		    		str = "IATA";
		    		break;
		    	case 6:
		    		str = "ITF";
		    		break;
		    	case 7:
		    		str = "Code 93";
		    		break;
		    	case 8:
		    		str = "UPCA";
		    		break;
		    	case 9:
		    		str = "UPCE 3";
		    		break;
		    	case 10:
		    		str = "EAN-8";
		    		break;
		    	case 11:
		    		str = "EAN-13";
		    		break;
		    	case 12:
		    		str = "Code 11";
		    		break;
		    	case 14:
		    		str = "MSI";
		    		break;
		    	case 15:
		    		str = "EAN-128";
		    		break;
		    	case 16:
		    		str = "UPCE1";
		    		break;
		    	case 17:
		    		str = "PDF-417";
		    		break;
		    	case 19:
		    		str = "Code 39 Full ASCII";
		    		break;
		    	case 21:
		    		str = "Trioptic";
		    		break;
		    	case 22:
		    		str = "Bookland";
		    		break;
		    	case 23:
		    		str = "Coupon Code";
		    		break;
		    	case 25:
		    		str = "ISBT-128";
		    		break;
		    	case 26:
		    		str = "Micro PDF";
		    		break;
		    	case 27:
		    		str = "Data Matrix";
		    		break;
		    	case 28:
		    		str = "QR Code";
		    		break;
		    	case 30:
		    		str = "Postnet (US)";
		    		break;
		    	case 31:
		    		str = "Planet (US)";
		    		break;
		    	case 32:
		    		str = "Code 32";
		    		break;
		    	case 33:
		    		str = "ISBT-128 Concat.";
		    		break;
		    	case 34:
		    		str = "Postal (Japan)";
		    		break;
		    	case 35:
		    		str = "Postal (Australia)";
		    		break;
		    	case 36:
		    		str = "Postal (Dutch)";
		    		break;
		    	case 37:
		    		str = "Maxicode";
		    		break;
		    	case 38:
		    		str = "Postbar (CA)";
		    		break;
		    	case 39:
		    		str = "Postal (UK)";
		    		break;
		    	case 40:
		    		str = "Macro PDF-417";
		    		break;
		    	case 48:
		    		str = "RSS-14";
		    		break;
		    	case 49:
		    		str = "RSS Limited";
		    		break;
		    	case 50:
		    		str = "RSS Expanded";
		    		break;
		    	case 51:
		    		str = "Parameter (FNC3)";
		    		break;
		    	case 55:
		    		str = "Scanlet Webcode";
		    		break;
		    	case 56:
		    		str = "Cue CAT Code";
		    		break;
		    	case 72:
		    		str = "UPCA + 2";
		    		break;
		    	case 73:
		    		str = "UPCE + 2";
		    		break;
		    	case 74:
		    		str = "EAN-8 + 2";
		    		break;
		    	case 75:
		    		str = "EAN-13 + 2";
		    		break;
		    	case 80:
		    		str = "UPCE1 + 2";
		    		break;
		    	case 81:
		    		str = "Composite(CC-A + EAN-128)";
		    		break;
		    	case 82:
		    		str = "Composite(CC-A + EAN-13)";
		    		break;
		    	case 83:
		    		str = "Composite(CC-A + EAN-8)";
		    		break;
		    	case 84:
		    		str = "Composite(CC-A + RSS Expanded)";
		    		break;
		    	case 85:
		    		str = "Composite(CC-A + RSS Limited)";
		    		break;
		    	case 86:
		    		str = "Composite(CC-A + RSS-14)";
		    		break;
		    	case 87:
		    		str = "Composite(CC-A + UPC-A)";
		    		break;
		    	case 88:
		    		str = "Composite(CC-A + UPC-E)";
		    		break;
		    	case 89:
		    		str = "Composite(CC-C + EAN-128)";
		    		break;
		    	case 90:
		    		str = "TLC-39";
		    		break;
		    	case 97:
		    		str = "Composite(CC-B + EAN-128)";
		    		break;
		    	case 98:
		    		str = "Composite(CC-B + EAN-13)";
		    		break;
		    	case 99:
		    		str = "Composite(CC-B + EAN-8)";
		    		break;
		    	case 100:
		    		str = "Composite(CC-B + RSS Expanded)";
		    		break;
		    	case 101:
		    		str = "Composite(CC-B + RSS Limited)";
		    		break;
		    	case 102:
		    		str = "Composite(CC-B + RSS-14)";
		    		break;
		    	case 103:
		    		str = "Composite(CC-B + UPC-A)";
		    		break;
		    	case 104:
		    		str = "Composite(CC-B + UPC-E)";
		    		break;
		    	case 136:
		    		str = "UPCA + 5";
		    		break;
		    	case 137:
		    		str = "UPCE + 5";
		    		break;
		    	case 138:
		    		str = "EAN-8 + 5";
		    		break;
		    	case 139:
		    		str = "EAN-13 + 5";
		    		break;
		    	case 144:
		    		str = "UPCE1 + 5";
		    		break;
		    	case 153:
		    		str = "Multipacket Format";
		    		break;
		    	case 154:
		    		str = "Macro Micro PDF";
		    		break;
		    	default:
		    		str = "unknown";
		    		break;
		    }
		}
		catch(Exception ex)
		{
			
		}
		return str;
	}
    
    /**
     * Reads the chosen calibration table into an 80 KB buffer and returns it as text, or "" when
     * err is set.
     */
    public String getCalibrationLutData(CalibrationTable savedValue, Response resp, Error err)
    {
        String data = "";
        byte[] buff = new byte[80 * 1024];
        zmtPrn.getCalibrationLutData(savedValue, buff, buff.length, resp, err);
        if (err.getID() == 0) 
        {
            data = new String(buff, 0, resp.dataLength).trim();
        }
        return data;
    }
    
    /**
     * Looks up id in the ZMTError map. If the lookup throws, a fixed fallback text is returned and
     * the stack trace is logged.
     */
    public static String getStatusMessageString(int id)
    {
    	String message;
    	try 
        {
    		message = (String) ZMTError.getErrorMap().get(id);
        }
        catch (Exception e) 
        {
        	message = "No assigned message string.";
        	Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    	return message;
    }

    /**
     * Holds a one-based month, a 24-hour hour and the full year, as filled by getCurrentTime.
     */
    public static class currentTime 
    {
        public byte month = 0;
        public byte day = 0;
        public byte hour = 0;
        public byte minute = 0;
        public int year = 0;
    }
    
    /**
     * Every field is static, so there is one shared copy for the whole process rather than one per
     * instance; no method in this class writes them.
     */
    public static class generalStatus
    {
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
    	public static int jobsTotal;
    	public static int nextActionId;
    	public static int paramChgCounter;
    	public static String printerLockState;
    }

	/**
	 * Finds the card by description, ignoring case, loading card types first when none are cached,
	 * and throws 65008 when it is absent. The returned object is the one held in availableCards,
	 * so the "NA" filled in for an empty part number remains for later lookups.
	 */
	public CardTypeInfo getCardInformation(String cardType,	Error err) throws Error 
	{
		CardTypeInfo cardInfo = new CardTypeInfo();
		ZMCBase.Response resp = new ZMCBase.Response();
		if(jobVariables.cardValues.isEmpty())
		{
			getCardTypes(resp, err); // fills jobVariables.availableCards and jobVariables.cardValues
			checkForError(err, resp, IGNORE_ALARMS);
		}
		boolean found = false;
		for(int i = 0; i < jobVariables.cardValues.size(); ++i)
		{
			if(jobVariables.availableCards[i].description.equalsIgnoreCase(cardType))
			{
				cardInfo = (CardTypeInfo)jobVariables.availableCards[i].cardInfo;
				if(cardInfo.partNumber.isEmpty()) cardInfo.partNumber = "NA";
				
				found = true;
				break;
			}
		}
		if(found == false)
		{
			err.ERRSET_DESC(65008, "Invalid/Unknown card type.");
			throw err;
		}
		return cardInfo;
	}

	/**
	 * Returns null, not an empty map, when the configuration query fails. Callers must check for
	 * null or check exception.
	 */
	public Map<String, Setting> getAllSettings(Response responseObj, Error exception) 
	{
		String xmlResponse = "";
        byte[] responseBuffer = new byte[1024 * 80];
        Map<String, Setting> eachSetting = null;
                
        zmtPrn.getConfiguration(responseBuffer, responseBuffer.length, responseObj, exception);            
        if(exception.getID() == 0)
        {
            xmlResponse = new String(responseBuffer, 0, responseObj.dataLength).trim();
            eachSetting = XmlParser.buildSettingsMap(xmlResponse);
        }
        return eachSetting;
	}

	/**
	 * Returns the card import count as a flat map; the map is empty on error or when no data comes
	 * back.
	 */
	public Map<String, String> getTotalCardCount(Response respObj, Error err) 
	{
		Map<String, String> cardsImportedCount = new LinkedHashMap<String, String>();
        byte[] buff = new byte[4096];
        zmtPrn.getStatus(0, ZMCGetStatus.zZMCCardImpCount.getValue(), buff, buff.length, respObj, err);                
        if(err.getID() == 0 && respObj.dataLength > 0)
        {
            cardsImportedCount = XmlParser.buildMapFromXmlDocument(new String(buff, 0, respObj.dataLength).trim());                                    
        }       
        return cardsImportedCount;
	}
}
