/*
 * Implements the ZebraCardPrinter operations by forwarding each call to one of four helper objects
 * held in protected fields. Device queries and control go to deviceUtil, printer-wide settings to
 * settingsUtil, card jobs to jobUtil, and job-level settings to jobControlUtil. The constructor
 * stores only the connection and leaves all four helpers null, so a subclass must assign each
 * helper it relies on before any forwarding method runs. Return values and exceptions from the
 * helpers reach the caller unchanged; this class adds no caching, validation or locking of its
 * own.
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
import com.zebra.sdk.common.card.job.JobUtil;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract so that each printer family supplies its own helpers; every forwarding method
 * dereferences its helper field directly, and only destroy checks for null first.
 */
public abstract class ZebraCardPrinterA implements ZebraCardPrinter {

    /**
     * Set once by the constructor and handed back by getConnection; nothing in this class opens or
     * closes it.
     */
    protected Connection connection = null;

    /**
     * Backs the alarm, display, card count, media, sensor, encoder configuration, reset, firmware
     * and capability methods; it stays null until a subclass assigns it, and calling any of those
     * methods earlier throws NullPointerException.
     */
    protected DeviceUtil deviceUtil = null;
    /**
     * Backs the printer-wide setting methods and follows the same rule: it must be assigned before
     * the first settings call.
     */
    protected SettingsUtil settingsUtil = null;
    /**
     * Backs the card job methods and setGraphics; destroy is the only place that checks it for
     * null before use.
     */
    protected JobUtil jobUtil = null;
    /**
     * Backs the job-setting accessors, so job-level settings go through a different helper than
     * the printer-wide settings held in settingsUtil.
     */
    protected JobControlUtil jobControlUtil = null;


    /**
     * The connection is stored without any check, so a null here is only seen later, for example
     * as the return value of getConnection.
     */
    protected ZebraCardPrinterA(Connection connection) {
        this.connection = connection;
    }

    /*----------------------------------------------------------*
     * 
     * 
     *                      DeviceUtil methods
     *                    Device/Printer Methods
     * 
     * 
     *----------------------------------------------------------*/
    @Override
    public AlarmInfo checkForAlarm() throws ZebraCardException {
        // Each method in this section is a one-line pass-through to deviceUtil, and any
        // ZebraCardException it raises propagates unchanged.
        return this.deviceUtil.checkForAlarm();
    }

    @Override
    public void clearOCPDisplay(boolean useStandardMessage) throws ZebraCardException {
        this.deviceUtil.clearOCPDisplay(useStandardMessage);
    }

    @Override
    public CardCountInfo getCardCount() throws ZebraCardException {
        return this.deviceUtil.getCardCount();
    }

    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ZebraCardException {
        return this.deviceUtil.getMagneticEncoderConfiguration();
    }

    @Override
    public OCPDisplayInfo getOCPDisplay() throws ZebraCardException {
        return this.deviceUtil.getOCPDisplay();
    }

    @Override
    public PrinterInfo getPrinterInformation() throws ZebraCardException {
        return this.deviceUtil.getPrinterInformation();
    }

    @Override
    public PrinterStatusInfo getPrinterStatus() throws ZebraCardException {
        return this.deviceUtil.getPrinterStatus();
    }

    @Override
    public List<MediaInfo> getMediaInformation() throws ZebraCardException {
        return this.deviceUtil.getMediaInformation();
    }

    @Override
    public Map<String, String> getSensorStates() throws ZebraCardException {
        return this.deviceUtil.getSensorStates();
    }

    @Override
    public Map<String, String> getSensorValues() throws ZebraCardException {
        return this.deviceUtil.getSensorValues();
    }

    @Override
    public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException {
        return this.deviceUtil.getSmartCardConfiguration();
    }

    @Override
    public void registerAlarmHandler(AlarmHandler alarmHandler) throws ZebraCardException {
        this.deviceUtil.registerAlarmHandler(alarmHandler);
    }

    @Override
    public void reset() throws ZebraCardException {
        this.deviceUtil.reset();
    }

    @Override
    public void setOCPDisplay(OCPDisplayInfo ocpDisplay) throws ZebraCardException {
        this.deviceUtil.setOCPDisplay(ocpDisplay);
    }

