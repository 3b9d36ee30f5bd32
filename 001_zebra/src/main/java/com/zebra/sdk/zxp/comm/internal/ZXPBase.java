/*
 * Sends printer commands over the DeviceIO link and turns each reply into a Response plus a
 * CardError. Most methods pass a command code and an optional argument to sendCmdAndReadBuffer.
 * That method opens the link on Ethernet, frames the line with buildEpclCmd and hands it to
 * sendCmd. sendCmd writes the line, may lengthen the read timeout, and reads the reply through
 * readCmdResponse, read and verifyResponseData. That path strips an ACK byte or decodes a NAK
 * error number into a DevRespHdr, which convertDeviceResponse then copies out. The shared state is
 * devIO, the optional alarm handler and the static httpPort and isPort80Active, which every
 * instance shares.
 */
package com.zebra.sdk.zxp.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.zxp.common.internal.Debug;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Sends printer commands over a DeviceIO link and turns the printer's reply into a Response plus
 * a CardError. Every command method here builds its line through sendCmdAndReadBuffer.
 */
public class ZXPBase {

    static int maxPacketSize = 512000;
    DeviceIO devIO = null;
    public static ZMTError zmtErr = new ZMTError();
    /**
     * Static, so setHttpPort on any instance changes it for all of them; open compares the
     * requested port against it to decide whether an open Ethernet link is closed first.
     */
    static short httpPort = 80;
    /**
     * Written by usePort80; inside the open methods a parameter with the same name shadows this
     * field.
     */
    static boolean isPort80Active = true;
    /**
     * Stays null until setAlarmHandler is called; while it is null, notifyAlarmHandler does
     * nothing.
     */
    private AlarmHandler alarmHandler = null;

    /**
     * Maps a device error number in -1..57 to the code used by CardError. Unlisted numbers in that
     * range and anything outside it pass through unchanged. For example, 9 becomes 5002 and 58
     * stays 58.
     */
    static int mapErrorResponse(int errorCode, DevRespHdr responseHeader) {
        Debug.print(String.format("ZXPBase::mapErrorResponse - error:%d", errorCode), Debug.DataLogType.Debug);
        // Zero skips both the switch and the header writes below, so a zero result leaves the
        // header at its defaults of zero. Codes that are already mapped, such as 5001, fall
        // outside the range and pass through unchanged.
        if (errorCode != 0 && errorCode >= -1 &&
                errorCode < 58) {
            // Several device numbers share a code: 1 and 8 both give 5001, 9 and 35 give 5002, and
            // 48 and 51 give 7028.
            switch (errorCode) {
                case 1:
                    errorCode = 5001;
                    break;
                case 2:
                    errorCode = 7005;
                    break;
                case 3:
                    errorCode = 7025;
                    break;
                case 4:
                    errorCode = 4001;
                    break;
                case 7:
                    errorCode = 7008;
                    break;
                case 8:
                    errorCode = 5001;
                    break;
                case 9:
                    errorCode = 5002;
                    break;
                case 10:
                    errorCode = 3005;
                    break;
                case 14:
                    errorCode = 3003;
                    break;
                case 16:
                    errorCode = 7039;
                    break;
                case 34:
                    errorCode = 3012;
                    break;
                case 35:
                    errorCode = 5002;
                    break;
                case 40:
                    errorCode = 3008;
                    break;
                case 41:
                    errorCode = 9002;
                    break;
                case 42:
                    errorCode = 9001;
                    break;
                case 45:
                    errorCode = 9105;
                    break;
                case 47:
                    errorCode = 7026;
                    break;
                case 48:
                case 51:
                    errorCode = 7028;
                    break;
                case 52:
                    errorCode = 4014;
                    break;
                default:
                    break;
            }
        }

        // Stores only the low 16 bits. For example, 5001 (0x1389) gives MSB 0x13 and LSB 0x89.
        // MAKE_ERR reads them back as a signed short, so 65535 comes back as -1.
        // A NAK that reports an alarm also gives the header its alarm code, which sendCmd hands to
        // the alarm handler.
        if (errorCode != 0) {
            responseHeader.errorCodeMSB = (byte) ((errorCode & 0xFF00) >> 8);
            responseHeader.errorCodeLSB = (byte) (errorCode & 0x00FF);
            // The test is done on the mapped code, not on the raw device number, so Helpers sees
            // values such as 7008 rather than 7.
            if (Helpers.isErrorCodeAlarmCode(errorCode)) {
                responseHeader.alarmCode = errorCode;
            }
        }

        return errorCode;
    }

