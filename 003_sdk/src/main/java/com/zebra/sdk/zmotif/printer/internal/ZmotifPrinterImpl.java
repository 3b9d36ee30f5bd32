/*
 * Wraps a card printer and routes each call to one of several targets. The common card printer
 * calls, printer settings, job settings and card job operations go straight to the wrapped
 * printer. Device extras, job session calls and laminator calls go to helper objects, and the
 * settings helper and job control helper are handed out whole. The helpers are built in init from
 * objects the wrapped printer's getters return, so the wrapped printer must be a
 * ZmotifZebraPrinter. setConnection moves the wrapped printer to the new connection first and then
 * rebuilds every helper from it.
 */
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
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraPrinterZmotif;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.device.internal.ZmotifDeviceUtilImpl;
import com.zebra.sdk.zmotif.device.internal.ZmotifLaminatorUtilImpl;
import com.zebra.sdk.zmotif.job.JobControlHelperUtilZmotif;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobControlUtilImpl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobUtilImpl;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtilZmotif;
import com.zebra.sdk.zmotif.settings.internal.ZmotifSettingsHelperImpl;

import java.io.FileNotFoundException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * <p>
 * The MOTIF printer implementation of {@link ZebraPrinterZmotif}. Common card printer calls are delegated to
 * the wrapped {@link ZebraCardPrinter}, while MOTIF specific device, job, laminator, job control and settings
 * helper functions are delegated to dedicated utility objects.
 * </p>
 */
public class ZmotifPrinterImpl implements ZebraPrinterZmotif {
    /**
     * The wrapped printer. Every call not routed to a helper lands here, and init reads the
     * helpers' shared connection, command objects and job state from it.
     */
    private ZebraCardPrinter printer;

    /**
     * These are set in init, which runs again when the connection is replaced, and the accessors
     * below hand them out as they are.
     */
    protected DeviceUtilZmotif deviceUtil = null;
    /**
     * Built with the same connection, ZMTPrn, command helpers and job variables as the device
     * helper, plus the job control settings, so job calls and device calls act on shared state.
     */
    protected JobUtilZmotif jobUtil = null;
    protected JobControlHelperUtilZmotif jobControlHelperUtil = null;
    protected LaminatorUtilZmotif laminatorUtil = null;
    protected SettingsHelperUtilZmotif settingsHelperUtil = null;

    /**
     * <p>
     * Creates a MOTIF printer by wrapping the connection in a {@link com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter}.
     * </p>
     *
     * @param connection The connection that will be used to create the printer.
     * @throws ConnectionException If creating the underlying printer over the connection fails.
     */
    public ZmotifPrinterImpl(Connection connection) throws ConnectionException {
        // Builds a ZmotifZebraPrinter over the connection, so on this path the casts in init
        // always succeed.
        init(new ZmotifZebraPrinter(connection));
    }

    /**
     * Accepts any ZebraCardPrinter by type. However, init casts it to ZmotifZebraPrinter, so any
     * other implementation fails here with a ClassCastException.
     */
    public ZmotifPrinterImpl(ZebraCardPrinter printer) {
        init(printer);
    }

    private void init(ZebraCardPrinter printer) {
        // Assigned before the reads below because they all go through this.printer. If a cast
        // below fails, the field has already been replaced.
        this.printer = printer;

        Connection connection = this.printer.getConnection();
        // Each cast needs the wrapped printer to be a ZmotifZebraPrinter. The four values read
        // here are what the device, job and laminator helpers share.
        ZMTPrn zmtPrinter = ((ZmotifZebraPrinter) this.printer).getZmtPrinter();
        CommandHelperUtil helpers = ((ZmotifZebraPrinter) this.printer).getHelpers();
        ZmotifJobVariables jobVariables = ((ZmotifZebraPrinter) this.printer).getJobVariables();
        JobControlProvider jobControlSettings = ((ZmotifZebraPrinter) this.printer).getJobControlSettings();

        // The job control helper and the settings helper take the wrapped printer itself, so they
        // see whatever connection that printer currently holds.
        this.jobControlHelperUtil = new ZmotifJobControlUtilImpl(this.printer);
        // The device, job and laminator helpers all get the same connection, ZMTPrn and command
        // helpers, so their commands travel over one link.
        this.deviceUtil = new ZmotifDeviceUtilImpl(connection, zmtPrinter, helpers, jobVariables);
        this.jobUtil = new ZmotifJobUtilImpl(connection, zmtPrinter, helpers, jobControlSettings, jobVariables);
        // The laminator helper gets no job variables or job control settings, only the link and
        // command objects.
        this.laminatorUtil = new ZmotifLaminatorUtilImpl(connection, zmtPrinter, helpers);
        this.settingsHelperUtil = new ZmotifSettingsHelperImpl(this.printer);
    }

