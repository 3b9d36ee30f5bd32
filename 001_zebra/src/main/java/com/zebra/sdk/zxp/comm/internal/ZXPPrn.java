/*
 * Wraps a DeviceIO link on top of ZXPBase and adds card-printer operations. Most operations first
 * call isOpen(), then issue a base-class command, and report failure by setting an ID on the
 * caller's Error object rather than by returning a value; 65001 means the link could not be
 * opened. Methods declared to throw Error also pass the error and response through
 * helpers.checkForError. Device information and settings both come from one round trip that sends
 * the ?DI and ?XS queries, parses the raw reply through Helpers, and splits the merged keys by the
 * deviceKeys list. Job bookkeeping lives in in-memory maps keyed by action ID, while queueing,
 * cancel, reprint and resume go to the ProcessJob. setHelpers and setProcessJob must be called
 * before any method that uses those objects.
 */
package com.zebra.sdk.zxp.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.Error;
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
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zxp.common.internal.Debug;
import com.zebra.sdk.zxp.enumeration.internal.OCPDisplayMode;
import com.zebra.sdk.zxp.job.internal.JobVariables;
import com.zebra.sdk.zxp.job.internal.ProcessJob;
import com.zebra.sdk.zxp.settings.internal.ZxpSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
  Implementation of ZXP card printer functionality over USB and network connections.
*/

public class ZXPPrn extends ZXPBase {

    //<editor-fold desc="Member Variables">
    private DeviceIO devIO = null;
    /**
     * Final and zero, so getReservationToken returns 0 for every instance.
     */
    private final int reservationToken = 0;
    /**
     * Count of graphics objects. Only setGraphicsObjectCount changes it, and clearGraphicsData and
     * initGraphicsData reset it to 0.
     */
    private int objectCount = 0;
    /**
     * Starts at 1 and is read and written only through the cleared-flag getter and setter.
     */
    private int graphicsCleared = 1;

    /**
     * Static, so a value stored by setReadMagTimeout on any instance applies to all instances; the
     * default is 70 * 1000 = 70000.
     */
    private static int readMagTimeout = 70 * 1000;

    /**
     * Null until setHelpers is called; every method that dereferences it throws
     * NullPointerException before then.
     */
    private Helpers helpers;
    /**
     * Null until setProcessJob is called; queue, cancel, reprint, resume and count calls depend on
     * it.
     */
    private ProcessJob processJob;

    //<editor-fold desc="Constants">
    final static int MAG_SENSOR =             0x0200;
    /**
     * Sensor masks, each a single distinct bit from 0x0001 up to 0x0200, so several can be OR-ed
     * into one mask and tested together against a status word.
     */
    final static int CARD_IN_FLIPPER =        0x0100;
    final static int FLIPPER_POSITION =       0x0080;
    final static int FEEDER_DOOR =            0x0040;
    final static int PRINT_SYNCH =            0x0020;
    final static int ATM_SENSOR =             0x0010;
    final static int RIBBON_SENSOR =          0x0008;
    final static int CAM_SENSOR_B =           0x0004;
    final static int CAM_SENSOR_A =           0x0002;
    final static int MAIN_DOOR =              0x0001;

    /**
     * Smart-card masks, again single distinct bits (0x0008 and 0x0020).
     */
    final static int SC_INTERNAL = 0x0008;
    final static int SC_EXTERNAL = 0x0020;

    /**
     * Version in two-digit dotted form, e.g. major 01, minor 99, patch 00.
     */
    final static String MIN_SUPPORTED_FW_VERSION = "01.99.00";
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="class Definitions">


    public class GraphicsData {
        /**
         * One image for a card side: its print and graphic types, raw bytes, byte size and pixel
         * dimensions. Instances are stored in grData under an integer key.
         */
        public
        CardSide side;
        public PrintType printType;
        public GraphicType graphicType;
        public byte[] imageData;
        public int imageSize;
        public int imageWidth;
        public int imageHeight;
    }

    /**
     * initGraphicsData recreates this map if it is null, and clearGraphicsData checks for null
     * before clearing it.
     */
    public Map<Integer, GraphicsData> grData = new HashMap<>();

    Map<Integer, JobStatusInfo> jobStatusPair;

    /**
     * Per-job record. initJobStatusMap sets actionID and a "receive_ok" status, setJobStatus
     * overwrites the other fields, and the counters and getJobStatus read them.
     */
    class JobInfo {
        int actionID;
        String status;
        int error;
        int copiesCompleted;
        int copiesRequested;
        String magStatus;
        String contactStatus;
        String contactlessStatus;
    }

    /**
     * Insertion order is kept, so getJobList reports jobs in the order initJobStatusMap registered
     * them; re-registering an ID keeps its original position.
     */
    Map<Integer, JobInfo> jobStatusMap = new LinkedHashMap<>();

    /**
     * Keyed by the integer parsed from each job's "job_id" setting in initJobDataMap.
     */
    public Map<Integer, JobVariables> jobVarMap = new HashMap<>();

    /**
     * Track strings read from a card's magnetic stripe, one field per track.
     */
    class ReadMagData {
        String track1Data;
        String track2Data;
        String track3Data;
    }

    /**
     * Replaced with a fresh object on every setReadMagData call, so each map entry holds its own
     * object and a later job cannot overwrite an earlier job's tracks.
     */
    ReadMagData readMagData = new ReadMagData();

