package com.zebra.sdk.zmotif.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.BarcodeReadInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.ReservationInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.enumerations.ReservationType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZmotifPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.device.internal.DeviceUtilZmotifImpl;
import com.zebra.sdk.zmotif.device.internal.LaminatorUtilZmotifImpl;
import com.zebra.sdk.zmotif.job.JobControlHelperUtil;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.job.internal.JobControlUtilZmotifImpl;
import com.zebra.sdk.zmotif.job.internal.JobUtilZmotifImpl;
import com.zebra.sdk.zmotif.job.internal.JobVariables;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtil;
import com.zebra.sdk.zmotif.settings.internal.SettingsHelperImpl;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to send commands to an instance of a Zebra printer that contains Zmotif emulation.
 *
 */
public class ZmotifPrinterImpl implements ZmotifPrinter {

	/**
	 * The real printer 
	 */
	private ZebraCardPrinter printer;

	/**
	 * These fields are set by init, which both constructors call, so each one holds an object once
	 * construction finishes. Subclasses can read or replace them.
	 */
	protected DeviceUtilZmotif deviceUtil = null;
	protected JobUtilZmotif jobUtil = null;
	protected JobControlHelperUtil jobControlHelperUtil = null;
	protected LaminatorUtilZmotif laminatorUtil = null;
	protected SettingsHelperUtil settingsHelperUtil = null;


	/**
	 * Instantiates a new Zmotif printer instance.
	 * 
	 * @param connection - An instance of Connection to allow interaction with the printer.
	 * See {@link Connection}.
	 */
	public ZmotifPrinterImpl(Connection connection){
		// Wrapping the connection in a ZebraPrinterZmotif is what lets the casts in init succeed.
		init(new ZebraPrinterZmotif(connection));
	}

	

	/**
	 * Instantiates a new Zmotif printer instance.
	 * 
	 * @param printer - An instance of ZebraCardPrinter configured with a connection where the device communicates.
	 * See {@link ZebraCardPrinter}, and {@link Connection}.
	 */
	public ZmotifPrinterImpl(ZebraCardPrinter printer) {
		// The printer must be a ZebraPrinterZmotif. The casts in init throw ClassCastException for
		// any other ZebraCardPrinter.
		init(printer);
	}
	
	/**
	 * Initializes the printer instance, zmtPrinter, and settings
	 * @param printer printer instance to use
	 */
	private void init(ZebraCardPrinter printer) {
		// This must be assigned first because the connection lookup and the casts below read
		// this.printer.
		this.printer = printer;
		Connection connection = this.printer.getConnection();
		// The ZMTPrn, helpers, job variables and job-control settings are read once here.
		// deviceUtil and jobUtil both receive the same JobVariables object, so they see the same
		// values.
		ZMTPrn zmtPrinter = ((ZebraPrinterZmotif)this.printer).getZmtPrinter();
		CommandHelperUtil helpers = ((ZebraPrinterZmotif)this.printer).getHelpers();
		JobVariables jobVariables = ((ZebraPrinterZmotif)this.printer).getJobVariables();
		JobControlUtil jobControlSettings = ((ZebraPrinterZmotif)this.printer).getJobControlSettings();
		// jobControlHelperUtil and settingsHelperUtil receive the printer object itself rather
		// than the parts captured in init.
		jobControlHelperUtil = new JobControlUtilZmotifImpl(this.printer);
		// deviceUtil, jobUtil and laminatorUtil capture the connection and ZMTPrn as they are at
		// this moment. setConnection calls init again to rebuild them.
		deviceUtil = new DeviceUtilZmotifImpl(connection, zmtPrinter, helpers, jobVariables);
        jobUtil = new JobUtilZmotifImpl(connection, zmtPrinter, helpers, jobControlSettings, jobVariables);
		laminatorUtil = new LaminatorUtilZmotifImpl(connection, zmtPrinter, helpers);
		settingsHelperUtil = new SettingsHelperImpl(this.printer);
	}