    @Override
    public AlarmInfo checkForAlarm() throws ConnectionException, ZebraCardException {
        // Alarm checks go to the wrapped printer, while clearError below goes to the device
        // helper.
        return this.printer.checkForAlarm();
    }

    @Override
    public void clearOCPDisplay(boolean persist) throws ConnectionException, SettingsException, ZebraCardException {
        printer.clearOCPDisplay(persist);
    }

    @Override
    public CardCountInfo getCardCount() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getCardCount();
    }

    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getMagneticEncoderConfiguration();
    }

    @Override
    public OCPDisplayInfo getOCPDisplay() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getOCPDisplay();
    }

    @Override
    public PrinterInfo getPrinterInformation() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getPrinterInformation();
    }

    @Override
    public PrinterStatusInfo getPrinterStatus() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getPrinterStatus();
    }

    @Override
    public List<MediaInfo> getMediaInformation() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getMediaInformation();
    }

    @Override
    public Map<String, String> getSensorStates() throws ConnectionException, SettingsException, ZebraCardException {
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
    public void registerAlarmHandler(AlarmHandler alarmHandler) {
        printer.registerAlarmHandler(alarmHandler);
    }

    @Override
    public void reset() throws ConnectionException, ZebraCardException {
        printer.reset();
    }

    @Override
    public void setOCPDisplay(OCPDisplayInfo ocpDisplayInfo) throws ConnectionException, SettingsException, ZebraCardException {
        printer.setOCPDisplay(ocpDisplayInfo);
    }

    @Override
    public void updateFirmware(String filePath) throws FileNotFoundException, ConnectionException, ZebraCardException {
        printer.updateFirmware(filePath);
    }

    @Override
    public void updateFirmware(String filePath, CardFirmwareUpdateHandler callback) throws FileNotFoundException, ConnectionException, DiscoveryException, TimeoutException, ZebraCardException {
        // This overload also takes a progress callback and can throw DiscoveryException and
        // TimeoutException from the wrapped printer.
        printer.updateFirmware(filePath, callback);
    }

    @Override
    public Connection getConnection() {
        // Read from the wrapped printer rather than stored here, so it always reflects the latest
        // setConnection.
        return printer.getConnection();
    }

    @Override
    public void setConnection(Connection connection) throws ConnectionException {
        // The wrapped printer switches first, so that init then reads objects tied to the new
        // connection. Without the init call, the helpers would keep sending over the old
        // connection.
        printer.setConnection(connection);
        // init replaces every helper object. References taken earlier from settingsHelper() or
        // jobControlHelper() still point at the helpers built for the old connection.
        init(printer);
    }

    @Override
    public TransferType getPrintCapability() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.getPrintCapability();
    }

    @Override
    public void setGraphics(ZebraGraphicsI graphics) {
        printer.setGraphics(graphics);
    }

    @Override
    public AlarmInfo clearError() throws ConnectionException, ZebraCardException {
        // Handled by the device helper rather than the wrapped printer. It returns the alarm state
        // the helper reports after clearing.
        return deviceUtil.clearError();
    }

    @Override
    public void clearRejectBinCounter() throws ConnectionException, SettingsException, ZebraCardException {
        deviceUtil.clearRejectBinCounter();
    }

    @Override
    public List<String> getAvailableCardTypes() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.getAvailableCardTypes();
    }

    @Override
    public MemoryInfo getAvailableMemory() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.getAvailableMemory();
    }

    @Override
    public CardTypeInfo getCardTypeInformation(String cardType) throws ConnectionException, SettingsException, ZebraCardException, ZebraIllegalArgumentException {
        // The card type name passes unchanged. Rejection of an unknown name comes from the device
        // helper as ZebraIllegalArgumentException.
        return deviceUtil.getCardTypeInformation(cardType);
    }

    @Override
    public String getLog(LogType type, boolean includePowerMonitor) throws ConnectionException, ZebraCardException {
        return deviceUtil.getLog(type, includePowerMonitor);
    }

    @Override
    public Map<String, String> getWirelessRadioStatus() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.getWirelessRadioStatus();
    }

    @Override
    public Map<String, String> getWirelessStatus() throws ConnectionException, SettingsException, ZebraCardException {
        return deviceUtil.getWirelessStatus();
    }

    @Override
    public void resumeFromStandby() throws ConnectionException, ZebraCardException {
        deviceUtil.resumeFromStandby();
    }

    @Override
    public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeout) throws ConnectionException, SettingsException, ZebraCardException {
        // The timeout passes unchanged, and its unit and range are whatever the device helper
        // applies.
        return deviceUtil.scanWirelessAccessPoints(timeout);
    }

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        // The printer-wide settings calls from here on all go to the wrapped printer, separate
        // from the per-job settings further down.
        return printer.getAvailableSettings();
    }

    @Override
    public String getSettingValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return printer.getSettingValue(setting);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> settings) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return printer.getSettingsValues(settings);
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return printer.getAllSettingValues();
    }

    @Override
    public void setSetting(String setting, String value) throws SettingsException {
        printer.setSetting(setting, value);
    }

    @Override
    public void setSettings(Map<String, String> newSettings) throws SettingsException {
        printer.setSettings(newSettings);
    }

    @Override
    public String getSettingRange(String setting) throws SettingsException {
        return printer.getSettingRange(setting);
    }

    @Override
    public boolean isSettingValid(String setting, String value) throws SettingsException {
        return printer.isSettingValid(setting, value);
    }

    @Override
    public boolean isSettingReadOnly(String setting) throws SettingsException {
        return printer.isSettingReadOnly(setting);
    }

    @Override
    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        return printer.isSettingWriteOnly(setting);
    }

    /**
     * Calls that take a job id pass it straight to the wrapped printer. This layer does no lookup
     * or checking of the id.
     */
    @Override
    public void cancel(int jobId) throws ConnectionException, ZebraCardException {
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
        return printer.positionCard();
    }

    @Override
    public int magEncode(int jobId, String track1Data, String track2Data, String track3Data) throws ConnectionException, SettingsException, ZebraCardException {
        // The three track strings pass unchanged, so handling of a null or empty track is left to
        // the wrapped printer.
        return printer.magEncode(jobId, track1Data, track2Data, track3Data);
    }

    @Override
    public int print(int jobId, List<GraphicsInfo> graphics) throws ConnectionException, SettingsException, ZebraCardException {
        // The graphics list passes as given, with nothing copied or checked here.
        return printer.print(jobId, graphics);
    }

    @Override
    public int printTemplate(int jobId, TemplateJob templateJob) throws ConnectionException, SettingsException, ZebraCardException {
        return printer.printTemplate(jobId, templateJob);
    }

    @Override
    public int printAndMagEncode(int jobId, List<GraphicsInfo> graphics, String track1Data, String track2Data, String track3Data) throws ConnectionException, SettingsException, ZebraCardException {
        return printer.printAndMagEncode(jobId, graphics, track1Data, track2Data, track3Data);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSourceFilter) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        // This one-argument overload calls the wrapped printer's own one-argument form rather than
        // the two-argument overload below.
        return printer.readMagData(dataSourceFilter);
    }

    @Override
    public MagTrackData readMagData(EnumSet<DataSource> dataSourceFilter, boolean requireEncrypted) throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        return printer.readMagData(dataSourceFilter, requireEncrypted);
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
    public int smartCardEncode(int jobId) throws ConnectionException, SettingsException, ZebraCardException {
        return printer.smartCardEncode(jobId);
    }

    @Override
    public void abort(boolean stopAll) throws ConnectionException, ZebraCardException {
        // Abort, reservation, session, barcode, reject and smart card retry calls go to the job
        // helper. The wrapped printer also holds its own job object over the same connection.
        jobUtil.abort(stopAll);
    }

    @Override
    public ReservationInfo getReservationStatus(int deviceReservationId) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
        // The reservation id passes unchanged, and an invalid id is reported by the job helper as
        // ZebraIllegalArgumentException.
        return jobUtil.getReservationStatus(deviceReservationId);
    }

    @Override
    public ReservationInfo isDeviceInSession() throws ConnectionException, ZebraCardException {
        return jobUtil.isDeviceInSession();
    }

    @Override
    public BarcodeReadInfo readBarcodeData() throws ConnectionException, SettingsException, ZebraCardException, TimeoutException {
        return jobUtil.readBarcodeData();
    }

    @Override
    public void reject() throws ConnectionException, ZebraCardException {
        jobUtil.reject();
    }

    @Override
    public void releaseDeviceReservation(int reservationId) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
        jobUtil.releaseDeviceReservation(reservationId);
    }

    @Override
    public void retrySmartCard(SmartCardType action) throws ConnectionException, SettingsException, ZebraCardException, ZebraIllegalArgumentException {
        jobUtil.retrySmartCard(action);
    }

    @Override
    public int reserveDevice(ReservationType reservationType) throws ConnectionException, ZebraCardException {
        // Returns the reservation id produced by the job helper. That id is what
        // releaseDeviceReservation and getReservationStatus expect.
        return jobUtil.reserveDevice(reservationType);
    }

    @Override
    public void calibrateLaminate() throws ConnectionException, SettingsException, ZebraCardException {
        // The laminator calls from here on go to the laminator helper, which shares the connection
        // and command objects with the other helpers.
        laminatorUtil.calibrateLaminate();
    }

    @Override
    public LaminatorCardCountInfo getLaminatorCardCount() throws ConnectionException, SettingsException, ZebraCardException {
        return laminatorUtil.getLaminatorCardCount();
    }

    @Override
    public LaminatorInfo getLaminatorInformation() throws ConnectionException, SettingsException, ZebraCardException {
        return laminatorUtil.getLaminatorInformation();
    }

    @Override
    public Map<String, String> getLaminatorSensorStates() throws ConnectionException, SettingsException, ZebraCardException {
        return laminatorUtil.getLaminatorSensorStates();
    }

    @Override
    public Map<String, String> getLaminatorSensorValues() throws ConnectionException, SettingsException, ZebraCardException {
        return laminatorUtil.getLaminatorSensorValues();
    }

    @Override
    public String getLaminatorStatus() throws ConnectionException, SettingsException, ZebraCardException {
        return laminatorUtil.getLaminatorStatus();
    }

    @Override
    public void restoreLaminatorDefaultConfiguration() throws ConnectionException, SettingsException, ZebraCardException {
        laminatorUtil.restoreLaminatorDefaultConfiguration();
    }

    @Override
    public SettingsHelperUtilZmotif settingsHelper() {
        // Returns the current helper instance. setConnection replaces it, so callers should fetch
        // it again after switching connections.
        return settingsHelperUtil;
    }

    @Override
    public Set<String> getJobSettings() throws SettingsException {
        // The per-job settings calls from here on go to the wrapped printer, apart from the
        // printer-wide settings above.
        return printer.getJobSettings();
    }

    @Override
    public String getJobSettingValue(String setting) throws SettingsException {
        return printer.getJobSettingValue(setting);
    }

    @Override
    public Map<String, String> getJobSettingsValues(List<String> settings) throws SettingsException {
        return printer.getJobSettingsValues(settings);
    }

    @Override
    public Map<String, String> getAllJobSettingValues() throws SettingsException {
        return printer.getAllJobSettingValues();
    }

    @Override
    public void setJobSetting(String setting, String value) throws SettingsException {
        printer.setJobSetting(setting, value);
    }

    @Override
    public void setJobSettings(Map<String, String> newSettings) throws SettingsException {
        printer.setJobSettings(newSettings);
    }

    @Override
    public String getJobSettingRange(String setting) throws SettingsException {
        return printer.getJobSettingRange(setting);
    }

    @Override
    public boolean isJobSettingValid(String setting, String value) throws SettingsException {
        return printer.isJobSettingValid(setting, value);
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
    public String getJobSettingType(String setting) throws SettingsException {
        return printer.getJobSettingType(setting);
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
    public String getSettingType(String setting) throws SettingsException {
        return printer.getSettingType(setting);
    }

    @Override
    public Map<String, String> processSettingsViaMap(Map<String, String> settingsMap) throws SettingsException, ConnectionException {
        // The map goes to the wrapped printer as given, and its result map is returned unchanged.
        return printer.processSettingsViaMap(settingsMap);
    }

    @Override
    public JobControlHelperUtilZmotif jobControlHelper() {
        // Returns the instance built in the latest init, so it goes stale after a setConnection.
        return jobControlHelperUtil;
    }

    @Override
    public void destroy() throws ZebraCardException {
        // Only the wrapped printer is destroyed. The helpers are left as they are, and this check
        // lets the call finish when printer is null.
        if(printer != null) {
            printer.destroy();
        }
    }

    @Override
    public boolean hasBarcodeReader() throws ConnectionException, SettingsException, ZebraCardException {
        // The barcode reader check comes from the device helper, while the magnetic encoder and
        // laminator checks below come from the wrapped printer.
        return deviceUtil.hasBarcodeReader();
    }

    @Override
    public boolean hasMagneticEncoder() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.hasMagneticEncoder();
    }

    @Override
    public boolean hasLaminator() throws ConnectionException, SettingsException, ZebraCardException {
        return printer.hasLaminator();
    }

    @Override
    public int printTestCard(byte cardType, int templateNumber, boolean print) throws ConnectionException, ZebraCardException, ZebraIllegalArgumentException {
        // The card type byte, template number and print flag pass unchanged. Invalid values are
        // reported by the job helper as ZebraIllegalArgumentException.
        return jobUtil.printTestCard(cardType, templateNumber, print);
    }
}
