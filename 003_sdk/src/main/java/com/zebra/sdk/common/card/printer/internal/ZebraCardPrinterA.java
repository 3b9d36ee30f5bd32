/*
 * Gives each card printer one object that owns its Connection and passes every ZebraCardPrinter
 * call to one of four helpers. Device status, display, firmware and capability calls go to
 * deviceUtil, printer settings go to settingsUtil, card jobs go to jobUtil, and per-job settings
 * go to jobControlUtil. The constructor stores only the connection, so a subclass must assign each
 * helper before a call routed to it, or that call meets a null field. The factory helper in this
 * document builds ZxpZebraPrinter or ZmotifZebraPrinter instances of this class after setting the
 * connection's maximum read timeout.
 */
package com.zebra.sdk.common.card.printer.internal;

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
import com.zebra.sdk.common.card.device.DeviceUtil;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.job.JobUtil;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 *
 * An abstract base implementation of {@link ZebraCardPrinter}. This class represents the ZebraCardPrinter
 * object and is the main interface to communicate with the supported devices.
 * It utilizes the delegate pattern to accomplish devices functionality. <br/>
 * This class represents a class-layer part of its internal API. <br/>
 * Methods with the same name may be overridden within child classes <br/>
 */
public abstract class ZebraCardPrinterA implements ZebraCardPrinter {
    /** Connection object which is reference to this printer's connection */
    protected Connection connection = null;

    /** Device util object, which responsible for all device interactions */
    protected DeviceUtil deviceUtil = null;

    /** Settings util object, which responsible for all settings operations */
    protected SettingsUtil settingsUtil = null;

    /** Job util object, which responsible for all job operations */
    protected JobUtil jobUtil = null;

    /** Job Control util object, which responsible for all job control operations */
    protected JobControlProvider jobControlUtil = null;

    /**
     * Protected constructor, which doen't allows to create instances
     * of this class outside the child implementations of {@link ZebraCardPrinter}
     * @param connection A Connection object
     */
    protected ZebraCardPrinterA(Connection connection) {
        // The reference is stored as given, with no null check and no attempt to open it;
        // getConnection later returns this same object, and the factory helper reads it to check
        // the printer type before wrapping an existing printer.
        this.connection = connection;
    }

    /**
     * See {@link ZebraCardPrinter#checkForAlarm()}.
     */
    @Override
    public AlarmInfo checkForAlarm() throws ConnectionException, ZebraCardException{
        // The result comes straight from deviceUtil; this class keeps no copy, so each call
        // reaches the helper again.
        return deviceUtil.checkForAlarm();
    }

    /**
     * See {@link ZebraCardPrinter#clearOCPDisplay(boolean)}.
     */
    @Override
    public void clearOCPDisplay(boolean wait) throws ConnectionException, SettingsException, ZebraCardException{
        // The wait flag is passed on untouched; any blocking it causes happens inside deviceUtil,
        // not in this class.
        deviceUtil.clearOCPDisplay(wait);
    }

    /**
     * See {@link ZebraCardPrinter#getCardCount()}.
     */
    @Override
    public CardCountInfo getCardCount() throws ConnectionException, SettingsException, ZebraCardException {
        // From here to hasMagneticEncoder, each query returns whatever deviceUtil returns and lets
        // its checked exceptions through unchanged.
        return deviceUtil.getCardCount();
    }