	/**
	 * Checks for alarms generated by the printer.
	 * 
	 * @return {@link AlarmInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public AlarmInfo checkForAlarm() throws ZebraCardException {
		// This method and the ones after it, up to setGraphics, forward straight to the wrapped
		// printer. They add no checks of their own, so argument and error handling is the
		// printer's.
		return printer.checkForAlarm();
	}

	/**
	 * Clears the OCP display.
	 * 
	 * @param ContentOnly - Boolean value. If true, clear only the content of the display. 
	 * If false, clear the display and the header of the OCP. 
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void clearOCPDisplay(boolean ContentOnly) throws ZebraCardException {
		printer.clearOCPDisplay(ContentOnly);
	}

	/**
	 * Returns the total count of successfully printed cards. 
	 * 
	 * @return {@link CardCountInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public CardCountInfo getCardCount() throws ZebraCardException {
		return printer.getCardCount();
	}

	/**
	 * Return the current configuration of the magnetic encoder.
	 * 
	 * @return {@link MagneticEncoderInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ZebraCardException {
		return printer.getMagneticEncoderConfiguration();
	}
	
	/**
	 * Returns the current contents of the OCP display. 
     * 
	 * @return {@link OCPDisplayInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public OCPDisplayInfo getOCPDisplay()throws ZebraCardException {
		return printer.getOCPDisplay();
	}	
	
	
	
	/**
	 * Returns {@link PrinterInfo}.
	 *
	 * @return {@link PrinterInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public PrinterInfo getPrinterInformation() throws ZebraCardException {
		return printer.getPrinterInformation();
	}
	/**
	 * Retrieves printer status.
	 * 
	 * @return {@link PrinterStatusInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public PrinterStatusInfo getPrinterStatus() throws ZebraCardException {
		return printer.getPrinterStatus();
	}	
	/**
	 * Returns the media information.
	 * 
	 * @return List of {@link MediaInfo} objects.
	 * @throws ZebraCardException
	 */
	@Override
	public List<MediaInfo> getMediaInformation() throws ZebraCardException {
		return printer.getMediaInformation();
	}
	/**
	 * Get current sensor status.
	 * 
	 * @return List of sensor name/state pairs.
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getSensorStates() throws ZebraCardException {
		return printer.getSensorStates();
	}
	/**
	 * Get all current sensor values.
	 * 
	 * @return List of all sensor name/value pairs.
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getSensorValues() throws ZebraCardException {
		return printer.getSensorValues();
	}
	
	/**
	 * Get the Smart card configurations.
	 * 
	 * @return {@link SmartCardInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException  {
		return printer.getSmartCardConfiguration();
	}
	
	/**
	 * Register an alarm event handler. 
	 * 
	 * @param alarmHandler - The instance of {@link AlarmHandler} to invoke when events occur.
	 * @throws ZebraCardException
	 */
	@Override
	public void registerAlarmHandler(AlarmHandler alarmHandler) throws ZebraCardException {
		printer.registerAlarmHandler(alarmHandler);
	}
	
	/**
	 * Resets the printer. 
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void reset() throws ZebraCardException {
		printer.reset();
	}
	
	/**
	 * Set the OCP display text/background-colors.
	 * 
	 * @param ocpDisplay - An instance of OCPDisplayInfo to specify the information to set the OCP display.
	 * 
	 * @see OCPDisplayInfo
	 * @throws ZebraCardException
	 */
	@Override
	public void setOCPDisplay(OCPDisplayInfo ocpDisplay) throws ZebraCardException {
		printer.setOCPDisplay(ocpDisplay);
	}
	
	/**
	 * Upgrades the printer firmware from the given firmware file.
	 * 
	 * @param firmwareFilePath - Location of the firmware file. 
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void upgradeFirmware(String firmwareFilePath) throws ZebraCardException {
		// The firmware path is passed on as given. This class does not check that the file exists.
		printer.upgradeFirmware(firmwareFilePath);
	}

	/**
	 * Retrieves the connection used to communicate with the printer. 
	 * 
	 * @return The connection object.
	 */
	@Override
	public Connection getConnection() {
		// Returns the wrapped printer's current connection.
		return printer.getConnection();
	}

	/**
	 * Set this instance as the card printer's connection to perform all printer interactions.
	 *  
	 * @param connection - An instance of a Zebra card printer connection. See {@link Connection}.
	 */
	@Override
	public void setConnection(Connection connection) {
		// The wrapped printer is switched to the new connection, then init rebuilds deviceUtil,
		// jobUtil and laminatorUtil so they use the new connection and ZMTPrn.
		printer.setConnection(connection);
		init(printer);
		
	}

