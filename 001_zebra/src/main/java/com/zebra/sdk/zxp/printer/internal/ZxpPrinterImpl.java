/*
 * Exposes the ZxpPrinter interface by delegating to one wrapped ZebraCardPrinter. Both
 * constructors end in init, which stores that printer and builds a job control helper and a
 * settings helper over the same instance, so all three act on the same printer object. Apart from
 * settingsHelper and jobControlHelper, which return those helper objects, every interface method
 * passes its arguments straight to the wrapped printer and returns its result. Nothing here
 * catches, so any exception reaches the caller unchanged. The class keeps no connection or job
 * state of its own.
 */
package com.zebra.sdk.zxp.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatus;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MagTrackData;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZxpPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.job.JobControlHelperUtil;
import com.zebra.sdk.zxp.job.internal.JobControlUtilZxpImpl;
import com.zebra.sdk.zxp.settings.SettingsHelperUtil;
import com.zebra.sdk.zxp.settings.internal.SettingsHelperImpl;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an API for the functions common among the entire
 * ZXP line of printers.
 */
public class ZxpPrinterImpl implements ZxpPrinter
{
    /* 
     * ZebraCardPrinter to forward the methods to.
     */
	private ZebraCardPrinter printer;
	
	/** 
	 *  Job control helper util.
	 */
	protected JobControlHelperUtil jobControlHelperUtil = null;
	
	/**
	 *  Settings helper util.
	 */
	protected SettingsHelperUtil settingsHelperUtil = null;
    
    /**
     * Constructor for ZxpPrinterImpl.
     * 
     * @param connection The connection to be used.
     */
    public ZxpPrinterImpl(Connection connection)
    {
    	// When given only a connection, wraps a new ZebraPrinterZxp. Its constructor builds a
    	// ZxpDevice on that connection and takes the settings, job control and Job utilities from
    	// it before init runs.
    	this(new ZebraPrinterZxp(connection));
    }
    
    /**
     * Constructor for ZxpPrinterImpl.
     * 
     * @param printer The printer to use.
     */
   public ZxpPrinterImpl(ZebraCardPrinter printer) 
   { 
	   // Both constructors end here, so the printer field and the two helpers are always set
	   // together. No null check is made, so a null printer goes straight to the helper
	   // constructors.
	   init(printer);
   }	    
    
    /**
     * Wraps all the information that this class needs to instantiate.
     * @param printer The printer to forward the calls to.
     */
    private void init(ZebraCardPrinter printer)
    {
    	// The field must be assigned before the helpers are built, because both take this.printer;
    	// reversing the order would hand them null.
    	this.printer = printer;
    	
    	//Add support for job control
        jobControlHelperUtil = new JobControlUtilZxpImpl(this.printer);
        
        //Add support for the settings helper util
        settingsHelperUtil = new SettingsHelperImpl(this.printer);
    }
    
	/**
	 * The status, alarm and display queries below are pure pass-throughs: each call gets its
	 * result from the wrapped printer, and nothing is cached here.
	 */
	@Override
	public AlarmInfo checkForAlarm() throws ZebraCardException {
		return printer.checkForAlarm();
	}

	@Override
	public void clearOCPDisplay(boolean clearFlags) throws ZebraCardException {
		printer.clearOCPDisplay(clearFlags);
	}

	@Override
	public CardCountInfo getCardCount() throws ZebraCardException {
		return printer.getCardCount();
	}

	/**
	 * Read from the wrapped printer on every call, so it reflects any later setConnection without
	 * this class tracking it.
	 */
	@Override
	public Connection getConnection() {
		return printer.getConnection();
	}

	@Override
	public PrinterInfo getPrinterInformation() throws ZebraCardException {
		return printer.getPrinterInformation();
	}

	@Override
	public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ZebraCardException {
		return printer.getMagneticEncoderConfiguration();
	}

	@Override
	public List<MediaInfo> getMediaInformation() throws ZebraCardException {
		return printer.getMediaInformation();
	}

	@Override
	public OCPDisplayInfo getOCPDisplay() throws ZebraCardException {
		return printer.getOCPDisplay();
	}

