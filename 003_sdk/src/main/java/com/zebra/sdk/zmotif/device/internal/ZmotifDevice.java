package com.zebra.sdk.zmotif.device.internal;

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
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ResetType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCBackup;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobControl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 
 * The ZmotifDevice class defines the set of methods which describe a
 * Zmotif printer and associated actions which are used for interacting with the
 * printer.
 * 
 * @see DeviceUtilA
 * 
 */
public class ZmotifDevice extends DeviceUtilA
{
	/**
	 * Use this locks to get exclusive access to the printer (i.e. not allow
	 * multiple threads to access the printer simultaneously).
	 */
	private MutexLock atomic = null;
	/**
	 * atomic1 holds the lock named from connection.toString() and atomic the one named from the
	 * simple connection name. Both are null before lockMutexes and again after releaseMutexLocks.
	 */
	private MutexLock atomic1 = null;

	/** Set to true to continue even if command results in an alarm. */
	private static final boolean IGNORE_ALARMS = true;

	/** Interface connecting all printer communication. */
	private DeviceIO device = null;

	/** Utility class for common helper methods. */
	private CommandHelperUtil helpers = null;

	/** The printer class responsible for handling all commands and responses. */
	private ZMTPrn devPrinter = null;

	/** The printer settings interface. */
	private SettingsUtil settings = null;

	/** The printer job settings interface. */
	private JobControlProvider jobSettings = null;

	/** Job variables associated with the current printed job. */
	private ZmotifJobVariables jobVariables = null;

	/** XML job settings interface. */
	private XmlJobControl xmlJobCntrl = null;

	/** Default Port for nmc http requests **/
	private final short zmtHttpPort = 80;

	/** Default Port for printer manager http requests **/
	private final short prnMgrHttpPort = 20532;

    /**
     * Zmotif Device class constructor.
     * 
     * @param connection
     *            - The device connection.
     * @throws ConnectionException
     */
	public ZmotifDevice(Connection connection) throws ConnectionException
	{
		super(connection);
		init(connection);
	}

    /**
     * Constructor helper.
     * 
     * @param connection
     *            - The device connection.
     * @throws ConnectionException
     */
	private void init(Connection connection) throws ConnectionException
	{
		this.device = new DeviceStream(connection, PrinterType.ZMOTIF);
		this.devPrinter = new ZMTPrn(this.device);

        // Set up zmotif job variables
        this.jobVariables = new ZmotifJobVariables();

		// helpers belongs to this instance and is what getHelpers returns and its commands use.
		helpers = new CommandHelperUtil(device, this.devPrinter, this.jobVariables);
		this.devPrinter.setHelpers(helpers);
		this.devPrinter.setJobVariables(this.jobVariables);
		this.xmlJobCntrl = new XmlJobControl();

		try
		{
			// The connection is opened only for the reads below and is closed before jobSettings
			// is built. The mutex pair is not taken during construction.
			connection.open();

			// Read capabilities, device and media info up front.
			helpers.getCapabilitiesInfo(new CardError());
			helpers.getDeviceInfo(new CardError());
			helpers.getMediaInfo(new CardError());
			// Settings are created only after capabilities, device info and media info have been
			// read. They are then handed back to the helper so it can read values from them later.
			this.settings = new ZMotifSettings(connection, this.devPrinter, helpers);

			// set on helper to grab value later.
			helpers.setSettings(this.settings);
			// Ping card printer to update time.
			helpers.setCurrentTime(new CardError());

			connection.close();

			// ZmotifValidatorUtil keeps these in static state, so the most recently constructed
			// device supplies them to every caller.
			ZmotifValidatorUtil.setHelpers(helpers);
			ZmotifValidatorUtil.setJobVariables(this.jobVariables);

			this.jobSettings = new ZmotifJobControl(connection, this.devPrinter, helpers);
		}
		catch (Exception e)
		{
			// Any failure while reading the printer, including settings or parse errors, reaches
			// the caller as a ConnectionException with the original exception as its cause.
			throw new ConnectionException(e.getLocalizedMessage(), e);
		}
	}

