/*
 * Turns a card printer's DeviceIO link, through the command methods inherited from ZXPBase, into
 * settings maps, device info, sensor data, job bookkeeping and firmware uploads. Most device calls
 * share one pattern: a super call fills the CardError, the next step runs only while err.getID()
 * is 0, and Helpers.checkForError is consulted before a map is returned. Job state lives in
 * in-memory maps keyed by job handle. initJobStatusMap and initJobDataMap must register a job
 * before addJobToQueue, setJobStatus, getJobStatus or the counters can see it. Queue work is
 * delegated to the ProcessJob set with setProcessJob, and parsing to the Helpers set with
 * setHelpers; both must be set before the methods that use them.
 */
package com.zebra.sdk.zxp.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zxp.enumeration.internal.OCPDisplayMode;
import com.zebra.sdk.zxp.job.internal.ProcessJob;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides storage for specific device information.
 */
public class ZXPPrn extends ZXPBase
{
	/**
	 * Kept alongside the reference passed to super so this class can reach getComType, close,
	 * timeouts and the raw Connection directly.
	 */
	private DeviceIO devIO = null;
	private final int reservationToken = 0;
	private int    objectCount = 0;
	/**
	 * Starts at 1, while objectCount starts at 0; only the setters below change either value.
	 */
	private int    graphicsCleared = 1;
	/**
	 * Static, so setReadMagTimeout on any instance changes the value every ZXPPrn instance
	 * returns.
	 */
	private static int readMagTimeout = 70000;
	private Helpers helpers;
	private ProcessJob processJob;
	
    /**
     * Single-bit masks, each a different bit, so several can be tested on one sensor word with a
     * bitwise AND.
     */
    static final int MAG_SENSOR			= 0x0200;
    static final int CARD_IN_FLIPPER	= 0x0100;
    static final int FLIPPER_POSITION	= 0x0080;
    static final int FEEDER_DOOR		= 0x0040;
    static final int PRINT_SYNCH		= 0x0020;
    static final int ATM_SENSOR			= 0x0010;
    static final int RIBBON_SENSOR		= 0x0008;
    static final int CAM_SENSOR_B		= 0x0004;
    static final int CAM_SENSOR_A		= 0x0002;
    static final int MAIN_DOOR			= 0x0001;
    
    /**
     * Two more single-bit masks on different bits, so both can be tested on the same word.
     */
    static final int SC_INTERNAL		= 0x0008;
    static final int SC_EXTERNAL		= 0x0020;

	static final String MIN_SUPPORTED_FW_VERSION = "01.99.00";
	
	/**
	 * Graphics entries keyed by an integer; clearGraphicsData empties it and resets the object
	 * count, and initGraphicsData rebuilds it only when it is null.
	 */
	public Map<Integer, GraphicsData> grData = new HashMap<Integer, GraphicsData>();

	Map<Integer, JobStatusInfo> jobStatusPair;
	/**
	 * A LinkedHashMap, so getJobList and the counters walk jobs in the order initJobStatusMap
	 * first added them.
	 */
	Map<Integer, JobInfo> jobStatusMap = new LinkedHashMap<Integer, JobInfo>();
	/**
	 * Holds a private copy of each job's variables, keyed by the numeric job_id setting (see
	 * initJobDataMap).
	 */
	public Map<Integer, ZxpJobVariables> jobVarMap = new HashMap<Integer, ZxpJobVariables>();
	ReadMagData readMagData = new ReadMagData();
	/**
	 * Mag read results waiting for pickup; getReadMagData removes an entry once it has been read.
	 */
	Map<Integer, ReadMagData> readMagDataMap = new HashMap<Integer, ReadMagData>();
	
	// Keys reported as device info rather than as settings
	private final String[] deviceKeys = 
	{
		"lcd.text", 
		"printer_model", 
		"oem_country", 
		"firmware_version", 
		"mab_fw_version", 
		"vendor", 
		"printer_serial",
		"printhead_serial",
		"device.sensors",
		"mag.coercivity",
		"mag.encoding_type",
	};
	
	public ZXPPrn(DeviceIO devIO) 
	{
		super(devIO);
		this.devIO = devIO;
	}
	
	public void setHelpers(Helpers h) 
	{
		this.helpers = h;
	}
	
	/**
	 * A job is handed to ProcessJob only if initJobStatusMap has registered its handle; otherwise
	 * error 13003 is set and nothing is queued.
	 */
	public void addJobToQueue(int jobhandle, CardError err) 
	{
    	if(this.jobStatusMap.containsKey(jobhandle))
    	{
    		this.processJob.addJobToQueue(jobhandle);
    	}
    	else
    	{
    		err.ERRSET_ID(13003);
    	}
	}
	
	/**
	 * The map is emptied rather than replaced, so code holding a reference to grData sees the
	 * cleared map; the object count drops to 0 either way.
	 */
	public void clearGraphicsData() 
	{
		if(this.grData != null)
		{
			this.grData.clear();
		}
	
		setGraphicsObjectCount(0);
	}
	
	public void clearOCP(Response response, CardError err) throws ConnectionException 
	{
		super.clearOCPMessage(response, err);
	}
	
	/**
	 * Closes only when the com type is exactly "ENET"; for any other type the connection stays
	 * open. closeSocket closes in every case.
	 */
	public void closeDeviceStream() throws ConnectionException 
	{
		// This closes the main connection to the device
		if(this.devIO.getComType().contentEquals("ENET"))
		{
			this.devIO.close();
		}
	}

	public void closeSocket() throws ConnectionException 
	{
		// This closes the main connection to the device
		this.devIO.close();
	}
	
	public void displayOCPMessage(OCPDisplayInfo ocpDisplayInfo, Response response, CardError err) throws ConnectionException 
	{
		OCPDisplayMode displayMode = null;
		
		if (ocpDisplayInfo.line.get(0).scroll) {
			displayMode = OCPDisplayMode.Scroll;
		} else if (ocpDisplayInfo.line.get(0).toggle) {
			displayMode = OCPDisplayMode.Blink;
		} else {
			displayMode = OCPDisplayMode.Normal;
		}

		// Builds "mode 1 length text"; for example a scrolling "HELLO" gives the Scroll value,
		// then "1 5 HELLO".
		String ocpMsg = String.format("%d 1 %d %s",
									  displayMode.getValue(),
									  ocpDisplayInfo.line.get(0).message.length(),
									  ocpDisplayInfo.line.get(0).message); 
		super.setOCPMessage(ocpMsg, response, err);
	}
	