    @Override
    public void upgradeFirmware(String fileName) throws ZebraCardException {
        // The file name is forwarded as given; no null, empty or existence check happens in this
        // class.
        this.deviceUtil.upgradeFirmware(fileName);
    }

    @Override
    public TransferType getPrintCapability() throws ZebraCardException{
        // Capability answers are not cached here, so each call to this or hasLaminator reaches
        // deviceUtil again.
        return this.deviceUtil.getPrintCapability();
    }

    @Override
    public boolean hasLaminator() throws ZebraCardException{
        return this.deviceUtil.hasLaminator();
    }
 
    /**
     * Returns the same object passed to the constructor, not a copy, so the caller shares it with
     * this printer.
     */
    public Connection getConnection() {
        return this.connection;
    }

    /*----------------------------------------------------------*
     * 
     * 
     *                      SettingsUtil methods
     * 
     * 
     * 
     *----------------------------------------------------------*/

    public Set<String> getAvailableSettings() throws SettingsException {
        // The setting methods below forward to settingsUtil under the same names; their declared
        // exceptions differ, for example getSettingValue and getSettingsValues also declare
        // ConnectionException and ZebraIllegalArgumentException while the rest declare only
        // SettingsException.
        return this.settingsUtil.getAvailableSettings();
    }

    public String getSettingValue(String settingsName) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return this.settingsUtil.getSettingValue(settingsName);
    }

    public Map<String, String> getSettingsValues(List<String> settingNames) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        // The whole name list goes to the helper in one call rather than one call per name, and
        // the returned map comes straight from it.
        return this.settingsUtil.getSettingsValues(settingNames);
    }

    public Map<String, String> getAllSettingValues() throws SettingsException {
        return this.settingsUtil.getAllSettingValues();
    }

    public void setSetting(String settingsName, String value) throws SettingsException {
        this.settingsUtil.setSetting(settingsName, value);
    }

    public void setSettings(Map<String, String> settings) throws SettingsException {
        // All entries of the map are handed over together; how a failure partway through is
        // handled is up to settingsUtil, since nothing here checks or rolls back.
        this.settingsUtil.setSettings(settings);
    }

    public String getSettingRange(String settingsName) throws SettingsException {
        return this.settingsUtil.getSettingRange(settingsName);
    }

    public boolean isSettingValid(String settingsName, String value) throws SettingsException {
        return this.settingsUtil.isSettingValid(settingsName, value);

    }

    public boolean isSettingReadOnly(String settingsName) throws SettingsException {
        return this.settingsUtil.isSettingReadOnly(settingsName);
    }

    public boolean isSettingWriteOnly(String settingsName) throws SettingsException {
        return this.settingsUtil.isSettingWriteOnly(settingsName);
    }

    public Map<String, Setting> getAllSettings() throws SettingsException {
        return this.settingsUtil.getAllSettings();
    }

    public String getSettingType(String settingName) throws SettingsException {
        return this.settingsUtil.getSettingType(settingName);
    }

    /**
     * Returns a new, empty HashMap on every call without reading the argument or touching any
     * helper, so even a null map returns normally; being public and non-final, a subclass can
     * override it.
     */
    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> settings) throws SettingsException, ConnectionException {
        return new HashMap<String, String>();
    }


    /*----------------------------------------------------------*
     * 
     * 
     *                     JobUtil methods
     * 
     * 
     * 
     *----------------------------------------------------------*/

    @Override
    public void cancel(int jobId) throws ZebraCardException {
        // The card job methods below forward to jobUtil; the int results of positionCard,
        // magEncode, print, printTemplate, printAndMagEncode and smartCardEncode are whatever that
        // helper returns.
        this.jobUtil.cancel(jobId);
    }

    @Override
    public void ejectCard() throws ZebraCardException{
        this.jobUtil.ejectCard();
    }

    @Override
    public List<JobStatus> getJobList() throws ZebraCardException{
        return this.jobUtil.getJobList();
    }

    @Override
    public JobStatusInfo getJobStatus(int jobId) throws ZebraCardException{
        return this.jobUtil.getJobStatus(jobId);
    }
    
    @Override
    public int positionCard() throws ZebraCardException{
        return this.jobUtil.positionCard();
    }

    @Override
    public int magEncode(int retries, String track1,String track2,String track3) throws ZebraCardException{
        // The retry count and the three track strings pass through untouched; no null, length or
        // range check is done in this class.
        return this.jobUtil.magEncode(retries, track1, track2, track3);
    }

    @Override
    public int print(int retries, List<GraphicsInfo> jobCard) throws ZebraCardException{
        // The GraphicsInfo list is forwarded as the same object, not copied here, and its contents
        // are not inspected.
        return this.jobUtil.print(retries, jobCard);
    }

    @Override
    public int printTemplate(TemplateJob jobCard) throws ZebraCardException{
        return this.jobUtil.printTemplate(jobCard);
    }

    @Override
    public int printAndMagEncode(int retries, List<GraphicsInfo> jobCard, String track1,String track2,String track3) throws ZebraCardException{
        return this.jobUtil.printAndMagEncode(retries, jobCard, track1, track2, track3);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSource) throws ZebraCardException{
        // The EnumSet choosing the sources to read is forwarded without a null or empty check.
        return this.jobUtil.readMagData(dataSource);
    }

    @Override
    public void reprint(int retries) throws ZebraCardException{
        this.jobUtil.reprint(retries);
    }

    @Override
    public void resume() throws ZebraCardException{
        this.jobUtil.resume();
    }
    
    @Override
    public int smartCardEncode(int retries) throws ZebraCardException{
        return this.jobUtil.smartCardEncode(retries);
    }

    /**
     * Although listed with the job methods, the job-setting accessors from here through
     * getJobSettingType use jobControlUtil, not jobUtil, so a printer that offers both sets of
     * methods needs both helpers assigned.
     */
    @Override
    public Set<String> getJobSettings() throws SettingsException {
        return this.jobControlUtil.getJobSettings();
    }

    @Override
    public String getJobSettingValue(String key) throws SettingsException, ZebraIllegalArgumentException {
        return this.jobControlUtil.getJobSettingValue(key);
    }

    @Override
    public Map<String, String> getJobSettingsValues(List<String> settings) throws SettingsException, ZebraIllegalArgumentException {
        return this.jobControlUtil.getJobSettingsValues(settings);
    }

    public Map<String, Setting> getAllJobSettings() throws SettingsException {
        return this.jobControlUtil.getAllJobSettings();
    }

    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return this.jobControlUtil.getAllJobSettingValues();
    }

    @Override
    public void setJobSetting(String setting, String value) throws SettingsException {
        this.jobControlUtil.setJobSetting(setting, value);
    }

    @Override
    public void setJobSettings(Map<String, String> settings) throws SettingsException {
        this.jobControlUtil.setJobSettings(settings);
    }

    @Override
    public String getJobSettingRange(String setting) throws SettingsException {
        return this.jobControlUtil.getJobSettingRange(setting);
    }

    @Override
    public boolean isJobSettingValid(String setting, String value) throws SettingsException {
        return this.jobControlUtil.isJobSettingValid(setting, value);
    }

    @Override
    public boolean isJobSettingReadOnly(String setting) throws SettingsException {
        return this.jobControlUtil.isJobSettingReadOnly(setting);
    }

    @Override
    public boolean isJobSettingWriteOnly(String setting) throws SettingsException {
        return this.jobControlUtil.isJobSettingWriteOnly(setting);
    }

    @Override
    public String getJobSettingType(String setting) throws SettingsException {
        return this.jobControlUtil.getJobSettingType(setting);
    }

    @Override 
    public void destroy() throws ZebraCardException {
        // This null check makes destroy safe to call when jobUtil was never assigned; it returns
        // silently then, and in every case it leaves deviceUtil, settingsUtil, jobControlUtil and
        // the connection as they are.
        if (this.jobUtil != null) {
            this.jobUtil.destroy();
        }
    }

    /**
     * Sits among the job methods but is answered by deviceUtil, so it needs that helper rather
     * than jobUtil.
     */
    @Override
    public boolean hasMagneticEncoder() throws ZebraCardException{
        return this.deviceUtil.hasMagneticEncoder();
    }

    /**
     * Declares no checked exception; the graphics object is handed to jobUtil, which must already
     * be assigned for this call to succeed.
     */
    @Override
    public void setGraphics(ZebraGraphicsI zebraGraphicsI) {
        this.jobUtil.setGraphics(zebraGraphicsI);
    }

}