	/**
	 * Returns the print capabilities.
	 * 
	 * @return {@link TransferType}
	 * @throws ZebraCardException
	 */
	@Override
	public TransferType getPrintCapability() throws ZebraCardException {
		return printer.getPrintCapability();
	}

	/**
	 * Set graphics information to print to a card. 
	 * 
	 * @param  graphicsI - A {@link ZebraGraphicsI} object to send as a print job.
	 */
	@Override
	public void setGraphics(ZebraGraphicsI graphicsI) {
		printer.setGraphics(graphicsI);
		
	}

	/**
	 * Clear error to resume printing operations. 
	 * 
	 * @return {@link AlarmInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public AlarmInfo clearError() throws ZebraCardException{
		// Clearing errors goes through deviceUtil, while resume further down goes through the
		// wrapped printer. The calls from here through scanWirelessAccessPoints all go to
		// deviceUtil.
		return deviceUtil.clearError();
	}
	
	/**
	 * Clear the reject bin counter on the printer.
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void clearRejectBinCounter() throws ZebraCardException {
		deviceUtil.clearRejectBinCounter();
	}
	
	/**
	 * Retrieves the printer supported card types. 
	 * 
	 * @return A list of supported cards.
	 * @throws ZebraCardException
	 */
	@Override
	public List<String> getAvailableCardTypes() throws ZebraCardException {
		return deviceUtil.getAvailableCardTypes();
	}

	/**
	 * Get the available printer memory.
	 *  
	 * @return {@link MemoryInfo}.
	 * @throws ZebraCardException
	 */
	@Override
	public MemoryInfo getAvailableMemory() throws ZebraCardException {
		return deviceUtil.getAvailableMemory();
	}
	
	/**
	 * Retrieves information for the supported card type indicated by card name. 
	 * 
	 * @return {@link CardTypeInfo}
	 * @throws ZebraCardException
	 */
	@Override
	public CardTypeInfo getCardTypeInformation( String cardName) throws ZebraCardException {
		return deviceUtil.getCardTypeInformation(cardName);
	}
	
	/**
	 * Get a printer log.
	 *  
	 * @param logType - the value of the {@link LogType} to get.
	 * @param returnNewestEntriesFirst - for the log entry retrieval prioritization - newest entries first. 
	 * @return String list of the requested log entries.
	 * @throws ZebraCardException
	 */
	@Override
	public String getLog(LogType logType, boolean returnNewestEntriesFirst) throws ZebraCardException {
		return deviceUtil.getLog(logType, returnNewestEntriesFirst);
	}

	/**
	 * Retrieves the wireless radio status. 
	 * 
	 * @return List of wireless radio information parameter-name/value pairs.
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getWirelessRadioStatus() throws ZebraCardException {
		return deviceUtil.getWirelessRadioStatus();
	}

	/**
	 * Retrieves the wireless connection status. 
	 * 
	 * @return List of wireless connection information parameter-name/value pairs.
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getWirelessStatus() throws ZebraCardException {
		return deviceUtil.getWirelessStatus();
	}
	
	/**
	 * Wake the printer from Standby/Sleep. 
	 * @throws ZebraCardException
	 */
	@Override
	public void resumeFromStandby() throws ZebraCardException {
		deviceUtil.resumeFromStandby();
	}
	