	/**
	 * Reports 0 or 1, never more, from whether ProcessJob's active job is above 0; processJob has
	 * no null check here, unlike getPendingJobCount.
	 */
	public int getActiveJobCount() 
	{
		int activeJobCount = 0;
		
		if(processJob.getActiveJob() > 0)
			activeJobCount = 1;
		
		return activeJobCount;
	}
	
	/**
	 * The X-direction cleaning interval is stored trimmed, and only when the read succeeded, so a
	 * failed read leaves the map empty.
	 */
	private Map<String, String> getCleaningParams(Response response, CardError err) throws ConnectionException, ZebraCardException 
	{
		Map<String, String> cleaning = new LinkedHashMap<String, String>();
		
		String xDriveInterval = super.getCleanInterval(response, err);
		if(err.getID() == 0)
		{
			cleaning.put("cleaning_thresholds.x_direction_card_path", xDriveInterval.trim());
		}
		
		Helpers.checkForError(err, response);

		return cleaning;
	}

	public String getComType()
	{
		return this.devIO.getComType();
	}
	
	/**
	 * Steps run in a fixed order; later putAll calls overwrite any key an earlier step also
	 * produced, and the mag encoder step runs only when Helpers reports an encoder.
	 */
	public Map<String, String> getConfiguration(Response response, CardError err) throws ConnectionException, SettingsException, ZebraCardException {
		// Retrieve all settings from device
		Map<String, String> settings = new LinkedHashMap<String, String>();
		
		// isOpen opens the underlying connection and returns true, or throws ConnectionException
		// if it cannot be opened.
		boolean bIsOpen = isOpen();
		if (!bIsOpen) {
			devIO.close();
			throw new ConnectionException("The connection is not open");
		}
		
		// The finally block closes devIO whether the collection finishes or an exception escapes,
		// so each call to getConfiguration opens and closes the connection once.
		try {
			settings.putAll(getExtendedSettingsInfo(response, err));
			Helpers.checkForError(err, response);
		
			settings.putAll(getSmartcardSerialNumber(response, err));
			Helpers.checkForError(err, response);
		
			settings.putAll(getNetworkParams(response, err));
			Helpers.checkForError(err, response);

			settings.putAll(getOCPParams(response, err));
			Helpers.checkForError(err, response);

			settings.putAll(getCleaningParams(response, err));
			Helpers.checkForError(err, response);
		
			// Add mag encoder settings only if device includes a mag encoder 
			if(this.helpers.hasMagEncoder(err))
			{
				// The mag encoder step is the only one not followed by its own checkForError here;
				// getMagEncoderParams calls it internally before returning.
				settings.putAll(getMagEncoderParams(response, err));
			}
		} finally {
			devIO.close();
		}
		
		return settings;
	}

	/**
	 * All five reads are issued even if an earlier one fails, and the raw reply strings are stored
	 * untrimmed; the error is looked at only once at the end.
	 */
	private Map<String, String> getMagEncoderParams(Response response, CardError err) throws ConnectionException, ZebraCardException 
	{
		Map<String, String> magEncoder = new LinkedHashMap<String, String>();
		
		String magOffset = super.getMagSensorOffset(response, err);
		magEncoder.put("mech_adjustments.card_mag_x_offset", magOffset);

		String magQuietZone = super.getMagQuietZone(response, err);
		magEncoder.put("mech_adjustments.card_mag_quiet_zone", magQuietZone);

		String magSentinelTrack1 = super.getMagStartSentinelValue(1, response, err);
		magEncoder.put("mag_start_sentinel_corrections.track1", magSentinelTrack1);

		String magSentinelTrack2 = super.getMagStartSentinelValue(2, response, err);
		magEncoder.put("mag_start_sentinel_corrections.track2", magSentinelTrack2);

		String magSentinelTrack3 = super.getMagStartSentinelValue(3, response, err);
		magEncoder.put("mag_start_sentinel_corrections.track3", magSentinelTrack3);

		Helpers.checkForError(err, response);
		
		return magEncoder;
	}
	
	/**
	 * The reply goes through stripAckCommandFromResponse after the error check, so the stored
	 * serial number holds no 0x06 bytes.
	 */
	protected Map<String, String> getSmartcardSerialNumber(
			Response response, CardError err) throws ConnectionException, ZebraCardException 
	{
		Map<String, String> settings = new LinkedHashMap<String, String>();
		String data			= super.getSmartCardSerialNumber(response, err);
		Helpers.checkForError(err, response);
		String serialNumber	= stripAckCommandFromResponse(data);
		
		settings.put("internal_encoder.SerialNumber", serialNumber);
		return settings;
	}
	
	private String stripAckCommandFromResponse(String str) {
		char [] validChars = new char [str.length()];
		str.getChars(0, str.length(), validChars, 0);
		char [] cleanChars = new char [str.length()];
		int ndx = 0;
		
		for(int i=0;i<str.length();i++) {
			// 0x06 is ascii for ack character
			if(validChars[i] != 0x06) {
				cleanChars[ndx++] = validChars[i];
			}
		}
		
		// ndx counts the kept characters, so the new string is exactly as long as the characters
		// that survived.
		return new String(cleanChars,0,ndx);
	}
	
	/**
	 * Combines the filtered extended device info with physical_address from the network
	 * parameters; topLevel is not read here.
	 */
	public Map<String, String> getDeviceInfo(Response response, CardError err, boolean topLevel)throws ConnectionException, SettingsException, ZebraCardException {
		Map<String, String> info = new LinkedHashMap<String, String>();
		
		Map<String, String> moreInfo = getExtendedDeviceInfo(response, err);
		Helpers.checkForError(err, response);
		
		info.putAll(moreInfo);
		
		String vendor = info.get("vendor");
		int ndx;
		// Keeps only the text before the first space, so a vendor of "Abc Def" is stored as "Abc";
		// a vendor with no space is left as it is. The vendor key must be present, since indexOf
		// is called on its value.
		if ((ndx = vendor.indexOf(" ")) != -1) {
			vendor = vendor.substring(0, ndx);
			info.put("vendor", vendor);
		}
		
		// Network parameters are read a second time only to copy physical_address across; any
		// other network keys are dropped.
		Map<String, String> networkInfo = getNetworkParams(response, err);
		Helpers.checkForError(err, response);
		
		if (networkInfo.containsKey("physical_address"))
			info.put("physical_address", networkInfo.get("physical_address"));
		
		Helpers.checkForError(err, response);
		
		return info;
	}

