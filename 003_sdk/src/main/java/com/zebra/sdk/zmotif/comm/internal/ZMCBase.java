/*
 * Sends commands to a card printer over a DeviceIO transport and reads its replies. Each command
 * method resets the caller's CardError and calls sendCmdAndReadBuffer, which sends a 16-byte
 * binary header plus chunked payload; on "ENET" connections with port 80 enabled, some status
 * queries go as plain HTTP requests instead, falling back to binary on certain errors. Replies are
 * a 32-byte little-endian header, or HTTP header lines parsed into the same structure; they are
 * checked against the sent command, copied into a Response, and any nonzero alarm goes to the
 * registered AlarmHandler. Announced payload is then read into the caller's buffer if it fits. Job
 * methods first wrap their payload in a 16-byte header held in an instance field.
 */
package com.zebra.sdk.zmotif.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.DeviceIO;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.zmotif.common.internal.Common;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGraphicsType;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ZMCBase {

    /**
     * Transport for every open, close, write and read, and the source of the connection type and
     * the HTTP Host value.
     */
    DeviceIO devIO = null;

    static ZMTError zmtErr = new ZMTError();
    static short httpPort = 80;
    /**
     * Static, so calling usePort80 on any instance changes routing for every instance in the
     * process.
     */
    protected static boolean isPort80Active = false;

    /**
     * Static default of 65536 bytes. Each new instance copies it into MAX_WRITE_SIZE when it is
     * created, so a later change reaches existing instances only through their own
     * setMaxPacketSize call.
     */
    public static int maxPacketSize = 0x10000;
    /**
     * Largest payload slice sendCmd passes to a single devIO.write; payloads longer than this are
     * split.
     */
    private int MAX_WRITE_SIZE = maxPacketSize;

    /**
     * Built by buildZMJCmdHdr and consumed by the writeData call that follows in the same job
     * method, then dropped. Another build on the same instance before that send replaces it.
     */
    private byte[] zmjCmdBuffer = null;

    /**
     * Optional listener; while it is null, alarm codes in replies are only stored in the Response.
     */
    private AlarmHandler alarmHandler = null;

    /**
     * Outgoing header fields in the order buildCmdHeader writes them. Callers pass the multi-byte
     * fields through Common.swapInt before storing them here.
     */
    private class CmdHdr {
        // CmdHdr ///////////////////////
        int magicNumber;    /// 0 - 3
        byte cmd;            /// 4
        byte subCmd;        /// 5
        byte param1;        /// 6
        byte param2;        /// 7
        int param3;           /// 8 - 11
        int dataLen;          /// 12 - 15 ///// This is the size in bytes of the data which follows /
    }

    /**
     * Decoded device reply. The binary path fills every field from the 32-byte buffer; the HTTP
     * path fills only cmdEcho, the flags, error, alarm, token and data length, plus a fixed magic
     * number. Every flag byte holds 0 or 1.
     */
    private class DevRespHdr {
        //DevRespHdr ///
        int magicNumber;
        int cmdEcho;
        int param3Echo;
        byte busyExecuting;
        byte initializing;
        byte canceling;
        byte offline;
        byte passkeyActive;
        byte errorCondition;
        byte dataEncryption;
        byte hostAuthInEffect;
        byte errorCodeLSB;
        byte errorCodeMSB;
        byte recoveryMode;
        int reservationToken;
        byte timeSet;
        byte hasClock;
        byte uhfConnected;
        byte tbd2;
        byte alarmCodeLSB;
        byte alarmCodeMSB;
        int additionalInfo;
        int dataLength;
    }

    /**
     * Caller-facing copy of a reply, filled by convertDeviceResponse. dataLength decides how many
     * payload bytes sendCmdAndReadBuffer reads into the caller's buffer afterwards.
     */
    public static class Response {
        public int dataLength;
        byte recoveryMode;
        public int errorCode;
        public int alarmCode;
        public int additionalInfo;
        public int reservationToken;
        boolean busyExecutingFlag;
        boolean initializingFlag;
        boolean cancelingFlag;
        boolean offline;
        public boolean passKeyActive;
        boolean errorConditionFlag;
        public boolean dataEncryptionActive;
        public boolean hostAuthenticationActive;
        public boolean timeAlreadySet;
        public boolean hasClock;
        boolean uhfConnected;
    }

    /**
     * Protected, so only subclasses and classes in this package can supply the transport.
     */
    protected ZMCBase(DeviceIO devIO) {
        this.devIO = devIO;
    }

    /**
     * Returns true only for the GetStatus command combined with one of the nine listed
     * subcommands. Every other command, including those that have URLs in buildHttpCmd, goes
     * through the binary protocol.
     */
    private boolean isHttpCmd(byte cmd, byte subCmd) {
        boolean httpCmd = false;

        if(cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue() && (subCmd == (byte) ZMCGetStatus.zZMCReservationStatus.getValue() ||
                subCmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue() || subCmd == (byte) ZMCGetStatus.zZMCGeneral.getValue() ||
                subCmd == (byte) ZMCGetStatus.zZMCJobQueue.getValue() || subCmd == (byte) ZMCGetStatus.zZMCMediaStatus.getValue() ||
                subCmd == (byte) ZMCGetStatus.zZMCRAMSpace.getValue() || subCmd == (byte) ZMCGetStatus.zZMCFlashSpace.getValue() ||
                subCmd == (byte) ZMCGetStatus.zZMCCardImpCount.getValue() || subCmd == (byte) ZMCGetStatus.zZMCSensorStatus.getValue())) {
            httpCmd = true;
        }

        return httpCmd;
    }

    /**
     * Fills zmjCmdBuffer with four 4-byte words in ByteBuffer's default big-endian order: the
     * swapped magic word, startIndicator as given, param3 as given, and the swapped dataLen. The
     * payload follows. Returns the total size; for example, 100 payload bytes give 116. A dataLen
     * of 0 skips the copy, so endJob can pass null data.
     */
    private int buildZMJCmdHdr(int startIndicator, int param3, byte[] data, int dataLen) {
        int zmjBuffLen = 16 + dataLen;

        zmjCmdBuffer = new byte[zmjBuffLen];

        // Populate Starting Indicator 0 - 3 Bytes
        System.arraycopy(ByteBuffer.allocate(4).putInt(Common.swapInt(827474522)).array(), 0, zmjCmdBuffer, 0, 4);

        // Populate Data Type 4 - 7
        System.arraycopy(ByteBuffer.allocate(4).putInt(startIndicator).array(), 0, zmjCmdBuffer, 4, 4);

        // Populate param3 8 - 11
        System.arraycopy(ByteBuffer.allocate(4).putInt(param3).array(), 0, zmjCmdBuffer, 8, 4);

        // Populate data size 12 - 15
        System.arraycopy(ByteBuffer.allocate(4).putInt(Common.swapInt(dataLen)).array(), 0, zmjCmdBuffer, 12, 4);

        if (dataLen > 0) {
            System.arraycopy(data, 0, zmjCmdBuffer, 16, dataLen);
        }

        return zmjBuffLen;
    }

    /**
     * Builds a request line and Host header from the device address and maps the command or
     * subcommand to an XML resource path. A pairing that matches no branch leaves the path as "/".
     * Only the job-status query becomes a POST with a form body.
     */
    private String buildHttpCmd(byte cmd, byte subCmd, byte[] data, long dataSize) throws URISyntaxException {
        String httpCmd = "";
        String cmdURL = "";

        cmdURL = cmdURL.concat("/");

        if (cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue()) {
            if (subCmd == (byte) ZMCGetStatus.zZMCReservationStatus.getValue()) {
                cmdURL = cmdURL.concat("ZmcHeader.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue()) {
                cmdURL = cmdURL.concat("JobStatus.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCJobQueue.getValue()) {
                cmdURL = cmdURL.concat("JobList.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCGeneral.getValue()) {
                cmdURL = cmdURL.concat("Status.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCMediaStatus.getValue()) {
                cmdURL = cmdURL.concat("Media.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCRAMSpace.getValue()) {
                cmdURL = cmdURL.concat("FreeRam.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCFlashSpace.getValue()) {
                cmdURL = cmdURL.concat("FreeFlash.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCCardImpCount.getValue()) {
                cmdURL = cmdURL.concat("CardCOunt.xml");
            }
            else if (subCmd == (byte) ZMCGetStatus.zZMCSensorStatus.getValue()) {
                cmdURL = cmdURL.concat("Sensors.xml");
            }
        }
        else if (cmd == (byte) ZMCCmd.zZMCCmdGetCapabilities.getValue()) {
            if (subCmd == (byte) ZMCCapabilities.zZMCStandard.getValue()) {
                cmdURL = cmdURL.concat("Capabiltities.xml");
            } else {
                cmdURL = cmdURL.concat("AllMedia.xml");
            }
        }
        else if (cmd == (byte) ZMCCmd.zZMCCmdGetConfiguration.getValue()) {
            cmdURL = cmdURL.concat("Config.xml");
        }
        else if (cmd == (byte) ZMCCmd.zZMCCmdGetPrinterID.getValue()) {
            cmdURL = cmdURL.concat("PrinterId.xml");
        }

        String httpRequestType = "GET ";
        String httpData = "";

        if (cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue() && subCmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue()) {
            httpRequestType = "POST ";
        }

        httpCmd = httpCmd.concat(httpRequestType).concat(cmdURL).concat(" HTTP/1.1\r\n").concat("Host: ").concat(devIO.getDeviceAddress()).concat("\r\n");

        if (cmd == (byte) ZMCCmd.zZMCCmdGetStatus.getValue() && subCmd == (byte) ZMCGetStatus.zZMCJobStatus.getValue()) {
            httpCmd = httpCmd.concat("Content-Length: ");
            // Reads the first four bytes of data as a little-endian action ID; for example, bytes
            // 07 00 00 00 give the body "ActionId=7" and the header "Content-Length: 10". Null
            // data or data shorter than four bytes throws here.
            httpData = String.format("ActionId=%d", ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt());
            httpCmd = httpCmd.concat(String.format("%d\r\n", httpData.length()));
        }

        // The empty line ends the headers and must come before the body, so the body is appended
        // only after it.
        httpCmd = httpCmd.concat("\r\n");

        if (!httpData.isEmpty()) {
            httpCmd = httpCmd.concat(httpData);
        }

        return httpCmd;
    }

    private void sendCmdAndReadBuffer(byte cmd, byte subCmd, byte param1, byte param2, int param3, byte[] data, int dataLen, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        sendCmdAndReadBuffer(cmd, subCmd, param1, param2, param3, data, dataLen, buffer, resp, err, null);
    }

    /**
     * Callers must clear err first, because a nonzero ID on entry means nothing is sent. param3
     * has two uses: it is the header's param3 and also the largest reply payload accepted into
     * buffer. Non-"ENET" connections are not opened here and always use the binary path.
     */
    private void sendCmdAndReadBuffer(byte cmd, byte subCmd, byte param1, byte param2, int param3, byte[] data, int dataLen, byte[] buffer, Response resp, CardError err, ProgressMonitor monitor) throws ConnectionException {

        boolean useNetCp = true;
        boolean useHttpCp = false;
        int port = 9100;

        // On a network connection, status queries go over HTTP when port 80 is active;
        // everything else uses the binary command protocol. A failed HTTP attempt
        // falls back to the binary protocol after reopening the connection.
        if (devIO.getComType().contentEquals("ENET")) {
            if (port <= 0) {
                port = 9100;
            }

            // HTTP is used only when the shared port-80 switch is on and isHttpCmd accepts this
            // command; in every other case the binary path is used.
            if (isPort80Active && isHttpCmd(cmd, subCmd)) {
                useNetCp = false;
                useHttpCp = true;
            } else {
                useNetCp = true;
                useHttpCp = false;
            }

            // An open failure records 65003, which makes the check below skip every send and read.
            if (!devIO.open()) {
                err.ERRSET_ID(65003);
            }
        }

        if (err.getID() == 0) {
            if (useHttpCp) {

                try {

                    // Checked exceptions from building, encoding or parsing the HTTP exchange are
                    // rethrown as ConnectionException rather than stored in err.
                    this.sendCmd(cmd, subCmd, data, dataLen, resp, err);

                } catch (Exception ex) {
                    throw new ConnectionException(ex.getLocalizedMessage(), ex);
                }

                // If the HTTP attempt ends with one of these four IDs, the connection is reopened
                // and the same command is resent in binary form. The binary sendCmd resets err to
                // 0 first, so the HTTP error is not kept.
                if(err.getID() == 65003 || err.getID() == 65004 || err.getID() == 65007 ||
                        err.getID() == 1001) {

                    useNetCp = true;
                    int noOfTries = 0;
                    devIO.close();
                    devIO.open();
                }
            }

            if (useNetCp) {
                this.sendCmd(cmd, subCmd, param1, param2, param3, data, dataLen, resp, err, monitor);
            }

            // For example, with param3 = 256, an announced length of 200 reads 200 bytes into the
            // start of buffer. An announced length of 300 reads nothing and sets 65012, unless an
            // earlier error is already set.
            if (resp.dataLength > 0) {
                if (resp.dataLength <= param3) {
                    this.read(buffer, resp.dataLength, err);
                }
                else  {
                    if(err.getID() == 0) {
                        err.ERRSET_ID(65012);
                    }
                }
            }
        }
    }

    /**
     * Sends the HTTP form of a status query and always reads a reply. The CmdHdr is kept only for
     * echo checking; param1 and param2 are zero so the check matches the two-byte echo that
     * parseHttpHeaderData builds from the cmd and subcmd headers.
     */
    private void sendCmd(byte cmd, byte subCmd, byte[] data, int dataLen, Response resp, CardError err) throws URISyntaxException, UnsupportedEncodingException, ConnectionException {
        CmdHdr hdr = new CmdHdr();
        DevRespHdr devRespHdr = new DevRespHdr();
        boolean readResp = true;
        boolean written, rval = false;

        err.setID(0);

        hdr.magicNumber = Common.swapInt(826494298);
        hdr.cmd = cmd;
        hdr.subCmd = subCmd;
        hdr.param1 = 0;
        hdr.param2 = 0;
        hdr.param3 = 0;

        String httpCmd = this.buildHttpCmd(cmd,subCmd,data, dataLen);

        // ISO-8859-1 encodes each character as one byte, so the string length equals the byte
        // count for characters in that charset.
        written = devIO.write(httpCmd.getBytes("ISO-8859-1"), httpCmd.length());

        if (!written) {
            err.ERRSET_ID(65004);
        } else {
            if (readResp) {
                rval = this.readResponseHeader(devRespHdr, err, true);
            }

            // A reply with no "ok" makes readResponseHeader return false, which is recorded as
            // 65004 without verification or alarm notification.
            if (readResp && rval) {
                this.verifyResponseData(hdr, devRespHdr, resp, err);
                this.notifyAlarmHandler(resp.alarmCode);
            } else if (readResp) {
                err.ERRSET_ID(65004);
            }
        }
    }

    /**
     * Sends the binary form. Exceptions are caught here and stored as 65535 with their message,
     * unless another ID is already set. The header is written first, then the payload in slices,
     * then the 32-byte reply is read if one is expected.
     */
    private void sendCmd(byte cmd, byte subCmd, byte param1, byte param2, int param3, byte[] data, int dataLen, Response resp, CardError err, ProgressMonitor monitor) {
        CmdHdr hdr = new CmdHdr();
        DevRespHdr devRespHdr = new DevRespHdr();
        boolean readResp = false;
        boolean written, rval = false;

        err.setID(0);

        try {
            hdr.magicNumber = Common.swapInt(826494298);
            hdr.cmd = cmd;
            hdr.subCmd = subCmd;
            hdr.param1 = param1;
            hdr.param2 = param2;
            hdr.param3 = Common.swapInt(param3);
            hdr.dataLen = Common.swapInt(dataLen);

            // Write data only expects a response when param1 is set
            if (hdr.cmd == (byte) ZMCCmd.zZMCCmdWriteData.getValue()) {
                if (hdr.param1 == (byte) 0x01) {
                    readResp = true;
                }
            } else {
                readResp = true;
            }

            byte[] cmdHdrBuf = null;

            cmdHdrBuf = buildCmdHeader(hdr);

            written = devIO.write(cmdHdrBuf, 16);

            if (written && dataLen > 0) {
                // Example with 150000 bytes and a 65536-byte slice size: slices start at offsets
                // 0, 65536 and 131072, and the last one carries 18864 bytes. offset counts slices,
                // so multiplying by chunkSize is correct: the size is reduced only after the last
                // offset has been computed.
                int bytesRemaining = dataLen;
                int offset = 0;
                int chunkSize = MAX_WRITE_SIZE;
                // Sized for one full slice and reused for each one; only chunkSize is passed as
                // the write length, so bytes left over from the previous slice are not part of the
                // length given.
                ByteBuffer buf = ByteBuffer.allocate(chunkSize);

                // Write all the data over COM port, chunk size at a time
                while (bytesRemaining > 0) {
                    buf.clear();
                    if (bytesRemaining >= chunkSize) {
                        buf.put(data, offset++ * chunkSize, chunkSize);
                    } else {
                        buf.put(data, offset++ * chunkSize, bytesRemaining);
                        chunkSize = bytesRemaining;
                    }

                    written = devIO.write(buf.array(), chunkSize);

                    if (!written) {
                        break;
                    }

                    // A slice size of zero would never reduce this count, so setMaxPacketSize
                    // needs a positive value.
                    bytesRemaining -= chunkSize;

                    // In the case that the uses sets the monitor, update progress
                    if(monitor != null){
                        // Reports cumulative bytes sent after each slice is written; in the
                        // example above the first report is 65536 of 150000.
                        monitor.updateProgress(dataLen - bytesRemaining, dataLen);
                    }
                }
            }

            // A failed header write or slice write records 65004 and skips the reply read.
            if (!written) {
                err.ERRSET_ID(65004);
            } else {
                if (readResp) {
                    rval = this.readResponseHeader(devRespHdr, err);
                }
            }

            // A failed read may already have stored 65535, so a missing reply becomes 65004 only
            // when no error is set yet.
            if (err.getID() == 0) {
                if (readResp && rval) {
                    this.verifyResponseData(hdr, devRespHdr, resp, err);
                    this.notifyAlarmHandler(resp.alarmCode);
                } else if (readResp) {
                    err.ERRSET_ID(65004);
                }
            }
        } catch (Exception e) {
            if (err.getID() == 0) {
                err.ERRSET_DESC(65535, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sets 65005 if the magic number differs and 65006 if the echo differs. The reply is still
     * copied into resp either way, so its flags, codes and data length remain visible.
     */
    private void verifyResponseData(CmdHdr hdr, DevRespHdr devRespHdr, Response resp, CardError err) {
        if (devRespHdr.magicNumber != 826494298) {
            err.ERRSET_ID(65005);
        } else {
            byte[] cmdInfoArray = new byte[4];
            cmdInfoArray[0] = hdr.cmd;
            cmdInfoArray[1] = hdr.subCmd;
            cmdInfoArray[2] = hdr.param1;
            cmdInfoArray[3] = hdr.param2;

            // Packs the four sent bytes little-endian; for example, cmd 0x01 and subCmd 0x02 with
            // zero params give 0x00000201, which must equal the device's echo.
            int cmdInfoVal = ByteBuffer.wrap(cmdInfoArray).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (devRespHdr.cmdEcho != cmdInfoVal) {
                err.ERRSET_ID(65006);
            }
        }

        this.convertDeviceResponse(devRespHdr, resp, err);
    }

    /**
     * Combines the two error bytes into a signed 16-bit value, so LSB 0x34 and MSB 0x12 give 4660,
     * while an MSB of 0x80 or higher gives a negative code. A nonzero code is also set on err.
     */
    private void convertDeviceResponse(DevRespHdr devRespHdr, Response resp, CardError err) {
        int errID = 0;
        int nAlarmID = 0;

        errID = this.MAKE_ERR(devRespHdr.errorCodeLSB, devRespHdr.errorCodeMSB);

        if (errID != 0) {
            err.ERRSET_ID(errID);
        }

        nAlarmID = this.MAKE_ERR(devRespHdr.alarmCodeLSB, devRespHdr.alarmCodeMSB);
        // The alarm code is masked to 0..65535, so bytes 0xFF 0xFF give 65535 rather than -1.
        // errorCode is not masked.
        nAlarmID &= 0x0000FFFF;

        resp.dataLength = devRespHdr.dataLength;
        resp.errorCode = errID;

        resp.recoveryMode = devRespHdr.recoveryMode;
        resp.reservationToken = devRespHdr.reservationToken;

        resp.alarmCode = nAlarmID;

        resp.busyExecutingFlag = (devRespHdr.busyExecuting != 0);
        resp.initializingFlag = (devRespHdr.initializing != 0);
        resp.cancelingFlag = (devRespHdr.canceling != 0);
        resp.offline = (devRespHdr.offline != 0);
        resp.passKeyActive = (devRespHdr.passkeyActive != 0);
        resp.errorConditionFlag = (devRespHdr.errorCondition != 0);
        resp.hostAuthenticationActive = (devRespHdr.hostAuthInEffect != 0);
        resp.dataEncryptionActive = (devRespHdr.dataEncryption != 0);

        resp.additionalInfo = devRespHdr.additionalInfo;
        resp.hasClock = (devRespHdr.hasClock != 0);
        resp.timeAlreadySet = (devRespHdr.timeSet != 0);
        resp.uhfConnected = (devRespHdr.uhfConnected != 0);
    }

    /**
     * An errorCode of 0 means no alarm. Otherwise the handler receives the 16-bit code together
     * with the text that CommandHelperUtil supplies for it.
     */
    void notifyAlarmHandler(int errorCode) {
        if (errorCode != 0) {
            if (this.alarmHandler != null) {
                errorCode &= 0x0000FFFF;

                AlarmInfo info = new AlarmInfo();
                info.value = errorCode;
                info.description = CommandHelperUtil.getStatusMessageString(errorCode);

                if (this.alarmHandler != null) {
                    this.alarmHandler.AlarmEvent(info);
                }
            }
        }
    }

    private boolean readResponseHeader(DevRespHdr devRespHdr, CardError err) {
        return this.readResponseHeader(devRespHdr, err, false);
    }

    private boolean readResponseHeader(DevRespHdr devRespHdr, CardError err, boolean isHttpResp) {
        boolean success = true;
        success = readRespHdr(devRespHdr, err, isHttpResp);
        return success;
    }

    /**
     * Binary replies use one read into a 32-byte zeroed buffer; HTTP replies use one read of up to
     * 1024 bytes. read reports success for any positive byte count, so a short binary read is
     * decoded with zeros in place of the missing bytes.
     */
    private boolean readRespHdr(DevRespHdr devRespHdr, CardError err, boolean isHttpResp) {
        byte[] respBuf = new byte[32];
        byte[] respHttpBuf = new byte[1024];
        boolean success = true;

        if(!isHttpResp) {
            success = read(respBuf, respBuf.length, err);
        } else {
            success = this.read(respHttpBuf, respHttpBuf.length, err, isHttpResp);
        }

        if (success) {
            if(isHttpResp) {
                // Decodes with the platform default charset and lowercases the text so the
                // lowercase header names in parseHttpHeaderData match. Unused buffer space stays
                // as zero bytes.
                String respString = new String(respHttpBuf);
                String respHttpString = respString.toLowerCase();
                int c = respHttpString.indexOf("ok");
                // Any "ok" anywhere in the text counts as success. Without one, the headers are
                // still parsed but false is returned. Both branches set the magic number that
                // verifyResponseData expects.
                if(c == -1) {

                    this.parseHttpHeaderData(respHttpString, devRespHdr);
                    success = false;
                    devRespHdr.magicNumber = 826494298;
                }
                else {
                    this.parseHttpHeaderData(respHttpString, devRespHdr);
                    devRespHdr.magicNumber = 826494298;
                }
            } else {
                buildRespHeader(respBuf, devRespHdr);
            }
        } else {
            // A failed read leaves the header's data length at 0.
            devRespHdr.dataLength = 0;
        }

        return success;
    }

    /**
     * Byte layout: 0-3 magic number, 4-7 command echo, 8-11 param3 echo, 12 status bits, 13-14
     * error code, 15 recovery mode, 16-19 reservation token, 20 clock and UHF bits, 21 tbd2, 22-23
     * alarm code, 24-27 additional info, 28-31 payload length. All multi-byte fields are
     * little-endian. For example, a status byte of 0x09 sets busyExecuting and offline.
     */
    private void buildRespHeader(byte[] respBuf, DevRespHdr devRespHdr) {
        byte[] intBuff4Bytes = new byte[4];

        System.arraycopy(respBuf,0,intBuff4Bytes, 0, 4); // magicNumber
        devRespHdr.magicNumber = ByteBuffer.wrap(intBuff4Bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

        System.arraycopy(respBuf, 4, intBuff4Bytes, 0, 4); // cmdEcho
        devRespHdr.cmdEcho = ByteBuffer.wrap(intBuff4Bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

        System.arraycopy(respBuf, 8, intBuff4Bytes, 0, 4); // param3Echo
        devRespHdr.param3Echo = ByteBuffer.wrap(intBuff4Bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

        // Each flag is extracted by masking a single bit, for example:
        // 0x03 = 00000011
        // 0x80 = 10000000
        // 0x03 & 0x80 = 00000011 & 10000000 = 00000000 = 0x00, false value
        // 0x80 & 0x80 = 10000000 & 10000000 = 10000000 = 0x80, true value

        devRespHdr.busyExecuting = (byte) (((respBuf[12] & 0x01) == 1) ? 1 : 0);
        devRespHdr.initializing = (byte) (((respBuf[12] & 0x02) == 2) ? 1 : 0);
        devRespHdr.canceling = (byte) (((respBuf[12] & 0x04) == 4) ? 1 : 0);
        devRespHdr.offline = (byte) (((respBuf[12] & 0x08) == 8) ? 1 : 0);
        devRespHdr.passkeyActive = (byte) (((respBuf[12] & 0x10) == 16) ? 1 : 0);
        devRespHdr.errorCondition = (byte) (((respBuf[12] & 0x20) == 32) ? 1 : 0);
        devRespHdr.dataEncryption = (byte) (((respBuf[12] & 0x40) == 64) ? 1 : 0);
        devRespHdr.hostAuthInEffect = (byte) (((respBuf[12] & 0x80) == 128) ? 1 : 0);

        devRespHdr.errorCodeLSB = respBuf[13];
        devRespHdr.errorCodeMSB = respBuf[14];

        devRespHdr.recoveryMode = respBuf[15];

        System.arraycopy(respBuf,16, intBuff4Bytes, 0, 4); // Reservation Token
        devRespHdr.reservationToken = ByteBuffer.wrap(intBuff4Bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

        // Byte 20 uses only its three low bits: bit 0 is time set, bit 1 is clock present, bit 2
        // is UHF connected.
        devRespHdr.timeSet = (byte) (((respBuf[20] & 0x01) == 1 ) ? 1 : 0);
        devRespHdr.hasClock = (byte) (((respBuf[20] & 0x02) == 2 ) ? 1 : 0);
        devRespHdr.uhfConnected = (byte) (((respBuf[20] & 0x04) == 4 ) ? 1 : 0);

        devRespHdr.tbd2 = respBuf[21];
        devRespHdr.alarmCodeLSB = respBuf[22];
        devRespHdr.alarmCodeMSB = respBuf[23];

        System.arraycopy(respBuf,24, intBuff4Bytes, 0, 4);
        devRespHdr.additionalInfo = ByteBuffer.wrap(intBuff4Bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();

        System.arraycopy(respBuf,28, intBuff4Bytes, 0, 4);
        devRespHdr.dataLength = ByteBuffer.wrap(intBuff4Bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Reads the two bytes as a little-endian signed short and sign-extends it to int; for example,
     * 0xFE and 0xFF give -2.
     */
    private int MAKE_ERR(byte lsb, byte msb) {
        byte[] shortArray = new byte[2];
        shortArray[0] = lsb;
        shortArray[1] = msb;

        return ByteBuffer.wrap(shortArray).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /**
     * Looks for each lowercase header name and parses the decimal text up to the next CRLF. A
     * missing header leaves that field at 0, or, for the flag, error and alarm headers, sets it
     * from 0. A non-numeric value, or a value with no CRLF after it, throws, and
     * sendCmdAndReadBuffer turns that into ConnectionException.
     */
    private void parseHttpHeaderData(String httpStr, DevRespHdr devRespHdr) {
        int subStrBegIndex = 0;
        byte zmcCmdFormByte = 0;
        int socketReadValues = 0;

        String[] subString = new String[7];

        subString[0] = "zmccmd: ";
        subString[1] = "zmcsubcmd: ";
        subString[2] = "zmcflagbits: ";
        subString[3] = "zmcerrorcode: ";
        subString[4] = "zmcprintererror: ";
        subString[5] = "zmchosttoken: ";
        subString[6] = "content-length: ";

        for (int j = 0 ; j < subString.length ; j++) {
            socketReadValues = 0;
            int index =	httpStr.indexOf(subString[j]);

            if(index != -1){
                int indexend = httpStr.indexOf("\r\n", index);
                socketReadValues = Integer.parseInt(httpStr.substring(index + subString[j].length(), indexend));
            }
            switch (j){
                // ZMC command format
                case 0:
                    // Case 0 must run before case 1, because case 1 combines this stored command
                    // byte with the subcommand.
                    zmcCmdFormByte = (byte) socketReadValues ;
                    break;

                case 1:
                    byte zmcCmdFormatSubByte = (byte) socketReadValues;

                    byte[] zmcCmdArray = new byte[2];
                    zmcCmdArray[0] = zmcCmdFormByte;
                    zmcCmdArray[1] = zmcCmdFormatSubByte;

                    // For example, "zmccmd: 1" and "zmcsubcmd: 2" give 0x0201, which is 513.
                    devRespHdr.cmdEcho = ByteBuffer.wrap(zmcCmdArray).order(ByteOrder.LITTLE_ENDIAN).getShort();
                    break;

                case 2:
                    // 0x03 = 00000011
                    // 0x80 = 10000000
                    // 0x03 & 0x80 = 00000011 & 10000000 = 00000000 = 0x00, false value
                    // 0x80 & 0x80 = 10000000 & 10000000 = 10000000 = 0x80, true value

                    devRespHdr.busyExecuting = (byte) (((socketReadValues & 0x01) == 1) ? 1 : 0);
                    devRespHdr.initializing = (byte) (((socketReadValues & 0x02) == 2) ? 1 : 0);
                    devRespHdr.canceling = (byte) (((socketReadValues & 0x04) == 4) ? 1 : 0);
                    devRespHdr.offline = (byte) (((socketReadValues & 0x08) == 8) ? 1 : 0);
                    devRespHdr.passkeyActive = (byte) (((socketReadValues & 0x10) == 16) ? 1 : 0);
                    devRespHdr.errorCondition = (byte) (((socketReadValues & 0x20) == 32) ? 1 : 0);
                    devRespHdr.dataEncryption = (byte) (((socketReadValues & 0x40) == 64) ? 1 : 0);
                    devRespHdr.hostAuthInEffect = (byte) (((socketReadValues & 0x80) == 128) ? 1 : 0);
                    break;

                case 3:
                    // Splits the decimal value into two bytes for MAKE_ERR; for example, 4660
                    // gives MSB 0x12 and LSB 0x34.
                    devRespHdr.errorCodeMSB = (byte) ((socketReadValues & 0xFF00) >> 8);
                    devRespHdr.errorCodeLSB = (byte) (socketReadValues & 0x00FF);
                    break;

                case 4:
                    devRespHdr.alarmCodeMSB = (byte) ((socketReadValues & 0xFF00) >> 8);
                    devRespHdr.alarmCodeLSB = (byte) (socketReadValues & 0x00FF);
                    break;

                case 5:
                    devRespHdr.reservationToken = socketReadValues;
                    break;

                case 6:
                    // The content-length value becomes the payload length that
                    // sendCmdAndReadBuffer reads after the header.
                    devRespHdr.dataLength = socketReadValues;
                    break;
            }
        }
    }

    /**
     * ByteBuffer.allocate uses big-endian order, so the integer fields are written exactly as
     * stored, already passed through swapInt by sendCmd.
     */
    private byte[] buildCmdHeader(CmdHdr cmd) {
        // CmdHdr ///////////////
        // b0 - 3: magic Number
        //    4: cmd
        //    5: subCmd
        //    6: param1
        //    7: param2
        // b8 - 11: param3
        // b12 - 15: dataLen

        byte[] hdr = new byte[16];

        int index = 0;

        System.arraycopy(ByteBuffer.allocate(4).putInt(cmd.magicNumber).array(),0,hdr,index,4);

        index += 4;

        hdr[index++] = cmd.cmd;
        hdr[index++] = cmd.subCmd;
        hdr[index++] = cmd.param1;
        hdr[index++] = cmd.param2;

        System.arraycopy(ByteBuffer.allocate(4).putInt(cmd.param3).array(),0,hdr,index,4);

        index += 4;

        System.arraycopy(ByteBuffer.allocate(4).putInt(cmd.dataLen).array(), 0, hdr, index, 4);

        index += 4;

        return hdr;
    }

    private boolean read(byte[] byBuffer, long size, CardError err) {
        return read(byBuffer, size, err, false);
    }

    /**
     * A size of zero or less returns true without reading. A read of zero or fewer bytes returns
     * false. An exception stores 65535 with its message, unless an error is already set.
     */
    private boolean read(byte[] byBuffer, long size, CardError err, boolean isHttReq) {
        int nRead = 0;
        boolean bRet = true;

        try {
            if (size > 0) {
                nRead = devIO.read(byBuffer, (int) size, isHttReq);
                if (nRead <= 0) {
                    bRet = false;
                }
            }
        } catch (Exception e) {
            if(err.getID() == 0) {
                err.ERRSET_DESC(65535, e.getLocalizedMessage());
            }
            bRet = false;
        }

        return bRet;
    }

    /**
     * Changes the shared default for instances created later and this instance's slice size. Other
     * existing instances keep their current slice size.
     */
    protected void setMaxPacketSize(int packetSize) {
        ZMCBase.maxPacketSize = packetSize;
        setMaxWriteSize();
    }

    private void setMaxWriteSize() {
        MAX_WRITE_SIZE = maxPacketSize;
    }

    public void usePort80(boolean useHttp) {
        isPort80Active = useHttp;
    }

    public void setHttpPort(short port) {
        httpPort = port;
    }

    /**
     * length is sent as param3 and also caps the size of the ID accepted into printID.
     */
    public void getPrinterID(byte[] printID ,int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetPrinterID.getValue(),(byte)0,(byte)0, (byte)0, length, null, 0, printID, resp, err);
    }

    /**
     * On the HTTP path, data supplies the ActionId for the job-status query; on the binary path,
     * it is sent as the command payload.
     */
    public void getStatus(int zmcSubCmd, byte[] data, int dataLen, byte[] buffer, int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetStatus.getValue(), (byte)zmcSubCmd,(byte)0, (byte)0, length, data, dataLen, buffer, resp, err);
    }

    public void getConfiguration(byte[] buffer, int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetConfiguration.getValue(), (byte)0,(byte)0, (byte)0, length, null, 0, buffer, resp, err);
    }

    /**
     * param3 is 0 here, so any payload the device announces is rejected with 65012 instead of
     * being read.
     */
    public void setConfiguration(byte[] data, int dataLen, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdSetConfiguration.getValue(), (byte)0,(byte)0, (byte)0,  0, data, dataLen, buffer, resp, err);
    }

    public void getCapabilities(int zmcSubCmd, byte[] buffer, int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetCapabilities.getValue(), (byte)zmcSubCmd,(byte)0, (byte)0, length, null, 0, buffer, resp, err);
    }

    public void deviceControl(byte[] data, int dataLen, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdDeviceControl.getValue(), (byte)0,(byte)0, (byte)0,  0, data, dataLen, buffer, resp, err);
    }

    /**
     * param1 is sent as the subcommand and param2 as the header's param1 byte; buffer.length caps
     * the log bytes accepted.
     */
    public void getLog(int param1, int param2, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetLog.getValue(), (byte)param1,(byte)param2, (byte)0,  buffer.length, null, 0, buffer, resp, err);
    }

    public void clearError(byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdClearError.getValue(), (byte)0,(byte)0, (byte)0,  0, null, 0, buffer, resp, err);
    }

    public void nvmBackup(int param1, byte[] buffer, int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdNVMBackup.getValue(), (byte)param1,(byte)0, (byte)0,  length, null, 0, buffer, resp, err);
    }

    public void startAction(int length, byte[] data, int dataLen, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.clear();
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdStartAction.getValue(), (byte)0,(byte)0, (byte)0,  length, data, dataLen, buffer, resp, err);
    }

    /**
     * actionId is sent in the param1 slot, so a reply is read only when it equals 1. monitor
     * receives progress after each slice.
     */
    public void writeData(byte actionId, byte[] data, int dataLen, byte[] buffer, Response resp, CardError err, ProgressMonitor monitor) throws ConnectionException {
        err.clear();
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdWriteData.getValue(), (byte)0, actionId, (byte)0, 0, data, dataLen, buffer, resp, err, monitor);
    }

    public void getData(int param1, byte[] buffer, int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetData.getValue(), (byte)0,(byte)param1, (byte)0,  length, null, 0, buffer, resp, err);
    }

    public void endAction(byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.clear();
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdEndAction.getValue(), (byte)0,(byte)0, (byte)0,  0, null, 0, buffer, resp, err);
    }

    public void getOCPDisplay(byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdGetDisplay.getValue(), (byte)0,(byte)0, (byte)0, buffer.length, null, 0, buffer, resp, err);
    }

    public void displayOCPMessage(byte[] data, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdDisplayMessage.getValue(), (byte)0,(byte)0, (byte)0, 0, data, data.length, buffer, resp, err);
    }

    public void processControl(int action, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdJobControl.getValue(), (byte)action,(byte)0, (byte)0, 0, null, 0, buffer, resp, err);
    }

    public void testPrint(byte testPage, int param1, int param2, int length, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdTestPrint.getValue(), testPage,(byte) param1, (byte)param2, length, null, 0, buffer, resp, err);
    }

    /**
     * The timeout goes in the param3 slot, so the same number also caps the reply payload accepted
     * into buffer.
     */
    public void reserveDevice(int timeout, int action, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdDeviceReservation.getValue(), (byte)action,(byte)0, (byte)0, timeout, null, 0, buffer, resp, err);
    }

    public void reset(int param1, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdResetPrinter.getValue(), (byte)param1,(byte)0, (byte)0, 0,  null, 0, buffer, resp, err);
    }

    public void reprintLast(int param1, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdReprintLast.getValue(), (byte)0,(byte)param1, (byte)0, 0,  null, 0, buffer, resp, err);
    }

    /**
     * Only the action-ID cancel type sends actionId in param3; every other type sends 0.
     */
    public void cancelAction(int cancelType, int actionId, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        if (cancelType == ZMCCancelType.ActionID.getValue()) {
            this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdCancelAction.getValue(), (byte) cancelType,(byte)0, (byte)0, actionId, null, 0, buffer, resp, err);
        } else {
            this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdCancelAction.getValue(), (byte) cancelType,(byte)0, (byte)0, 0, null, 0, buffer, resp, err);
        }
    }

    /**
     * Packs the swapped copies into the upper 16 bits of param3 and the swapped density into the
     * lower 16 bits. The encoded buffer is then sent as write data with param1 set to 1 only when
     * cancelOnError is true, so a reply is read only in that case. resp is the byte buffer and
     * response the parsed reply.
     */
    public void beginJob(boolean cancelOnError, short copies, short printDensity, byte[] buffer, int length, byte[] resp,  Response response, CardError err) throws ConnectionException {
        err.clear();
        int zmjHdrLen = 0;

        int param3 = (Common.swapShort(copies) << 16) | (Common.swapShort(printDensity));
        zmjHdrLen = this.buildZMJCmdHdr(1111968322, param3, buffer, buffer.length);

        boolean useHttp = true;

        if(devIO.getComType().contentEquals("ENET")){
            useHttp = false;
        }

        this.writeData((byte) (cancelOnError ? 1 : 0), zmjCmdBuffer, zmjHdrLen, resp, response, err, useHttp);

        // Drops the encoded copy so the buffer can be garbage collected after the send.
        zmjCmdBuffer = null;
    }

    /**
     * Only the bitmap graphics type gets a nonzero start indicator; any other type is sent with 0.
     * Coordinates go through swapShort here and again when packed.
     */
    public void sendGraphics(byte forceLoad, short xPos, short yPos, int type, byte[] buffer, byte[] byBuf, Response resp, CardError err) throws ConnectionException {
        err.clear();
        int zmcHdrLen = 0, cmdInfo = 0;

        yPos = Common.swapShort(yPos);
        xPos = Common.swapShort(xPos);

        ZMCGraphicsType zmcType = ZMCGraphicsType.zZMCBitmap;

        if (type == zmcType.getValue()) {
            cmdInfo = 1112821072;
        }

        // y fills the upper 16 bits and x the lower 16 bits of the header's param3 word.
        int param = (Common.swapShort(yPos) << 16) | (Common.swapShort(xPos));
        zmcHdrLen = this.buildZMJCmdHdr(cmdInfo, param, buffer, buffer.length);

        boolean useHttp = true;
        if(devIO.getComType().contentEquals("ENET")){
            useHttp = false;
        }

        this.writeData(forceLoad, zmjCmdBuffer, zmcHdrLen, byBuf, resp, err, useHttp);

        zmjCmdBuffer = null;
    }

    /**
     * Sends a header with no payload and param3 0. forceOneCopy is the param1 byte, so a reply is
     * read only when it is 1.
     */
    public void endJob(byte forceOneCopy, byte[] buffer, Response resp, CardError err) throws ConnectionException {
        err.clear();
        int zmcHdrLen = 0;
        zmcHdrLen = this.buildZMJCmdHdr(1162758722, 0, null, 0);

        boolean useHttp = true;

        if(devIO.getComType().contentEquals("ENET")){
            useHttp = false;
        }

        this.writeData(forceOneCopy, zmjCmdBuffer, zmcHdrLen, buffer, resp, err, useHttp);

        zmjCmdBuffer = null;
    }

    /**
     * Sends the data with no progress monitor; as in the other overload, a reply is read only when
     * actionId is 1.
     */
    public void writeData(byte actionId, byte[] data, int dataLen, byte[] buffer, Response resp, CardError err, boolean useHttp) throws ConnectionException {
        err.clear();
        this.sendCmdAndReadBuffer((byte) ZMCCmd.zZMCCmdWriteData.getValue(), (byte)0, actionId, (byte)0,  0, data, dataLen, buffer, resp, err);
    }

    /**
     * The table's value is sent as the subcommand; length caps the calibration bytes accepted into
     * data.
     */
    public void getCalibrationLutData(CalibrationTable lut, byte[] data, int length, Response resp, CardError err) throws ConnectionException {
        err.setID(0);
        this.sendCmdAndReadBuffer((byte)ZMCCmd.zZMCCmdGetCalLUTData.getValue(), (byte)lut.getValue(), (byte)0, (byte)0, length, null, 0, data, resp, err);
    }

    /**
     * Passing null stops alarm notifications for later replies.
     */
    public void setAlarmHandler(AlarmHandler handler) {
        this.alarmHandler = handler;
    }
}
