/*
 * Adapts a ZebraCardPrinter to the ZebraPrinterZxp interface by holding one wrapped printer and
 * forwarding nearly every call to it with the same arguments. Each forwarded call returns the
 * printer's result and lets its exceptions pass through unchanged. The two helper accessors
 * differ: they return a job control helper and a settings helper that init builds around the
 * wrapped printer. The printer field and those helpers are shared state that init sets together,
 * at construction and again after a connection change, so the helpers match the printer held at
 * the last init.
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
import com.zebra.sdk.common.card.printer.ZebraPrinterZxp;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.job.internal.ZxpJobControlUtilImpl;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;
import com.zebra.sdk.zxp.settings.internal.ZxpSettingsHelperImpl;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/** This class creates a ZXP printer object and provides access to the supporting service utilities. */
public class ZxpPrinterImpl implements ZebraPrinterZxp {
    /** The ZXP printer object for handling ZXP printer operations (function and settings). */
    private ZebraCardPrinter printer;

    /** Utility class for managing portions of a job. */
    protected JobControlHelperUtilZxp jobControlHelperUtil = null;
    /** Utility class for managing printer settings. */
    protected SettingsHelperUtilZxp settingsHelperUtil = null;

    /**
     * Instantiates a ZXP Printer.
     *
     * @param connection the connection to the ZXP printer
     * @throws ConnectionException if the connection does not succeed
     */
    public ZxpPrinterImpl(Connection connection) throws ConnectionException{
        // Builds a ZxpZebraPrinter from the connection, which sets up its device, settings, job
        // control and job objects, then hands it to the other constructor; a ConnectionException
        // raised while building it escapes before init runs, so no partly made instance is
        // returned.
        this(new ZxpZebraPrinter(connection));
    }

    /**
     * Instantiates a ZXP Printer.
     *
     * @param printer the ZxpPrinter to be set
     */
    public ZxpPrinterImpl(ZebraCardPrinter printer) {
        // Both constructors end here, so every instance gets its printer and helpers from init
        // before any other method can be called on it.
        init(printer);
    }

    /**
     * Sets the ZxpPrinter and creates the job control and settings helpers for it.
     *
     * @param printer the ZxpPrinter to be set
     */
    private void init(ZebraCardPrinter printer) {
        // The field must be set before the helpers are built, since both are given this.printer;
        // if they were built first they would get the previous printer, or null on first
        // construction.
        this.printer = printer;
        // A new helper object is made on each init call, replacing any earlier one held by this
        // instance.
        jobControlHelperUtil = new ZxpJobControlUtilImpl(this.printer);
        settingsHelperUtil = new ZxpSettingsHelperImpl(this.printer);
    }

    // ZebraCardPrinter interface methods

    @Override
    public AlarmInfo checkForAlarm() throws ConnectionException, ZebraCardException {
        // Alarm checks go straight to the wrapped printer; this class adds no caching or state of
        // its own.
        return printer.checkForAlarm();
    }

    @Override
    public void clearOCPDisplay(boolean clearImage) throws ConnectionException, SettingsException, ZebraCardException {
        // clearImage is passed through unchanged, and what it selects is decided by the wrapped
        // printer.
        printer.clearOCPDisplay(clearImage);
    }