	/**
	 * The device answers with a number that PrintOptimizationMode.fromInteger turns into its name;
	 * on error the empty string is returned instead.
	 */
	@Override
	public String getPrintOptimizationMode(Response response, CardError err)
			throws ConnectionException {
		String mode = "";
		String modeInt = super.getPrintOptimizationMode(response, err);
		if (err.getID() == 0)
		{
			// The reply is trimmed before parsing, so trailing whitespace or a carriage return
			// does not cause a NumberFormatException.
			mode = PrintOptimizationMode.fromInteger(Integer.parseInt(modeInt.trim())).toString();
		}
		return mode;
	}

	/**
	 * Converts the mode name to its integer before sending, then rereads the monochrome bias so
	 * the cached setting matches the device after the mode change.
	 */
	@Override
	public void setPrintOptimizationMode(String mode, Response response, CardError err)
			throws ConnectionException, ZebraCardException {
		int modeInt = PrintOptimizationMode.fromString(mode).getValue();
		super.setPrintOptimizationMode(Integer.toString(modeInt), response, err);
		if (err.getID() == 0) {
			// The bias is read only when the mode write succeeded, and stored only when that read
			// also succeeded.
			String monoBias = getMonoBias(response, err);
			if (err.getID() == 0)
			{
				try 
				{
					// A SettingsException from the store is not rethrown; it is recorded in err as
					// 65535 with its message.
					ZxpSettings ds = (ZxpSettings) this.helpers.getSettings();
					ds.setSettingValue("imaging_parameters.monochrome_bias", monoBias, err);
				}
				catch (SettingsException sx) 
				{
					err.ERRSET_DESC(65535, sx.getLocalizedMessage());
				}
			}
		}
	}
	
	/**
	 * Parsing through Helpers runs only on a successful read; on error the raw super reply is
	 * returned as it came.
	 */
	@Override
	public String getDeviceStatus(Response response, CardError err) throws ConnectionException 
	{
		String responseData = super.getDeviceStatus(response, err);

		if (err.getID() == 0)
			responseData = this.helpers.parseStatusResponse(responseData, response, err);
			
		return responseData;
	}
	
	/**
	 * Sends one escape-prefixed query (the info form when infoCommand is true, otherwise the
	 * status form), then parses the reply; nothing is sent if err is already set on entry.
	 */
	private Map<String, String> getExtCmdData(String printerModel, boolean infoCommand, Response response, CardError err) throws ConnectionException, SettingsException 
	{
		String request = null;
		Map<String, String>info = new LinkedHashMap<String, String>();
		
		if (err.getID() == 0) 
		{
			// The same method serves both queries; the infoCommand flag picks the command text
			// and, later, which length threshold and parser apply.
			String command = (infoCommand) ? "?DI" : "?XS";
			String reset = "\u001BE" + " " + "2" + "\r";
			
			// Wire format is ESC, the command, CR, then the sequence held in reset.
			request = String.format("%s%s%s%s", "\u001B", command, "\r", reset);
			
			try 
			{
				// ISO-8859-1 maps each char to one byte, so request.length() equals the byte count
				// written; the encoding error is rethrown as a SettingsException.
				super.writeData(request.getBytes("ISO-8859-1"), request.length(), err);
			}
			catch (UnsupportedEncodingException uex) 
			{
				throw new SettingsException(uex.getLocalizedMessage(), uex);
			}
			if (err.getID() == 0) 
			{
				info.putAll(parseExtCommandResponseData(printerModel, infoCommand, response, err));
			}
		}	
		return info;
	}

	/**
	 * Reads one reply of up to 1024 bytes and picks a parser by length: at least 184 bytes for the
	 * info query, at least 122 for the status query.
	 */
	protected Map<String, String> parseExtCommandResponseData(
			String printerModel, boolean infoCommand, Response response,
			CardError err) throws NumberFormatException, ConnectionException 
	{
		Map<String, String> info = new LinkedHashMap<String, String>();
		
		int dataLength;
		// Replies longer than 1024 bytes are cut at this buffer size by the single readData call.
		byte [] readBuffer = new byte[1024];

		dataLength = super.readData(readBuffer, err);

		if ((err.getID() == 0) && (dataLength > 0))
		{
			if (infoCommand && (dataLength >= 184))
			{
				info.putAll(this.helpers.parseExtDevInfo(readBuffer, dataLength, response, err));
			}
			else if (!infoCommand && (dataLength >= 122))
			{
				info.putAll(this.helpers.parseExtStatusInfo(printerModel, readBuffer, dataLength, response, err));
			}
			else if ((dataLength > 1) && (readBuffer[0] == 0x15))
			{
				// A short reply starting with 0x15 has its alarm code pulled out before the
				// generic error 65006 is set.
				getErrorFromResponseData(readBuffer, dataLength, response);
				err.ERRSET_ID(65006);
			}
			else
			{
				// Any other short reply sets 65006 in both err and response, and clears the
				// response data length.
				err.ERRSET_ID(65006);
				response.errorCode = 65006;
				response.dataLength = 0;
			}
		}

		return info;
	}
	
	/**
	 * Takes the single character at index 1 as the alarm code when more than 3 bytes arrived; for
	 * example a reply whose second byte is '7' gives alarmCode 7. A non-digit there throws
	 * NumberFormatException.
	 */
	protected void getErrorFromResponseData(byte[] readBuffer, int dataLength, Response response) throws NumberFormatException 
	{
		if (dataLength > 3) {
			// Only the alarm code is set on this path; errorCode is left as it was, while the
			// shorter path sets 65535 instead.
			response.alarmCode = Integer.parseInt(new String(readBuffer,0,dataLength).substring(1, 2));
		} else
			response.errorCode = 65535;
			
		response.dataLength = 0;
	}
	
