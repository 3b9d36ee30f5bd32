package com.zebra.sdk.zxp.device.internal;

import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.DeviceStream;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.OCPLine;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MagEncoderType;
import com.zebra.sdk.common.card.enumerations.MediaType;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.enumerations.SmartCardEncoderType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.DeviceUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.ZxpValidatorUtil;
import com.zebra.sdk.zxp.job.internal.ZxpJobControl;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * This is the ZXP implementation of DeviceUtilA. Each method that talks to the printer takes the
 * mutexes, opens the connection, does the work, and closes and releases in finally.
 */
public class ZxpDevice extends DeviceUtilA
{	
	/**A Mutex Lock class for synchronization*/
	private MutexLock atomic	= null;
	private MutexLock atomic1 	= null;
	private DeviceIO device = null;
	private Helpers helpers = null;
	private ZXPPrn devPrinter = null;
	private SettingsUtil settings = null;
	private ZxpJobVariables jobVariables = null;
	private JobControlProvider jobSettings = null;
	/**
	 * This is the read timeout in milliseconds, used only for the status read after a firmware
	 * download.
	 */
	private static final int POST_FW_STATUS_READ_TIMEOUT = 2000;
	
	/**
	 * Constructor
	 * @param connection Connection to the printer
	 * @throws ConnectionException 
	 */
	public ZxpDevice(Connection connection) throws ConnectionException
	{
		super(connection);
		init(connection);
	}
	
	/**
	 * The order matters here. Helpers needs devPrinter, and devPrinter then receives helpers back.
	 * The settings must exist before helpers.setSettings.
	 */
	private void init(Connection connection) throws ConnectionException
	{
		this.device = new DeviceStream(connection, PrinterType.ZXP);
		this.devPrinter = new ZXPPrn(device);
		this.jobVariables = new ZxpJobVariables();
		this.helpers = new Helpers(device, devPrinter);
		this.devPrinter.setHelpers(helpers);
		try {
			this.settings = new ZxpSettings(connection, devPrinter, helpers);
		} catch (SettingsException e) {
			// The SettingsException is rewrapped so the constructor declares only
			// ConnectionException.
			throw new ConnectionException(e.getLocalizedMessage(), e);
		}
		this.helpers.setSettings(settings);
		try {
			this.jobSettings = new ZxpJobControl(connection);
		} catch (IOException e) {
			throw new ConnectionException(e.getLocalizedMessage(), e);
		}
		// These setters are called on the class, not on this instance, so every ZxpDevice sees the
		// values from the most recently constructed one.
		ZxpValidatorUtil.setHelpers(helpers);
		ZxpValidatorUtil.setJobVariables(jobVariables);
	}
	
	public ZXPPrn getZxpPrinter()
	{
		return this.devPrinter;
	}
	
	public Helpers getHelpers()
	{
		return this.helpers;
	}
	
	public ZxpJobVariables getJobVariables()
	{
		return this.jobVariables;
	}
	
	public SettingsUtil getSettings()
	{
		return this.settings;
	}
	
	public JobControlProvider getJobControlSettings()
	{
		return this.jobSettings;
	}
	

	private void SYMBOLIC_LOCK() throws ConnectionException
	{
		// This lock's name uses connection.toString(), while the atomic lock uses
		// getSimpleConnectionName(). Both are released only by releaseMutexLocks.
		atomic1 = new MutexLock("Global_ZXP3-Mutex-" + this.connection.toString());
	}
	
