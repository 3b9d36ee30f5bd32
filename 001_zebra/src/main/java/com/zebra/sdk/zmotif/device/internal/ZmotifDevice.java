package com.zebra.sdk.zmotif.device.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.DeviceStream;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.DeviceUtilA;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.common.internal.ValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ResetType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCBackup;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.job.internal.JobVariables;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobControl;
import com.zebra.sdk.zmotif.settings.internal.ZMotifSettings;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every device operation below follows one pattern: take both named mutexes, open the connection,
 * talk to the printer through devPrinter or helpers, and always close the socket and release the
 * mutexes in finally. An internal Error is rethrown as ZebraCardException with its own ID. Any
 * other exception caught there gets the generic code 65535.
 */
public class ZmotifDevice extends DeviceUtilA {
    private MutexLock atomic = null;
    private MutexLock symbolicLock = null;

    /**
     * Flag to force the connection to ignore any alarm conditions in the printer.
     */
    private static final boolean IGNORE_ALARMS = true;

    /**
     * Used for socket I/O of commands and responses to the printer
     */
    private DeviceIO device = null;

    /**
     * Utility class with shared helper functions
     */
    private CommandHelperUtil helpers = null;

    /**
     * NOTE: This is the printer for this SDK. Not intended to be API facing.
     */
    private ZMTPrn devPrinter = null;

    /**
     * Utility class to manage settings for all printers
     */
    private SettingsUtil settings = null;

    /**
     * Utility class to manage Job Control settings for all printers
     */
    private JobControlUtil jobSettings = null;

    /**
     * XML specific functions utility class
     */
    private XmlJobControl xmlJobCntrl = null;

    /**
     * Provided functions to be used to validate data sent to the printer
     */
    private JobVariables jobVariables = null;

    private final short zmtHttpPort = 80;
    private final short prnMgrHttpPort = 20532;


    public ZmotifDevice(Connection connection) {
        super(connection);
        this.init(connection);
    }

    /**
     * Initialize the class
     */
    private void init(Connection connection) {
        device = new DeviceStream(connection);
        /////////////////////////////////////////////////////////////////////////////////
        //
        // NOTE: devPrinter is the printer for this SDK. 
        //       It is not intended to be API facing.
        //
        /////////////////////////////////////////////////////////////////////////////////
        devPrinter = new ZMTPrn(device); // ZMTPrn is ZMotif Printer
        jobVariables = new JobVariables();
        // helpers belongs to this ZmotifDevice alone, and getHelpers() returns this device's
        // instance.
        helpers = new CommandHelperUtil(device, devPrinter, jobVariables);
        // devPrinter and helpers refer to each other, so this wiring has to finish before any
        // query below goes through them.
        devPrinter.setHelpers(helpers);
        devPrinter.setJobVariables(jobVariables);
        xmlJobCntrl = new XmlJobControl();

        // These three calls each get a fresh Error that is then dropped, so a failure here is not
        // reported and construction carries on.
        helpers.getCapabilitiesInfo(new Error());
        helpers.getDeviceInfo(new Error());
        helpers.getMediaInfo(new Error());
        // ValidatorUtil holds its references statically, so the most recently constructed device
        // is the one it validates against.
        ValidatorUtil.setHelpers(helpers);
        ValidatorUtil.setJobVariables(jobVariables);
        // Both settings objects take helpers, so they are created only after helpers is fully
        // wired.
        settings = new ZMotifSettings(connection, devPrinter, helpers);
        jobSettings = new ZmotifJobControl(connection, devPrinter, helpers);
        // The settings link is set after construction because ZMotifSettings itself needs helpers
        // first.
        helpers.setSettings(settings);

        // Runs last, after all wiring, because it goes through helpers to read the response header
        // and set the time.
        setClock();
    }

    /**
     * Lock atomic operations using the mutex
     */
    private void ATOMIC_OPERATION() throws Error {
        // This lock is keyed on the connection's simple name. Operations on the same simple name
        // therefore share it.
        atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
    }

    /**
     * Lock symbolic operations using the mutex
     */
    private void SYMBOLIC_LOCK() throws Error {
        // This lock is keyed on the connection's full toString() text rather than its simple name.
        symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
    }