	/**
	 * The info query runs first because the status parser needs the printer_model it returns; the
	 * status query runs only if that succeeded, and filtering only if both did.
	 */
	private Map<String, String> getExtendedDeviceInfo(Response response, CardError err) throws ConnectionException, SettingsException 
	{
		Map<String, String> info = new LinkedHashMap<String, String>();
		Map<String, String> moreInfo;

		// Load up the device info, including printer_model
		moreInfo = getExtCmdData("", true, response, err);
		info.putAll(moreInfo);

		if (err.getID() == 0) 
		{
			// Pass the model on to the status parsing
			String model = (info.containsKey("printer_model")) ? info.get("printer_model") : "";

			// Load up the extended status data
			moreInfo = getExtCmdData(model, false, response, err);
			info.putAll(moreInfo);

			if (err.getID() == 0) 
			{
				// On success only device-info keys survive; if either query fails, the unfiltered
				// partial map is returned.
				info = filterDeviceInfo(info);
			}
		}

		return info;
	}

	/**
	 * Same two-query sequence as getExtendedDeviceInfo, except the result keeps the settings and
	 * drops the device-info keys.
	 */
	private Map<String, String> getExtendedSettingsInfo(Response response,
			CardError err) throws ConnectionException, SettingsException 
	{
		Map<String, String> info = new LinkedHashMap<String, String>();
		Map<String, String> moreInfo;

		// Load up the device info, including printer_model
		moreInfo = getExtCmdData("", true, response, err);
		info.putAll(moreInfo);

		if (err.getID() == 0) 
		{
			// Pass the model on to the status parsing
			String model = (info.containsKey("printer_model")) ? info.get("printer_model") : "";

			moreInfo = getExtCmdData(model, false, response, err);
			info.putAll(moreInfo);
			if (err.getID() == 0) 
			{
				// filterSettingInfo removes keys from this same map in place rather than building
				// a new one.
				info = filterSettingInfo(info);
			}
		}

		return info;
	}
	
	/**
	 * Mutates and returns the map it is given, removing every key listed in deviceKeys.
	 */
	private Map<String, String> filterSettingInfo(Map<String, String> info) 
	{
		// Remove the device info keys, leaving only the settings
		for (String key : deviceKeys) 
		{
			if(info.containsKey(key))
			{
				info.remove(key);
			}
		}

		return info;
	}

	/**
	 * Builds a new map in deviceKeys order, so the output order follows that array and not the
	 * device reply; missing keys are skipped.
	 */
	private Map<String, String> filterDeviceInfo(Map<String, String> info) 
	{
		Map<String, String> filteredProps = new LinkedHashMap<String, String>();

		// Keep only the device info keys
		for (String key : deviceKeys)
		{
			if(info.containsKey(key)) 
			{
				filteredProps.put(key, info.get(key));
			}
		}

		return filteredProps;
	}

	int getGraphicsClearedFlag() 
	{
		return this.graphicsCleared;
	}

	public int getGraphicsObjectCount() 
    {
        return objectCount;
    }

	Helpers getHelpersRef()
	{
		return this.helpers;
	}
	
	/**
	 * Counts jobs whose status contains "done_error"; these same jobs are also counted by
	 * getJobsCompleteCount.
	 */
	public int getJobErrorsCount() 
	{
		int jobErrorCount = 0;
		for( Map.Entry<Integer, JobInfo> m : this.jobStatusMap.entrySet())
		{
			if(m.getValue().status.contains("done_error"))
			{
				jobErrorCount ++;
			}
		}
		return jobErrorCount;
	}
	
	/**
	 * Produces one JobStatus per tracked job in insertion order; an exception sets 65535 only if
	 * no error was recorded earlier, and the jobs gathered so far are still returned.
	 */
	public List<JobStatus> getJobList(CardError err) 
	{
		List<JobStatus> jobList = new ArrayList<JobStatus>();
		try
		{
			for( Map.Entry<Integer, JobInfo> m : this.jobStatusMap.entrySet())
			{
				JobStatus js = new JobStatus();
				js.jobId = m.getValue().actionID;
				js.printStatus = m.getValue().status;
				jobList.add(js);
			}
		}
		catch(Exception e)
		{
			if(err.getID() == 0)
			{
				err.ERRSET_DESC(65535, e.getLocalizedMessage());
			}
		}
		return jobList;
	}
	
	/**
	 * A substring match, so both "done_ok" and "done_error" count as complete.
	 */
	public int getJobsCompleteCount() 
	{
		int jobCompleteCount = 0;
		for( Map.Entry<Integer, JobInfo> m : this.jobStatusMap.entrySet())
		{
			if(m.getValue().status.contains("done"))
			{
				jobCompleteCount ++;
			}
		}
		return jobCompleteCount;
	}

	/**
	 * Copies the tracked job state into jsi, or sets 13003 for an unknown handle; errors below
	 * 65001 are also reported as the alarm value.
	 */
	public void getJobStatus(int jobHandle, JobStatusInfo jsi, CardError err) 
	{
		if(!this.jobStatusMap.containsKey(jobHandle))
		{
			err.ERRSET_ID(13003);
		}
		else
		{
			int error = this.jobStatusMap.get(jobHandle).error;
			
			// alarmInfo is reset first, so errors of 65001 and above come back with alarm 0 and
			// only the error value set.
			jsi.alarmInfo.value = 0;
			jsi.errorInfo.value = error;
			
			// For example, error 4001 on a job whose card.source is "atm" yields errorInfo 0 but
			// alarmInfo 4001, because the alarm takes the stored error and not the cleared copy.
			if(error < 65001)
			{
				// Error 4001 is not reported as an error when the card source is ATM
				if(jsi.errorInfo.value == 4001) 
				{
					if(this.jobVarMap.get(jobHandle).jobSettings.get("card.source").equalsIgnoreCase("atm"))
					{
						jsi.errorInfo.value = 0;
					}
				}
				
				// Job errors below 65001 behave like a device alarm
				jsi.alarmInfo.value = error;
			}

			// Descriptions are looked up after the ATM adjustment, so they match the final alarm
			// and error values.
			jsi.alarmInfo.description = CommandHelperUtil.getStatusMessageString(jsi.alarmInfo.value);
			jsi.errorInfo.description = CommandHelperUtil.getStatusMessageString(jsi.errorInfo.value);
			jsi.printStatus = this.jobStatusMap.get(jobHandle).status;
			jsi.copiesCompleted = this.jobStatusMap.get(jobHandle).copiesCompleted;
			jsi.copiesRequested = this.jobStatusMap.get(jobHandle).copiesRequested;
			jsi.magneticEncoding = this.jobStatusMap.get(jobHandle).magStatus;
			jsi.contactSmartCard = this.jobStatusMap.get(jobHandle).contactStatus;
			jsi.contactlessSmartCard = this.jobStatusMap.get(jobHandle).contactlessStatus;
			jsi.cardPosition = "";			
		}
	}