    /**
     * Entries are removed when read, so each job's track data can be fetched once.
     */
    Map<Integer, ReadMagData> readMagDataMap = new HashMap<>();


    /**
     * filterDeviceInfo keeps exactly these keys and filterSettingInfo removes them. This splits
     * the merged ?DI/?XS reply into device information and configurable settings.
     */
    private final String[] deviceKeys = { "lcd.text", "printer_model", "oem_country", "firmware_version", "mab_fw_version",
            "vendor", "printer_serial", "printhead_serial", "print_type", "device.sensors",
            "mag.coercivity", "mag.encoding_type" };

    //</editor-fold>

    //<editor-fold desc="Construction">
    public ZXPPrn(DeviceIO comlink) {
        // The base class receives the same link, and devIO keeps a reference here for the com
        // type, timeouts and the raw Connection.
        super(comlink);
        devIO = comlink;
    }

    public void setHelpers(Helpers helpers) {
        this.helpers =  helpers;
    }
    //</editor-fold>

    //<editor-fold desc="Methods">

    public void addJobToQueue(int actID, Error error)
    {
        // Only action IDs registered through initJobStatusMap can be queued; an unknown ID sets
        // 13003 and nothing reaches the ProcessJob.
        if (jobStatusMap.containsKey(actID))
            processJob.addJobToQueue(actID);
        else
            error.ERRSET_ID(13003);
    }

    public void clearGraphicsData() {
        // A null map is tolerated here. The count is still reset to 0 either way.
        if (grData != null) {
            grData.clear();
        }
        setGraphicsObjectCount(0);
    }

    public void clearOCP(Response response, Error error)
    {
        // The OCP message is cleared only when the link is, or can be, opened.
        if (isOpen()) {
            super.clearOCPMessage(response, error);
        }
        else
            error.ERRSET_ID(65001);
    }