    /**
     * This method is responsible for creating the named atomic operation mutex lock
     * for this connection.
     * 
     * @throws ConnectionException
     */
	private void ATOMIC_OPERATION() throws ConnectionException
	{
		// The lock name includes connection.getSimpleConnectionName(), so every ZmotifDevice whose
		// connection has the same simple name gets a lock with the same name.
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

    /**
     * This method is responsible for creating the named mutex lock
     * for this connection.
     * 
     * @throws ConnectionException
     */
	private void SYMBOLIC_LOCK() throws ConnectionException
	{
		atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * This method is responsible for locking the mutexes.
	 */
	void lockMutexes() throws ConnectionException
	{
		// The symbolic lock is created before the atomic-operation lock. releaseMutexLocks unlocks
		// them in this same order.
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Release open mutex lock objects.
	 * 
	 * @throws ConnectionException
	 */
    private void releaseMutexLocks() throws ConnectionException
	{
		// Each field is set to null after unlock. A second call, or a call before lockMutexes,
		// therefore unlocks nothing.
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
     * Gets the Zmotif printer
     * 
     * @return {@link ZMTPrn} The Zmotif printer device.
     */
	public ZMTPrn getZmtPrinter()
	{
		return this.devPrinter;
	}

	/**
	 * Gets the Zmotif helper.
	 * 
	 * @return {@link CommandHelperUtil} The Zmotif helper.
	 */
	public CommandHelperUtil getHelpers()
	{
		return helpers;
	}

	/**
	 * Gets the current job variables
	 * 
	 * @return {@link ZmotifJobVariables} The job variables.
	 */
	public ZmotifJobVariables getJobVariables()
	{
		return this.jobVariables;
	}

	/**
	 * Get the XML job control object
	 * 
	 * @return {@link XmlJobControl} The xml job control.
	 */
	public XmlJobControl getXmlJobControl()
	{
		return this.xmlJobCntrl;
	}

    /**
     * Get the Zmotif printer settings handler.
     * 
     * @return {@link SettingsUtil} The Zmotif printer settings handler.
     */
    public SettingsUtil getSettings()
	{
		return this.settings;
	}

	/**
	 * Get the Zmotif Job control handler
	 * 
	 * @return {@link JobControlProvider} The Zmotif printer Job control handler.
	 */
    public JobControlProvider getJobControlSettings()
	{
    	return this.jobSettings;
    }

	/**
	 * This method is responsible for checking if there's any active alarm on the
	 * device.
	 * 
	 * @return {@link AlarmInfo}, Alarm information object.
	 * @throws ConnectionException
	 * @throws ZebraCardException
	 */
	@Override
	public AlarmInfo checkForAlarm() throws ConnectionException, ZebraCardException
	{
		CardError cardError = new CardError("CheckForAlarm");
		AlarmInfo alarmInfo = new AlarmInfo();

		try
		{
			// Get exclusive use of the device and don't let anyone else use
			// until our previous work has been ack'd.
			lockMutexes();
			connection.open();

			// sizeOfBuffer is both the array length and the length passed to getStatus, which
			// keeps the two equal at 4096 bytes.
			int sizeOfBuffer = 4096;
			byte[] returnBytes = new byte[sizeOfBuffer];
			ZMCBase.Response response = new ZMCBase.Response();
			devPrinter.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), returnBytes, sizeOfBuffer, response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);

			// IGNORE_ALARMS is true, so an alarm does not throw from checkForError. The alarm code
			// is read from the response instead.
			alarmInfo.value = response.alarmCode;
			alarmInfo.description = CommandHelperUtil.getStatusMessageString(alarmInfo.value);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return alarmInfo;
	}

	/**
	 * This method is responsible for clearing/resetting the ocp display on the
	 * printer.
	 * 
	 * @param lock - The value for the lock flag of the OCP display.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public void clearOCPDisplay(boolean lock) throws ConnectionException, SettingsException,
			ZebraCardException
	{
		CardError cardError = new CardError("clearOCPDisplay");

		try
		{
			lockMutexes(); // Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			helpers.isDeviceInSession(cardError);

			// Initialize the structure variable
			OCPDisplayInfo stOcpDisplay = new OCPDisplayInfo();
			// The empty line map is sent to buildOCPDisplay with the flag set to true.
			// setOCPDisplay sends the caller's lines with the flag set to false.
			stOcpDisplay.line = new HashMap<>();
			stOcpDisplay.lock = lock;

			ZMCBase.Response response = new ZMCBase.Response();
			helpers.buildOCPDisplay(stOcpDisplay, true, response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * This method is responsible for getting the card count on the printer.
	 * 
	 * @return {@link CardCountInfo}, The object which includes the total number
	 *         of cards available in the printer.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public CardCountInfo getCardCount() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getCardCount");
		CardCountInfo cardCountInfo = new CardCountInfo();

		try
		{
			lockMutexes();// Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			// Read card count from the printer
			ZMCBase.Response response = new ZMCBase.Response();
			Map<String, String> mapCardCount = helpers.getTotalCardCount(response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
			// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
			// entry, and the catch below rethrows it as a SettingsException.
			cardCountInfo.cardsInRejectBin = Integer.parseInt(mapCardCount.get("num_cards_in_reject_bin"));
			cardCountInfo.cardsRejected = Integer.parseInt(mapCardCount.get("total_cards_rejected"));
			cardCountInfo.totalCards = Integer.parseInt(mapCardCount.get("total_cards_done"));
		}
		catch (NumberFormatException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return cardCountInfo;
	}

	/**
	 * This method is responsible for getting general printer information and
	 * capabilities.
	 * 
	 * @return {@link PrinterInfo}, The object which includes all printer
	 *         information.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public PrinterInfo getPrinterInformation() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getPrinterInformation");
		PrinterInfo stPrinterInfo = new PrinterInfo();

		boolean cleanUpRequired = false;
		try
		{
			//if device info has already been collected, grab from cache
			Map<String, String> mapDeviceInfo = helpers.getCachedDeviceInfo();
			if(mapDeviceInfo == null || mapDeviceInfo.isEmpty())
			{
				//gather device info
				lockMutexes();// Get exclusive use of the device and don't let anyone
				// else use until our previous work has been ack'd.
				connection.open();
				cleanUpRequired = true;

				ZMCBase.Response response = new ZMCBase.Response();
				mapDeviceInfo = helpers.getDeviceInfo(response, cardError, true, false);
				CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
			}

			// From device info, populate struct
			stPrinterInfo.vendor = (mapDeviceInfo.get("vendor") == null) ? "" : mapDeviceInfo.get("vendor");
			stPrinterInfo.model = (mapDeviceInfo.get("printer_model") == null) ? "" : mapDeviceInfo.get("printer_model");
			stPrinterInfo.serialNumber = (mapDeviceInfo.get("printer_serial") == null) ? "" :
					CommandHelperUtil.decodeSerialNumber(mapDeviceInfo.get("printer_serial"));
			stPrinterInfo.macAddress = (mapDeviceInfo.get("physical_address") == null) ? ""
					: mapDeviceInfo.get("physical_address");
			stPrinterInfo.printheadSerialNumber = (mapDeviceInfo.get("printhead_serial") == null) ? ""
					: mapDeviceInfo.get("printhead_serial");
			stPrinterInfo.oemCode = (mapDeviceInfo.get("oem_country") == null) ? "" : mapDeviceInfo.get("oem_country");
			stPrinterInfo.firmwareVersion = (mapDeviceInfo.get("firmware_version") == null) ? ""
					: mapDeviceInfo.get("firmware_version");
			stPrinterInfo.heaterVersion = (mapDeviceInfo.get("hcb_fw_version") == null) ? "" :
					mapDeviceInfo.get("hcb_fw_version");
			stPrinterInfo.mediaVersion = (mapDeviceInfo.get("mab_fw_version") == null) ? "" :
					mapDeviceInfo.get("mab_fw_version");
			stPrinterInfo.zmotifVersion = (mapDeviceInfo.get("zmotif_version") == null) ? "" :
					mapDeviceInfo.get("zmotif_version");
		}
		finally
		{
			if (cleanUpRequired)
			{
				connection.close();
				releaseMutexLocks();
			}
		}

		return stPrinterInfo;
	}

	/**
	 * This method is responsible for getting magnetic encoder configuration.
	 * 
	 * @return {@link MagneticEncoderInfo}, The magnetic encoder configuration
	 *         object.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ConnectionException, SettingsException,
			ZebraCardException
	{
		CardError cardError = new CardError("getMagneticEncoderConfiguration");
		MagneticEncoderInfo magneticEncoderInfo = new MagneticEncoderInfo();

		try
		{
			lockMutexes();// Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			ZMCBase.Response response = new ZMCBase.Response();
			Map<String, String> mapCmdParams = helpers.getCapabilitiesInfo(cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);

			magneticEncoderInfo.headType = MagEncoderType.fromString(mapCmdParams.get("mag_encoder"));
			magneticEncoderInfo.stripeLocation = CardSide.fromString(mapCmdParams.get("mag_stripe"));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return magneticEncoderInfo;
	}

	/**
	 * This method will return the Media Information for a Zmotif printers.
	 * 
	 * @returns {@link MediaInfo}, The object which includes all media information.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public List<MediaInfo> getMediaInformation() throws ConnectionException, SettingsException, ZebraCardException
	{
        CardError cardError = new CardError("getMediaInformation");
        List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

        try
		{
        	// Get exclusive use of the device and don't let anyone else use until
			// our previous work has been ack'd.
			lockMutexes();
			connection.open();

			Map<String, String> mapCmdParams = helpers.getMediaInfo(cardError);
			CommandHelperUtil.checkForError(cardError, new ZMCBase.Response(), IGNORE_ALARMS);

			MediaInfo mediaInfo = null;
			// Populate for 'Ribbon'
			mediaInfo = buildMediaInfo(MediaType.Ribbon, mapCmdParams);
			if (mediaInfo != null)
				mediaInfoList.add(mediaInfo);

			// Populate for 'Film'
			mediaInfo = buildMediaInfo(MediaType.Film, mapCmdParams);
			if (mediaInfo != null)
				mediaInfoList.add(mediaInfo);

			// Populate for 'TopLaminate'
			mediaInfo = buildMediaInfo(MediaType.TopLaminate, mapCmdParams);
			if (mediaInfo != null)
				mediaInfoList.add(mediaInfo);

			// Populate for 'BottomLaminate'
			mediaInfo = buildMediaInfo(MediaType.BottomLaminate, mapCmdParams);
			if (mediaInfo != null)
				mediaInfoList.add(mediaInfo);
		}
		finally
		{
			connection.close();
			// The locks stay held for 50 ms after the connection closes, so another caller cannot
			// reopen the connection straight away.
			Sleeper.sleep(50);

			releaseMutexLocks();
		}

		return mediaInfoList;
	}

	/**
	 * This method will return the Media Information for a Zmotif printers.
	 * 
	 * @returns {@link MediaInfo}, The object which includes all media
	 *          information.
	 * @throws SettingsException
	 */
	protected MediaInfo buildMediaInfo(MediaType mediaType, Map<String, String> mapMedia) throws SettingsException
	{
		MediaInfo mediaInfo = null;

		// Keeps only the entries for this media type. The keys read below are mediaType.getValue()
		// followed by a dot and the field name.
		Map<String, String> mapMediaList = Utilities.filterMap(mediaType.getValue(), mapMedia);
		try
		{
			// Returns null when the printer reports nothing for this type, and getMediaInformation
			// relies on that null to skip the type.
			if ((mapMediaList != null && mapMediaList.size() > 0))
			{
				mediaInfo = new MediaInfo();
				mediaInfo.oemCode = mapMediaList.get(mediaType.getValue() + ".oem_country");
				mediaInfo.type = mediaType;
				mediaInfo.description = mapMediaList.get(mediaType.getValue() + ".description");
				// A missing or non-numeric initial_size or panels_remaining throws
				// NumberFormatException, which is reported as a SettingsException. oem_country and
				// description may stay null.
				mediaInfo.initialSize = Integer.parseInt(mapMediaList.get(mediaType.getValue() + ".initial_size"));
				mediaInfo.panelsRemaining = Integer.parseInt(mapMediaList.get(mediaType.getValue() + ".panels_remaining"));
				if (mapMediaList.containsKey(mediaType.getValue() + ".zebra_part_number"))
					mediaInfo.partNumber = mapMediaList.get(mediaType.getValue() + ".zebra_part_number");				
				
				if(mediaInfo.partNumber == null || mediaInfo.partNumber.isEmpty()) // no part number reported, use the value "NA"
					mediaInfo.partNumber = "NA";
			}

			return mediaInfo;

		}
		catch (NumberFormatException nfe)
		{
			throw new SettingsException(nfe.getLocalizedMessage(), nfe);
		}

	}

	/**
	 * This method will return the OCP information as a {@link OCPDisplayInfo}-object.
	 * 
	 * @return structOcpDisplay
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public OCPDisplayInfo getOCPDisplay() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getOCPDisplay");
		// Initialize the structure variable
		OCPDisplayInfo structOcpDisplay = new OCPDisplayInfo();
		structOcpDisplay.line = new HashMap<>();

		try
		{
			lockMutexes();// Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			ZMCBase.Response response = new ZMCBase.Response();
			helpers.getOCPDisplay(structOcpDisplay, response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return structOcpDisplay;
	}

	/**
	 * This method is responsible for getting sensor states.
	 * 
	 * @return mapStates
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getSensorStates() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getSensorStates");
		Map<String, String> sensorState = new HashMap<String, String>();

		try
		{
			lockMutexes();// Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			ZMCBase.Response response = new ZMCBase.Response();
			sensorState = helpers.getDeviceSensorStates(response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return sensorState;
	}

	/**
	 * This method is responsible for getting sensor values.
	 * 
	 * @return mapValues
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getSensorValues() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getSensorValues");
		Map<String, String> sensorValues = new HashMap<String, String>();

		try
		{
			lockMutexes();// Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			ZMCBase.Response response = new ZMCBase.Response();
			sensorValues = helpers.getDeviceSensorValues(response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return sensorValues;
	}

	/**
	 * This method will return the Smart Card Configuration Information
	 * 
	 * @return {@link SmartCardInfo} SmartCard Information.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ConnectionException, SettingsException, ZebraCardException
	{
        CardError cardError = new CardError("getSmartCardConfiguration");
		SmartCardInfo smartCardInfo = new SmartCardInfo();

		try
		{
			lockMutexes(); // Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			ZMCBase.Response response = new ZMCBase.Response();
			Map<String, String> mapParams = helpers.getCapabilitiesInfo(cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);

			// Is there a contactless reader
			if (mapParams.containsKey("internal_encoder.contactless_encoder"))
			{
				// Intentionally set to Unknown before looking at what is reported
				// in mapParams
				smartCardInfo.contactlessEncoder = SmartCardEncoderType.Unknown;
				// The reported name is compared to each constant's toString without regard to
				// case. If nothing matches, the value stays Unknown.
				for (SmartCardEncoderType encType : SmartCardEncoderType.values())
				{
					if (encType.toString().equalsIgnoreCase(mapParams.get("internal_encoder.contactless_encoder")))
					{
						smartCardInfo.contactlessEncoder = encType;
						break;
					}
				}
			}

			// Determine the contactEncoder based on if it is internal or external
			if (mapParams.containsKey("internal_encoder.contact_encoding"))
			{
				if (mapParams.get("internal_encoder.contact_encoding").equalsIgnoreCase("yes"))
				{
					// Internal Contact
					smartCardInfo.contactEncoder = SmartCardEncoderType.InternalContact;
				}
			}
			else if (mapParams.containsKey("internal_encoder.contact_station"))
			{
				if (mapParams.get("internal_encoder.contact_station").equalsIgnoreCase("yes"))
				{
					// External Contact
					smartCardInfo.contactEncoder = SmartCardEncoderType.ExternalContact;
				}
			}

			// Get the encoders serial number
			if (mapParams.containsKey("internal_encoder.SerialNumber"))
				smartCardInfo.serialNumber = mapParams.get("internal_encoder.SerialNumber");
		}
		finally
		{
			connection.close();
			// As in getMediaInformation, the locks are held for 50 ms after closing.
			Sleeper.sleep(50);

			releaseMutexLocks();
		}

		return smartCardInfo;
	}

	/**
	 * This method will return the status and any errors on the printer
	 * 
	 * @return {@link PrinterStatusInfo} PrinterStatus Information.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public PrinterStatusInfo getPrinterStatus() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getPrinterStatus");
		PrinterStatusInfo printerStatusInfo = new PrinterStatusInfo();
		printerStatusInfo.alarmInfo = new AlarmInfo();
		printerStatusInfo.errorInfo = new AlarmInfo();

		try
		{
			lockMutexes(); // Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			// Refresh zmotif data
			ZMCBase.Response response = new ZMCBase.Response();
			// getGeneralStatus refreshes the static CommandHelperUtil.generalStatus that is read
			// below. Those reads must follow this call while the locks are still held.
			helpers.getGeneralStatus(response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);

			// Get alarm info
			printerStatusInfo.alarmInfo.value = response.alarmCode;
			printerStatusInfo.alarmInfo.description = CommandHelperUtil.getStatusMessageString(response.alarmCode);

			// Fill error and job info with return data
			printerStatusInfo.errorInfo.value = CommandHelperUtil.generalStatus.errorCode;
			printerStatusInfo.errorInfo.description = CommandHelperUtil.getStatusMessageString(CommandHelperUtil.generalStatus.errorCode);
			printerStatusInfo.jobErrors = CommandHelperUtil.generalStatus.jobErrors;
			printerStatusInfo.jobsActive = CommandHelperUtil.generalStatus.jobsActive;
			printerStatusInfo.jobsComplete = CommandHelperUtil.generalStatus.jobsComplete;
			printerStatusInfo.jobsPending = CommandHelperUtil.generalStatus.jobsPending;
			printerStatusInfo.jobsTotal = CommandHelperUtil.generalStatus.jobsTotal;
			printerStatusInfo.nextJobID = CommandHelperUtil.generalStatus.nextActionId;
			printerStatusInfo.status = CommandHelperUtil.generalStatus.prnStatus;
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return printerStatusInfo;
	}

	/**
	 * Register an AlarmHandler instance which will receive alarm event
	 * notifications.
	 * 
	 * @param handler
	 *            - The AlarmHandler to register.
	 */
	@Override
	public void registerAlarmHandler(AlarmHandler handler)
	{
		// No lock or connection is taken; the handler is only stored on devPrinter.
		devPrinter.setAlarmHandler(handler);
	}

	/**
	 * This method allows resetting the printer.
	 * 
	 * @throws ConnectionException
	 * @throws ZebraCardException
	 */
	@Override
	public void reset() throws ConnectionException, ZebraCardException
	{
		CardError cardError = new CardError("reset");

		try
		{
			lockMutexes(); // Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			helpers.isDeviceInSession(cardError);

			ZMCBase.Response response = new ZMCBase.Response();
			// After the session check, a full reset is always requested.
			devPrinter.reset(ResetType.Full.getValue(), response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * This method is responsible for setting the ocp display on the
	 * printer.
	 * 
	 * @param info - an {@link OCPDisplayInfo} object.
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public void setOCPDisplay(OCPDisplayInfo info) throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("setOCPDisplay");

		try
		{
			lockMutexes(); // Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();

			// The session check and input validation run after the connection is opened, so a bad
			// argument still closes the connection and releases the locks in finally.
			helpers.isDeviceInSession(cardError);

			// Validate user input
			if (info == null)
			{
				// 65008 is the code this class uses for every invalid-argument message.
				throw new ZebraCardException(65008,
						"Invalid [ocpDisplay] value.");
		    }
			else if (info.line == null)
			{
                throw new ZebraCardException(65008,
						"Invalid [ocpDisplay.line] value.");
			}

			ZMCBase.Response response = new ZMCBase.Response();
			helpers.buildOCPDisplay(info, false, response, cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * This method is responsible for updating the firmware on the printer from
	 * source file provided.
	 * 
	 * @param firmwareFilePath
	 *            - The path to the file that will contain the upgrade data.
	 * @throws FileNotFoundException
	 * @throws ConnectionException
	 * @throws ZebraCardException
	 */
	@Override
	public void updateFirmware(String firmwareFilePath) throws FileNotFoundException, ConnectionException,
			ZebraCardException
	{
		try
		{
			// A null handler means no progress reports and no wait for the printer to reload and
			// reconnect. DiscoveryException and TimeoutException are rethrown as
			// ZebraCardException with the original as cause.
			updateFirmware(firmwareFilePath, null);
		}
		catch (DiscoveryException discoveryException)
		{
			throw new ZebraCardException(discoveryException.getLocalizedMessage(), discoveryException);
		}
		catch (TimeoutException timeoutException)
		{
			throw new ZebraCardException(timeoutException.getLocalizedMessage(), timeoutException);
		}
	}

	/**
	 * This method is responsible for updating the firmware on the printer from
	 * source file provided.
	 * 
	 * @param firmwarePath - String path to the file that will contain the upgrade data.
	 * @param handler {@link CardFirmwareUpdateHandler}
	 * @throws ConnectionException
	 * @throws DiscoveryException
	 * @throws TimeoutException
	 * @throws FileNotFoundException
	 * @throws ZebraCardException
	 */
	@Override
	public void updateFirmware(String firmwarePath, final CardFirmwareUpdateHandler handler) throws ConnectionException,
			DiscoveryException, TimeoutException, FileNotFoundException, ZebraCardException
	{
		byte[] firmwareBuffer;
		CardError cardError = new CardError("updateFirmware");

		try
		{
			lockMutexes(); // Get exclusive use of the device and don't let anyone
			// else use until our previous work has been ack'd.
			connection.open();
			// The session check runs before path validation, so an empty path is rejected only
			// after the connection has been opened.
			helpers.isDeviceInSession(cardError);

			// Validate input
			if (firmwarePath == null || firmwarePath.isEmpty())
			{
				throw new ZebraCardException(65008,
						"Invalid [firmwareFilePath] value.");
			}

			final ZMCBase.Response response = new ZMCBase.Response();

			// Do some initial operations...
			SecurityInfo securityInfo = helpers.getSecurityFlags(cardError);
			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);

			// Is the file good.
			File dataFile = new File(firmwarePath);
			if (!dataFile.exists())
				throw new FileNotFoundException(firmwarePath + " does not exist.");

			// clear errors
	        devPrinter.clearError(response, cardError);

            // Backup firmware as new, in case something goes wrong
	        devPrinter.nvmBackup(ZMCBackup.zZMCSaveNewBackup.getValue(), null, 0, response, cardError);

			// Download and flash firmware
			if (securityInfo.authenticationEnabled)
				throw new ZebraCardException("Security features are not currently supported.");

			// By this point clearError and the new-firmware NVM backup have already run, even on a
			// printer with authentication enabled, because the authentication check comes after
			// them.
			try
			{
		        // The whole file is read into memory, and its length is passed as the job size.
		        firmwareBuffer = FileUtils.read(firmwarePath);
			}
			catch(IOException ex)
			{
				throw new ZebraCardException(ex.getLocalizedMessage(), ex);
			}

			int jobId = 0;
			// With a handler, each progress update from sendJob is forwarded unchanged as bytes
			// written and total bytes.
			if (handler != null)
			{
				jobId = devPrinter.sendJob(firmwareBuffer.length, ZMCJobType.zZMCUpgradeFirmware,
						firmwareBuffer, cardError, new ProgressMonitor()
				{
					@Override
					public void updateProgress(final int numBytesWritten, final int totalNumBytesToWrite)
					{
						handler.progressUpdate(numBytesWritten, totalNumBytesToWrite);
					}
				});
			}
			else
			{
				jobId = devPrinter.sendJob(firmwareBuffer.length, ZMCJobType.zZMCUpgradeFirmware, firmwareBuffer, cardError);
			}

			CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);
			// A failed job is cancelled and reported before the cached info is cleared, so the
			// cache survives a rejected upgrade.
			checkFwUpdateStatus(jobId);

	        helpers.clearAllCachedInfo();  //we flashed new fw, so the cached info isn't correct anymore.

	        // Only a caller that passes a handler waits for the firmware to load, the printer to
	        // drop offline and the connection to return. With a null handler the method ends after
	        // clearing the cache.
	        if(handler != null)
	        {
	        	handler.firmwareDownloadComplete();  // at this point, we know the firmware has downloaded to the printer
	
				// Releasing here means the long waits below run without either lock held.
				// releaseMutexLocks nulls both fields, so the call in finally then does nothing.
				releaseMutexLocks();
	
				// Wait for FW to complete loading to printer.
				CommandHelperUtil.waitForZmotifFwLoadToComplete(connection, handler);
	
				// The reestablisher is given 180000 ms (3 minutes). The offline wait below runs
				// until a deadline 600000 ms (10 minutes) from now.
				CardConnectionReestablisher connectionReestablisher = (CardConnectionReestablisher) connection.getConnectionReestablisher(180000L);
				long timeoutTime = System.currentTimeMillis() + 600000L;
	
				// verify that the printer has gone offline
				NetworkUtils.waitForPrinterToGoOffline(connection, timeoutTime);
	
				// Close the connection before reestablishing it.
				connection.close();
				connectionReestablisher.reestablishConnection(handler);
	        }
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * Reads the status of job txnNum on the connection the caller already opened. An error_code
	 * above zero cancels that action by ID and throws error 7, with its message taken from
	 * ZMTError. A missing or non-numeric code becomes a ZebraCardException, and zero or below
	 * counts as success.
	 */
	private void checkFwUpdateStatus(int txnNum) throws ConnectionException, ZebraCardException
	{
		try
		{
			// Track down response for requested job.
			CardError cardError = new CardError();
	        ZMCBase.Response response = new ZMCBase.Response();
	        Map<String, String> returnMap = helpers.getJobStatus(txnNum, response, cardError);
	        CommandHelperUtil.checkForError(cardError, response, IGNORE_ALARMS);

	        if (Integer.parseInt(returnMap.get("status_printing.error_code")) > 0)
	        {
	            devPrinter.cancelAction(txnNum, ZMCCancelType.ActionID.getValue(), response, cardError);
	            throw new ZebraCardException(7, (String) ZMTError.getErrorMap().get(7));
	        }
		}
		catch(SettingsException ex)
		{
			throw new ZebraCardException(ex.getLocalizedMessage(), ex);
		}
		catch(NumberFormatException ex)
		{
			throw new ZebraCardException(ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * This method will determine if the printer has a magnetic encoder.
	 * 
	 * @return boolean True if the printer has a magnetic encoder
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public boolean hasMagneticEncoder() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("hasMagneticEncoder");
		try
		{
			lockMutexes();
			connection.open();

			return helpers.hasMagneticEncoder(cardError);
		}
		finally
		{
			connection.close();
			// The locks are held for 50 ms after closing, the same pause used in the media and
			// smart card reads.
			Sleeper.sleep(50);

			releaseMutexLocks();
		}
	}

	/**
	 * This method will return the TransferTypes the printer supports
	 * 
	 * @return an TransferType with the values the printer supports
	 *         {@link TransferType}.<br>
	 * @throws ConnectionException 
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 */
	@Override
	public TransferType getPrintCapability() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("getPrintCapability");

		try
		{
			lockMutexes();
			connection.open();

			Map<String, String> mapCmdParams = helpers.getCapabilitiesInfo(cardError);

			// Is dual-sided printing supported
			if (mapCmdParams.get("print_type").equalsIgnoreCase("2_side"))
			{
				return TransferType.DualSided;
			}
			else
			{
				return TransferType.SingleSided;
			}
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * This method will determine if the printer has a laminator.
	 * 
	 * @return boolean True if the printer has a laminator
	 * @throws ConnectionException
	 * @throws SettingsException
	 * @throws ZebraCardException
	 */
	@Override
	public boolean hasLaminator() throws ConnectionException, SettingsException, ZebraCardException
	{
		CardError cardError = new CardError("hasLaminator");
		try
		{
			lockMutexes();
			connection.open();

			return helpers.hasLaminator(cardError);
		}
		finally
		{
			connection.close();
			// Same 50 ms pause before the locks are released.
			Sleeper.sleep(50);

			releaseMutexLocks();
		}
	}

	class ValidDevice
	{
        boolean isEthernetDevice = false;
        String tmpDeviceName = "";
	}

}