	/**
	 * Reads format, coercivity and stripe placement in turn, each only if the previous read
	 * succeeded; a 0 reply maps to jis, Low and back, and any other number to iso, High and front.
	 */
	public Map<String, String> getMagEncoderConfig(Response response,
			CardError err, boolean topLevel) throws ConnectionException,
			SettingsException, ZebraCardException 
	{
		Map<String, String> magEncoder = new LinkedHashMap<String, String>();
		
		try
		{
			if(this.helpers.hasMagEncoder(err))
			{
				// mag encoding type
				String encodingType = super.getMagEncodingFormat(response, err);
				if (err.getID() == 0)
				{
					if(Integer.parseInt(encodingType.trim()) == 0)
					{
						magEncoder.put("mag.encoding_type", "jis");
					}
					else
					{
						magEncoder.put("mag.encoding_type", "iso");
					}
				
					// mag coercivity
					String coercivity = super.getMagCoercivity(response, err);
					if (err.getID() == 0)
					{
						if(Integer.parseInt(coercivity.trim()) == 0)
						{
							magEncoder.put("mag.coercivity", "Low");
						}
						else
						{
							magEncoder.put("mag.coercivity", "High");
						}
				
						// mag stripe
						String stripe = super.getMagHeadPlacement(response, err);
						if (err.getID() == 0)
						{
							if(Integer.parseInt(stripe.trim()) == 0)
							{
								magEncoder.put("mag.stripe", "back");
							}
							else
							{
								magEncoder.put("mag.stripe", "front");
							}
						}
					}
				}
			}
		}
		catch(NumberFormatException nfe)
		{
			// A non-numeric reply surfaces as a SettingsException wrapping the parse error, not as
			// a NumberFormatException.
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}
		
		return magEncoder;
	}
	
	/**
	 * Parsing through Helpers runs only on a successful read, so a failed read returns an empty
	 * map.
	 */
	public Map<String, String> getNetworkParams(Response response, CardError err) throws ConnectionException, ZebraCardException 
	{
		Map<String, String> net = new LinkedHashMap<String, String>();
		
		String data = super.getNetParams(response, err);
		if (err.getID() == 0)
		{
			net.putAll(this.helpers.parseUsbNetResponse(data, err));
		}
		
		Helpers.checkForError(err, response);
		
		return net;
	}
	
	/**
	 * Runs the full two-query device info sequence just to pick out lcd.text; the result is null
	 * if that key was not in the filtered info.
	 */
	public String getOCPDisplay(Response response, CardError err) throws ConnectionException, SettingsException, ZebraCardException 
	{
		String displayStr = "";

		Map<String, String> moreInfo = new HashMap<String, String>();

		moreInfo = getExtendedDeviceInfo(response, err);

		if (err.getID() == 0)
		{
			displayStr = (String) moreInfo.get("lcd.text");
		}

		Helpers.checkForError(err, response);
		
		return displayStr;
	}
	
	/**
	 * Brightness is read only after contrast succeeds, so a failure leaves either nothing or just
	 * lcd_contrast in the map.
	 */
	private Map<String, String> getOCPParams(Response response, CardError err) throws ConnectionException, ZebraCardException 
	{
		Map<String, String> ocp = new LinkedHashMap<String, String>();
		String data = super.getContrast(response, err);
		
		if (err.getID() == 0)
		{
			ocp.put("lcd_contrast", data.trim());
			data = super.getBrightness(response, err);
			
			if (err.getID() == 0)
			{
				ocp.put("lcd_brightness", data.trim());
			}
		}
		
		Helpers.checkForError(err, response);
		
		return ocp;
	}
	
	/**
	 * Returns 0 when no ProcessJob has been set.
	 */
	public int getPendingJobCount() 
	{
		int pendingJobCount = 0;

		if(this.processJob != null)
		{
			pendingJobCount = this.processJob.getPendingJobCount();
		}
		
		return pendingJobCount;
	}
	
	/**
	 * Read results can be fetched once; the entry is removed afterwards, so a second call for the
	 * same job sets 13003.
	 */
	public void getReadMagData(int jobHandle, MagTrackData mtd, CardError err) 
	{
		if(!this.readMagDataMap.containsKey(jobHandle))
		{
			err.ERRSET_ID(13003);
		}
		else
		{
			mtd.track1Data = this.readMagDataMap.get(jobHandle).track1Data;
			mtd.track2Data = this.readMagDataMap.get(jobHandle).track2Data;
			mtd.track3Data = this.readMagDataMap.get(jobHandle).track3Data;

			this.readMagDataMap.remove(jobHandle);
		}
	}
	
	/**
	 * Static value shared by all instances; it starts at 70000.
	 */
	public int getReadMagTimeout() {
		return ZXPPrn.readMagTimeout;
	}

	public int getReadTimeout()
    {
    	return this.devIO.getReadTimeout();
    }

	/**
	 * The field is final and set to 0, so this always returns 0.
	 */
	public int getReservationToken() {
		return this.reservationToken;
	}
	