    /**
     * sendCmd fills errorCode, alarmCode and dataLength for raw commands, and only dataLength for
     * HTTP requests. Nothing here resets a Response, so a field that a call does not write keeps
     * its earlier value. This happens, for example, when the write fails or when the command is R
     * or RESET.
     */
    public static class Response {
        int dataLength;
        public int errorCode;
        public int alarmCode;
        int additionalInfo;
        boolean busyExecutingFlag;
        boolean initializingFlag;
        boolean cancelingFlag;

        boolean offline;
    }

    /**
     * Only stores the link; nothing is opened here. Ethernet links are opened by each send, other
     * links by an explicit open call.
     */
    ZXPBase(DeviceIO devIO) {
        super();
        this.devIO = devIO;
    }

    /**
     * Uses the default of appending the trailing ESC "E 2" CR after every built command.
     */
    private String buildEpclCmd(String prefix, String cmd, String parameter, String line) {
        return buildEpclCmd(prefix, cmd, parameter, line, true);
    }

    /**
     * Joins prefix and cmd, adds a space and the parameter only when the parameter is non-empty,
     * then appends the terminator. For example, ESC, "!V", "20", CR gives ESC "!V 20" CR, followed
     * by ESC "E 2" CR. The parameter must not be null, because isEmpty is called on it.
     */
    private String buildEpclCmd(String prefix, String cmd, String parameter, String line, boolean appendResetCmd) {
        String result = "";

        result = String.format(Locale.US, "%s%s", prefix, cmd);

        if (!parameter.isEmpty())
            result = result.concat(" ").concat(parameter);

        result = result.concat(line);

        if (appendResetCmd) {
            result = result.concat("\u001bE 2\r");
        }
        return result;
    }