	@Override
	public Map<String, String> getSensorStates() throws ZebraCardException {
		return printer.getSensorStates();
	}

	@Override
	public Map<String, String> getSensorValues() throws ZebraCardException {
		return printer.getSensorValues();
	}

	@Override
	public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException {
		return printer.getSmartCardConfiguration();
	}

	@Override
	public PrinterStatusInfo getPrinterStatus() throws ZebraCardException {
		return printer.getPrinterStatus();
	}

	@Override
	public void registerAlarmHandler(AlarmHandler alarmHandler) throws ZebraCardException {
		printer.registerAlarmHandler(alarmHandler);
	}

	@Override
	public void reset() throws ZebraCardException {
		printer.reset();
	}

	@Override
	public void setConnection(Connection connection) {
		// Only the wrapped printer is updated. When it is a ZebraPrinterZxp, its setConnection
		// replaces the ZxpDevice, settings, job control and Job utilities with new ones built on
		// the new connection. The helpers created in init are not rebuilt; they keep referring to
		// the same printer object.
		printer.setConnection(connection);
	}

	@Override
	public void setOCPDisplay(OCPDisplayInfo display) throws ZebraCardException {
		printer.setOCPDisplay(display);
	}

	@Override
	public void upgradeFirmware(String firmwareFile) throws ZebraCardException {
		printer.upgradeFirmware(firmwareFile);
	}

	/**
	 * From here through processSettingsViaMap, printer-level settings calls forward names and
	 * values unchanged. This class does no validation of its own, so every check and any
	 * SettingsException comes from the wrapped printer.
	 */
	@Override
	public Set<String> getAvailableSettings() throws SettingsException {
		return printer.getAvailableSettings();
	}