	/**
	 * Maps a ribbon type code to a family name; several codes share a name, code 0x00 gives the
	 * empty string and any unlisted code gives "Unknown".
	 */
	String getRibbonDesc(int rType) 
	{
		String ribbon_desc = "";
		
		switch(rType) 
		{
		case 0x00:
			break;

		// YMCKOK Group
		case 0x05:
		case 0x33: 
			ribbon_desc = "YMCKOK";
			break;
		case 0x21: 
			ribbon_desc = "THIRD_YMCKOK";
			break;
		case 0x20: 
			ribbon_desc = "HALF_YMCKOKO";
			break;
			
		// YMCKO Group
		case 0x02:
		case 0x46:
		case 0x32:
			ribbon_desc = "YMCKO";
			break;
		case 0x41:
			ribbon_desc = "YMCKO";
			break;
			
		case 0x42:
			ribbon_desc = "YMCKOK";	
			break;
				
		// Monochrome Ribbons	
		case 0x01:		
		case 0x39: 
		case 0x3a:
		case 0x3e: 
		case 0x3f: 
			ribbon_desc = "MONO";
			break;

		// KDO Ribbons
		case 0x10: 
		case 0x36:
			ribbon_desc = "KDO";
			break;
		case 0x44: 
			ribbon_desc = "KDO";
			break;
			
		// KRO Ribbons
		case 0x11: 
		case 0x35:
			ribbon_desc = "KRO";
			break;
		case 0x43:
			ribbon_desc = "KRO";
			break;
		
		// HALF Ribbons
		case 0x1E:
		case 0x34:
		case 0x40:
		case 0x47:
			ribbon_desc = "HALF";
			break;
			
		// Unlisted codes are reported as "Unknown", unlike 0x00, which stays "".
		default:
			ribbon_desc = "Unknown";
			break;
		}			
	
		return ribbon_desc;
    }
	
	/**
	 * Returns a starting length by type code; for 0x02, 0x32, 0x46 and the HALF codes, a
	 * description containing "11" selects the smaller value (for example 0x02 gives 100, otherwise
	 * 200). Codes with no case, including the MONO codes, give 0.
	 */
	public short getRibbonInitialSize(int type_code, String description) 
	{
		short length = 0;
		
		switch(type_code) 
		{
		// For YMCKO ribbons, we need to check the description
		case 0x02:
		case 0x32:
		case 0x46:
			if(description.contains("11"))
				length = 100;
			else
				length = 200;
			break;
		case 0x05:
		case 0x33:
			length = 165;
			break;
		case 0x20: // 32	HALF_YMCKOKO
			length = 250;
			break;
		case 0x21: // 33	THIRD_YMCKOK
			length = 310;
			break;
		case 0x41:
			length = 280;
			break;
		case 0x42:
			length = 230;
			break;
			
		case 0x1E: // 30	HALF
		case 0x34:
		case 0x40:
		case 0x47:
			if(description.contains("11"))
				length = 400;
			else
				length = 500;
			break;
		case 0x11: // 17	KRO Ribbon
		case 0x35:
			length = 500;
			break;
		case 0x10: // 16	KDO Ribbon
		case 0x36:
			length = 500;
			break;
		case 0x43: // 67	KRO Ribbon
			length = 700;
			break;
		case 0x44: // 68	KDO Ribbon
			length = 700;
			break;
		}
		
		return length;
	}
	
	/**
	 * The SmartCardSensorBlocked entry is added only when Helpers reports a smart card and the
	 * sensor read succeeded.
	 */
	public Map<String, String> getDeviceSensorStates(Response response, CardError err) throws ConnectionException, SettingsException 
	{
		Map<String, String> states = new LinkedHashMap<String, String>();
		String responseData = super.getSensorStates(response, err);
		
		if (err.getID() == 0)
		{
			states = this.helpers.parseSensorStates(responseData, err);
			
			if(this.helpers.hasSmartCard(err))
			{
				String value = "yes";
				// smartCardSensorBlocked returns false when its own read fails, so a failed read
				// shows as "no" rather than leaving the key out.
				if(!smartCardSensorBlocked(response, err))
				{
					value = "no";
				}

				// Adding our own property to be added to the device
				states.put("SmartCardSensorBlocked", value);
			}
		}

		
		return states;
	}

	/**
	 * Returns an empty map when the sensor read fails; otherwise Helpers supplies the map that is
	 * returned.
	 */
	public Map<String, String> getDeviceSensorValues(Response response, CardError err) throws ConnectionException 
	{
		Map<String, String> data = new LinkedHashMap<String, String>();
		String responseData = super.getSensorValues(response, err);
		
		if (err.getID() == 0)
		{
			data = this.helpers.parseSensorValues(responseData, err);
		}
		
		return data;
	}

	/**
	 * Counts every tracked job, finished or not; no method here removes entries from jobStatusMap.
	 */
	public int getTotalJobCount() 
	{
		return this.jobStatusMap.size();
	}

	/**
	 * Does nothing while grData exists, so it neither clears existing entries nor resets the
	 * count; use clearGraphicsData for that.
	 */
	public void initGraphicsData() 
	{
		if(this.grData == null) 
		{
			this.grData = new HashMap<Integer, GraphicsData>();
			this.setGraphicsObjectCount(0);
		}
	}
	
	/**
	 * Stores a copy so later changes to the caller's variables do not reach the queued job.
	 */
	public void initJobDataMap(ZxpJobVariables jobVariables) 
	{
		ZxpJobVariables inputVars = new ZxpJobVariables();
		
		// The image data and settings map are copied again after clone, so the stored copy does
		// not share them with the caller's variables.
		inputVars = jobVariables.clone();
		inputVars.jobImageData = jobVariables.jobImageData.clone();
		inputVars.jobSettings = copyJobSettingsMap(jobVariables.jobSettings);
		
		// job_id must be an integer string; a missing or non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		this.jobVarMap.put(Integer.parseInt(inputVars.jobSettings.get("job_id")), inputVars);
	}

	/**
	 * A shallow copy into a LinkedHashMap that keeps the original iteration order; the key and
	 * value strings themselves are shared.
	 */
	public Map<String, String> copyJobSettingsMap(Map<String, String> jobSettings) {

		Map<String, String> newMap = new LinkedHashMap<String, String>();

		for(Map.Entry<String, String> n : jobSettings.entrySet())
		{
			newMap.put(n.getKey(), n.getValue());
		}

		return newMap;
	}

	/**
	 * Registering again under the same handle replaces the JobInfo with a fresh "receive_ok"
	 * entry.
	 */
	public void initJobStatusMap(int jobHandle) 
	{
		JobInfo ji = new JobInfo();
		ji.actionID = jobHandle;
		ji.status = "receive_ok";
		this.jobStatusMap.put(jobHandle, ji);
	}