    protected void clearOCPMessage(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "DMSG", "", "\r", rc, err);
    }

    /**
     * Copies the device header into the caller's Response. The CardError is touched only when the
     * combined code is nonzero, so an earlier error is not cleared here.
     */
    private void convertDeviceResponse(DevRespHdr responseHeader, Response response, CardError err) {
        // The two header bytes are read back as a signed 16-bit value. A header that was never
        // written therefore yields 0, and no error is recorded.
        int errorCode = this.MAKE_ERR(responseHeader.errorCodeLSB, responseHeader.errorCodeMSB);

        if (errorCode != 0) {
            err.ERRSET_ID(errorCode);
        }

        response.errorCode = errorCode;
        response.alarmCode = responseHeader.alarmCode;
        response.dataLength = responseHeader.dataLength;
    }

    public void ejectCard(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "ME", "", "\r", rc, err);
    }

    public void encodeMag(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&E*", "", "\r", rc, err);
    }

    public void flipCard(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "MF", "", "\r", rc, err);
    }

    /**
     * The buffer name itself is sent as the command code, with no argument.
     */
    public void flushImageBuffer(String bufferName, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", bufferName, "", "\r", rc, err);
    }

    public void flushMagRWBuffers(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&R", "", "\r", rc, err);
    }

    protected String getATMFeedMode(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "ATM", "", "\r", rc, err);
    }

    protected String getBrightness(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+BLCD", "", "\r", rc, err);
    }

    protected String getCardCount(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!CC", "", "\r", rc, err);
    }

    protected String getCleanInterval(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "CLNCARD", "", "\r", rc, err);
    }

    protected String getCleanParams(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "%CLN", "", "\r", rc, err);
    }

    protected String getContrast(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+CLCD", "", "\r", rc, err);
    }

    protected String getDeviceOem(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+RIBOE", "", "\r", rc, err);
    }

    protected String getDeviceSerialNumber(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "%SERIE", "", "\r", rc, err);
    }

    protected String getDeviceStatus(Response rc, CardError err) throws ConnectionException {
        return this.sendCmdAndReadBuffer("\u001b", "?STAT", "", "\r", rc, err);
    }

    protected String getHardwareOptions(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+OPTION", "", "\r", rc, err);
    }

    protected String getHeadSerialNumber(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "%HEAD", "", "\r", rc, err);
    }

    /**
     * Looks in the lower-cased reply header for "content-length: " and parses the text from there
     * up to "accept-ranges". For example, "content-length: 42\r\naccept-ranges" yields "42\r\n",
     * which trims to 42. Without the label the result is 0. If "accept-ranges" is missing, or the
     * text is not a number, substring or parseInt throws; read catches that.
     */
    private int getHttpContentLength(String resultStr) {
        int position = 0;
        String lenLabel = "content-length: ";
        position = resultStr.indexOf(lenLabel);
        int lenStart = 0;
        if (position != -1) {
            lenStart = position + lenLabel.length();
            int end = resultStr.indexOf("accept-ranges");
            String len = resultStr.substring(lenStart, end);
            return Integer.parseInt(len.trim());
        }
        return 0;
    }

    protected String getMagCoercivity(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "&C", "", "\r", rc, err);
    }

    protected String getMagEncoderPresence(Response rc, CardError err) {
        // The argument 20 is appended after a space, so the line is ESC "!V 20" CR. The next two
        // methods differ only in the argument, 22 and 23.
        return this.sendCmdAndReadBuffer("\u001b", "!V", "20", "\r", rc, err);
    }

    protected String getMagEncodingFormat(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!V", "22", "\r", rc, err);
    }

    protected String getMagHeadPlacement(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!V", "23", "\r", rc, err);
    }

    /**
     * The track number is sent as its decimal text; for example, track 2 gives ESC "&CSI 2" CR.
     */
    protected String getMagStartSentinelValue(int trackNo, Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b",
                "&CSI",
                Integer.toString(trackNo),
                "\r", rc, err);
    }

    protected String getMagSensorOffset(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "&SO", "", "\r", rc, err);
    }

    protected String getMagQuietZone(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "&CQ", "", "\r", rc, err);
    }

    protected String getMediaVersion(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "RIB_VER", "", "\r", rc, err);
    }

    protected String getMonoBias(Response rc, CardError err) throws ConnectionException {
        return this.sendCmdAndReadBuffer("\u001b", "+MONO", "", "\r", rc, err);
    }

    protected String getNetParams(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "$WIP", "", "\r", rc, err);
    }

    protected String getPreFeedState(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+PRF", "", "\r", rc, err);
    }

    protected String getPrintCount(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!NL", "", "\r", rc, err);
    }

    protected String getPrinterVersion(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "V", "", "\r", rc, err);
    }

    protected String getPrintheadResistance(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!R", "", "\r", rc, err);
    }

    protected String getRibbonOem(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!RIBOEM", "", "\r", rc, err);
    }

    protected String getRibbonPanels(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!RIBLEN", "", "\r", rc, err);
    }

    protected String getRibbonType(Response rc, CardError err) {
        // The arguments are part of the command code rather than the parameter. Because
        // buildEpclCmd joins with a space anyway, the bytes sent are the same either way.
        return this.sendCmdAndReadBuffer("\u001b", "+RIB 0 1", "", "\r", rc, err);
    }

    protected String getSensorStates(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "VK 115", "", "\r", rc, err);
    }

    protected String getSensorValues(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "!L", "", "\r", rc, err);
    }

    public String getSmartCardOffset(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+OS", "", "\r", rc, err);
    }

    protected String getSmartCardSensor(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "SCTEST", "7", "\r", rc, err);
    }

    protected String getSmartCardSerialNumber(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "%SCMSN", "", "\r", rc, err);
    }

    protected String getPrintOptimizationMode(Response rc, CardError err) throws ConnectionException {
        return this.sendCmdAndReadBuffer("\u001b", "+SPDMOD", "", "\r", rc, err);
    }

    protected void setPrintOptimizationMode(String param, Response rc, CardError err) throws ConnectionException, ZebraCardException {
        this.sendCmdAndReadBuffer("\u001b", "+SPDMOD", param, "\r", rc, err);
    }

    protected void setSmartCardOffset(String param, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+OS", param, "\r", rc, err);
    }

    protected String getVendor(Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "+OEMNAM", "", "\r", rc, err);
    }

    public void loadCard(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "MI", "", "\r", rc, err);
    }

    public void loadContactlessSmartcard(Response rc, CardError err) {
        // As with "MS 2" further down, the selector is part of the code string; plain "MS" is sent
        // with no number.
        this.sendCmdAndReadBuffer("\u001b", "MS 4", "", "\r", rc, err);
    }

    public void loadContactSmartcard(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "MS", "", "\r", rc, err);
    }

    public void loadMagTrackBuffer(String parameter, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&B", parameter, "\r", rc, err);
    }

    /**
     * Little-endian order puts lsb first. For example, bytes 0x89, 0x13 give 0x1389 = 5001, and
     * 0xFF, 0xFF give -1 because the short is sign-extended into the int.
     */
    private int MAKE_ERR(byte lsb, byte msb) {
        byte[] bytes = new byte[2];
        bytes[0] = lsb;
        bytes[1] = msb;
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * The caller's string is sent as the whole command code, so any move command can be sent
     * without adding a method here.
     */
    protected void moveCard(String command, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", command, "", "\r", rc, err);
    }

    /**
     * Passes isEthernet as false, so this path never closes a link that is already open.
     */
    private void open(String address, short port, boolean isRetryOpenPort80, boolean isPort80Active, CardError err) {
        open(address, port, isRetryOpenPort80, isPort80Active, err, false);
    }

    /**
     * Opens the device's connection on the given port; the connection knows its address.
     */
    public void open(short port, boolean isRetryOpenPort80, CardError err, boolean isEthernet) {
        open(null, port, isRetryOpenPort80, false, err, isEthernet);
    }

    /**
     * Opens the device's connection. A ConnectionException is printed and, like a false result
     * from devIO.open, sets 65003.
     */
    public void open(String address, short port, boolean isRetryOpenPort80, boolean isPort80Active, CardError err, boolean isEthernet) {
        // Only an Ethernet call for a port other than httpPort closes an open link, then waits 25
        // ms before reopening. sendCmdAndReadBuffer passes port 9100 with isEthernet equal to its
        // HTTP flag. An HTTP request with the default httpPort of 80 therefore closes and reopens
        // the link, while raw commands reuse it.
        if (devIO.isOpen() && isEthernet && port != httpPort) {
            try {
                this.devIO.close();
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
            sleep(25);
        }
        // An already open link is left as is, with no error set.
        if (!this.devIO.isOpen()) {

            boolean result = false;
            if(isEthernet) {
                result = true;
            }
            try {
                result = this.devIO.open();
                // A false result from devIO.open is treated like a thrown ConnectionException:
                // both set 65003.
                if (!result) {
                    Debug.print("ZXPBase::open - devIO.open failed", Debug.DataLogType.Error);
                    err.ERRSET_ID(65003);
                }
            } catch (ConnectionException e) {
                e.printStackTrace();
                err.ERRSET_ID(65003);
            }
        }
    }

    /**
     * Plain read with no HTTP header handling.
     */
    private int read(byte[] buffer, long requestedSize, CardError err) {
        return read(buffer, requestedSize, err, false, false);
    }

    /**
     * A requested size of zero or less returns 0 without reading and without setting an error. For
     * HTTP replies, the header must contain "ok" or "accepted". When it names a content length,
     * the body is read into the same buffer from the start, replacing the header. A short body
     * makes the result 0.
     */
    private int read(byte[] buffer, long requestedSize, CardError err, boolean responseExptected, boolean writeBeforeRead) {

        int size = 0;
        String resultString;
        int contentLen = 0;

        if (requestedSize <= 0) {

        } else {
            try {
                // The long size is cast to int before the call, so the caller must keep it within
                // int range.
                size = this.devIO.read(buffer, (int) requestedSize, responseExptected);
                if (size > 0 && responseExptected)  //parse http response
                {
                    resultString = new String(buffer, 0, size).toLowerCase(Locale.US);
                    if ((resultString.indexOf("ok") != -1) || (resultString.indexOf("accepted") != -1)) {
                        if ((contentLen = getHttpContentLength(resultString)) > 0) {
                            size = this.devIO.read(buffer, contentLen, false);    //read in json response
                            // Only an exact match of the content length counts; any shorter read
                            // is reported as 0 bytes.
                            if (size != contentLen) {
                                size = 0;
                            }
                        }
                    } else {
                        Debug.print("ZXPBase::read - 'OK' not found in http response header", Debug.DataLogType.Error);
                        size = 0;
                    }
                }
            } catch (Exception e) {
                // An error that is already set is kept, so the first cause survives. Failures from
                // getHttpContentLength also land here.
                if (err.getID() == 0) {
                    err.ERRSET_ID(65535);
                }
                size = 0;
                Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
            }
        }
        return size;
    }

    /**
     * Performs a single read into a 4096-byte buffer. When nothing arrives, the header length
     * becomes 0 and the empty string is returned, which sendCmd later reports as 65004 unless an
     * error is already set.
     */
    private String readCmdResponse(DevRespHdr responseHeader, CardError err, boolean responseExpected, boolean writeBeforeRead) {
        String readData = "";
        byte readReportHdr[] = new byte[4096];
        int headerSize = 0;

        if ((headerSize =
                read(readReportHdr, readReportHdr.length, err, responseExpected, writeBeforeRead)) > 0) {
            readData = this.verifyResponseData(readReportHdr, headerSize, responseHeader, responseExpected);
        } else {
            responseHeader.dataLength = 0;
            readData = "";
        }

        return readData;
    }

    /**
     * Reads raw bytes with no HTTP parsing and no ACK or NAK handling. Returns the byte count,
     * which is 0 on failure or for an empty buffer.
     */
    protected int readData(byte[] readBuffer, CardError err) {
        int size = 0;
        size = this.read(readBuffer, readBuffer.length, err);

        return size;
    }

    public String readMagTrack(String parameter, Response rc, CardError err) {
        return this.sendCmdAndReadBuffer("\u001b", "&L", parameter, "\r", rc, err);
    }

    public void reset(Response rc, CardError err) {
        // sendCmdAndReadBuffer treats "R" as a command without a reply, so nothing is read and rc
        // is left untouched.
        this.sendCmdAndReadBuffer("\u001b", "R", "", "\r", rc, err);
    }

    public void saveData(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "SDATA", "", "\r", rc, err);
    }

    /**
     * Writes the line, reads a reply only when isResponseExpected is true, and fills rc from the
     * parsed header. The error ID is zeroed first, so each command reports only its own failure.
     */
    private String sendCmd(String line, Response rc, CardError err, boolean httpResponse, boolean writeBeforeRead, boolean isResponseExpected) {

        err.setID(0);
        String cmdResponse = "";
        DevRespHdr responseHeader = new DevRespHdr();

        boolean changeReadTimeout = false;
        // The current timeout is saved before any change. The restore below runs after the catch,
        // so it happens even when the write or read throws.
        int timeout = this.devIO.getReadTimeout();
        try {
            // ISO-8859-1 maps each character below 256 to one byte, so line.length() matches the
            // byte count written.
            if (!this.devIO.write(line.getBytes("ISO-8859-1"), line.length())) {
                Debug.print("ZXPBase::sendCmd - Write header failed.", Debug.DataLogType.Debug);
                err.ERRSET_ID(65004);
            } else {
                if (isResponseExpected) {
                    /** inc timeout for operations that may take some time **/
                    if (line.indexOf("MI") != -1 ||
                            line.indexOf("ME") != -1 ||
                            line.indexOf("!SA") != -1 ||
                            line.indexOf("!SAP 1") != -1 ||
                            line.indexOf("!SAP 3") != -1 ||
                            line.indexOf("!SAP 5") != -1) {
                        final int TIMEOUT = 30;  // 30 seconds

                        int readTimeout = TIMEOUT;
                        // A USB link is given 30 * 1000 = 30000, while other links get 30.
                        if (this.devIO.getComType().contentEquals("USB")) {
                            readTimeout = TIMEOUT * 1000;
                        }

                        this.devIO.setReadTimeout(readTimeout);
                        changeReadTimeout = true;
                    }

                    cmdResponse = this.readCmdResponse(responseHeader, err,
                            httpResponse, writeBeforeRead);

                    // Raw replies go through the ACK/NAK header and the alarm check. HTTP replies
                    // only report the byte count.
                    if (!httpResponse) {
                        this.convertDeviceResponse(responseHeader, rc, err);

                        /** handle alarm **/
                        notifyAlarmHandler(rc.alarmCode);
                    } else {
                        rc.dataLength = responseHeader.dataLength;
                    }
                }

                // An empty reply with no recorded error becomes 65004, so callers can tell
                // "nothing came back" apart from success.
                if (isResponseExpected && cmdResponse.isEmpty() && err.getID() == 0) {
                    err.ERRSET_ID(65004);
                }
            }
        } catch (Exception e) {
            if (err.getID() == 0) {
                err.ERRSET_ID(65535);
            }
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        if (changeReadTimeout) {
            /** restore default read timeout **/
            this.devIO.setReadTimeout(timeout);
        }

        return cmdResponse;
    }

    /**
     * Masking with 0xffff turns a sign-extended code back into its 16-bit value. For example, -1
     * becomes 65535 before it is stored and described.
     */
    void notifyAlarmHandler(int alarmCode) {
        if (alarmCode != 0 && this.alarmHandler != null) {
            alarmCode = alarmCode & 0xffff;  // make unsigned
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.value = alarmCode;
            alarmInfo.description = Helpers.getStatusMessageString(alarmCode);
            this.alarmHandler.AlarmEvent(alarmInfo);
        }
    }

    /**
     * Entry point for the raw command methods: not an HTTP request, and no write-before-read.
     */
    protected String sendCmdAndReadBuffer(String prefix, String cmd, String argument, String terminator, Response rc, CardError err) {
        return this.sendCmdAndReadBuffer(prefix, cmd, argument, terminator, rc, err, false, false);
    }

    /**
     * Clears err, opens the link when it is Ethernet, then sends either an HTTP request as given
     * or a framed raw command. Any exception becomes 65535 unless an error was already recorded,
     * and the result is then whatever was set before the throw, usually the empty string.
     */
    private String sendCmdAndReadBuffer(String prefix, String cmd, String argument, String terminator, Response rc, CardError err, boolean httpResponse, boolean writeBeforeRead) {
        String result = "";
        boolean rawCmd = true;
        try {
            err.clear();
            final String HTTP_PREFIX = "";
            String hostname = HTTP_PREFIX;
            short port = 9100;

            /* Open the connection for ethernet */
            if (this.devIO.getComType().contentEquals("ENET")) {
                // Runs before every Ethernet command, with port 9100 and the HTTP flag as
                // isEthernet; see open for when this closes an existing link.
                this.open(hostname, port, rawCmd, false, err, httpResponse);
            }

            if (err.getID() == 0) {
                // An HTTP request clears rawCmd, so the raw branch below is skipped. cmd is
                // written verbatim, without prefix, argument or terminator.
                if (httpResponse) {    //use sockets
                    rawCmd = false;
                    result = this.sendCmd(cmd, rc, err, httpResponse, writeBeforeRead, true);
                }

                if (rawCmd) {
                    String cmdline = "";
                    // The exact string ESC "E 2" CR, as sent by sendE2, is passed through
                    // unchanged. Framing it would wrap it in a second ESC and terminator and
                    // append another reset.
                    if (!cmd.contentEquals("\u001bE 2\r"))   //already a complete command
                    {
                        cmdline = this.buildEpclCmd(prefix, cmd, argument, terminator);
                    } else {
                        cmdline = cmd;
                    }

                    if (cmdline.isEmpty()) {
                        err.ERRSET_DESC(65535, "Error building EPCL command.");
                        throw err;
                    }
                    boolean returnResult = true;
                    // R and RESET are sent without waiting for a reply, so no read happens and no
                    // empty-reply error is raised.
                    if (cmd.contentEquals("R") || cmd.contentEquals("RESET")) {
                        returnResult = false;
                    }
                    result = this.sendCmd(cmdline, rc, err, httpResponse, writeBeforeRead, returnResult);
                }
            }

            if (this.devIO.getComType().contentEquals("ENET")) {
            }
        } catch (Exception e) {
            if (err.getID() == 0) {
                err.ERRSET_ID(65535);
            }
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return result;
    }

    protected String sendCommand(String command, Response rc, CardError err) {
        return sendCmdAndReadBuffer("\u001b", command, "", "\r", rc, err);
    }

    public void sendE2(Response rc, CardError err) {
        // The complete line is given as the command code; sendCmdAndReadBuffer recognises it and
        // sends it unframed, so the terminator given here is not used.
        this.sendCmdAndReadBuffer("\u001b", "\u001bE 2\r", "", "\r", rc, err);
    }

    String sendHttpRequest(String cmd, Response rc, CardError err) {
        // Empty prefix and terminator plus the HTTP flag make the command go out exactly as given,
        // with the reply parsed as an HTTP header followed by a body.
        return this.sendCmdAndReadBuffer("", cmd, "", "", rc, err, true, true);
    }

    public void setATMFeedMode(String mode, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "ATM", mode, "\r", rc, err);
    }

    protected void setBrightness(String level, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+BLCD", level, "\r", rc, err);
    }

    protected void setCleanInterval(String cleanInterval, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "CLNCARD", cleanInterval, "\r", rc, err);
    }

    protected void setContrast(String level, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+CLCD", level, "\r", rc, err);
    }

    protected void setECOffset(String command, String offsetValue, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", command, offsetValue, "\r", rc, err);
    }

    protected void setHalfPanelOffsets(String data, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "HALF", data, "\r", rc, err);
    }

    protected void setHardwareOptions(String parameter, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+OPTION", parameter, "\r", rc, err);
    }

    protected void setHeadSerialNumber(String serialNo, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+HEAD", serialNo, "\r", rc, err);
    }

    /**
     * Changes the static port seen by every instance.
     */
    void setHttpPort(short port) {
        httpPort = port;
    }

    public void setMagCoercivity(String coercivity, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&C", coercivity, "\r", rc, err);
    }

    public void setMagEncodeType(String encodingType, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&N", encodingType, "\r", rc, err);
    }

    public void setMagEreMode(String mode, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&ERE", mode, "\r", rc, err);
    }

    public void setMagVerify(String parameter, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "&SVM", parameter, "\r", rc, err);
    }

    public void setMagStartSentinelOffset(TrackNumber track, String offsetValue, Response rc, CardError err) throws ConnectionException {
        // The track value is joined into the command code, and offsetValue follows as the
        // argument. The line is ESC, "&CSI", track value, offset and CR, each separated by a
        // space.
        this.sendCmdAndReadBuffer("\u001b", "&CSI " + track.getValue(), offsetValue, "\r", rc, err);
    }

    public void setMagTrackDensity(TrackNumber track, String density, Response rc, CardError err) throws ConnectionException {
        this.sendCmdAndReadBuffer("\u001b", "&D " + track.getValue(), density, "\r", rc, err);
    }

    public void setMonoBias(String level, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+MONO", level, "\r", rc, err);
    }

    public void setMonoSize(String uri, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "MONOSIZ", uri, "\r", rc, err);
    }

    protected void setOCPMessage(String display, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+DISP", display, "\r", rc, err);
    }

    protected void setPreFeedState(String state, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+PRF", state, "\r", rc, err);
    }

    protected void setPrintheadResistance(String resistance, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "!R", resistance, "\r", rc, err);
    }

    protected void setSmartCardSerialNumber(String serialNO, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "+SCMSN", serialNO, "\r", rc, err);
    }

    protected void setXOffset(String arrayType, String offsetValue, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", arrayType, offsetValue, "\r", rc, err);
    }

    protected void setYOffset(String arrayType, String offsetValue, Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", arrayType, offsetValue, "\r", rc, err);
    }

    /**
     * An interrupt ends the wait early and is only logged.
     */
    private void sleep(int sleepMS) {
        try {
            Thread.sleep(sleepMS);
        } catch (InterruptedException e) {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }

    public void synchCard(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "MIB", "", "\r", rc, err);
    }

    public void unloadContactSmartcard(Response rc, CardError err) {
        this.sendCmdAndReadBuffer("\u001b", "MS 2", "", "\r", rc, err);
    }

    void usePort80(boolean use80) {
        isPort80Active = use80;
    }

    /**
     * For raw replies, a trailing byte 6 is dropped when the reply is longer than one byte, so a
     * lone ACK comes back as a one-character string. A reply that starts with byte 21 is read as a
     * NAK instead. HTTP replies are returned whole.
     */
    private String verifyResponseData(byte[] responseData, int responseSize, DevRespHdr responseHeader, boolean responseExpected) {
        int errCode;
        String resultString = "";
        errCode = 0;

        if (!responseExpected) {
            // The ACK test comes first, so a reply that starts with 21 and ends with 6 is treated
            // as data, not as an error.
            if (responseSize > 1 && responseData[responseSize - 1] == 6) {
                responseSize--;
            } else if (responseSize > 1 && responseData[0] == 21) {
                if (responseSize >= 3) {
                    // Characters one and two are parsed as a decimal number. For example, NAK "09"
                    // gives 9, which maps to 5002. Text that is not numeric throws
                    // NumberFormatException, which sendCmd turns into 65535.
                    errCode = Integer.parseInt(new String(responseData, 0, responseSize).substring(1, 3));
                } else {
                    // Too short to hold a number; 65535 lies outside the mapped range, so it is
                    // stored unchanged as 0xFFFF and reads back as -1.
                    errCode = 65535;
                }

                errCode = this.mapErrorResponse(errCode, responseHeader);
                responseHeader.dataLength = 0;
            }
        }

        // A NAK whose number maps to 0, such as "00", falls through here and is returned as data,
        // NAK byte included.
        if (errCode == 0) {
            responseHeader.dataLength = responseSize;
            resultString = new String(responseData, 0, responseSize);
        }

        return resultString;
    }

    /**
     * Sends raw bytes with no framing and no reply read. A failed write sets 65027, and a
     * ConnectionException reaches the caller instead of being turned into an error code.
     */
    public void writeData(byte[] data, int dataLen, CardError err) throws ConnectionException {
        boolean status = this.devIO.write(data, dataLen);

        if (!status) {
            err.ERRSET_ID(65027);
        }
    }

    /**
     * Created fresh by each sendCmd call, so every field starts at zero and a reply without a NAK
     * reports no error and no alarm.
     */
    protected class DevRespHdr {
        byte errorCodeLSB;
        byte errorCodeMSB;
        int alarmCode;
        int dataLength;
    } // End DevRespHdr

    /**
     * Passing null turns alarm notification off.
     */
    public void setAlarmHandler(AlarmHandler alarmHandler) {
        this.alarmHandler = alarmHandler;
    }
}