    @Override
    public CardCountInfo getCardCount() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getCardCount();
    }

    @Override
    public Connection getConnection() {
        // This class keeps no connection field of its own, so the value depends wholly on the
        // wrapped printer, including after setConnection.
        return printer.getConnection();
    }

    @Override
    public PrinterInfo getPrinterInformation() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getPrinterInformation();
    }

    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getMagneticEncoderConfiguration();
    }

    @Override
    public List<MediaInfo> getMediaInformation() throws ConnectionException, SettingsException, ZebraCardException {
        // No copy is made here; the caller receives the same list object the wrapped printer
        // returns.
        return printer.getMediaInformation();
    }

    @Override
    public OCPDisplayInfo getOCPDisplay() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getOCPDisplay();
    }

    @Override
    public Map<String, String> getSensorStates() throws ConnectionException, SettingsException, ZebraCardException {
        // Sensor states and sensor values come from two separate calls to the wrapped printer, so
        // they are not read together in one step.
        return printer.getSensorStates();
    }

    @Override
    public Map<String, String> getSensorValues() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getSensorValues();
    }

    @Override
    public SmartCardInfo getSmartCardConfiguration() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getSmartCardConfiguration();
    }

    @Override
    public PrinterStatusInfo getPrinterStatus() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getPrinterStatus();
    }

    @Override
    public void registerAlarmHandler(AlarmHandler alarmHandler) {
        // This class stores no handler; registration lives entirely in the wrapped printer.
        printer.registerAlarmHandler(alarmHandler);
    }

    @Override
    public void reset() throws ConnectionException, ZebraCardException {
        // reset only forwards to the printer and does not rebuild the helpers, unlike
        // setConnection.
        printer.reset();
    }

    @Override
    public void setConnection(Connection connection) throws ConnectionException {
        // The wrapped printer's internals are rebuilt, so the helpers are made again from them.
        printer.setConnection(connection);
        // The old helper objects are replaced, so a reference a caller took earlier from
        // settingsHelper() or jobControlHelper() still points at the helper from the previous init
        // and must be fetched again.
        init(printer);
    }

    @Override
    public void setOCPDisplay(OCPDisplayInfo ocpDisplay) throws ConnectionException, SettingsException, ZebraCardException {
        printer.setOCPDisplay(ocpDisplay);
    }

    @Override
    public void updateFirmware(String filePath) throws FileNotFoundException, ConnectionException, ZebraCardException {
        // The two firmware overloads stay separate: this one forwards to the printer's own
        // one-argument version rather than passing a null handler to the other.
        printer.updateFirmware(filePath);
    }

    @Override
    public void updateFirmware(String filePath, CardFirmwareUpdateHandler handler) throws FileNotFoundException, ConnectionException, DiscoveryException, TimeoutException, ZebraCardException {
        printer.updateFirmware(filePath, handler);
    }

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        // Device-wide settings calls, covering names, values, ranges, validity and access checks,
        // are forwarded one-for-one; settingName and value reach the printer unchanged.
        return printer.getAvailableSettings();
    }

    @Override
    public String getSettingValue(String settingName)
            throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return printer.getSettingValue(settingName);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> settings)
            throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        // The list of names goes to the wrapped printer as is; how an empty or null list is
        // treated is left to that printer.
        return printer.getSettingsValues(settings);
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return printer.getAllSettingValues();
    }

    @Override
    public void setSetting(String settingName, String value) throws SettingsException {
        printer.setSetting(settingName, value);
    }

    @Override
    public void setSettings(Map<String, String> settings) throws SettingsException {
        // The whole map is handed over in one call; this class does not split it into separate
        // setSetting calls.
        printer.setSettings(settings);
    }

    @Override
    public String getSettingRange(String settingName) throws SettingsException {
        return printer.getSettingRange(settingName);
    }

    @Override
    public boolean isSettingValid(String settingName, String value) throws SettingsException {
        return printer.isSettingValid(settingName, value);
    }

    @Override
    public boolean isSettingReadOnly(String settingName) throws SettingsException {
        return printer.isSettingReadOnly(settingName);
    }

    @Override
    public boolean isSettingWriteOnly(String settingName) throws SettingsException {
        return printer.isSettingWriteOnly(settingName);
    }

    // ZebraCardPrinter interface methods

    @Override
    public void cancel(int jobId) throws ConnectionException, ZebraCardException {
        // The job id is not checked here; what happens for an unknown id is left to the wrapped
        // printer.
        printer.cancel(jobId);
    }

    @Override
    public void ejectCard() throws ConnectionException, ZebraCardException {
        printer.ejectCard();
    }

    @Override
    public List<JobStatus> getJobList() throws ConnectionException, ZebraCardException {
        return printer.getJobList();
    }

    @Override
    public JobStatusInfo getJobStatus(int jobId) throws ConnectionException, ZebraCardException {
        return printer.getJobStatus(jobId);
    }

    @Override
    public int positionCard() throws ConnectionException, SettingsException, ZebraCardException {
        // The int result is returned exactly as the wrapped printer gives it, with no mapping.
        return printer.positionCard();
    }

    @Override
    public int magEncode(int reserved, String high, String low, String hi_co)
            throws ConnectionException, SettingsException, ZebraCardException {
        // reserved and each track string go through as is, including null; any meaning or check of
        // them belongs to the wrapped printer.
        return printer.magEncode(reserved, high, low, hi_co);
    }

    @Override
    public int print(int cp, List<GraphicsInfo> gl)
            throws ConnectionException, SettingsException, ZebraCardException {
        // cp and gl reach the printer unchanged, and gl is passed as the same list object, not a
        // copy.
        return printer.print(cp, gl);
    }

    @Override
    public int printTemplate(int cp, TemplateJob template)
            throws ConnectionException, SettingsException, ZebraCardException {
        return printer.printTemplate(cp, template);
    }

    @Override
    public int printAndMagEncode(int cp, List<GraphicsInfo> gl, String high, String low, String hi_co)
            throws ConnectionException, SettingsException, ZebraCardException {
        // Printing and magnetic encoding go out as a single call to the wrapped printer, not as
        // print followed by magEncode, so combining them is done there.
        return printer.printAndMagEncode(cp, gl, high, low, hi_co);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> set)
            throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        // Each readMagData overload forwards to the matching overload; this one-argument form is
        // not routed through the two-argument form with a default for japan.
        return printer.readMagData(set);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> set, boolean japan)
            throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        return printer.readMagData(set, japan);
    }

    @Override
    public void reprint(int jobId) throws ConnectionException, ZebraCardException {
        printer.reprint(jobId);
    }

    @Override
    public void resume() throws ConnectionException, ZebraCardException {
        printer.resume();
    }

    @Override
    public int smartCardEncode(int cp)
            throws ConnectionException, SettingsException, ZebraCardException {
        return printer.smartCardEncode(cp);
    }

    /**
     * Sets a graphics object to this printer.
     *
     * @param graphics the graphics object to be set
     */
    @Override
    public void setGraphics(ZebraGraphicsI graphics) {
        // The graphics object is set on the wrapped printer; this class keeps no reference to it.
        printer.setGraphics(graphics);
    }

    // ZebraPrinterZxp Interface methods

    @Override
    public SettingsHelperUtilZxp settingsHelper() {
        // Returns the settings helper from the latest init without calling the printer, so this
        // accessor declares no exceptions.
        return settingsHelperUtil;
    }

    @Override
    public Set<String> getJobSettings() throws SettingsException {
        // Job-level settings calls mirror the device settings group above, each forwarding to the
        // job method of the same name on the wrapped printer.
        return printer.getJobSettings();
    }

    @Override
    public String getJobSettingValue(String setting) throws SettingsException {
        return printer.getJobSettingValue(setting);
    }

    @Override
    public Map<String, String> getJobSettingsValues(List<String> setting) throws SettingsException {
        return printer.getJobSettingsValues(setting);
    }

    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return printer.getAllJobSettingValues();
    }

    @Override
    public void setJobSetting(String setting, String Value) throws SettingsException {
        // The parameter named Value is forwarded as the value for the given setting.
        printer.setJobSetting(setting, Value);
    }

    @Override
    public void setJobSettings(Map<String, String> settings) throws SettingsException {
        printer.setJobSettings(settings);
    }

    @Override
    public String getJobSettingRange(String settingName) throws SettingsException {
        return printer.getJobSettingRange(settingName);
    }

    @Override
    public boolean isJobSettingValid(String settingName, String value) throws SettingsException {
        return printer.isJobSettingValid(settingName, value);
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
    public Map<String, Setting> getAllJobSettings() throws SettingsException {
        return printer.getAllJobSettings();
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
    public Map<String, String> processSettingsViaMap(Map<String, String> settings)
            throws SettingsException, ConnectionException {
        // The settings map is passed through and the map the printer returns is handed back
        // directly.
        return printer.processSettingsViaMap(settings);
    }

    @Override
    public JobControlHelperUtilZxp jobControlHelper() {
        // Like settingsHelper, this returns the object built in init, bound to the printer held at
        // that time.
        return jobControlHelperUtil;
    }

    @Override
    public void destroy() throws ZebraCardException {
        // destroy is the only method here that checks the printer for null; the helper fields are
        // not cleared.
        if (printer != null) {
            printer.destroy();
        }
    }

    @Override
    public boolean hasMagneticEncoder() throws ConnectionException, SettingsException, ZebraCardException {
        // Capability queries go to the printer on every call; nothing is cached here.
        return printer.hasMagneticEncoder();
    }

    @Override
    public TransferType getPrintCapability() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getPrintCapability();
    }

    @Override
    public boolean hasLaminator() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.hasLaminator();
    }
}