    public void closeDeviceStream() {
        // Only network links are closed here; other link types stay open. A close failure is
        // printed and not reported to the caller.
        if (this.devIO.getComType().contentEquals("ENET")) {
            try {
                this.devIO.close();
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
        }
    }

    public void closeSocket() {
        // isOpen() may reopen a closed link as a side effect. devIO.isOpen() is then checked again
        // before closing, and only network links are closed.
        if (isOpen() && this.devIO.getComType().contentEquals("ENET") && this.devIO.isOpen()) {
            try {
                this.devIO.close();
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void discoverDeviceUri(String friendlyName) {
        super.discoverDeviceUri(friendlyName);
    }

    public void displayOCPMessage(OCPDisplayInfo line, Response response, Error error)
    {
        // The mode comes from the first line alone, and scroll takes precedence over toggle. An
        // empty line list throws IndexOutOfBoundsException here.
        OCPDisplayMode mode;

        if (line.line.get(0).scroll) {
            mode = OCPDisplayMode.Scroll;
        } else if (line.line.get(0).toggle) {
            mode = OCPDisplayMode.Blink;
        } else {
            mode = OCPDisplayMode.Normal;
        }

        if (isOpen()) {
            // The command text is "<mode> 1 <length> <message>". For example, a five-character
            // message "READY" in scroll mode gives "<Scroll value> 1 5 READY". Locale.US keeps the
            // numbers in ASCII digits.
            super.setOCPMessage(String.format(Locale.US, "%d %d %d %s",mode.getValue(), 1, line.line.get(0).message.length(), line.line.get(0).message), response, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    /**
     * Returns only 0 or 1: 1 whenever the ProcessJob reports a positive active job value.
     */
    public int getActiveJobCount() {
        int count = 0;
        if (processJob.getActiveJob() > 0)
            count = 1;
        return count;
    }

    /**
     * Reads the x-direction cleaning interval and stores it trimmed. The entry is omitted if the
     * read set an error.
     */
    private Map<String, String> getCleaningParams(Response response, Error error) throws Error {
        Map<String, String> cleaningParams = new LinkedHashMap<>();
        String xDirPath_in;

        if (isOpen()) {
            xDirPath_in = super.getCleanInterval(response, error);
            if (error.getID() == 0) {
                cleaningParams.put("cleaning_thresholds.x_direction_card_path", xDirPath_in.trim());
            }
        } else error.ERRSET_ID(65001);
        
        // Runs whether or not the link opened, so a 65001 set just above also goes through this
        // check.
        helpers.checkForError(error, response);
        return cleaningParams;
    }

    public String getComType() {
        return this.devIO.getComType();
    }

    /**
     * Stages run in a fixed chain, and each stage runs only while the Error ID is still 0:
     * extended settings, smart-card serial, network, OCP, cleaning, then magnetic encoder and
     * print optimization. A failure stops the later stages, so the map holds only the earlier
     * results. A closed link sets 65001 and throws the Error.
     */
    public Map<String, String> getConfiguration(Response response, Error error) throws Error, SettingsException {
        Map<String, String> deviceParams = new LinkedHashMap<>();

        if (isOpen()) {
            deviceParams.putAll(getExtendedSettingsInfo(response, error));
            if (error.getID() == 0) {
                deviceParams.putAll(getSmartcardSerialNumber(response, error));
                if (error.getID() == 0) {
                    deviceParams.putAll(getNetworkParams(response, error));
                    if (error.getID() == 0) {
                        deviceParams.putAll(getOCPParams(response, error));
                        if (error.getID() == 0) {
                            deviceParams.putAll(getCleaningParams(response, error));
                            if (error.getID() == 0) {
                                // Magnetic-encoder parameters are added only on printers that
                                // report an encoder. Printers without one skip this stage but
                                // still reach the print-optimization entry.
                                if (helpers.hasMagEncoder(error)) {
                                    deviceParams.putAll(getMagEncoderParams(response, error));
                                }
                                if (error.getID() == 0) {
                                    /* Get the Print Optimization Mode*/
                                    if (helpers.isDamuPrinter()) {
                                        // Only these printers are asked for their mode; every
                                        // other printer reports the fixed value "Speed".
                                        deviceParams.put("imaging_parameters.print_optimization", getPrintOptimizationMode(response, error));
                                    } else {
                                        deviceParams.put("imaging_parameters.print_optimization", "Speed");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            error.ERRSET_ID(65001);
            throw error;
        }

        return deviceParams;
    }
    
    /**
     * All five reads run unconditionally, so an earlier failure still lets later calls run with
     * the same Error. The error is checked only once, at the end.
     */
    private Map<String, String> getMagEncoderParams(Response response, Error error) throws Error {
        Map<String, String> magEncoderConfig = new LinkedHashMap<>();

        /* card_mag_x_offset */
        magEncoderConfig.put("mech_adjustments.card_mag_x_offset", super.getMagSensorOffset(response, error));

        /* card_mag_quiet_zone */
        magEncoderConfig.put("mech_adjustments.card_mag_quiet_zone", super.getMagQuietZone(response, error));

        /* mag_start_sentinel_corrections.track1 */
        magEncoderConfig.put("mag_start_sentinel_corrections.track1",
                             super.getMagStartSentinelValue(1, response, error));

        /* mag_start_sentinel_corrections.track2 */
        magEncoderConfig.put("mag_start_sentinel_corrections.track2",
                             super.getMagStartSentinelValue(2, response, error));

        /* mag_start_sentinel_corrections.track3 */
        magEncoderConfig.put("mag_start_sentinel_corrections.track3",
                             super.getMagStartSentinelValue(3, response, error));

        helpers.checkForError(error, response);
        return magEncoderConfig;
    }
    
    /**
     * The error is checked before the serial is stored, so a failing read never reaches the map
     * put.
     */
    protected Map<String, String> getSmartcardSerialNumber(Response response, Error error) throws Error {
        Map<String, String> smartCardSn = new LinkedHashMap<>();
        String serialNumber = super.getSmartCardSerialNumber(response, error);
        helpers.checkForError(error, response);
        smartCardSn.put("internal_encoder.SerialNumber", serialNumber);

        return smartCardSn;
    }

    /**
     * When checkConnection is false, isOpen() is skipped, so no reopen is attempted. An Error that
     * arrives with a non-zero ID skips the query entirely.
     */
    public Map<String, String> getDeviceInfo(Response response, Error error, boolean checkConnection) throws Error {
        Map<String, String> deviceInfo = new LinkedHashMap<>();

        //open device
        if(checkConnection && !isOpen()) {
            error.ERRSET_ID(65001);
        }

        if (error.getID() == 0) {
            Map<String, String> temp = getExtendedDeviceInfo(response, error);
            if (error.getID() == 0) {
                deviceInfo.putAll(temp);

                // Keep only the first word of the vendor name
                String vendor = deviceInfo.get("vendor");
                int pos = 0;
                // For example, a vendor of "ABC Corp" becomes "ABC". A name with no space is left
                // as is. If the reply lacked a "vendor" key, vendor would be null and indexOf
                // would throw.
                if ((pos = vendor.indexOf(" ")) != -1) {
                    deviceInfo.put("vendor", vendor.substring(0, pos));
                }
            }
        }

        helpers.checkForError(error, response);
        return deviceInfo;
    }
    
    @Override
    protected String getPrintOptimizationMode(Response response, Error error) {
        String printOptimizationMode = "";

        if (isOpen()) {
            String modeValue = super.getPrintOptimizationMode(response, error);
            if (error.getID() == 0) {
                int mode = Integer.parseInt(modeValue.trim());
                printOptimizationMode = PrintOptimizationMode.fromInteger(mode).toString();
            }
        } else {
            error.ERRSET_ID(65001);
        }

        return printOptimizationMode;
    }

    @Override
    public String getDeviceStatus(Response response, Error error)
    {
        String deviceStatus = "";

        if (isOpen()) {
            deviceStatus = super.getDeviceStatus(response, error);
            if (error.getID() == 0) {
                String temp = deviceStatus;
                deviceStatus = helpers.parseStatusResponse(temp, response, error);
            }
        }
        else
            error.ERRSET_ID(65001);

        return deviceStatus;
    }

    /**
     * When command is true, sends the device-info query ?DI; otherwise it sends the status query
     * ?XS. Network links are reopened first through the base open with an empty host, port 9100
     * and all flags false. Any exception becomes 65535 unless an error was already set, and is
     * logged.
     */
    private Map<String, String> getExtCmdData(boolean command, Response response, Error error)
    {
        Map<String, String> deviceInfoResp = new LinkedHashMap<>();
        String ipAionly = "", host_name = ipAionly;
        short port = 9100;

        try {
            boolean boola = false;
            String extCmd;

            //Establish network connection
            if (devIO.getComType().contentEquals("ENET"))
                super.open(host_name, port, boola, boola, error, boola);

            if (error.getID() == 0) {
                extCmd = command ? "?DI" : "?XS";
                // ESC <query> <cr>, followed by ESC "E 2" <cr>
                extCmd = String.format(Locale.US, "%s%s%s%s", "\u001b", extCmd, "\r", "\u001b" + "E 2" + "\r");
                // ISO-8859-1 encodes each character as one byte, so the string length equals the
                // byte count. For "?DI" that is ESC, three query characters, CR, then ESC "E 2"
                // CR: 1 + 3 + 1 + 5 = 10 bytes.
                super.writeData(extCmd.getBytes("ISO-8859-1"), extCmd.length(),  error);
                if (error.getID() == 0)
                    deviceInfoResp.putAll(parseExtCommandResponseData(command, response, error));
            }
        }
        catch (Exception ex) {
            if (error.getID() == 0)
                error.ERRSET_ID(65535);
            Debug.print(Debug.stackTraceToString(ex), Debug.DataLogType.Error);
        }

        return deviceInfoResp;
    }

    /**
     * Reads a single reply of at most 1024 bytes. A reply of 0 bytes returns an empty map and
     * leaves the error untouched.
     */
    protected Map<String, String> parseExtCommandResponseData(boolean command, Response response, Error error) throws NumberFormatException
    {
        byte[] resp = new byte[1024];
        Map<String, String> deviceInfo = new LinkedHashMap<>();

        int size = super.readData(resp, error);
        if (error.getID() == 0)
        {
            if (size > 0)
            {
                // A valid ?DI reply must be at least 184 bytes and a ?XS reply at least 122.
                // Anything shorter counts as a failed reply.
                if((command) && (size >= 184))
                {
                    deviceInfo.putAll(helpers.parseExtDevInfo(resp, size, response, error));
                }
                else if(!command && (size >= 122))
                {
                    deviceInfo.putAll(helpers.parseExtStatusInfo(resp, size, response, error));
                }
                else
                {
                    // 21 = NAK
                    if(size > 1 && resp[0] == 21) {
                        // A short NAK reply with more than one byte carries an alarm code, which
                        // is copied into response before the generic 65006 is set.
                        getErrorFromResponseData(resp, size, response);
                        error.ERRSET_ID(65006);
                    }
                    else {
                        // Any other short reply also marks response itself with 65006 and zero
                        // data length, so callers that read only response see the failure.
                        error.ERRSET_ID(65006);
                        response.errorCode = 65006;
                        response.dataLength = 0;
                    }
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Takes the single character after the first byte as the alarm digit. For example, bytes NAK,
     * '4', ... give alarmCode 4. Replies of three bytes or fewer get errorCode 65535 instead. A
     * non-digit there throws NumberFormatException.
     */
    protected void getErrorFromResponseData(byte[] resp, int size, Response response)throws NumberFormatException{
        if (size > 3) {
            String alarmStr = (new String(resp, 0, size)).substring(1,2);
            response.alarmCode = Integer.parseInt(alarmStr);
        } else {
            response.errorCode = 65535;
        }
        response.dataLength = 0;
    }

    /**
     * Runs ?DI then ?XS and merges the two replies. On an error it returns the unfiltered partial
     * map at once; on success it keeps only the deviceKeys entries.
     */
    private Map<String, String> getExtendedDeviceInfo(Response response,Error error)
    {
        Map<String, String> deviceInfo = new LinkedHashMap<>();

        deviceInfo.putAll(getExtCmdData(true, response, error));
        if (error.getID() != 0)
            return deviceInfo;

        deviceInfo.putAll(getExtCmdData(false, response, error));
        if (error.getID() != 0)
            return deviceInfo;

        return filterDeviceInfo(deviceInfo);
    }

    /**
     * Same two queries as getExtendedDeviceInfo, but on success it removes the deviceKeys entries
     * and keeps everything else, so the two methods never share a key.
     */
    private Map<String, String> getExtendedSettingsInfo(Response response,Error error)
    {
        Map<String, String> deviceInfo = new LinkedHashMap<>();

        deviceInfo.putAll(getExtCmdData(true, response, error));
        if (error.getID() != 0)
            return deviceInfo;

        deviceInfo.putAll(getExtCmdData(false, response, error));
        if (error.getID() != 0)
            return deviceInfo;

        return filterSettingInfo(deviceInfo);
    }


    private Map<String,String> filterSettingInfo(Map<String, String> deviceInfoMap)
    {
        // Alters the passed map in place and returns that same map.
        final List<String> settings = Arrays.asList(deviceKeys);

        for (String key: settings) {
            if(deviceInfoMap.containsKey(key)) {
                deviceInfoMap.remove(key);
            }
        }
        return deviceInfoMap;
    }

    private Map<String,String> filterDeviceInfo(Map<String, String> deviceInfoMap)
    {
        // Builds a new map in deviceKeys order, so keys are returned in that fixed order
        // regardless of reply order.
        Map<String,String> settingsMap = new LinkedHashMap<>();
        final List<String> settings = Arrays.asList(deviceKeys);

        for (String key: settings) {
            if(deviceInfoMap.containsKey(key)) {
                settingsMap.put(key, deviceInfoMap.get(key));
            }
        }
        return settingsMap;
    }

    // getGraphicsClearedFlag
    int getGraphicsClearedFlag() {
        return graphicsCleared;
    }

    public int getGraphicsObjectCount() {
        return objectCount;
    }

    Helpers getHelpersRef() {
        return helpers;
    }

    /**
     * Counts registered jobs whose status text contains "done_error".
     */
    public int getJobErrorsCount() {
        int totalErrors = 0;
        for (Map.Entry<Integer, JobInfo> job : jobStatusMap.entrySet())
        {
            if (job.getValue().status.contains("done_error"))
            {
                totalErrors++;
            }
        }
        return totalErrors;
    }

    /**
     * Only the action ID and status text are copied into each entry. A failure while building the
     * list sets 65535, unless an error was already set, and returns the jobs gathered so far.
     */
    public List<JobStatus> getJobList(Error error) {
        List<JobStatus> jobList = new ArrayList<JobStatus>();

        try {
            for (Map.Entry<Integer, JobInfo> job : jobStatusMap.entrySet()) {
                JobStatus jobStatus = new JobStatus();
                jobStatus.jobId = job.getValue().actionID;
                jobStatus.printStatus = job.getValue().status;
                jobList.add(jobStatus);
            }

        } catch (Exception e) {
            if (error.getID() == 0)
                error.ERRSET_ID(65535);
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
        return jobList;
    }

    /**
     * Matching on "done" also matches "done_error", so every job counted by getJobErrorsCount is
     * counted here too.
     */
    public int getJobsCompleteCount() {
        int totalComplete = 0;
        for (Map.Entry<Integer, JobInfo> job : jobStatusMap.entrySet())
        {
            if (job.getValue().status.contains("done"))
            {
                totalComplete++;
            }
        }
        return totalComplete;
    }

    /**
     * Copies the stored record into the caller's object and derives the error description from the
     * numeric code. cardPosition is always set to "". An unknown ID sets 13003 and leaves the
     * object untouched.
     */
    public void getJobStatus(int jobID, JobStatusInfo jobStatusInfo, Error error) {
        if (!jobStatusMap.containsKey(jobID)) {
            Debug.print(String.format("ZXPPrn::GetJobStatus - ActionID %d not found", jobID), Debug.DataLogType.Debug);
            error.ERRSET_ID(13003);
        } else {
            jobStatusInfo.printStatus = jobStatusMap.get(jobID).status;
            jobStatusInfo.errorInfo.value = jobStatusMap.get(jobID).error;
            jobStatusInfo.errorInfo.description = CommandHelperUtil.getStatusMessageString(jobStatusInfo.errorInfo.value);
            jobStatusInfo.copiesCompleted = jobStatusMap.get(jobID).copiesCompleted;
            jobStatusInfo.copiesRequested = jobStatusMap.get(jobID).copiesRequested;
            jobStatusInfo.magneticEncoding = jobStatusMap.get(jobID).magStatus;
            jobStatusInfo.contactSmartCard = jobStatusMap.get(jobID).contactStatus;
            jobStatusInfo.contactlessSmartCard = jobStatusMap.get(jobID).contactlessStatus;
            jobStatusInfo.cardPosition = "";
        }
    }

    /**
     * Each reading runs only if the previous one succeeded. The encoding type maps 0 to "jis" and
     * anything else to "iso", coercivity maps 0 to "Low" and other values to "High", and head
     * placement maps 0 to "back" and other values to "front". A non-numeric reply throws
     * NumberFormatException.
     */
    public Map<String, String> getMagEncoderConfig(Response response, Error error, boolean isMonoXPS) throws NumberFormatException, SettingsException {
        Map<String, String> magEncoderConfig = new LinkedHashMap<>();

        if (helpers.hasMagEncoder(error)) {
            String encodingFormatInfo;

            /* Encoding Type */
            encodingFormatInfo = super.getMagEncodingFormat(response, error);
            if (error.getID() == 0) {
                if (Integer.parseInt(encodingFormatInfo.trim()) == 0) {
                    magEncoderConfig.put("mag.encoding_type", "jis");
                } else {
                    magEncoderConfig.put("mag.encoding_type", "iso");
                }

                /* Coercivity */
                encodingFormatInfo = super.getMagCoercivity(response, error);
                if (error.getID() == 0) {
                    if (Integer.parseInt(encodingFormatInfo.trim()) == 0) {
                        magEncoderConfig.put("mag.coercivity", "Low");
                    } else {
                        magEncoderConfig.put("mag.coercivity", "High");
                    }

                    /* Mag Stripe */
                    encodingFormatInfo = super.getMagHeadPlacement(response, error);
                    if (error.getID() == 0) {
                        if (Integer.parseInt(encodingFormatInfo.trim()) == 0) {
                            magEncoderConfig.put("mag.stripe", "back");
                        } else {
                            magEncoderConfig.put("mag.stripe", "front");
                        }
                    }
                }
            }
        }
        return magEncoderConfig;
    }

    public Map<String, String> getNetworkParams(Response response, Error error) throws Error {
        Map<String, String> networkConfig = new LinkedHashMap<>();
        String params;
        if (isOpen()) {
            // The raw network reply is parsed into key/value pairs by Helpers only after a
            // successful read.
            params = super.getNetParams( response, error);
            if (error.getID() == 0)
                networkConfig.putAll(helpers.parseUsbNetResponse(params, error));
        }
        else {
            error.ERRSET_ID(65001);
        }
        
        helpers.checkForError(error, response);
        return networkConfig;
    }

    public String getOCPDisplay(Response response, Error error) throws Error {
        String ocpString = "";
        Map<String, String> deviceInfo = new HashMap<>();

        if (isOpen()) {
            // Runs the full ?DI/?XS round trip just to read "lcd.text"; the result is null if the
            // reply lacks that key.
            deviceInfo.putAll(getExtendedDeviceInfo(response, error));
            if (error.getID() == 0) {
                ocpString = deviceInfo.get("lcd.text");
            }

        } else {
            error.ERRSET_ID(65001);
        }
        
        helpers.checkForError(error, response);
        return ocpString;
    }

    
    /**
     * Brightness is queried only after contrast succeeds, and both values are stored trimmed.
     */
    private Map<String, String> getOCPParams(Response response, Error error) throws Error {
        Map<String, String> ocpParams = new LinkedHashMap<>();
        String params;

        if (isOpen()) {
            /* Contrast */
            params = super.getContrast(response, error);
            if (error.getID() == 0) {
                ocpParams.put("lcd.contrast", params.trim());

                /* Get brightness */
                params = super.getBrightness(response, error);
                if (error.getID() == 0)
                    ocpParams.put("lcd.brightness", params.trim());
            }
        } else {
            error.ERRSET_ID(65001);
        }
        
        helpers.checkForError(error, response);
        return ocpParams;
    }

    public int getPendingJobCount() {
        return processJob.getPendingJobCount();
    }

    /**
     * Reading is one-shot: the entry is removed after copying, so a second call with the same
     * action ID sets 13003.
     */
    public void getReadMagData(int actionID, MagTrackData magTrackData, Error error) {

        if (!readMagDataMap.containsKey(actionID)) {
            error.ERRSET_ID(13003);
        } else {
            magTrackData.track1Data = readMagDataMap.get(actionID).track1Data;
            magTrackData.track2Data = readMagDataMap.get(actionID).track2Data;
            magTrackData.track3Data = readMagDataMap.get(actionID).track3Data;
            readMagDataMap.remove(actionID);
        }
    }

    public int getReadMagTimeout() {
        return readMagTimeout;
    }

    public int getReadTimeout() {
        return this.devIO.getReadTimeout();
    }

    public int getReservationToken() {
        return reservationToken;
    }

    /**
     * Maps a numeric ribbon type to its name, with several codes sharing one name. For example, 32
     * gives "HALF_YMCKOKO", and any unlisted code gives "Unknown".
     */
    String getRibbonDesc(int ribbonType) {
        String desc = "";

        switch (ribbonType) {
            case 2:
            case 50:
            case 70:
            case 65:
                desc = "YMCKO";
                break;
            case 17:
            case 53:
            case 67:
                desc = "KRO";
                break;
            case 16:
            case 54:
            case 68:
                desc = "KDO";
                break;
            case 0:
            case 1:
            case 57:
            case 58:
            case 62:
            case 63:
                desc = "MONO";
                break;
            case 30:
            case 52:
            case 64:
            case 71:
                desc = "HALF";
                break;
            case 5:
            case 51:
            case 66:
                desc = "YMCKOK";
                break;
            case 32:
                desc = "HALF_YMCKOKO";
                break;
            case 33:
                desc = "THIRD_YMCKOK";
                break;
            default:
                desc = "Unknown";
        }

        return desc;
    }

    /**
     * Sensor states are parsed by Helpers. On printers with a smart-card option, a
     * "SmartCardSensorBlocked" entry of "yes" or "no" is added from a second query.
     */
    public Map<String, String> getDeviceSensorStates(Response response, Error error) {
        Map<String, String> stateMap = new LinkedHashMap<>();
        if (isOpen()) {
            String sensorStates = super.getSensorStates(response, error);
            if (error.getID() == 0) {
                stateMap = helpers.parseSensorStates(sensorStates, error);
                if(helpers.hasSmartCard(error)) {
                    String isBlocked = "no";
                    if(smartCardSensorBlocked(response, error)) {
                        isBlocked = "yes";
                    }
                    stateMap.put("SmartCardSensorBlocked",isBlocked);
                }
            }
        } else {
            error.ERRSET_ID(65001);
        }
        return stateMap;
    }

    /**
     * Returns an empty map when the link is closed or the read fails.
     */
    public Map<String, String> getDeviceSensorValues(Response response, Error error)
    {
        Map<String, String> valueMap = new LinkedHashMap<>();
        if (isOpen())
        {
            String sensorValues = super.getSensorValues(response, error);
            if (error.getID() == 0) {
                valueMap = helpers.parseSensorValues(sensorValues, error);
            }
        }
        else
            error.ERRSET_ID(65001);

        return valueMap;
    }

    /**
     * Counts every registered job, whatever its status.
     */
    public int getTotalJobCount() {
        return jobStatusMap.size();
    }

    public int getWriteTimeout() {
        return this.devIO.getWriteTimeout();
    }

    /**
     * Acts only when the map is null; an existing map and its count are left as they are.
     */
    public void initGraphicsData() {
        if (grData == null) {
            grData = new HashMap<>();
            setGraphicsObjectCount(0);
        }
    }

    /**
     * The image data and settings map are copied separately from the cloned object. The copy is
     * stored under the integer in the "job_id" setting, and re-adding the same ID replaces the
     * earlier entry. A missing or non-numeric job_id throws NumberFormatException.
     */
    public void initJobDataMap(JobVariables jobVariables) {
        JobVariables jobVar = new JobVariables();
        jobVar = jobVariables.clone();
        jobVar.jobImageData = jobVariables.jobImageData.clone();
        jobVar.jobSettings = copyJobSettingsMap(jobVariables.jobSettings);

        int actionID = Integer.parseInt(jobVar.jobSettings.get("job_id"));
        jobVarMap.put(actionID, jobVar);
    }

    /**
     * Makes a new map holding the same keys and values in the source's iteration order; later puts
     * to either map do not affect the other.
     */
    public Map<String, String> copyJobSettingsMap(Map<String, String> jobSettingsMap)
    {
        Map<String, String> jsMap = new LinkedHashMap<>();

        for (Map.Entry<String, String> contactList
                : jobSettingsMap.entrySet()) {
            jsMap.put(contactList.getKey(), contactList.getValue());
        }

        return jsMap;
    }

    /**
     * Registering an existing ID replaces its record, resetting it to "receive_ok" with zeroed
     * counters.
     */
    public void initJobStatusMap(int actionID) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.actionID = actionID;
        jobInfo.status = "receive_ok";
        jobStatusMap.put(actionID, jobInfo);
    }

    /**
     * Not a pure check: a closed link is opened here. The result is false only when that open
     * throws ConnectionException.
     */
    public boolean isOpen() {

        boolean isOpen = true;
        if(!devIO.isOpen()) {
            try {
                devIO.getConnection().open();
            } catch (ConnectionException e) {
                isOpen = false;
            }
        }

        return isOpen;
    }

    public boolean isPort80Active() {
        return isPort80Active;
    }

    /**
     * The "x" placeholder becomes the tick value, and the second digit selects the direction. For
     * example, tick 250 toward the output gives "MMM 250 1 0".
     */
    public void moveCard(boolean toOutput, int tick, Response response, Error error)
    {
        String move_cmd;
        if (isOpen()) {

            if(toOutput)
                move_cmd = "MMM x 1 0";
            else
                move_cmd = "MMM x 0 0";

            super.moveCard(move_cmd.replace("x", Integer.toString(tick)), response, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    // SendFirmwareData
    private void sendFirmwareData(byte[] data, Error error) {
        try {
            int length = data.length, cal_size = 4096, retIndx = 0;
            int checksum = 0;
            byte[] header = new byte[8], trailer = new byte[2];
            byte[] data_send = null;

            header[0] = 27;
            header[1] = (byte) 'D';
            header[2] = (byte) 'C';
            header[3] = (byte) ' ';

            header[4] = (byte) ((length >> 24) & 0xFF);
            header[5] = (byte) ((length >> 16) & 0xFF);
            header[6] = (byte) ((length >> 8) & 0xFF);
            header[7] = (byte) (length & 0xFF);

            super.writeData(header, header.length, error);
            if (error.getID() == 0) {
                int v = 0;

                while (length > 0) {
                    data_send = new byte[cal_size];
                    if (length >= cal_size) {
                        // retIndx counts chunks already sent, so chunk n starts at offset n *
                        // 4096.
                        System.arraycopy(data, (retIndx++) * cal_size, data_send, 0, cal_size);
                        v = cal_size;
                    }
                    else {
                        System.arraycopy(data, (retIndx++) * cal_size, data_send, 0, length);
                        v = length;
                    }
                    super.writeData(data_send, v, error);
                    if (error.getID() > 0) {
                        break;
                    }
                    Utilities.wait(20);
                    length -= v;
                    // XOR runs over the bytes just sent. Sign extension of negative bytes affects
                    // only the upper bits, which the byte cast in the trailer discards.
                    for(int c = 0; c < v; c++) {
                        checksum ^= data_send[c];
                    }
                }

                /* add cksum and cr to the stream */
                trailer[0] = (byte) checksum;
                trailer[1] = 13;

                super.writeData(trailer , trailer.length, error);
            }
        }
        catch (Exception ex) {
            if (error.getID() == 0) {
                error.ERRSET_ID(65535);
            }
            Debug.print(Debug.stackTraceToString(ex), Debug.DataLogType.Error);
        }
    }

    // SetGraphicsClearedFlag
    public void setGraphicsClearedFlag(int clearedFlag) {
        graphicsCleared = clearedFlag;
    }

    public void setGraphicsObjectCount(int gotCount) {
        objectCount = gotCount;
    }

    /**
     * Both offsets are sent as one space-separated "front back" string.
     */
    public void setHalfPanelOffset(String front, String back, Response response, Error error)
    {
        if (isOpen()) {
            super.setHalfPanelOffsets(String.format("%s %s", front, back), response, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    @Override
    public void setHttpPort(short portNbr) {
        super.setHttpPort(portNbr);
    }

    public void setJobCancelFlag(int actionID, Error error)
    {
        // Only a positive ID is checked against the registered jobs; zero or negative IDs skip the
        // lookup.
        if (actionID > 0) {
            if (!jobStatusMap.containsKey(actionID)) {
                Debug.print(String.format("ZXPPrn::SetJobCancelFlag - jobId %d not found", actionID), Debug.DataLogType.Error);
                error.ERRSET_ID(13003);
            }
        }

        // An error already set before this call also stops the cancel from reaching the
        // ProcessJob.
        if (error.getID() == 0) {
            processJob.setJobCancelFlag(actionID);
        }
    }

    public void setJobReprintFlag(int actionID, Error error)
    {
        processJob.reprintLastJob(actionID,error);
    }

    public void setJobResumeFlag()
    {
        processJob.setJobResumeFlag();
    }

    /**
     * Overwrites every tracked field of a registered job at once. An unknown ID is logged and sets
     * 13003.
     */
    public void setJobStatus(int actionID, String status, int errCode, int copiesComplete, int copiesRequested, String magStatus, String contactStatus, String contactlessStatus, Error error) {

        if (jobStatusMap.containsKey(actionID)) {
            jobStatusMap.get(actionID).status = status;
            jobStatusMap.get(actionID).error = errCode;
            jobStatusMap.get(actionID).copiesCompleted = copiesComplete;
            jobStatusMap.get(actionID).copiesRequested = copiesRequested;
            jobStatusMap.get(actionID).magStatus = magStatus;
            jobStatusMap.get(actionID).contactStatus = contactStatus;
            jobStatusMap.get(actionID).contactlessStatus = contactlessStatus;
        } else {
            Debug.print(String.format("ZXPPrn::setJobStatus - jobId %d not found", actionID), Debug.DataLogType.Error);
            error.ERRSET_ID(13003);
        }
    }

    public void setProcessJob(ProcessJob pJob) {
        processJob = pJob;
    }

    /**
     * Storing again under the same action ID replaces that ID's unread track data.
     */
    public void setReadMagData(int actionID, String track1Data, String track2Data, String track3Data) {
        // Each job keeps its own track data
        readMagData = new ReadMagData();
        readMagData.track1Data = track1Data;
        readMagData.track2Data = track2Data;
        readMagData.track3Data = track3Data;
        readMagDataMap.put(actionID, readMagData);
    }

    /**
     * Writes the static field, changing the timeout for every instance.
     */
    public void setReadMagTimeout(int timeout) {
        ZXPPrn.readMagTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        this.devIO.setReadTimeout(timeout);
    }

    public void setWriteTimeout(int timeout) {
        this.devIO.setWriteTimeout(timeout);
    }

    public Connection getConnection(){
      return  this.devIO.getConnection();
    }

    /**
     * A trimmed reply of "0" means blocked, and anything else means not blocked. A closed link or
     * failed read also returns false, with the error set.
     */
    private boolean smartCardSensorBlocked(Response response, Error error)
    {
        String temp;
        boolean isBlocked = false;

        if (isOpen()) {
            temp = super.getSmartCardSensor(response, error);
            if (error.getID() == 0)
            {
                if(temp.trim().equalsIgnoreCase("0"))
                    isBlocked = true;
                else
                    isBlocked = false;
            }
        } else {
            error.ERRSET_ID(65001);
        }

        return isBlocked;
    }

    public void upgradeFirmware(byte[] data, Response response, Error error) {

        if (isOpen()) {
            // Empty or null firmware data sets 65007 without contacting the printer.
            if (data != null && data.length > 0) {
                boolean bWrite = false, bRead = false, bUseHTTP = false;
                String host_name = "";
                short port = 9100;

                // Network links are reopened through the base open with an empty host and port
                // 9100 before the firmware stream is sent.
                if (devIO.getComType().contentEquals("ENET"))
                    super.open(host_name, port, bWrite, bRead, error, bUseHTTP);

                sendFirmwareData(data, error);
            } else {
                error.ERRSET_ID(65007);
            }

        } else {
            error.ERRSET_ID(65001);
        }
    }
    
    //</editor-fold>

    // <editor-fold desc="Overrides">

    @Override
    public void usePort80(boolean usePort80) {
        super.usePort80(usePort80);
    }

    @Override
    public void setAlarmHandler(AlarmHandler alarmHandler) {
        super.setAlarmHandler(alarmHandler);
    }

    @Override
    public void setMagStartSentinelOffset(TrackNumber track, String value, Response response, Error error) {
        if(isOpen()) {
            super.setMagStartSentinelOffset(track, value, response,error);
        }
        else {
            error.ERRSET_ID(65001);
        }
    }

    @Override
    public void setMagTrackDensity(TrackNumber track, String value, Response response, Error error) {
        if(isOpen()) {
            super.setMagTrackDensity(track, value, response,error);
        }
        else {
            error.ERRSET_ID(65001);
        }
    }
    
    @Override
    protected void setPrintOptimizationMode(String mode, Response response, Error error) {
        if (isOpen()) {
            super.setPrintOptimizationMode(Integer.toString(PrintOptimizationMode.fromString(mode).getValue()), response, error);
            if (error.getID() == 0) {
                String monoBias = getMonoBias(response, error);
                if (error.getID() == 0){
                    try {
                        ((ZxpSettings) helpers.getSettings()).setSettingValue("imaging_parameters.monochrome_bias", monoBias, error);
                    } catch (SettingsException e) {
                        error.ERRSET_DESC(65535, e.getLocalizedMessage());
                    }
                }
            }
        } else {
            error.ERRSET_ID(65001);
        }
    }
    
    @Override
    protected String getMonoBias(Response response, Error error) {

        // Keeps only the first space-separated token of a successful reply; for example, "3 0 10"
        // gives "3". A reply of only spaces splits into zero tokens and gives "".
        String getBias = super.getMonoBias(response, error);
        if (error.getID() == 0) {
            String[] temp = getBias.split(" ");
            int total = temp.length;

            if(total >= 1)
                getBias = temp[0].trim();
            else
                getBias = "";
        }
        return getBias;
    }
    // </editor-fold>

}