    /**
     * Locks the Mutex
     * 
     * @throws Error
     */
    void lockMutexes() throws Error {
        // The symbolic lock is taken before the atomic one. releaseMutexLocks frees them in the
        // same order.
        SYMBOLIC_LOCK();
        ATOMIC_OPERATION();
    }

    /**
     * Unlocks the Mutex
     */
    private void releaseMutexLocks() {
        // Each field is nulled after unlocking. A call made after lockMutexes failed partway, or a
        // second call, only unlocks what is still held.
        if (symbolicLock != null) {
            symbolicLock.unlock();
            symbolicLock = null;
        }
        if (atomic != null) {
            atomic.unlock();
            atomic = null;
        }
    }

    /**
     * NOTE: This is the printer for this SDK. Not intended to be API facing.
     */
    public ZMTPrn getZmtPrinter() {
        return devPrinter;
    }

    /**
     * Returns reference to the CommandHelperUtil class
     * 
     * @return CommandHelperUtil
     */
    public CommandHelperUtil getHelpers() {
        return helpers;
    }

    /**
     * Returns reference to the JobVariables class
     * 
     * @return JobVariables
     */
    public JobVariables getJobVariables() {
        return jobVariables;
    }

    /**
     * Gets the XML job control object of the printer.
     */
    public XmlJobControl getXmlJobControl() {
        return xmlJobCntrl;
    }

    /**
     * Gets the current settings object of the printer.
     */
    public SettingsUtil getSettings() {
        return settings;
    }

    /**
     * Gets the current job control settings object of the printer.
     */
    public JobControlUtil getJobControlSettings() {
        return jobSettings;
    }

    /**
     * Sets the printer clock to the current machine time if the printer has a clock that is not yet set.
     */
    private void setClock() {
        // No mutex is taken here. Any exception is logged and swallowed, so a clock problem never
        // stops construction.
        Error err = new Error("setClock");
        try {
            connection.open();
            Response response = new Response();
            helpers.getResponseHeader(response, err);
            // The time is written only when the printer reports a clock that has not been set yet.
            // A clock that is already set is left alone.
            if (response.hasClock && !response.timeAlreadySet) {
                helpers.setCurrentTime(err);
            }
        } catch (Exception ex) {
            Debug.print("Device::setClock - Exception:" + Debug.stackTraceToString(ex), Debug.DataLogType.Error);
        } finally {
            devPrinter.closeSocket();
        }
    }

    //////////////////////////////////////////////////////////////////
    //                 ** ZBI Compliant Methods **
    //////////////////////////////////////////////////////////////////

