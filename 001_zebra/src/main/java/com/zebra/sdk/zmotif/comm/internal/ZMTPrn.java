/*
 * Wraps the base command set for one printer. Each command method first checks the device
 * connection, reopening it if needed, and sets error 65001 without sending anything if that fails.
 * Results come back through the caller's Response and Error objects, not through return values.
 * sendJob runs a whole job in order: set the clock, read the security flags, startAction,
 * beginJob, one sendGraphics per stored graphics object, endJob and endAction; firmware upgrades
 * use writeData in place of the job steps. Graphics objects are kept in grData alongside a
 * separate count, while the symbolic name and the magnetic read timeout are static and shared by
 * all instances.
 */
package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.zmotif.common.internal.Common;
import com.zebra.sdk.zmotif.common.internal.Debug;
import com.zebra.sdk.zmotif.common.internal.SecurityInfo;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCBackup;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.job.internal.JobVariables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class ZMTPrn extends ZMCBase {
    private DeviceIO devIO = null;
    private CommandHelperUtil helpers;
    /**
     * Static, so setting the name through one instance changes it for every instance.
     */
    private static String symbolicName = "";

    private int reservationToken = 0;

    private int objectCount = 0;
    /**
     * Starts at 1 and is read and written only through the flag accessors below.
     */
    private int graphicsCleared = 1;

    private JobVariables jobVariables;

    /**
     * Graphics objects are keyed by index from 0. sendJob reads keys 0 through objectCount - 1, so
     * the count must match the stored entries.
     */
    public Map<Integer, GraphicsData> grData = new HashMap<>();

    /**
     * Static with a default of 70000, so the setter changes the value for all instances.
     */
    private static int readMagTimeout = 70000;

    /**
     * Should only be used for rare use-cases within the SDK. Please use main constructor with DeviceIO object.
     */
    ZMTPrn() {
        // Leaves devIO null, so the connection checks and command methods need an instance built
        // with a DeviceIO.
        super(null);
    }

    public ZMTPrn(DeviceIO devIO) {
        super(devIO);
        this.devIO = devIO;
    }

    public void setHelpers(CommandHelperUtil helpers) {
        this.helpers = helpers;
    }

    public void setJobVariables(JobVariables jobVariables) {
        this.jobVariables = jobVariables;
    }

    /**
     * Provide access to the helper classes
     *
     * @return the command helper interface
     */
    CommandHelperUtil getHelpers() {
        return this.helpers;
    }

    /**
     * When the link is closed this tries to reopen it, and returns true once open() returns
     * without a ConnectionException. Every command method calls this first, so a command can
     * reopen the connection as a side effect.
     */
    public boolean isOpen() {
        boolean open = true;
        if (!this.devIO.isOpen()) {
            try {
                this.devIO.getConnection().open();
            } catch (ConnectionException ex) {
                open = false;
            }
        }
        return open;
    }

    void setSymbolicName(String symbolicName) {
        ZMTPrn.symbolicName = symbolicName;
    }

    public String getSymbolicName() {
        return ZMTPrn.symbolicName;
    }

    boolean isPort80Active() {
        return this.isPort80Active;
    }

    @Override
    protected void discoverDeviceUri(String symbolicName) {
        super.discoverDeviceUri(symbolicName);
    }

    /**
     * Set or reset use of port 80
     *
     * @param usePort80 True to use port 80.
     */
    @Override
    public void usePort80(boolean usePort80) {
        super.usePort80(usePort80);
    }

    /**
     * Set different HTTP port
     *
     * @param httpPort HTTP port number
     */
    @Override
    public void setHttpPort(short httpPort) {
        super.setHttpPort(httpPort);
    }

    String getComType() {
        return this.devIO.getComType();
    }

    public int getReservationToken() {
        return this.reservationToken;
    }

    /**
     * Timeouts are read from and written to devIO directly; nothing is cached in this class.
     */
    int getReadTimeout() {
        return this.devIO.getReadTimeout();
    }

    void setReadTimeout(int readTimeout) {
        this.devIO.setReadTimeout(readTimeout);
    }

    int getWriteTimeout() {
        return this.devIO.getWriteTimeout();
    }

    void setWriteTimeout(int writeTimeout) {
        this.devIO.setWriteTimeout(writeTimeout);
    }

    public void getPrinterID(byte[] response, int responseSize, Response zmResponse, Error error, boolean chkComm) {
        // Only query if the connection is open.
        if (chkComm && !isOpen()) {
            error.ERRSET_ID(65001);
        }

        // Skips the query whenever error already holds an ID, including an ID set before this
        // method was called.
        if (error.getID() == 0) {
            super.getPrinterID(response, responseSize, zmResponse, error);
        }
    }

    public void getStatus(int statusID, int type, byte[] response, int responseSize, Response zmResponse,
                          Error error) {
        if (isOpen()) {
            byte[] statusData = null;
            int resultCode = 0;
            //This param should always be in the intel format for this printer.
            if (statusID > 0) {
                // Only a positive ID is sent, as 4 bytes built from the swapped value. Zero or a
                // negative ID sends null data with length 0.
                statusID = Common.swapInt(statusID);
                statusData = ByteBuffer.allocate(4).putInt(statusID).array();
                resultCode = statusData.length;
            }
            super.getStatus(type, statusData, resultCode, response, responseSize, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    @Override
    public void getConfiguration(byte[] response, int responseSize, Response zmResponse, Error error) {
        if (isOpen()) {
            super.getConfiguration(response, responseSize, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void setConfiguration(byte[] response, int responseSize, Response zmResponse, Error error) {
        if (isOpen()) {
            // A fresh 4096-byte buffer goes to the base call alongside the caller's array. The
            // command methods below follow the same pattern.
            byte[] dummybuffer = new byte[4096];
            super.setConfiguration(response, responseSize, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    @Override
    public void getCapabilities(int type, byte[] response, int responseSize, Response zmResponse, Error error) {
        if (isOpen()) {
            super.getCapabilities(type, response, responseSize, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void deviceControl(byte[] response, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            // The length sent is response.length, so the whole array is used.
            super.deviceControl(response, response.length, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void getLog(int type, boolean appendIndex, byte[] response, Response zmResponse, Error error) {
        if (isOpen()) {
            super.getLog(type, appendIndex ? 1 : 0, response, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void clearError(Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.clearError(dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    @Override
    public void nvmBackup(int type, byte[] data, int dataSize, Response zmResponse, Error error) {
        if (isOpen()) {
            // Only a get-backup request passes the caller's buffer and size; every other type
            // sends null data with size 0.
            if (type == ZMCBackup.zZMCGetBackup.getValue()) {
                super.nvmBackup(type, data, dataSize, zmResponse, error);
            } else {
                super.nvmBackup(type, null, 0, zmResponse, error);
            }
        } else {
            error.ERRSET_ID(65001);
        }
    }

    /**
     * With authentication on, an empty pass phrase sets error 65020 and nothing is sent. With it
     * off, modeMenu goes out as a 4-byte little-endian seed, so 2 becomes 02 00 00 00. The return
     * value is the response's error code, else its alarm code, else 0; it is read even when the
     * call was skipped.
     */
    int startAction(String passPhrase, boolean authenticate, int modeMenu, int action, Response zmResponse,
                    Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            // Action Initiate Fields
            int seedSize = 0;
            byte[] seedData = new byte[50];
            String modeLabel = "0";
            if (authenticate) {
                if (passPhrase.isEmpty()) {
                    error.ERRSET_ID(65020);
                }
            } else {
                // Mode Menu
                seedSize = 4;
                seedData = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(modeMenu).array();
            }

            if (error.getID() == 0) {
                // modeMenu is replaced by the value of modeLabel, 0, before the base call, so the
                // mode reaches the printer only through the seed.
                modeMenu = Integer.parseInt(modeLabel, 16);
                super.startAction(modeMenu, seedData, seedSize, dummybuffer, zmResponse, error);
            }
        } else {
            error.ERRSET_ID(65001);
        }

        if (zmResponse.errorCode != 0) {
            return zmResponse.errorCode;
        } else if (zmResponse.alarmCode != 0) {
            return zmResponse.alarmCode;
        } else {
            return 0;
        }
    }

    public void beginJob(int jobType, short graphicsEncryptionType, byte[] jobData, boolean appendIndexFile,
                         Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];

            // The job type is narrowed to short, and the data length comes from jobData.length.
            super.beginJob(appendIndexFile, graphicsEncryptionType, (short) jobType, jobData, jobData.length,
                    dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    void writeData(byte appendIndexFile, int size, byte[] data, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];

            super.writeData(appendIndexFile, data, size, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    void endAction(Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.endAction(dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    @Override
    public void getOCPDisplay(byte[] data, Response zmResponse, Error error) {
        if (isOpen()) {
            super.getOCPDisplay(data, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void displayOCPMessage(byte[] response, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.displayOCPMessage(response, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void processControlCmd(int type, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.processControl(type, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void testPrint(byte type, int copies, boolean backPrint, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];

            // copies is split into a high and a low byte, so 300 is sent as 1 and 44.
            super.testPrint(type, (copies >> 8), (copies & 0xFF), backPrint ? 1 : 0, dummybuffer, zmResponse,
                    error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void deviceReservation(int type, int token, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.reserveDevice(type, token, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void setReservationToken(int token) {
        this.reservationToken = token;
    }

    public void reset(int mode, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.reset(mode, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void reprint(int jobID, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.reprintLast(jobID, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public void cancelAction(int actionId, int mode, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            // The base call takes mode before actionId, the reverse of this method's parameters.
            super.cancelAction(mode, actionId, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    public int getGraphicsObjectCount() {
        return this.objectCount;
    }

    public void setGraphicsObjectCount(int count) {
        this.objectCount = count;
    }

    void sendGraphics(int offset, short graphicsEncryptionType, int side, byte[] data, int dataSize,
                      boolean appendIndexFile, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            // The offset is narrowed to short and byte-swapped before it is sent; appendIndexFile
            // goes as 1 or 0.
            super.sendGraphics((byte) (appendIndexFile ? 1 : 0), Common.swapShort((short) offset),
                    graphicsEncryptionType, side, data, dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    void endJob(boolean appendIndexFile, Response zmResponse, Error error) {
        if (isOpen()) {
            byte[] dummybuffer = new byte[4096];
            super.endJob((byte) (appendIndexFile ? 1 : 0), dummybuffer, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    /**
     * Recreates the map and resets the count only when the map is null; an existing map and its
     * count are left untouched.
     */
    public void initGraphicsData() {
        if (this.grData == null) {
            this.grData = new HashMap<>();
            setGraphicsObjectCount(0);
        }
    }

    /**
     * Empties the existing map without replacing it and always sets the count to zero.
     */
    public void clearGraphicsData() {
        if (this.grData != null) {
            this.grData.clear();
        }
        setGraphicsObjectCount(0);
    }

    public int getGraphicsClearedFlag() {
        return this.graphicsCleared;
    }

    public void setGraphicsClearedFlag(int flag) {
        this.graphicsCleared = flag;
    }

    /**
     * Closes only ENET connections. The isOpen check may first reopen a closed link, and a failure
     * to close is printed, not thrown.
     */
    public void closeSocket() {
        if (isOpen()) {
            if (this.devIO.getComType().contentEquals("ENET")) {
                if (this.devIO.isOpen()) {
                    try {
                        this.devIO.close();
                    } catch (ConnectionException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One stored graphics object. sendJob sends reference as the offset and graphicType's value as
     * the side argument, and skips objects whose type is NA.
     */
    public class GraphicsData {
        public int reference;
        public CardSide side;
        public PrintType printType;
        public int xOffset;
        public int yOffset;
        public int imgOpacity;
        public int fillColor;
        public short placement;

        public boolean overprint;

        public GraphicType graphicType;

        public byte[] imageData;
        public int imageSize;
    }

    public int getReadMagTimeout() {
        return readMagTimeout;
    }

    void setReadMagTimeout(int readTimeout) {
        readMagTimeout = readTimeout;
    }

    public void getData(int dataType, byte[] response, Response zmResponse, Error error) {
        if (isOpen()) {
            // The size sent is response.length.
            super.getData(dataType, response, response.length, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }
    }

    /**
     * Returns the additionalInfo from startAction's response, or 0 if the action never started.
     * Failures are reported through error, not thrown, and the job variables are reset on success
     * and failure alike.
     */
    public int sendJob(int action, int mode, ZMCJobType jobType, byte[] jobData, Error error) {
        Response zmResponse;
        int additionalInfo = 0;
        boolean actionStarted = false;
        boolean appendIndexFile;

        try {
            // Set printer date and time.
            try {
                this.helpers.setCurrentTime(error);
            } catch (Exception e) {
                // A failed clock update is only printed, and the job continues.
                e.printStackTrace();
                // Could not set time.
            }

            // Check for authentication
            SecurityInfo securityInfo = this.helpers.getSecurityFlags(error);
            zmResponse = new Response();
            CommandHelperUtil.checkForError(error, zmResponse, true);

            // readResponse sets appendIndexFile for every job step below.
            appendIndexFile = this.jobVariables.readResponse;

            // Get graphics object count
            final int graphicsObjectCount = getGraphicsObjectCount();

            zmResponse = new Response();
            startAction(this.jobVariables.passPhrase, securityInfo.authenticationEnabled, mode, action, zmResponse,
                    error);
            // Each step records its failure in error, and throwing error jumps to the catch, which
            // closes any action that was started.
            if (error.getID() != 0) {
                throw error;
            }
            // Set only after startAction succeeds, so the catch ends an action only when one is
            // open.
            actionStarted = true;
            additionalInfo = zmResponse.additionalInfo;

            // Every job that is not a firmware upgrade starts with beginJob under the print type
            // value; only zZMCPrint jobs then send graphics.
            if (jobType != ZMCJobType.zZMCUpgradeFirmware) {
                short jobEncryption = 0;
                // Job data is encrypted only when the printer reports encryption enabled and the
                // job variables ask for it, using the job's encryption type.
                if (securityInfo.encryptionEnabled && this.jobVariables.encryptJobControl) {
                    jobEncryption = (short) this.jobVariables.encryptionType.getValue();
                }
                beginJob(ZMCJobType.zZMCPrint.getValue(), jobEncryption, jobData, appendIndexFile, zmResponse, error);
                if (error.getID() != 0) {
                    throw error;
                }

                if (jobType == ZMCJobType.zZMCPrint) {
                    short graphicsDataEncryption = 0;
                    if (securityInfo.encryptionEnabled && this.jobVariables.encryptGraphics) {
                        graphicsDataEncryption = (short) this.jobVariables.encryptionType.getValue();
                    }

                    // Send the graphics data
                    for (int currentObject = 0; currentObject < graphicsObjectCount; currentObject++) {
                        // A key missing from grData makes get return null and the field access
                        // throw; the catch records that as 65535 if no error ID is set.
                        if (grData.get(currentObject).graphicType != GraphicType.NA) {
                            sendGraphics(grData.get(currentObject).reference, graphicsDataEncryption,
                                    grData.get(currentObject).graphicType.getValue(),
                                    grData.get(currentObject).imageData, grData.get(currentObject).imageSize,
                                    appendIndexFile, zmResponse, error);
                            if (error.getID() != 0) {
                                throw error;
                            }
                        }
                    }
                }

                endJob(appendIndexFile, zmResponse, error);
                if (error.getID() != 0) {
                    throw error;
                }
            } else {
                // Firmware upgrades send jobData through writeData in place of beginJob, the
                // graphics and endJob.
                writeData(appendIndexFile ? (byte) 1 : 0, jobData.length, jobData, zmResponse, error);
            }

            endAction(zmResponse, error);
            // Cleared before the error check, so the catch does not end the same action a second
            // time.
            actionStarted = false;
            if (error.getID() != 0) {
                throw error;
            }
        } catch (Exception e) {
            // Ends the started action with a fresh Response. Errors from this cleanup are only
            // logged, and error keeps whatever ID it holds afterwards.
            if (actionStarted) {
                try {
                    endAction(new Response(), error);
                    if (error.getID() != 0) {
                        Debug.print("ZMTPrn::sendJob - endAction returned error:" + error.getID(),
                                Debug.DataLogType.Debug);
                    }
                } catch (Exception ex) {
                    Debug.print("ZMTPrn::sendJob - endAction failed:" + Debug.stackTraceToString(ex),
                            Debug.DataLogType.Error);
                }
            }
            // An exception that set no error ID is recorded as 65535, so the caller does not take
            // the aborted job for a success.
            if (error.getID() == 0) {
                error.ERRSET_DESC(65535, e.getLocalizedMessage());
            }
        }

        // Job is done or aborted due to error, reset job variables
        this.jobVariables.resetJobVariables();
        return additionalInfo;
    }

    @Override
    public void getCalibrationLutData(CalibrationTable table, byte[] data, int maxDataSize, Response zmResponse, Error error) {
        if (isOpen()) {
            // The size passed is data.length, not maxDataSize.
            super.getCalibrationLutData(table, data, data.length, zmResponse, error);
        } else {
            error.ERRSET_ID(65001);
        }

    }

    @Override
    public void setAlarmHandler(AlarmHandler handler) {
        super.setAlarmHandler(handler);
    }

}