	/**
	 * Retrieves a list of wireless access points. 
	 * 
	 * @param timeoutSeconds - The maximum number of seconds to wait for the scan responses. 
	 * 
	 * @return List of wireless access point information.
	 * @throws ZebraCardException
	 */
	@Override
	public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutSeconds) throws ZebraCardException {
		// timeoutSeconds is passed through unchanged, with no range check in this class.
		return deviceUtil.scanWirelessAccessPoints(timeoutSeconds);
	}

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        // The plain settings calls forward to the wrapped printer. No setting name or value is
        // checked in this class.
        return printer.getAvailableSettings();
    }

    @Override
    public String getSettingValue(String settingName) throws SettingsException, ConnectionException,
            ZebraIllegalArgumentException {
        return printer.getSettingValue(settingName);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> settingNames) throws SettingsException,
            ConnectionException, ZebraIllegalArgumentException {
        return printer.getSettingsValues(settingNames);
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return printer.getAllSettingValues();
    }

    @Override
    public void setSetting(String settingName, String settingValue) throws SettingsException {
        printer.setSetting(settingName, settingValue);
    }

    @Override
    public void setSettings(Map<String, String> setting) throws SettingsException {
        printer.setSettings(setting);
    }

    @Override
    public String getSettingRange(String settingName) throws SettingsException {
        return printer.getSettingRange(settingName);
    }

    @Override
    public boolean isSettingValid(String settingName, String valueString) throws SettingsException {
        return printer.isSettingValid(settingName, valueString);
    }

    @Override
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        return printer.isSettingReadOnly(settingName);
    }

    @Override
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        return printer.isSettingWriteOnly(settingName);
    }

    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        return printer.getAllSettings();
    }

    @Override
    public String getSettingType(String settingName) throws SettingsException {
        return printer.getSettingType(settingName);
    }

    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> actions) throws SettingsException,
    ConnectionException {
        return printer.processSettingsViaMap(actions);
    }
    
    /**
     * Cancel a job. 
     * 
     * @param jobId - The job Id of the job to be canceled. 
     * 
     * @throws ZebraCardException
     */
    @Override
    public void cancel(int jobId) throws ZebraCardException {
    	// The job calls from cancel through smartCardEncode go to the wrapped printer, not to
    	// jobUtil. Job ids, device numbers and track data are passed on unchanged.
    	printer.cancel(jobId);
    }
    
    /**
     * Eject the card from the printer.
     * 
     * @throws ZebraCardException
     */
    @Override
    public void ejectCard() throws ZebraCardException {
    	printer.ejectCard();
    }
    
    /**
     * Get the job list.
     * 
     * @return List of {@link JobStatus} objects.
     * @throws ZebraCardException
     */
    @Override
    public List<JobStatus> getJobList() throws ZebraCardException {
    	return printer.getJobList();
    }
    
    /**
     * Check the status of an existing print job. 
     * 
     * @param jobId - The reference handle for the job that was just submitted. 
     * 
     * @return {@link JobStatusInfo}
     * @throws ZebraCardException
     */
    @Override
    public JobStatusInfo getJobStatus(int jobId) throws ZebraCardException {
    	return printer.getJobStatus(jobId);
    }
    
    /**
     * Position a card in the printer.
     * 
     * @return status of position job.
     * @throws ZebraCardException
     */
    @Override
    public int positionCard() throws ZebraCardException{
    	return printer.positionCard();
    }
    
    /**
     * Submit a magnetic encoding job that will produce the magnetic encoding without printing an image. 
     * 
     * @param device - The encoding device.
     * @param track1 - The data to encode on track 1.
     * @param track2 - The data to encode on track 2. 
     * @param track3 - The data to encode on track 3. 
     * 
     * @return The status of magnetic encoder job.
     * @throws ZebraCardException
     */
    @Override
    public int magEncode(int device, String track1, String track2, String track3) throws ZebraCardException {
    	return printer.magEncode(device, track1, track2, track3);
    }
    
    /**
     * Print the specified graphics.
     * 
     * @param graphics - A list of graphics to print.
     * @return The status of print job.
     * @throws ZebraCardException
     */
    @Override
    public int print(int device, List<GraphicsInfo> graphics) throws ZebraCardException {
    	return printer.print(device, graphics);
    }
    
    /**
     * Print a card template. 
     * 
     * @param templateJob - The template to print a card composed of all the objects within the job.
     * 
     * @return The status of template job.
     * @throws ZebraCardException
     */
    @Override
    public int printTemplate(TemplateJob templateJob) throws ZebraCardException {
    	return printer.printTemplate(templateJob);
    }

    /**
     * Print and magnetic encode the card. 
     *  
     * @param graphics - A list of graphics to print on each side of the card.
     * @param track1 - The data to encode on track 1.
     * @param track2 - The data to encode on track 2. 
     * @param track3 - The data to encode on track 3. 
     * 
     * @return The status of print and magnetic encode job.
     * @throws ZebraCardException
     */
    @Override
    public int printAndMagEncode (int device, List<GraphicsInfo> graphics, String track1, String track2, String track3) throws ZebraCardException {
    	return printer.printAndMagEncode(device, graphics, track1, track2, track3);
    }
    
    /**
     * Read magnetic data.
     * 
     * @param dataSources - A collection of the {@link DataSource} describing the data sources from where to read the MAG data.
     * 
     * @return Magnetic data read from the requested sources.
     * @throws ZebraCardException
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSources) throws ZebraCardException {
    	return printer.readMagData(dataSources);
    }
    
    /**
     * Reprint a completed job. 
     * 
     * @param jobId - The reference handle for the job to reprint.
     * 
     * @throws ZebraCardException
     */
    @Override
    public void reprint(int jobId) throws ZebraCardException {
    	printer.reprint(jobId);
    }

    /**
     * Sets the current alarm state to clear and allow printing to resume.
     *  
     * @throws ZebraCardException
     */
    @Override
    public void resume() throws ZebraCardException {
    	printer.resume();
    }
    
    /**
     * Submit a smart card encoding job. 
     * 
     * @param antennaNumber - The encoding device. 
     * 
     * @return The status of smart card encoder.
     * @throws ZebraCardException
     */
    @Override
    public int smartCardEncode(int antennaNumber) throws ZebraCardException {
    	return printer.smartCardEncode(antennaNumber);
    }    

	/**
	 * Aborts all jobs from the queue.
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void abort(boolean dataSource) throws ZebraCardException {
		// The calls from abort through reserveDevice go to jobUtil, which was built in init from
		// the printer's parts, not to the wrapped printer.
		jobUtil.abort(dataSource);
	}

	/**
	 * Get the reservation status of a device session.
	 * 
	 * @param sessionId the reservation session id obtained when the device was reserved.
	 * @return {@link ReservationInfo}
	 * @throws ZebraCardException
	 */
	@Override
	public ReservationInfo getReservationStatus(int sessionId) throws ZebraCardException {
		// The session id is passed on as given. This class keeps no record of reservations.
		return jobUtil.getReservationStatus(sessionId);
	}

	/**
	 * Query the device session status. 
	 * 
	 * @return {@link ReservationInfo}
	 * @throws ZebraCardException
	 */
	@Override
	public ReservationInfo isDeviceInSession() throws ZebraCardException {
		return jobUtil.isDeviceInSession();
	}

	/**
	 * Reads the barcode printed on a card.
	 * 
	 * @return @{@link BarcodeReadInfo}
	 * @throws ZebraCardException
	 */
	@Override
	public BarcodeReadInfo readBarcodeData() throws ZebraCardException {
		return jobUtil.readBarcodeData();
	}

	/**
	 * Reject a card to the reject station.
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void reject() throws ZebraCardException {
		jobUtil.reject();
	}

	/**
	 * Release a device session.
	 * 
	 * @param sessionId the reservation session id obtained when the device was reserved.
	 * @throws ZebraCardException
	 */
	@Override
	public void releaseDeviceReservation(int sessionId) throws ZebraCardException {
		jobUtil.releaseDeviceReservation(sessionId);
	}

	/**
	 * Retry the smart card encoding. 
	 * 
	 * @param smartCardType {@link SmartCardType}
	 * @throws ZebraCardException
	 */
	@Override
	public void retrySmartCard(SmartCardType smartCardType) throws ZebraCardException {
		jobUtil.retrySmartCard(smartCardType);
	}

	/**
	 * Requests exclusive ownership on the device. 
	 * 
	 * @param reservationType {@link ReservationType} to associate to the session.
	 * @return The session id of this reservation.
	 * @throws ZebraCardException
	 */
	@Override
	public int reserveDevice(ReservationType reservationType) throws ZebraCardException {
		// The returned session id is what getReservationStatus and releaseDeviceReservation
		// expect. This class does not store or release it.
		return jobUtil.reserveDevice(reservationType);
	}

	/**
	 * Calibrate laminate.
	 * 
	 * @throws ZebraCardException
	 */
	@Override
	public void calibrateLaminate() throws ZebraCardException {
		// The laminator calls go to laminatorUtil, which was given only the connection, the ZMTPrn
		// and the helpers.
		laminatorUtil.calibrateLaminate();		
	}

	/**
	 * Returns the current laminator card count statistics. 
	 * 
	 * @return {@link LaminatorCardCountInfo}
	 * @throws ZebraCardException
	 */
	@Override
	public LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException {
		return laminatorUtil.getLaminatorCardCount();
	}

	/**
	 * Get the laminator information.
	 * 
	 * @return {@link LaminatorInfo}
	 * @throws ZebraCardException
	 */
	@Override
	public LaminatorInfo getLaminatorInformation() throws ZebraCardException {
		return laminatorUtil.getLaminatorInformation();
	}

	/**
	 * Get current laminator sensor status.
	 * 
	 * @return List of laminator sensor name/state pairs.
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getLaminatorSensorStates() throws ZebraCardException {
		return laminatorUtil.getLaminatorSensorStates();
	}

	/**
	 * Get all current laminator sensor values.
	 * 
	 * @return List of all laminator sensor name/value pairs.
	 * @throws ZebraCardException
	 */
	@Override
	public Map<String, String> getLaminatorSensorValues() throws ZebraCardException {
		return laminatorUtil.getLaminatorSensorValues();
	}

	/**
	 * Returns the current status of the laminator.
	 * 
	 * @return String status of the laminator.
	 * @throws ZebraCardException
	 */
	@Override
	public String getLaminatorStatus() throws ZebraCardException {
		return laminatorUtil.getLaminatorStatus();
	}

	/**
	 * Laminator restore to factory default settings.
	 * @throws ZebraCardException
	 */
	@Override
	public void restoreLaminatorDefaultConfiguration() throws ZebraCardException {
		laminatorUtil.restoreLaminatorDefaultConfiguration();
	}

    @Override
    public SettingsHelperUtil settingsHelper() {
        // Returns the same instance built in init on every call.
        return settingsHelperUtil;
    }

    @Override
    public Set<String> getJobSettings() throws SettingsException {
        // The job settings calls forward to the wrapped printer, like the plain settings calls
        // above.
        return printer.getJobSettings();
    }

    @Override
    public String getJobSettingValue(String settingName) throws SettingsException, ZebraIllegalArgumentException {
        return printer.getJobSettingValue(settingName);
    }

    @Override
    public Map<String, String> getJobSettingsValues(List<String> settingNames) throws SettingsException,
            ZebraIllegalArgumentException {
        return printer.getJobSettingsValues(settingNames);
    }

    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return printer.getAllJobSettingValues();
    }

    @Override
    public void setJobSetting(String settingName, String settingValue) throws SettingsException {
        printer.setJobSetting(settingName, settingValue);
    }

    @Override
    public void setJobSettings(Map<String, String> setting) throws SettingsException {
        printer.setJobSettings(setting);
    }

    @Override
    public String getJobSettingRange(String settingName) throws SettingsException {
        return printer.getJobSettingRange(settingName);
    }

    @Override
    public boolean isJobSettingValid(String settingName, String valueString) throws SettingsException {
        return printer.isJobSettingValid(settingName, valueString);
    }

    @Override
    public boolean isJobSettingReadOnly(String settingName) throws SettingsException {
        return printer.isJobSettingReadOnly(settingName);
    }

    @Override
    public boolean isJobSettingWriteOnly(String settingName) throws SettingsException {
        return printer.isJobSettingWriteOnly(settingName);
    }

    @Override
    public String getJobSettingType(String settingName) throws SettingsException {
        return printer.getJobSettingType(settingName);
    }

    @Override
    public JobControlHelperUtil jobControlHelper() {
        // Returns the same instance built in init on every call. It holds the printer object
        // rather than copies of its parts.
        return jobControlHelperUtil;
    }

    @Override
    public void destroy() throws ZebraCardException {
        // Only the wrapped printer is destroyed. The objects built in init are not touched and
        // still hold their references.
        printer.destroy();        
    }

    @Override
    public boolean hasBarcodeReader() throws ZebraCardException {
        // The barcode reader check goes to deviceUtil, while the magnetic encoder and laminator
        // checks below ask the wrapped printer.
        return deviceUtil.hasBarcodeReader();
    }

    @Override
    public boolean hasMagneticEncoder() throws ZebraCardException {
        return printer.hasMagneticEncoder();
    }

    @Override
    public boolean hasLaminator() throws ZebraCardException {
        return printer.hasLaminator();
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int printTestCard(byte testCardPattern, int numberOfTestCards, boolean hasGraphics) throws ZebraCardException {
		// Test-card printing goes to jobUtil. The pattern byte and the card count are passed
		// through without checks here.
		return jobUtil.printTestCard(testCardPattern, numberOfTestCards, hasGraphics);
	}
    
}