    /**
     * Checks the printer for a current alarm condition.
     * 
     * @return An AlarmInfo Object with the alarm code and its description
     */
    @Override
    public AlarmInfo checkForAlarm() throws ZebraCardException {
        Error err = new Error("CheckForAlarm");
        AlarmInfo retVal = new AlarmInfo();
        try {
            lockMutexes();
            connection.open();

            // The buffer length is passed along with the buffer, so the two values must stay
            // equal.
            int bufferSize = 4096;

            byte[] buffer = new byte[bufferSize];
            Response response = new Response();

            devPrinter.getStatus(0, ZMCGetStatus.zZMCReservationStatus.getValue(), buffer, bufferSize, response, err);
            // With IGNORE_ALARMS, an alarm condition is not treated as an error here, so execution
            // reaches the alarm code read below.
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Extract alarm code
            retVal.value = response.alarmCode;
            // The description is looked up from the same code the printer returned.
            retVal.description = CommandHelperUtil.getStatusMessageString(retVal.value);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return retVal;
    }

    /**
     * Clears the entire OCP Display and optionally locks it. The OEM has complete control over what is displayed on the OCP.
     * 
     * @param lock: whether to lock the display
     */
    @Override
    public void clearOCPDisplay(boolean lock) throws ZebraCardException {
        Error err = new Error("clearOCPDisplay");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(err); // Verify that job session is open

            OCPDisplayInfo info = new OCPDisplayInfo();
            // An empty line map, combined with the true argument below, blanks every line instead
            // of updating some.
            info.line = new HashMap<String, String>(); // Note: We create an empty line set to clear the display
            info.lock = lock;

            Response response = new Response();
            helpers.buildOCPDisplay(info, true, response, err);

            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    /**
     * Provides information about the Card counters for the printer/device instance.
     * 
     * @return A CardCountInfo Object with requested information
     */
    @Override
    public CardCountInfo getCardCount() throws ZebraCardException {
        Error err = new Error("getCardCount");
        CardCountInfo info = new CardCountInfo();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            Map<String, String> nvmInfo = helpers.getTotalCardCount(response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // A missing counter key gives Integer.parseInt a null, which throws
            // NumberFormatException. That is reported as code 65535.
            info.cardsInRejectBin = Integer.parseInt(nvmInfo.get("num_cards_in_reject_bin"));
            info.cardsRejected    = Integer.parseInt(nvmInfo.get("total_cards_rejected"));
            info.totalCards       = Integer.parseInt(nvmInfo.get("total_cards_done"));
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return info;
    }

    /**
     * Provides information about the attached printer.
     * 
     * @return A PrinterInfo Object with requested information
     */
    @Override
    public PrinterInfo getPrinterInformation() throws ZebraCardException {
        Error err = new Error("getPrinterInformation");
        PrinterInfo info = new PrinterInfo();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            Map<String, String> nvmInfo = helpers.getDeviceInfo(response, err, true, false);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Absent keys become "" rather than null. The serial number is decoded only when it is
            // present.
            info.vendor = (nvmInfo.get("vendor") == null) ? "" : nvmInfo.get("vendor");
            info.model = (nvmInfo.get("printer_model") == null) ? "" : nvmInfo.get("printer_model");
            info.serialNumber = (nvmInfo.get("printer_serial") == null) ? "" : CommandHelperUtil.decodeSerialNumber(nvmInfo.get("printer_serial"));
            info.macAddress = (nvmInfo.get("physical_address") == null) ? "" : nvmInfo.get("physical_address");
            info.printheadSerialNumber = (nvmInfo.get("printhead_serial") == null) ? "" : nvmInfo.get("printhead_serial");
            info.oemCode = (nvmInfo.get("oem_country") == null) ? "" : nvmInfo.get("oem_country");
            info.firmwareVersion = (nvmInfo.get("firmware_version") == null) ? "" : nvmInfo.get("firmware_version");
            info.heaterVersion = (nvmInfo.get("hcb_fw_version") == null) ? "" : nvmInfo.get("hcb_fw_version");
            info.mediaVersion = (nvmInfo.get("mab_fw_version") == null) ? "" : nvmInfo.get("mab_fw_version");
            info.zmotifVersion = (nvmInfo.get("zmotif_version") == null) ? "" : nvmInfo.get("zmotif_version");
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return info;
    }

    /**
     * Gets details about the magnetic encoder installed on this device.
     * 
     * @return A MagneticEncoderInfo Object with the requested data.
     */
    @Override
    public MagneticEncoderInfo getMagneticEncoderConfiguration() throws ZebraCardException {
        Error err = new Error("getMagneticEncoderConfiguration");
        MagneticEncoderInfo retVal = new MagneticEncoderInfo();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            Map<String, String> info = helpers.getCapabilitiesInfo(err);
            // This Response is fresh, so only err carries the outcome of getCapabilitiesInfo.
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Either field is null if the printer does not report that key.
            retVal.headType = info.get("mag_encoder");
            retVal.stripeLocation = info.get("mag_stripe");
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return retVal;
    }

    /**
     * Gets details about the media installed in the printer.
     * 
     * @return A list of MediaInfo Objects for the media found.
     */
    @Override
    public List<MediaInfo> getMediaInformation() throws ZebraCardException {
        Error err = new Error("getMediaInformation");
        List<MediaInfo> infoList = new ArrayList<MediaInfo>();
        try {
            lockMutexes();
            connection.open();
            Map<String, String> info = helpers.getMediaInfo(err);
            // The check passes a fresh Response, so only err decides whether this throws.
            CommandHelperUtil.checkForError(err, new Response(), IGNORE_ALARMS);

            // Build media(s)
            MediaInfo ribbonInfo = null;
            MediaInfo filmInfo = null;
            MediaInfo topLaminateInfo = null;
            MediaInfo bottomLaminateInfo = null;

            // The media come back in a fixed order: ribbon, film, top laminate, bottom laminate.
            // Any type with no entries is left out, so the list can be empty.
            if ((ribbonInfo = buildMediaInfo("ribbon", info)) != null) {
                infoList.add(ribbonInfo);
            }
            
            if ((filmInfo = buildMediaInfo("film", info)) != null) {
                infoList.add(filmInfo);
            }

            if ((topLaminateInfo = buildMediaInfo("top_laminate", info)) != null) {
                infoList.add(topLaminateInfo);
            }

            if ((bottomLaminateInfo = buildMediaInfo("bottom_laminate", info)) != null) {
                infoList.add(bottomLaminateInfo);
            }
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return infoList;
    }

    /**
     * Helper method to build the MediaInfo object from the input parameters.
     * 
     * @return A MediaInfo Object with the requested data or NULL if nothing found.
     */
    protected MediaInfo buildMediaInfo(String type, Map<String, String> info) throws NumberFormatException {
        MediaInfo mediaInfo = null;

        // Only entries for this type are used. The keys below are the type name followed by a dot,
        // e.g. "film.panels_remaining".
        Map<String, String> mediaMap = Utilities.filterMap(type, info);
        if ((mediaMap != null) && (mediaMap.size() > 0)) {
            mediaInfo = new MediaInfo();
            mediaInfo.oemCode = (String) mediaMap.get(type + ".oem_country");
            mediaInfo.type = type;
            mediaInfo.description = (String) mediaMap.get(type + ".description");
            // A missing or non-numeric initial_size or panels_remaining throws
            // NumberFormatException to the caller.
            mediaInfo.initialSize = Integer.parseInt((String) mediaMap.get(type + ".initial_size"));
            mediaInfo.panelsRemaining = Integer.parseInt((String) mediaMap.get(type + ".panels_remaining"));
            if (mediaMap.containsKey(type + ".zebra_part_number")) {
                mediaInfo.partNumber = (String) mediaMap.get(type + ".zebra_part_number");
            }
            // Both a missing and an empty part number are reported as "NA", never as null or "".
            if ((mediaInfo.partNumber == null) || (mediaInfo.partNumber.isEmpty())) {
                mediaInfo.partNumber = "NA";
            }
        }
        return mediaInfo;
    }

    /**
     * Gets details about the OCP Display installed in the printer.
     * 
     * @return A OCPDisplayInfo Object with the requested data.
     */
    @Override
    public OCPDisplayInfo getOCPDisplay() throws ZebraCardException {
        Error err = new Error("getOCPDisplay");
        OCPDisplayInfo info = new OCPDisplayInfo();
        // The line map is created before the call so that helpers.getOCPDisplay has a map to fill.
        info.line = new HashMap<String, String>();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            helpers.getOCPDisplay(info, response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return info;
    }

    /**
     * Provides information about current sensor states for this printer.
     * 
     * @return Map with name of sensors and current state
     */
    @Override
    public Map<String, String> getSensorStates() throws ZebraCardException {
        Error err = new Error("getSensorStates");
        Map<String, String> sensorStates = new HashMap<String, String>();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            // The empty map above is replaced by whatever the helper returns.
            sensorStates = helpers.getDeviceSensorStates(response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return sensorStates;
    }

    /**
     * Provides information about current sensor values for this printer.
     * 
     * @return Map with name of sensors and current value
     */
    @Override
    public Map<String, String> getSensorValues() throws ZebraCardException {
        Error err = new Error("getSensorValues");
        Map<String, String> sensorValues = new HashMap<String, String>();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            sensorValues = helpers.getDeviceSensorValues(response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return sensorValues;
    }

    /**
     * Gets details about the smart card hardware installed in the printer.
     * 
     * @return A SmartCardInfo Object with the requested data.
     */
    @Override
    public SmartCardInfo getSmartCardConfiguration() throws ZebraCardException {
        Error err = new Error("getSmartCardConfiguration");
        SmartCardInfo retVal = new SmartCardInfo();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            Map<String, String> info = helpers.getCapabilitiesInfo(err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Each field defaults to "" so that callers never see null when the key is absent.
            retVal.contactlessEncoder = "";
            retVal.contactEncoder = "";
            retVal.serialNumber = "";

            if (info.containsKey("internal_encoder.contactless_encoder")) {
                retVal.contactlessEncoder = info.get("internal_encoder.contactless_encoder");
            }
            // When contact_encoding is present, it alone decides the contact encoder, and "yes" in
            // any case means "internal". contact_station is consulted only when contact_encoding
            // is absent, and "yes" there means "external".
            if (info.containsKey("internal_encoder.contact_encoding")) {
                if (info.get("internal_encoder.contact_encoding").equalsIgnoreCase("yes")) {
                    retVal.contactEncoder = "internal";
                }
            } else {
                if (info.containsKey("internal_encoder.contact_station")) {
                    if (info.get("internal_encoder.contact_station").equalsIgnoreCase("yes")) {
                        retVal.contactEncoder = "external";
                    }
                }
            }
            if (info.containsKey("internal_encoder.SerialNumber")) {
                retVal.serialNumber = info.get("internal_encoder.SerialNumber");
            }
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return retVal;
    }

    /*
     * Gets the current status of the printer/device instance.
     * 
     * @return A PrinterStatusInfo Object with current status
     */
    @Override
    public PrinterStatusInfo getPrinterStatus() throws ZebraCardException {
        Error err = new Error("getPrinterStatus");
        PrinterStatusInfo info = new PrinterStatusInfo();
        // Both AlarmInfo objects are created before the try, so they exist even if the query
        // fails.
        info.alarmInfo = new AlarmInfo();
        info.errorInfo = new AlarmInfo();
        try {
            lockMutexes();
            connection.open();
            Response response = new Response();
            helpers.getGeneralStatus(response, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // The alarm comes from this call's Response. Every other field comes from the static
            // CommandHelperUtil.generalStatus that getGeneralStatus fills. They are read right
            // after the call while the mutexes are still held.
            info.alarmInfo.value = response.alarmCode;
            info.alarmInfo.description = CommandHelperUtil.getStatusMessageString(response.alarmCode);
            info.errorInfo.value = CommandHelperUtil.generalStatus.errorCode;
            info.errorInfo.description = CommandHelperUtil.getStatusMessageString(CommandHelperUtil.generalStatus.errorCode);
            info.jobErrors = CommandHelperUtil.generalStatus.jobErrors;
            info.jobsActive = CommandHelperUtil.generalStatus.jobsActive;
            info.jobsComplete = CommandHelperUtil.generalStatus.jobsComplete;
            info.jobsPending = CommandHelperUtil.generalStatus.jobsPending;
            info.jobsTotal = CommandHelperUtil.generalStatus.jobsTotal;
            info.nextJobID = CommandHelperUtil.generalStatus.nextActionId;
            info.status = CommandHelperUtil.generalStatus.prnStatus;
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return info;
    }

    /**
     * Registers a handle that will be invoked when an alarm is discovered in a particular device.
     * 
     * @param handler: the alarm handler
     */
    @Override
    public void registerAlarmHandler(AlarmHandler handler) {
        // This only stores the handler on devPrinter. No mutex is taken and no connection is
        // opened.
        devPrinter.setAlarmHandler(handler);
    }

    /**
     * Performs a full reset of the printer.
     */
    @Override
    public void reset() throws ZebraCardException {
        Error err = new Error("reset");
        try {
            lockMutexes();
            connection.open();
            // The session check comes first, so a reset is never sent outside a job session.
            helpers.isDeviceInSession(err); // Verify that job session is open

            Response response = new Response();
            // Full is the only reset type this method issues.
            devPrinter.reset(ResetType.Full.getValue(), response, err); // Perform a full reset of the printer
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    /**
     * Updates the entire OCP Display and optionally locks it. The OEM has complete control over what is displayed on the OCP.
     * 
     * @param ocp: the display lines and lock flag
     */
    @Override
    public void setOCPDisplay(OCPDisplayInfo ocp) throws ZebraCardException {
        Error err = new Error("setOCPDisplay");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(err); // Verify that job session is open

            // The arguments are checked after the mutexes and the session check. A null display or
            // null line map is rethrown as ZebraCardException with code 65008.
            if (ocp == null) {
                err.ERRSET_DESC(65008, "OCPDisplay cannot be null.");
                throw (err);
            } else if (ocp.line == null) {
                err.ERRSET_DESC(65008, "OCPDisplay.Line cannot be null.");
                throw (err);
            }

            Response response = new Response();
            // false marks an update, as opposed to the clear in clearOCPDisplay.
            helpers.buildOCPDisplay(ocp, false, response, err);

            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    /**
     * Installs the given firmware file onto the target device.
     * 
     * @param filepath: the full path, including file name, of the firmware binary file
     */
    @Override
    public void upgradeFirmware(String filepath) throws ZebraCardException {
        Error err = new Error("upgradeFirmware");
        try {
            lockMutexes();
            connection.open();
            helpers.isDeviceInSession(err); // Verify that job session is open

            // The path is checked before anything is read from the printer. A null or empty path
            // fails with code 65008.
            if (filepath == null || filepath.isEmpty()) {
                err.ERRSET_DESC(65008, "Argument 'firmwareFilePath' is empty or null.");
                throw (err);
            }

            Response response = new Response();
            // The security flags are read before the file so that the authentication check below
            // can use them.
            SecurityInfo securityInfo = helpers.getSecurityFlags(err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Open the passed in fw file.
            final byte[] firmwareFile = FileUtils.read(filepath);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);

            // Backup printer
            devPrinter.clearError(response, err);
            devPrinter.nvmBackup(ZMCBackup.zZMCSaveNewBackup.getValue(), null, 0, response, err);

            // Printers with authentication enabled are not supported
            if (securityInfo.authenticationEnabled) {
                String format = "Security features are not currently supported.";
                throw new ZebraCardException(format);
            }
            devPrinter.sendJob(3, firmwareFile.length, ZMCJobType.zZMCUpgradeFirmware, firmwareFile, err);
            CommandHelperUtil.checkForError(err, response, IGNORE_ALARMS);
            
            // The cached capability, device and media data are dropped, because they were read
            // from the previous firmware and may no longer match.
            helpers.clearAllCachedInfo();
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (ConnectionException ex1) {
            throw new ZebraCardException(ex1.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    /**
     * Checks if this device has a Magnetic Encoder. It is a quicker call than requesting Card Configuration or Printer Settings.
     */
    @Override
    public boolean hasMagneticEncoder() throws ZebraCardException {
        Error err = new Error("hasMagneticEncoder");
        try {
            lockMutexes();
            connection.open();
            // The value is returned from inside try, so finally still closes the socket and
            // releases both mutexes.
            return helpers.hasMagneticEncoder(err);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (ConnectionException ex1) {
            throw new ZebraCardException(ex1.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    /**
     * Checks the print capability of this device.
     */
    @Override
    public TransferType getPrintCapability() throws ZebraCardException {
        Error err = new Error("getPrintCapability");
        TransferType retVal;
        try {
            lockMutexes();
            connection.open();
            Map<String, String> info = helpers.getCapabilitiesInfo(err);
            CommandHelperUtil.checkForError(err, new Response(), IGNORE_ALARMS);
            // Only "2_side", in any case, counts as dual-sided. Every other value is treated as
            // single-sided.
            if (info.get("print_type").equalsIgnoreCase("2_side")) {
                retVal = TransferType.DualSided;
            } else {
                retVal = TransferType.SingleSided;
            }
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (ConnectionException ex1) {
            throw new ZebraCardException(ex1.getMessage());
        } catch (Exception ex) {
            throw new ZebraCardException(err.getMethod(), ex.getMessage(), 65535);
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
        return retVal;
    }

    /**
     * Checks if this device has a Laminator. It is a quicker call than requesting Card Configuration or Printer Settings.
     */
    @Override
    public boolean hasLaminator() throws ZebraCardException {
        Error err = new Error("hasLaminator");
        try {
            lockMutexes();
            connection.open();
            return helpers.hasLaminator(err);
        } catch (com.zebra.sdk.common.card.comm.internal.Error ex) {
            throw new ZebraCardException(err.getMethod(), ex.getDesc(), ex.getID());
        } catch (ConnectionException ex1) {
            throw new ZebraCardException(ex1.getMessage());
        } finally {
            devPrinter.closeSocket();
            releaseMutexLocks();
        }
    }

    //////////////////////////////////////////////////////////////////
    //                 ** Internal Helper Class **
    //////////////////////////////////////////////////////////////////

    /**
     * Internal helper class for tracking parsed device connection data (i.e. name, type)
     */
    @SuppressWarnings("unused")
    class ValidDevice {
        boolean isEthernetDevice = false;
        String tmpDeviceName = "";
    }
}