	/**
	 * Opens the connection rather than only checking it; a failure comes back as
	 * ConnectionException, not as false.
	 */
	public boolean isOpen() throws ConnectionException 
	{
		this.devIO.getConnection().open();
		
		return true;
	}

	public boolean isPort80Active() {
		return isPort80Active;
	}

	/**
	 * For example eject with cards 2 sends "MMM 2 1 0", and no eject with cards 3 sends "MMM 3 0
	 * 0".
	 */
	public void moveCard(boolean eject, int cards, Response response, CardError err) throws ConnectionException 
	{
		String responseData = "";
		String command = "MMM x 0 0";
		
		if(eject)
		{
			command = "MMM x 1 0";
		}
		
		// Put the card count into the command
		command = command.replace("x", Integer.toString(cards));
		
		// The x is replaced before sending, so the command never reaches the device with the
		// placeholder.
		super.moveCard(command, response,err);
	}
	
	
	/**
	 * Sends an 8-byte header with the data length, then the data in 4096-byte packets, then a
	 * checksum byte followed by 0x0D; exceptions are turned into error 65535 unless an error is
	 * already set.
	 */
	private void sendFirmwareData(byte[] fwData, CardError err, ProgressMonitor monitor)
	{
		try 
		{
			// Request Format: [esc]DC <space> followed by the 4-byte data length
			
			// Calculate the long length
			int length = fwData.length;

			// Size each packet should be if split
			int chunkSize = 0x1000;	// The chunk data size of each packet
			
			// write a message to the printer with data length
			byte [] fwDataMsg = new byte[8];

			// Header bytes are ESC, 'D', 'C', space, then the length in big-endian order.
			fwDataMsg[0] = 0x1B;
			fwDataMsg[1] = 0x44;	//'D' 
			fwDataMsg[2] = 0x43;	//'C' 
			fwDataMsg[3]  = 0x20;	//' ' 
			// For example a length of 0x00012345 is sent as 0x00 0x01 0x23 0x45.
			fwDataMsg[4] = (byte) ((length >> 24) & 0xFF);
			fwDataMsg[5] = (byte) ((length >> 16) & 0xFF);
			fwDataMsg[6] = (byte) ((length >> 8) & 0xFF);
			fwDataMsg[7] = (byte) (length & 0xFF);

			// Now we have in fwDataMsg the length command we want to send
			// write those bytes to the device first
			super.writeData(fwDataMsg, fwDataMsg.length, err);

			if(err.getID() == 0) 
			{

				/* the write was successful,
				// Now we will send down the raw bytes of the firmware*/
				int sizeToSend = length;

				int pktCount = 0;
				byte [] packet;

				// Running XOR over every data byte sent; only its low 8 bits go out.
				int checksum = 0x00;	// starts with 0

				// For example 10000 bytes go out as packets of 4096, 4096 and 1808.
				while (sizeToSend > 0) 
				{
					byte [] firmwarePkt = new byte[chunkSize];

					// pktCount advances only on full packets, so the final short packet starts at
					// chunkSize times the number of full packets sent.
					if (sizeToSend >= chunkSize) 
					{
						// handle mid transmission blocks not to last
						System.arraycopy(fwData, chunkSize * pktCount, firmwarePkt, 0, chunkSize);
						packet = firmwarePkt;
						pktCount++;
					} 
					else 
					{
						// reallocate for smaller packet
						byte [] lmsg = new byte[sizeToSend];

						// handle final transmission block			
						System.arraycopy(fwData, chunkSize * pktCount, lmsg, 0, sizeToSend);
						// chunkSize shrinks to the remainder, so the write and the subtraction
						// below cover exactly the final bytes and the loop ends.
						chunkSize = sizeToSend;
						packet = lmsg;
					}
					
					super.writeData(packet, chunkSize, err);
					
					// On a failed write the loop stops before progress or checksum are updated,
					// and the checksum packet is still written after the loop.
					if(err.getID() > 0)
						break;
					else
					{
						// Waits 20 ms after each successful packet before counting it as sent.
						Sleeper.sleep(20);
						sizeToSend = sizeToSend - chunkSize;
					}

					// Progress is reported as bytes sent so far against the total, once per
					// packet.
					if (monitor != null)
						monitor.updateProgress(length-sizeToSend, length);

					// calculate the chksum for each packet
					// A Checksum byte is the XOR result of all of the bytes in the data packet
					for(int ndx=0; ndx < packet.length; ndx++) 
					{ 
						// For example packets holding 0x01, 0x02 and 0x04 give a checksum of 0x07.
						checksum ^= packet[ndx]; 
					}
				}
				
				// after all of the packets sent down, we can finally
				// send down the last item, the chksum immediately followed by a 0x0D
				byte [] checkSumPkt = new byte[2];
				// The checksum is cast to one byte, keeping its low 8 bits, and 0x0D follows it.
				checkSumPkt[0] = (byte) checksum;
				checkSumPkt[1] = 0x0D;

				super.writeData(checkSumPkt, checkSumPkt.length, err);
			}			
		}
		catch (Exception lEx) 
		{
			// An earlier error code is kept; the exception message is recorded only when no error
			// was set.
			if(err.getID() == 0)
			{
				err.ERRSET_DESC(65535, lEx.getLocalizedMessage());
			}
		}		
	}

	public void setGraphicsClearedFlag(int val) 
	{
		this.graphicsCleared = val;
	}

	public void setGraphicsObjectCount(int objCount) 
    {
		this.objectCount = objCount;
    }

	public void setHalfPanelOffset(String panel_top, String panel_bottom, Response response, CardError err) throws ConnectionException 
	{
		if(this.isOpen())
		{
			super.setHalfPanelOffsets(String.format("%s %s", panel_top, panel_bottom), response, err);
		}
		else
		{
			err.ERRSET_ID(65001);
		}
	}

	@Override
	public void setHttpPort(short port) 
	{
		super.setHttpPort(port);		
	}
	
	/**
	 * A handle of 0 or less skips the lookup and goes straight to ProcessJob, while a positive
	 * handle must be tracked.
	 */
	public void setJobCancelFlag(int jobHandle, CardError err) 
	{	
		if(jobHandle > 0)
		{
			if(!this.jobStatusMap.containsKey(jobHandle))
			{
				err.ERRSET_ID(13003);
			}
		}			
		// Also guards on any error already in err on entry, so a pre-set error blocks the cancel.
		if(err.getID() == 0)
		{
			this.processJob.setJobCancelFlag(jobHandle);
		}
	}