    /**
     * See {@link ZebraCardPrinter#getMagneticEncoderConfiguration()}.
     */
    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.getMagneticEncoderConfiguration();
    }

    /**
     * See {@link ZebraCardPrinter#getOCPDisplay()}.
     */
    @Override
    public OCPDisplayInfo getOCPDisplay() throws ConnectionException, SettingsException, ZebraCardException{
        return deviceUtil.getOCPDisplay();
    }

    /**
     * See {@link ZebraCardPrinter#getPrinterInformation()}.
     */
    @Override
    public PrinterInfo getPrinterInformation() throws ConnectionException, SettingsException, ZebraCardException{
        return deviceUtil.getPrinterInformation();
    }

    /**
     * See {@link ZebraCardPrinter#getPrinterStatus()}.
     */
    @Override
    public PrinterStatusInfo getPrinterStatus() throws ConnectionException, SettingsException, ZebraCardException{
        return deviceUtil.getPrinterStatus();
    }

    /**
     * See {@link ZebraCardPrinter#getMediaInformation()}.
     */
    @Override
    public List<MediaInfo> getMediaInformation() throws ConnectionException, SettingsException, ZebraCardException{
        // The list comes back from deviceUtil without filtering or copying in this class.
        return deviceUtil.getMediaInformation();
    }

    /**
     * See {@link ZebraCardPrinter#getSensorStates()}.
     */
    @Override
    public Map<String, String> getSensorStates() throws ConnectionException, SettingsException, ZebraCardException{
        // getSensorStates and getSensorValues are separate deviceUtil calls with the same map
        // type; this class does not merge or cache the two.
        return deviceUtil.getSensorStates();
    }

    /**
     * See {@link ZebraCardPrinter#getSensorValues()}.
     */
    @Override
    public Map<String, String> getSensorValues() throws ConnectionException, SettingsException, ZebraCardException{
        return deviceUtil.getSensorValues();
    }

    /**
     * See {@link ZebraCardPrinter#getSmartCardConfiguration()}.
     */
    @Override
    public SmartCardInfo getSmartCardConfiguration() throws ConnectionException, SettingsException, ZebraCardException{
        return deviceUtil.getSmartCardConfiguration();
    }

    /**
     * See {@link ZebraCardPrinter#registerAlarmHandler(AlarmHandler)}.
     */
    @Override
    public void registerAlarmHandler(AlarmHandler handler) {
        // Unlike most neighbours it declares no checked exceptions. The handler, null included, is
        // forwarded as is, so how long it is kept and when it fires is up to deviceUtil.
        deviceUtil.registerAlarmHandler(handler);
    }

    /**
     * See {@link ZebraCardPrinter#reset()}.
     */
    @Override
    public void reset() throws ConnectionException, ZebraCardException {
        // Declares no SettingsException, so only connection and card errors from deviceUtil can
        // reach the caller as checked exceptions.
        deviceUtil.reset();
    }

    /**
     * See {@link ZebraCardPrinter#setOCPDisplay(OCPDisplayInfo)}.
     */
    @Override
    public void setOCPDisplay(OCPDisplayInfo ocpDisplayInfo) throws ConnectionException, SettingsException, ZebraCardException{
        // The display content object is forwarded without validation; clearOCPDisplay is the
        // separate path for blanking it.
        deviceUtil.setOCPDisplay(ocpDisplayInfo);
    }

    /**
     * See {@link ZebraCardPrinter#updateFirmware(String)}.
     */
    @Override
    public void updateFirmware(String firmwareFilePath) throws FileNotFoundException, ConnectionException, ZebraCardException {
        // The path string is handed to deviceUtil unchecked; FileNotFoundException for a bad path
        // comes from there.
        deviceUtil.updateFirmware(firmwareFilePath);
    }

    /**
     * See {@link ZebraCardPrinter#updateFirmware(String, CardFirmwareUpdateHandler)}.
     */
    @Override
    public void updateFirmware(String firmwareFilePath, CardFirmwareUpdateHandler firmwareUpdateHandler)
                                throws FileNotFoundException, ConnectionException, DiscoveryException,
                                TimeoutException, ZebraCardException {
        // The two-argument form also passes on DiscoveryException and TimeoutException. The
        // one-argument form above does not declare them, so those checked exceptions cannot escape
        // it.
        deviceUtil.updateFirmware(firmwareFilePath, firmwareUpdateHandler);
    }

    /**
     * See {@link ZebraCardPrinter#getPrintCapability()}.
     */
    @Override
    public TransferType getPrintCapability() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.getPrintCapability();
    }

    /**
     * See {@link ZebraCardPrinter#hasLaminator()}.
     */
    @Override
    public boolean hasLaminator() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.hasLaminator();
    }

    /**
     * See {@link ZebraCardPrinter#hasMagneticEncoder()}.
     */
    @Override
    public boolean hasMagneticEncoder() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.hasMagneticEncoder();
    }

    /**
     * See {@link ZebraCardPrinter#getConnection()}.
     */
    @Override
    public Connection getConnection(){
        // This is the only accessor not backed by a helper, so it works even before a subclass has
        // set up deviceUtil and the others.
        return connection;
    }

    /**
     * See {@link ZebraCardPrinter#getAvailableSettings()}.
     */
    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        // The settings calls from here to processSettingsViaMap all use settingsUtil. Most declare
        // only SettingsException, so a checked ConnectionException cannot escape them unless it
        // arrives as that type.
        return settingsUtil.getAvailableSettings();
    }

    /**
     * See {@link ZebraCardPrinter#getSettingValue(String)}.
     */
    @Override
    public String getSettingValue(String settingName) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        // Also declares ConnectionException and ZebraIllegalArgumentException, which settingsUtil
        // may raise; both are passed on as they are.
        return settingsUtil.getSettingValue(settingName);
    }

    /**
     * See {@link ZebraCardPrinter#getSettingsValues(List<String>)}.
     */
    @Override
    public Map<String, String> getSettingsValues(List<String> settingNames) throws SettingsException, ConnectionException,ZebraIllegalArgumentException {
        // The list of names is forwarded unchanged. How the returned map treats duplicate or
        // unknown names is decided by settingsUtil.
        return settingsUtil.getSettingsValues(settingNames);
    }

    /**
     * See {@link ZebraCardPrinter#getAllSettingValues()}.
     */
    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return settingsUtil.getAllSettingValues();
    }

    /**
     * See {@link ZebraCardPrinter#setSetting(String, String)}.
     */
    @Override
    public void setSetting(String settingName, String settingValue) throws SettingsException {
        // This class does not validate the value before writing; isSettingValid is the separate
        // check offered through the same helper.
        settingsUtil.setSetting(settingName, settingValue);
    }

    /**
     * See {@link ZebraCardPrinter#setSettings(Map<String,String>)}.
     */
    @Override
    public void setSettings(Map<String, String> settings) throws SettingsException{
        // The whole map is given to settingsUtil in one call and is not split into setSetting
        // calls here.
        settingsUtil.setSettings(settings);
    }

    /**
     * See {@link ZebraCardPrinter#getSettingRange(String)}.
     */
    @Override
    public String getSettingRange(String settingName) throws SettingsException {
        return settingsUtil.getSettingRange(settingName);
    }

    /**
     * See {@link ZebraCardPrinter#isSettingValid(String, String)}.
     */
    @Override
    public boolean isSettingValid(String settingName, String settingValue) throws SettingsException {
        // The answer comes only from settingsUtil; nothing here compares the value against
        // getSettingRange.
        return settingsUtil.isSettingValid(settingName, settingValue);
    }

    /**
     * See {@link ZebraCardPrinter#isSettingReadOnly(String)}.
     */
    @Override
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        return settingsUtil.isSettingReadOnly(settingName);
    }

    /**
     * See {@link ZebraCardPrinter#isSettingWriteOnly(String)}.
     */
    @Override
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        return settingsUtil.isSettingWriteOnly(settingName);
    }

    /**
     * See {@link ZebraCardPrinter#getAllSettings()}.
     */
    @Override
    public Map<String, Setting> getAllSettings() throws SettingsException {
        return settingsUtil.getAllSettings();
    }

    /**
     * See {@link ZebraCardPrinter#getSettingType(String)}.
     */
    @Override
    public String getSettingType(String settingName) throws SettingsException {
        return settingsUtil.getSettingType(settingName);
    }

    /**
     * See {@link ZebraCardPrinter#processSettingsViaMap(Map<String,String>)}.
     */
    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> settings) throws SettingsException, ConnectionException{
        // One of the few settings calls that also declares ConnectionException; its returned map
        // comes from settingsUtil as is.
        return settingsUtil.processSettingsViaMap(settings);
    }

    /**
     * See {@link ZebraCardPrinter#cancel(int)}.
     */
    @Override
    public void cancel(int jobId) throws ConnectionException, ZebraCardException {
        // Job calls from here to smartCardEncode use jobUtil. The job ID given to cancel is
        // forwarded with no range or existence check.
        jobUtil.cancel(jobId);
    }

    /**
     * See {@link ZebraCardPrinter#ejectCard()}.
     */
    @Override
    public void ejectCard() throws ConnectionException, ZebraCardException {
        jobUtil.ejectCard();
    }

    /**
     * See {@link ZebraCardPrinter#getJobList()}.
     */
    @Override
    public List<JobStatus> getJobList() throws ConnectionException, ZebraCardException {
        return jobUtil.getJobList();
    }

    /**
     * See {@link ZebraCardPrinter#getJobStatus(int)}.
     */
    @Override
    public JobStatusInfo getJobStatus(int jobID) throws ConnectionException, ZebraCardException {
        // The jobID is passed through unchecked; an unknown ID is handled, or rejected, by
        // jobUtil.
        return jobUtil.getJobStatus(jobID);
    }

    /**
     * See {@link ZebraCardPrinter#positionCard()}.
     */
    @Override
    public int positionCard() throws ConnectionException, SettingsException, ZebraCardException {
        // Returns jobUtil's int unchanged. magEncode, print, printTemplate, printAndMagEncode and
        // smartCardEncode likewise return its int as is.
        return jobUtil.positionCard();
    }

    /**
     * See {@link ZebraCardPrinter#magEncode(int, String, String, String)}.
     */
    @Override
    public int magEncode(int jobID, String track1Data, String track2Data, String track3Data) throws ConnectionException, SettingsException, ZebraCardException {
        // The three track strings are forwarded in order 1, 2, 3 with no null or empty check here;
        // what an empty track means is up to jobUtil.
        return jobUtil.magEncode(jobID, track1Data, track2Data, track3Data);
    }

    /**
     * See {@link ZebraCardPrinter#print(int, List<GraphicsInfo>)}.
     */
    @Override
    public int print(int jobID, List<GraphicsInfo> graphicsData) throws ConnectionException, SettingsException, ZebraCardException {
        // This class makes no copy of the graphics list before handing it to jobUtil.
        return jobUtil.print(jobID, graphicsData);
    }

    /**
     * See {@link ZebraCardPrinter#printTemplate(int, TemplateJob)}.
     */
    @Override
    public int printTemplate(int jobID, TemplateJob templateJob) throws ConnectionException, SettingsException, ZebraCardException {
        return jobUtil.printTemplate(jobID, templateJob);
    }

    /**
     * See {@link ZebraCardPrinter#printAndMagEncode(int, List<GraphicsInfo>, String, String, String)}.
     */
    @Override
    public int printAndMagEncode(int jobID, List<GraphicsInfo> graphicsData, String track1Data, String track2Data,
                                 String track3Data) throws ConnectionException, SettingsException, ZebraCardException {
        // Print data and track data go to jobUtil in a single call; this method does not call
        // print and magEncode of this class in turn.
        return jobUtil.printAndMagEncode(jobID, graphicsData, track1Data, track2Data, track3Data);
    }

    /**
     * See {@link ZebraCardPrinter#readMagData(EnumSet<DataSource>)}.
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSources) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        // This one-argument form calls jobUtil's own overload rather than the two-argument form
        // here with a default, so the default dataFormat is chosen inside jobUtil.
        return jobUtil.readMagData(dataSources);
    }

    /**
     * See {@link ZebraCardPrinter#readMagData(EnumSet<DataSource>, boolean)}.
     */
    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSources, boolean dataFormat) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        // Also declares TimeoutException; both readMagData forms pass it on from jobUtil.
        return jobUtil.readMagData(dataSources, dataFormat);
    }

    /**
     * See {@link ZebraCardPrinter#reprint(int)}.
     */
    @Override
    public void reprint(int panelNo) throws ConnectionException, ZebraCardException {
        // Takes a panel number rather than a job ID and returns nothing.
        jobUtil.reprint(panelNo);
    }

    /**
     * See {@link ZebraCardPrinter#resume()}.
     */
    @Override
    public void resume() throws ConnectionException, ZebraCardException {
        // No argument and no result; resume is a plain forward to jobUtil.
        jobUtil.resume();
    }

    /**
     * See {@link ZebraCardPrinter#smartCardEncode(int)}.
     */
    @Override
    public int smartCardEncode(int jobID) throws ConnectionException, SettingsException, ZebraCardException {
        return jobUtil.smartCardEncode(jobID);
    }

    /**
     * From here to getJobSettingType, per-job settings use jobControlUtil, a different helper from
     * settingsUtil, so job-level and printer-level names are looked up by separate objects. Each
     * declares only SettingsException.
     */
    @Override
    public Set<String> getJobSettings() throws SettingsException {
        return jobControlUtil.getJobSettings();
    }

    @Override
    public String getJobSettingValue(String settingName) throws SettingsException {
        return jobControlUtil.getJobSettingValue(settingName);
    }

    /**
     * Unlike getSettingsValues, this declares only SettingsException, so no ConnectionException or
     * ZebraIllegalArgumentException can reach the caller checked.
     */
    @Override
    public Map<String, String> getJobSettingsValues(List<String> settingNames) throws SettingsException {
        return jobControlUtil.getJobSettingsValues(settingNames);
    }

    /**
     * Returns jobControlUtil's map of Setting objects; getAllJobSettingValues below gives the
     * plain string values.
     */
    @Override
    public Map<String, Setting> getAllJobSettings() throws SettingsException {
        return jobControlUtil.getAllJobSettings();
    }

    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return jobControlUtil.getAllJobSettingValues();
    }

    /**
     * Single writes and the bulk setJobSettings below are separate jobControlUtil calls; neither
     * validates the value in this class.
     */
    @Override
    public void setJobSetting(String settingName, String settingValue) throws SettingsException {
        jobControlUtil.setJobSetting(settingName, settingValue);
    }

    @Override
    public void setJobSettings(Map<String, String> settings) throws SettingsException {
        jobControlUtil.setJobSettings(settings);
    }

    /**
     * The range string comes straight from jobControlUtil; isJobSettingValid is a separate call
     * that does not use it here.
     */
    @Override
    public String getJobSettingRange(String settingName) throws SettingsException {
        return jobControlUtil.getJobSettingRange(settingName);
    }

    @Override
    public boolean isJobSettingValid(String settingName, String settingValue) throws SettingsException {
        return jobControlUtil.isJobSettingValid(settingName, settingValue);
    }

    /**
     * Read-only and write-only are separate queries; this class does not derive one from the
     * other.
     */
    @Override
    public boolean isJobSettingReadOnly(String settingName) throws SettingsException {
        return jobControlUtil.isJobSettingReadOnly(settingName);

    }

    @Override
    public boolean isJobSettingWriteOnly(String settingName) throws SettingsException {
        return jobControlUtil.isJobSettingWriteOnly(settingName);
    }

    /**
     * Returns the type string from jobControlUtil unchanged.
     */
    @Override
    public String getJobSettingType(String settingName) throws SettingsException {
        return jobControlUtil.getJobSettingType(settingName);
    }

    /**
     * Only jobUtil is torn down. deviceUtil, settingsUtil, jobControlUtil and the connection are
     * not touched by this method.
     */
    @Override
    public void destroy() throws ZebraCardException {
        // This is the only null check on a helper in the class, so destroy is safe to call before
        // jobUtil is assigned, and it then does nothing.
        if (jobUtil != null) {
            jobUtil.destroy();
        }
    }

    /**
     * Has no null check, unlike destroy, so jobUtil must already be set.
     */
    @Override
    public void setGraphics(ZebraGraphicsI graphicsRefference) {
        // The graphics object is handed to jobUtil as given, with no null check here.
        jobUtil.setGraphics(graphicsRefference);
    }
}