	@Override
	public String getSettingValue(String settingName) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
		return printer.getSettingValue(settingName);
	}

	@Override
	public Map<String, String> getSettingsValues(List<String> settingNames) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
		return printer.getSettingsValues(settingNames);
	}

	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException {
		return printer.getAllSettingValues();		
	}

	@Override
	public void setSetting(String setting, String what) throws SettingsException {
		printer.setSetting(setting, what);
	}

	@Override
	public void setSettings(Map<String, String> settings) throws SettingsException {
		printer.setSettings(settings);
	}

	@Override
	public String getSettingRange(String settingName) throws SettingsException {
		return printer.getSettingRange(settingName);
	}

	@Override
	public boolean isSettingValid(String settingName, String what) throws SettingsException {
		return printer.isSettingValid(settingName, what);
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
	public Map<String, String> processSettingsViaMap(Map<String, String> commands) throws SettingsException, ConnectionException {
		return printer.processSettingsViaMap(commands);
	}
	
	/**
	 * Job operations forward the caller's job id unchanged; this class does not allocate ids or
	 * keep track of active jobs.
	 */
	@Override
	public void cancel(int jobId) throws ZebraCardException {
		printer.cancel(jobId);		
	}

	@Override
	public void ejectCard() throws ZebraCardException {
		printer.ejectCard();		
	}

	@Override
	public List<JobStatus> getJobList() throws ZebraCardException {
		return printer.getJobList();
	}

	@Override
	public JobStatusInfo getJobStatus(int jobId) throws ZebraCardException {
		return printer.getJobStatus(jobId);
	}

	@Override
	public int positionCard() throws ZebraCardException {
		return printer.positionCard();
	}

	/**
	 * Track strings pass through exactly as given, including null or empty values; any checks on
	 * them happen in the wrapped printer.
	 */
	@Override
	public int magEncode(int jobId, String track1, String track2, String track3) throws ZebraCardException {
		return printer.magEncode(jobId, track1, track2, track3);
	}

	/**
	 * The graphics list is handed over without being copied here, so the printer receives the
	 * caller's own list object.
	 */
	@Override
	public int print(int jobId, List<GraphicsInfo> graphics) throws ZebraCardException {
		return printer.print(jobId, graphics);
	}

	@Override
	public int printTemplate(TemplateJob templateJob) throws ZebraCardException {
		return printer.printTemplate(templateJob);
	}

	@Override
	public int printAndMagEncode(int jobId, List<GraphicsInfo> graphics, String track1, String track2, String track3) throws ZebraCardException {
		return printer.printAndMagEncode(jobId, graphics, track1, track2, track3);
	}

	@Override
	public MagTrackData readMagData(EnumSet<DataSource> dataSources) throws ZebraCardException {
		return printer.readMagData(dataSources);
	}

	@Override
	public void reprint(int jobId) throws ZebraCardException {
		printer.reprint(jobId);
	}

	@Override
	public void resume() throws ZebraCardException {
		printer.resume();
	}

	@Override
	public int smartCardEncode(int jobId) throws ZebraCardException {
		return printer.smartCardEncode(jobId);
	}

	/**
	 * Sets the graphics object on the wrapped printer only; this wrapper keeps no reference of its
	 * own.
	 */
	@Override
	public void setGraphics(ZebraGraphicsI zebraGraphics) {
		printer.setGraphics(zebraGraphics);
	}

	/**
	 * Returns the helper built in init rather than forwarding, so every call yields the same
	 * instance. It stays bound to the wrapped printer even after setConnection.
	 */
	@Override
	public SettingsHelperUtil settingsHelper() {
		return settingsHelperUtil;
	}

	/**
	 * The job-level settings below mirror the printer settings group but call the printer's job
	 * setting methods. Which names are valid is decided by the printer, not here.
	 */
	@Override
	public Set<String> getJobSettings() throws SettingsException {
		return printer.getJobSettings();
	}

	@Override
	public String getJobSettingValue(String setting) throws SettingsException, ZebraIllegalArgumentException {
		return printer.getJobSettingValue(setting);
	}

	@Override
	public Map<String, String> getJobSettingsValues(List<String> settingNames) throws SettingsException, ZebraIllegalArgumentException {
		return printer.getJobSettingsValues(settingNames);
	}

	@Override
	public Map<String, String> getAllJobSettingValues() throws SettingsException {
		return printer.getAllJobSettingValues();
	}

	@Override
	public void setJobSetting(String setting, String what) throws SettingsException {
		printer.setJobSetting(setting, what);		
	}

	@Override
	public void setJobSettings(Map<String, String> settings) throws SettingsException {
		printer.setJobSettings(settings);
	}

	@Override
	public String getJobSettingRange(String setting) throws SettingsException {
		return printer.getJobSettingRange(setting);
	}
	
	@Override
	public boolean isJobSettingValid(String setting, String what) throws SettingsException {
		return printer.isJobSettingValid(setting, what);
	}

	@Override
	public boolean isJobSettingReadOnly(String setting) throws SettingsException {
		return printer.isJobSettingReadOnly(setting);
	}

	@Override
	public boolean isJobSettingWriteOnly(String setting) throws SettingsException {
		return printer.isJobSettingWriteOnly(setting);
	}

	@Override
	public String getJobSettingType(String settingName) throws SettingsException {
		return printer.getJobSettingType(settingName);
	}

	/**
	 * Like settingsHelper, returns the single helper built in init, bound to the wrapped printer.
	 */
	@Override
	public JobControlHelperUtil jobControlHelper() {
		return jobControlHelperUtil;
	}

	/**
	 * Forwards teardown to the wrapped printer. This wrapper and its helpers keep their references
	 * afterwards, so calls made after destroy still go to that same printer.
	 */
	@Override
	public void destroy() throws ZebraCardException {
		printer.destroy();		
	}

	/**
	 * Capability checks are answered by the wrapped printer on each call, with no caching here.
	 */
	@Override
	public boolean hasMagneticEncoder() throws ZebraCardException {
		return printer.hasMagneticEncoder();
	}

	@Override
	public TransferType getPrintCapability() throws ZebraCardException {
		return printer.getPrintCapability();
	}

	@Override
	public boolean hasLaminator() throws ZebraCardException {
		return printer.hasLaminator();
	}
}