	/**
	 * Passes the handle and err straight to ProcessJob without checking jobStatusMap.
	 */
	public void setJobReprintFlag(int jobHandle, CardError err) 
	{
		this.processJob.reprintLastJob(jobHandle, err);
	}

	public void setJobResumeFlag() 
	{
		this.processJob.setJobResumeFlag();
	}

	/**
	 * Overwrites all tracked fields of a registered job at once, where cc, cr, ms, cs and cl fill
	 * the copies completed and requested and the mag, contact and contactless statuses; an unknown
	 * handle sets 13003 and nothing is stored.
	 */
	public void setJobStatus(int jobHandle, String status, int error, int cc, 
                             int cr, String ms, String cs, String cl, CardError err)
	{
		if(this.jobStatusMap.containsKey(jobHandle))
		{
			this.jobStatusMap.get(jobHandle).status = status;
			this.jobStatusMap.get(jobHandle).error = error;
			this.jobStatusMap.get(jobHandle).copiesCompleted = cc;  
			this.jobStatusMap.get(jobHandle).copiesRequested = cr;
			this.jobStatusMap.get(jobHandle).magStatus = ms;
			this.jobStatusMap.get(jobHandle).contactStatus = cs;
			this.jobStatusMap.get(jobHandle).contactlessStatus = cl;
		}
		else
		{
			err.ERRSET_ID(13003);
		}		
	}

	public void setProcessJob(ProcessJob processJob) 
	{
		this.processJob = processJob;
	}

	/**
	 * A new ReadMagData is made for each call, so entries for earlier jobs are not changed; a
	 * second call for the same jobId replaces its entry.
	 */
	public void setReadMagData(int jobId, String track1Data, String track2Data, String track3Data) 
	{
		this.readMagData = new ReadMagData();
		this.readMagData.track1Data = track1Data;
		this.readMagData.track2Data = track2Data;
		this.readMagData.track3Data = track3Data;

		this.readMagDataMap.put(jobId, this.readMagData);
	}

	/**
	 * Changes the static value, so every instance sees the new timeout.
	 */
	public void setReadMagTimeout(int timeout)
	{
		ZXPPrn.readMagTimeout = timeout;
	}

	public void setReadTimeout(int timeout) 
    {
    	this.devIO.setReadTimeout(timeout);
    }
	
	public Connection getConnection()
	{
		return devIO.getConnection();
	}
	
	/**
	 * Returns true only for a successful read whose trimmed reply is "0"; a failed read returns
	 * false.
	 */
	private boolean smartCardSensorBlocked(Response response, CardError err) throws ConnectionException  
	{
		boolean blocked = false;
		
		String data = super.getSmartCardSensor(response, err);
		if (err.getID() == 0)
		{
			if (data.trim().equalsIgnoreCase("0")) 
			{
				blocked = true;
			}
			else
			{
				blocked = false;
			}
		}
		
		return blocked;
	}

	/**
	 * Sets 65007 for a null or empty buffer and sends nothing; for an ENET connection it opens
	 * port 9100 before the data goes out.
	 */
	public void updateFirmware(byte[] bHexBuffer, Response response, CardError err, ProgressMonitor monitor) throws ConnectionException 
	{
		if(this.isOpen())
		{
			if(bHexBuffer != null && bHexBuffer.length > 0)
			{
				// Open port to receive the data
				if(this.devIO.getComType().contentEquals("ENET"))
				{
					// The other com types send over the connection that is already open.
					super.open((short) 9100, false, err, false);
				}
				this.sendFirmwareData(bHexBuffer, err, monitor);
			}
			else
			{
				err.ERRSET_ID(65007);
			}
		}
		else
		{
			err.ERRSET_ID(65001);
		}
	}

	/**
	 * Holds the three track strings for one job until getReadMagData collects them.
	 */
	class ReadMagData 
	{
		String track1Data;
		String track2Data;
		String track3Data;
	}

	/**
	 * Tracked state for one job: status starts as "receive_ok" from initJobStatusMap, and
	 * setJobStatus later replaces all the fields together.
	 */
	class JobInfo 
	{
		int actionID;
		String status;
		int    error;
		int copiesCompleted;
		int copiesRequested;
		String magStatus;
		String contactStatus;
		String contactlessStatus;
	}

	/**
	 * This is a nested class meant to store graphics data
	 * needed for moving from one function to the other.
	 */
	public class GraphicsData 
	{
		public CardSide side;
		public PrintType printType;
		public GraphicType graphicType;
		public byte[] imageData;
		public int imageSize;
		public int imageWidth;
		public int imageHeight;
	}

	@Override
	public void usePort80(boolean val) {
		super.usePort80(val);		
	}

	@Override
	public void setAlarmHandler(AlarmHandler alarmHandler) 
	{
		super.setAlarmHandler(alarmHandler);
	}
	
	/**
	 * isOpen either returns true or throws, so the 65001 branch is reached only if that changes.
	 */
	@Override
	public void setMagStartSentinelOffset(TrackNumber track, String offset, Response response, CardError err) throws ConnectionException {
		if(this.isOpen())
		{
			super.setMagStartSentinelOffset(track, offset, response, err);
		}
		else
		{
			err.ERRSET_ID(65001);
		}
	}

	@Override
	public void setMagTrackDensity(TrackNumber track, String density, Response response, CardError err) throws ConnectionException {
		if(this.isOpen())
		{
			super.setMagTrackDensity(track, density, response, err);
		}
		else
		{
			err.ERRSET_ID(65001);
		}
	}

	/**
	 * Keeps the first space-separated token of the reply; for example "45 30" gives "45". The
	 * reply is left as it came when the read fails.
	 */
	@Override
	protected String getMonoBias(Response resp, CardError err) throws ConnectionException {
		String fixedResp = super.getMonoBias(resp, err);
		if (err.getID() == 0)
		{	
			String[] parts = fixedResp.split(" ");
			if (parts.length >= 1)
			{	
				fixedResp = parts[0].trim(); 
			}	
			else
			{
				fixedResp = "";
			}	
		}	
		return fixedResp;
	}	
}