	private void ATOMIC_OPERATION() throws ConnectionException
	{
		atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + this.connection.getSimpleConnectionName());
	}
	
	/**
	 * Called inside each try block, so if the second lock throws, the finally block still releases
	 * the first one.
	 */
	protected void lockMutexes() throws ConnectionException
	{
		this.SYMBOLIC_LOCK();
		this.ATOMIC_OPERATION();
	}
	
	/**
	 * Each lock is unlocked and set to null, so a second call unlocks nothing. updateFirmware
	 * relies on this because it releases early and again in finally.
	 */
	private void releaseMutexLocks() throws ConnectionException
	{
		if (atomic1 != null)
		{
			atomic1.unlock();
			atomic1 = null;
		}
		
		if (atomic != null)
		{
			atomic.unlock();
			atomic = null;
		}
	}
	
	/**
	 * Checks the ZXP Series 3 printer for an error code
	 * 
	 * @return AlarmInfo error code value and description
	 */
	@Override
	public AlarmInfo checkForAlarm() throws ConnectionException, ZebraCardException 
	{
		CardError error = new CardError("checkForAlarm");
		AlarmInfo response = new AlarmInfo();
		
		try 
		{
			// The lock and the open are inside try, so close and release run even if either of
			// them throws.
			this.lockMutexes();
			this.connection.open();
			ZXPBase.Response status = new ZXPBase.Response();
			
			int err = this.helpers.checkForAlarm(error);
			Helpers.checkForError(error, status);
			response.value = err;
			response.description = Helpers.getStatusMessageString(err);
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		return response;
	}
	
	/**
	 * Clear the OCP display
	 * @param bQueuable boolean : not used.
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 */
	@Override
	public void clearOCPDisplay(boolean bQueuable) throws ConnectionException, ZebraCardException
	{
		CardError error = new CardError("clearOCPDisplay");
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			ZXPBase.Response response = new ZXPBase.Response();
			this.devPrinter.clearOCP(response, error);
			
			Helpers.checkForError(error, response);		
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}	
	}
	
	/**
	 * Gets the current card count stored on the ZxpSeries3 printer
	 * @return Total number of cards that have ever been printed on the device.
	 * @throws ConnectionException 
	 * @throws SettingsException 
	 */
	@Override
	public CardCountInfo getCardCount() throws ConnectionException, SettingsException
	{
		CardError error = new CardError("getCardCount");
		CardCountInfo cardCount = new CardCountInfo();
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			// A counter value that is not an integer is reported as a SettingsException, not a
			// NumberFormatException.
			cardCount.totalCards = Integer.parseInt(((ZxpSettings)this.settings).getSettingById("usage_counters.num_cards_printed", error).getValue());
		}
		catch (NumberFormatException nfe)
		{
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		
		return cardCount;
	}
	
	/**
	 * Gets the current magnetic encoder configuration on the ZXP Series 3 printer
	 * @return Encoder configuration information
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 */
	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError error = new CardError("getMagneticEncoderConfiguration");
		MagneticEncoderInfo encoderInfo = new MagneticEncoderInfo();
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			ZXPBase.Response response = new ZXPBase.Response();
			
			Map<String,String> encoderConfig = this.devPrinter.getMagEncoderConfig(response, error, true);
			
			Helpers.checkForError(error, response);
			
			// If either key is missing from the map, null is passed to fromString.
			encoderInfo.headType = MagEncoderType.fromString(encoderConfig.get("mag.encoding_type"));
			encoderInfo.stripeLocation = CardSide.fromString(encoderConfig.get("mag.stripe"));
		}
		catch (NumberFormatException nfe)
		{
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		
		return encoderInfo;
	}
	
	/**
	 * Gets the current ZxpOCPDisplay info saved on the ZXP Series 3 printer.
	 * @return Display info holding the single line under key 0.
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 */
	@Override
	public OCPDisplayInfo getOCPDisplay() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError error = new CardError("getOCPDisplay");
		OCPDisplayInfo ocpInfo = new OCPDisplayInfo();
		// The panel is returned as one line, stored under key 0.
		OCPLine Line = new OCPLine();
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			ZXPBase.Response status = new ZXPBase.Response();
			
			Line.message = this.devPrinter.getOCPDisplay(status, error);
			ocpInfo.line = new HashMap<Integer,OCPLine>();
			ocpInfo.line.put(0, Line);
			
			// The error is checked only after the map is filled, so a failure throws and ocpInfo
			// is never returned.
			Helpers.checkForError(error, status);
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		return ocpInfo;
	}
	
	/**
	 * Gets generic printer info
	 * @return Printer info
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 */
	@Override
	public PrinterInfo getPrinterInformation() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError error = new CardError("getPrinterInformation");
		PrinterInfo printerInfo = new PrinterInfo();
		boolean isOpened = false;
		try 
		{
			Map<String,String> deviceInfo = null;
			// A non-empty cached map skips locking and opening the connection entirely. An empty
			// map is treated the same as null.
			deviceInfo = this.helpers.getCachedDeviceInfo();

			if (deviceInfo == null || deviceInfo.isEmpty())
			{
				// This flag records whether the finally block must close the connection and
				// release the mutexes, because the cached path took neither. It is set before
				// either is taken, so a failed open still releases the locks.
				isOpened = true;
				this.lockMutexes();
				this.connection.open();
				
				deviceInfo = this.helpers.getDeviceInfo(error);
			}
			
			// Missing keys become empty strings, so callers never see null for these fields.
			printerInfo.vendor = deviceInfo.get("vendor") == null ? "" : deviceInfo.get("vendor");
			printerInfo.model = deviceInfo.get("printer_model") == null ? "" : deviceInfo.get("printer_model");
			printerInfo.serialNumber = deviceInfo.get("printer_serial") == null ? "" : deviceInfo.get("printer_serial");
			printerInfo.printheadSerialNumber = deviceInfo.get("printhead_serial") == null ? "" : deviceInfo.get("printhead_serial");
			printerInfo.oemCode = deviceInfo.get("oem_country") == null ? "" : deviceInfo.get("oem_country");
			printerInfo.firmwareVersion = deviceInfo.get("firmware_version") == null ? "" : deviceInfo.get("firmware_version");
			printerInfo.mediaVersion = deviceInfo.get("mab_fw_version") == null ? "" : deviceInfo.get("mab_fw_version");
			
			printerInfo.macAddress = "";
			if (deviceInfo.containsKey("physical_address"))
				printerInfo.macAddress = deviceInfo.get("physical_address");
			
			// These two versions are always empty for this device.
			printerInfo.heaterVersion = "";
			printerInfo.zmotifVersion = "";
		}
		finally
		{
			if (isOpened)
			{
				this.connection.close();
				this.releaseMutexLocks();
			}
		}
		
		return printerInfo;
	}
	
	
	/**
	 * Gets generic printer status: job counters, next job ID, device status
	 * and the alarm and error values with their descriptions.
	 * @return Printer status info
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 */
	@Override
	public PrinterStatusInfo getPrinterStatus() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError error = new CardError("getPrinterStatus");
		
		PrinterStatusInfo statusInfo = new PrinterStatusInfo();
		statusInfo.alarmInfo = new AlarmInfo();
		statusInfo.errorInfo = new AlarmInfo();
		
		try 
		{
			// The counters and the next job ID are read before the mutexes are taken and the
			// connection is opened.
			statusInfo.jobsPending = this.devPrinter.getPendingJobCount();
			statusInfo.jobsActive = this.devPrinter.getActiveJobCount();
			statusInfo.jobsTotal = this.devPrinter.getTotalJobCount();
			statusInfo.jobErrors = this.devPrinter.getJobErrorsCount();
			statusInfo.jobsComplete = this.devPrinter.getJobsCompleteCount();
			
			statusInfo.nextJobID = this.helpers.getNextActionId();
			
			ZXPBase.Response response = new ZXPBase.Response();
			try {
				this.lockMutexes();
				this.connection.open();
			} catch (ConnectionException e) {
				// A device lock that another job holds past the lock timeout comes as 65017.
				if (!(e.getCause() instanceof CardError))
					throw e;
				error.setID(((CardError) e.getCause()).getID());
			}
			
			if(error.getID() == 0)
			{
				statusInfo.status = this.devPrinter.getDeviceStatus(response, error);
				Helpers.checkForError(error, response);
			}
			else if (error.getID() == 65017)
			{
				/*
				 * A device lock that cannot be taken in time is reported as a busy or printing
				 * printer.
				 */
				if (statusInfo.jobsActive > 0)
					statusInfo.status = "printing";
				else
					statusInfo.status = "busy";
			}
			else
				throw new ZebraCardException(error.getID(), ZMTError.errorMap.get((Integer) error.getID()));
			
			// The error and alarm descriptions are looked up from the same status response used
			// for the device status.
			statusInfo.errorInfo.value = response.errorCode;
			statusInfo.errorInfo.description = Helpers.getStatusMessageString(response.errorCode);
			statusInfo.alarmInfo.value = response.alarmCode;
			statusInfo.alarmInfo.description = Helpers.getStatusMessageString(response.alarmCode);
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		
		return statusInfo;
	}
	
	/**
	 * Gets data about the ribbon installed in the ZXP Series 3 printer
	 * @return A List holding the information about the ribbon.
	 * @throws SettingsException 
	 * @throws ConnectionException 
	 */
	@Override
	public List<MediaInfo> getMediaInformation() throws ConnectionException, SettingsException
	{
		CardError error = new CardError("getMediaInformation");
		List<MediaInfo> response = new ArrayList<MediaInfo>();
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			MediaInfo media = new MediaInfo();
			media.oemCode = ((ZxpSettings)this.settings).getSettingById("media_info.ribbon.oem_country", error).getValue();
			media.type = MediaType.Ribbon;
			media.description = ((ZxpSettings)this.settings).getSettingById("media_info.ribbon.description", error).getValue();
			// The initial size and the panels remaining must parse as integers. Otherwise the
			// parse failure becomes a SettingsException.
			media.initialSize = Integer.parseInt(((ZxpSettings)this.settings).getSettingById("media_info.ribbon.initial_size", error).getValue());
			media.panelsRemaining = Integer.parseInt(((ZxpSettings)this.settings).getSettingById("media_info.ribbon.panels_remaining", error).getValue());
			// No part number is reported for the ribbon.
			media.partNumber = "";

			response.add(media);
		}
		catch (NumberFormatException nfe)
		{
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}

		return response;
	}
	
	/**
	 * Gets the current sensor states from the ZXP Series 3 printer. Each key-value pair in the map is sensor name and value respectively.
	 * @return Raw sensor states
	 * @throws ZebraCardException
	 * @throws ConnectionException 
	 */
	@Override
	public Map<String,String> getSensorStates() throws ConnectionException, ZebraCardException
	{
		CardError error = new CardError("getSensorStates");
		Map<String,String> sensorStates = new LinkedHashMap<String,String>();
		
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			ZXPBase.Response response = new ZXPBase.Response();

			sensorStates = this.devPrinter.getDeviceSensorStates(response, error);
			
			Helpers.checkForError(error, response);
		}
		catch (SettingsException e) 
		{
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		
		return sensorStates;
	}
	
	/**
	 * Gets the current sensor values from the ZXP Series 3 printer. Each key-value pair in the map is sensor name and value respectively.
	 * @return Raw sensor values
	 * @throws ConnectionException 
	 * @throws ZebraCardException 
	 */
	@Override
	public Map<String,String> getSensorValues() throws ConnectionException, ZebraCardException
	{
		CardError error = new CardError("getSensorValues");
		Map<String,String> sensorValues = new LinkedHashMap<String,String>();
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			ZXPBase.Response response = new ZXPBase.Response();
			
			sensorValues = this.devPrinter.getDeviceSensorValues(response, error);
			
			Helpers.checkForError(error, response);
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
		return sensorValues;
	}
	
	/**
	 * Gets ZXPSmartCardConfiguration data from the ZXP Series 3 printer
	 * @return Smart card configuration
	 * @throws SettingsException 
	 * @throws ConnectionException 
	 */
	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ConnectionException, SettingsException
	{
		CardError error = new CardError("getSmartCardConfiguration");
		SmartCardInfo smartCardInfo = new SmartCardInfo();
		try
		{
			this.lockMutexes();
			this.connection.open();
			
			// If the key is present but matches no enum name, ignoring case, the value is Unknown.
			// If the key is absent, the field is left unset.
			if(((ZxpSettings)this.settings).getSettings(error).containsKey("internal_encoder.contactless_encoder"))
			{
				smartCardInfo.contactlessEncoder = SmartCardEncoderType.Unknown;
				for(SmartCardEncoderType s : SmartCardEncoderType.values())
				{
					if(s.toString().equalsIgnoreCase(((ZxpSettings)this.settings).getSettingById("internal_encoder.contactless_encoder", error).getValue()))
					{
						smartCardInfo.contactlessEncoder = s;
						break;
					}
				}
			}
			
			// The internal contact_encoding key takes precedence, and contact_station is checked
			// only when it is absent. Both require the value to be exactly "yes", matched
			// case-sensitively.
			if(((ZxpSettings)this.settings).getSettings(error).containsKey("internal_encoder.contact_encoding"))
			{
				if(((ZxpSettings)this.settings).getSettingById("internal_encoder.contact_encoding", error).getValue().equals("yes"))
				{
					smartCardInfo.contactEncoder = SmartCardEncoderType.InternalContact;
				}
			}
			else if(((ZxpSettings)this.settings).getSettings(error).containsKey("contact_station"))
			{
				if(((ZxpSettings)this.settings).getSettingById("contact_station", error).getValue().equals("yes"))
				{
					smartCardInfo.contactEncoder = SmartCardEncoderType.ExternalContact;
				}
			}
			
			if(((ZxpSettings)this.settings).getSettings(error).containsKey("internal_encoder.SerialNumber"))
			{
				smartCardInfo.serialNumber = ((ZxpSettings)this.settings).getSettingById("internal_encoder.SerialNumber", error).getValue();
			}
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}

		return smartCardInfo;
	}
	
	/**
	 * Register a responder object to be notified when the printer sends an alarm.
	 * @param handler The alarm responder
	 */
	@Override
	public void registerAlarmHandler(AlarmHandler handler)
	{
		// Registering a handler takes no mutex and opens no connection.
		this.devPrinter.setAlarmHandler(handler);
	}
	
	/**
	 * Reset the printer
	 * Resets the ZXP Series3 Printer to verify and reset all printing, communication, alarm and error conditions.
	 * @throws ConnectionException 
	 * @throws ZebraCardException 
	 */
	@Override
	public void reset() throws ConnectionException, ZebraCardException 
	{
		CardError error = new CardError("reset");
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			ZXPBase.Response response = new ZXPBase.Response();

			this.devPrinter.reset(response, error);
			
			Helpers.checkForError(error, response);
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
	}
	
	/**
	 * Sets custom text to display on the ZXPSeries3 operator control panel LCD
	 * @param ocpDisplayInfo Ocp Display Info
	 * @throws ConnectionException 
	 * @throws ZebraCardException 
	 */
	@Override
	public void setOCPDisplay(OCPDisplayInfo ocpDisplayInfo) throws ConnectionException, ZebraCardException
	{
		
		CardError error = new CardError("setOCPDisplay");
		try 
		{
			this.lockMutexes();
			this.connection.open();
			// The arguments are validated after locking and opening, so the finally block still
			// closes and releases on these throws. Code 65008 marks an invalid argument.
			if(ocpDisplayInfo == null)
			{
				throw new ZebraCardException(65008, "OCPDisplay cannot be null.");
			}
			if(ocpDisplayInfo.line == null)
			{
				throw new ZebraCardException(65008, "OCPDisplay.Line cannot be null.");
			}
			
			ZXPBase.Response response = new ZXPBase.Response();
				
			this.devPrinter.displayOCPMessage(ocpDisplayInfo, response, error);
			
			Helpers.checkForError(error, response);
			
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
	}
	
	/**
	 * Update and load the printer with a firmware file from local drive
	 * @param firmwareFilePath Firmware file path to be downloaded to the device
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 * @throws FileNotFoundException 
	 */
	@Override
	public void updateFirmware(String firmwareFilePath) throws FileNotFoundException, ConnectionException, ZebraCardException
	{
		try 
		{
			// With a null handler the reconnect steps never run. DiscoveryException and
			// TimeoutException are rewrapped to fit this method's throws clause.
			this.updateFirmware(firmwareFilePath, null);
		} 
		catch (DiscoveryException discoveryEx) 
		{
			throw new ZebraCardException(discoveryEx.getLocalizedMessage(), discoveryEx);
		}
		catch (TimeoutException timeoutEx)
		{
			throw new ZebraCardException(timeoutEx.getLocalizedMessage(), timeoutEx);
		}
	}
	
	/**
	 * Update and load the printer with a firmware file from local drive
	 * @param firmwareFilePath Firmware file path to be downloaded to the device
	 * @param handler Object used to monitor firmware update progress and completion.
	 * @throws FileNotFoundException
	 * @throws ZebraCardException 
	 * @throws ConnectionException 
	 * @throws DiscoveryException 
	 * @throws TimeoutException 
	 */
	@Override
	public void updateFirmware(String firmwareFilePath, CardFirmwareUpdateHandler handler) throws ConnectionException, DiscoveryException, TimeoutException, FileNotFoundException, ZebraCardException
	{
		CardError err = new CardError("updateFirmware");
		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			// A null or empty path is rejected with code 65008 before the file is checked for
			// existence.
			if(firmwareFilePath == null || firmwareFilePath.isEmpty())
			{
				throw new ZebraCardException(65008, "Invalid [firmwareFilePath] value.");
			}
			
			File file = new File(firmwareFilePath);
			if(!file.exists())
			{
				throw new FileNotFoundException(firmwareFilePath + " does not exist.");
			}
			
			byte[] bytes = null;
			try 
			{
				bytes = FileUtils.read(firmwareFilePath);
			}
			catch (IOException ioEx) 
			{
				throw new ZebraCardException(ioEx.getLocalizedMessage(), ioEx);
			}
			ZXPBase.Response response = new ZXPBase.Response();
			// The handler is adapted to a ProgressMonitor. With no handler, null is passed and no
			// progress is reported.
			if(handler != null)
			{
				this.devPrinter.updateFirmware(bytes, response, err, new ProgressMonitor()
				{
					@Override
					public void updateProgress(int percentComplete, int elapsedTime) 
					{
						handler.progressUpdate(percentComplete, elapsedTime);
					}
				});
			}
			else
			{
				this.devPrinter.updateFirmware(bytes, response, err, null);
			}
			
			Helpers.checkForError(err, response);
			// The printer gets a 1500 ms pause before the status read that follows.
			Sleeper.sleep(1500);
			
			this.checkFwUpdateStatus(err, response);
			
			// Only when a handler is given: it is told the download finished, the mutexes are
			// released before the long offline wait, and the connection is reestablished. Without
			// a handler the method returns right after the status check.
			if(handler != null)
			{
				handler.firmwareDownloadComplete();

				// The fields are set to null here, so the releaseMutexLocks call in the finally
				// block does nothing on this path.
				this.releaseMutexLocks();

				// The reestablisher is given 180000 ms, which is three minutes.
				CardConnectionReestablisher conEstablisher = (CardConnectionReestablisher)this.connection.getConnectionReestablisher(180000L);
				
				// This deadline is 600000 ms, or ten minutes, from now for the printer to drop off
				// the network.
				long endTime = System.currentTimeMillis() + 600000L;
				NetworkUtils.waitForPrinterToGoOffline(connection, endTime);
				
				// The connection is closed before reconnecting, and the finally block closes it
				// once more.
				this.connection.close();
				conEstablisher.reestablishConnection(handler);
			}
		}
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}
	}
	
	/**In firmware update scenario, device sends some asynchronous alarm and there is no callback mechanism to get these values asynchronously. So, here we do a status read on the communication channel
	 * to flush this data so that automation of firmware upload is proper.
	 * TODO: Need to put some mechanism where we can read asynchronous alarm code
	 * 
	 * @param err
	 * @param response
	 * @throws ZebraCardException
	 */
	private void checkFwUpdateStatus(CardError err, ZXPBase.Response response) throws ZebraCardException 
	{
		// The previous read timeout is kept so the finally block can restore it, even when this
		// method throws.
		int oldWaitTime = this.connection.getMaxTimeoutForRead();
		try
		{
			//Use a short read timeout for this status read
			this.connection.setMaxTimeoutForRead(POST_FW_STATUS_READ_TIMEOUT);
			this.devPrinter.getDeviceStatus(response, err);
			if(response.alarmCode > 0 || response.errorCode > 0)
			{
				// A nonzero alarm code takes precedence over the error code. For example, alarm 0
				// with error 5 throws code 5.
				int statusCode = response.alarmCode > 0 ? response.alarmCode : response.errorCode;
				throw new ZebraCardException(statusCode, (String) ZMTError.getErrorMap().get(statusCode));
			}
		}
		catch (ConnectionException e) 
		{
			//A read failure here is ignored
		}
		finally
		{
			this.connection.setMaxTimeoutForRead(oldWaitTime);
		}
	}

	/**
	 * Check if the ZXP3 printer has a magnetic encoder installed in it or not
	 * @return boolean if printer has mag encoder installed or not
	 * @throws ConnectionException 
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 */
	@Override
	public boolean hasMagneticEncoder() throws ConnectionException, SettingsException, ZebraCardException 
	{
		CardError error = new CardError("hasMagneticEncoder");

		try 
		{
			this.lockMutexes();
			this.connection.open();
			
			return this.helpers.hasMagEncoder(error);
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}	
	}

	/**
	 * Get the single or dual sided print capability status
	 * @return DualSided if the printer is dual sided print capable, otherwise SingleSided
	 * @throws ConnectionException
	 * @throws SettingsException
	 */
	@Override
	public TransferType getPrintCapability() throws ConnectionException, SettingsException
	{
		CardError error = new CardError("getPrintCapability");

		try 
		{
			this.lockMutexes();
			this.connection.open();
						
			// Only the exact value "2_side" yields DualSided. Any other value means SingleSided.
			return ((ZxpSettings)this.settings).getSettingById("print_type", error).getValue().equals("2_side") ? TransferType.DualSided : TransferType.SingleSided;
		} 
		finally
		{
			this.connection.close();
			this.releaseMutexLocks();
		}	
	}

	@Override
	public boolean hasLaminator()
	{
		// This device always reports no laminator.
		return false;
	}
}
