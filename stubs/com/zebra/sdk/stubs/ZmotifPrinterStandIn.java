/*
 * STAND-IN: this is not a card printer. It is a stand-in for a ZMotif card printer on a loopback
 * TCP port, speaking the binary "ZMC1" command protocol the card SDK uses (003 zmotif/comm/internal
 * ZMCBase and ZMTPrn), so the SDK can be run without a device. It keeps its own state (settings,
 * jobs, magnetic data, counters) and answers from it; nothing is a canned answer to a fixed input.
 * A reset after a firmware load "reboots" it: the TCP port is closed for a while, then served again
 * with the new firmware version.
 */
package com.zebra.sdk.stubs;

import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCBackup;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCancelType;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCapabilities;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCCmd;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCGetStatus;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCProcessControl;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCReservation;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Stand-in ZMotif card printer. One thread accepts connections on a loopback address (127.0.0.1
 * unless given another); each connection gets
 * a thread that reads requests (16-byte header + payload) and writes responses (32-byte header +
 * payload), all little-endian, as ZMCBase builds and parses them. Printer state is shared and
 * guarded by this object's lock; listening (start, reboot, close) by a separate lock, taken first.
 * Start with {@link #start()}, stop with {@link #close()}.
 */
public class ZmotifPrinterStandIn extends CardPrinterStandInA {

    /** "ZMC1" read little-endian: the magic of command and response headers. */
    static final int ZMC_MAGIC = 0x31434D5A;
    /** "ZBR1" read little-endian: the magic of a job packet inside WriteData. */
    static final int ZMJ_MAGIC = 0x3152425A;
    /** Job packet types, compared as the 4 ASCII bytes ZMCBase writes. */
    static final String ZMJ_BEGIN_JOB = "BGJB";
    static final String ZMJ_GRAPHIC = "BTMP";
    static final String ZMJ_END_JOB = "ENJB";

    /** Error code for "receive buffer too small"; the SDK retries GetLog with a bigger buffer on it. */
    static final int ERR_BUFFER_TOO_SMALL = 3009;
    /** Error code for a command the stand-in cannot carry out (bad state or data). */
    static final int ERR_INVALID = 65008;
    /** Error code for a job that asks for a magnetic encoder the stand-in was built without. */
    static final int ERR_NO_MAG_ENCODER = 1013;
    /** Error code for a job that needs a card from an empty feeder ("Card feeder is empty"). */
    static final int ERR_FEEDER_EMPTY = 4016;

    /** Largest payload accepted in one request; bounds every read. */
    static final int MAX_PAYLOAD = 64 * 1024 * 1024;
    /** Jobs kept for status queries. */
    static final int MAX_JOBS_KEPT = 200;
    /** Log lines kept. */
    static final int MAX_LOG_LINES = 500;

    /** Serial number reported by GetPrinterID, the SNMP device id and the discovery answer. */
    public static final String SERIAL_NUMBER = "SI000001";
    /** Model name reported the same ways. */
    public static final String MODEL = "ZMotif Stand-in";

    /** Where the client's settings lookup table lives; the stand-in starts from the same tree. */
    static final String SETTINGS_LUT_RESOURCE = "/resources/ZxpZmotifSettingsLut.xml";

    private final boolean laminator;
    private final boolean magEncoder;

    // ---- printer state (guarded by this) ----
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final Map<String, String> access = new LinkedHashMap<String, String>();
    private Map<String, String> nvmBackup = null;
    private final Map<Integer, Job> jobs = new LinkedHashMap<Integer, Job>();
    private Job openJob = null;
    private int nextActionId = 1;
    private int lastReadJobId = 0;
    private final String[] magTracks = {"", "", ""};
    private int reservationToken = 0;
    private boolean clockSet = false;
    private int errorCode = 0;
    private int cardsInFeeder = Integer.MAX_VALUE;
    private int cardsDone = 0;
    private int cardsRejected = 0;
    private int cardsInRejectBin = 0;
    private int ribbonPanels;
    private int firmwareLoads = 0;
    /** Loads taken into use by a reboot; the version reported is "1.0." followed by this. */
    private int firmwareRunning = 0;
    private long firmwareBytes = 0;
    private final Map<Integer, String> ocpLines = new TreeMap<Integer, String>();
    private final List<String> log = new ArrayList<String>();

    /** One action (job or firmware upload) as the stand-in tracks it. */
    private static final class Job {
        final int id;
        String state = "receiving";
        int errorCode = 0;
        int copies = 1;
        boolean readMag = false;
        boolean fromFeeder = false;
        boolean firmware = false;
        String jobXml = null;
        final List<Integer> graphics = new ArrayList<Integer>();
        final List<byte[]> images = new ArrayList<byte[]>();
        final Map<Integer, String> tracks = new TreeMap<Integer, String>();
        long rawBytes = 0;
        boolean magDone = false;

        Job(int id) {
            this.id = id;
        }
    }

    /**
     * Creates a stand-in with a dual-sided print engine and an ISO magnetic encoder.
     *
     * @param port          TCP port on 127.0.0.1; 0 picks a free port
     * @param withLaminator whether the stand-in reports a laminator
     */
    public ZmotifPrinterStandIn(int port, boolean withLaminator) {
        this(port, withLaminator, true);
    }

    /**
     * Creates a stand-in with a dual-sided print engine.
     *
     * @param port          TCP port on 127.0.0.1; 0 picks a free port
     * @param withLaminator whether the stand-in reports a laminator
     * @param withMagEncoder whether it has a magnetic encoder
     */
    public ZmotifPrinterStandIn(int port, boolean withLaminator, boolean withMagEncoder) {
        super(port, "zmotif", 0, MODEL, SERIAL_NUMBER);
        this.laminator = withLaminator;
        this.magEncoder = withMagEncoder;
        loadSettingsFromLut();
        this.ribbonPanels = parseInt(settings.get("media_info.ribbon.panels_remaining"), 250);
        ocpLines.put(1, "READY");
    }

    // ------------------------------------------------------------------ one connection

    @Override
    void serve(DataInputStream in, OutputStream out) throws IOException {
        byte[] hdr = new byte[16];
        // One request per pass; ends on EOF, a protocol error, a reset or close().
        while (running) {
            try {
                in.readFully(hdr);
            } catch (EOFException eof) {
                break;
            }
            ByteBuffer h = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
            Request r = new Request();
            r.magic = h.getInt(0);
            r.cmd = hdr[4] & 0xFF;
            r.subCmd = hdr[5] & 0xFF;
            r.param1 = hdr[6] & 0xFF;
            r.param2 = hdr[7] & 0xFF;
            r.param3 = h.getInt(8);
            int dataLen = h.getInt(12);
            // A wrong magic (e.g. an HTTP request) or an absurd length cannot be resynchronised.
            if (r.magic != ZMC_MAGIC || dataLen < 0 || dataLen > MAX_PAYLOAD) {
                break;
            }
            r.data = new byte[dataLen];
            in.readFully(r.data);
            r.echo = h.getInt(4);

            Reply reply = handle(r);
            // WriteData answers only when param1 is 1 (ZMCBase.sendCmd); everything else answers.
            boolean answer = r.cmd != ZMCCmd.zZMCCmdWriteData.getValue() || r.param1 == 1;
            if (answer) {
                out.write(buildResponse(r, reply));
                out.flush();
            }
            if (reply.reboot) {
                startReboot();
            }
            if (reply.dropConnection) {
                break;
            }
        }
    }

    /** One decoded request. */
    private static final class Request {
        int magic;
        int cmd;
        int subCmd;
        int param1;
        int param2;
        int param3;
        int echo;
        byte[] data;
    }

    /** What a handler produced. */
    private static final class Reply {
        int error;
        int additionalInfo;
        byte[] payload = new byte[0];
        boolean dropConnection;
        boolean reboot;

        Reply xml(String text) {
            payload = text.getBytes(StandardCharsets.ISO_8859_1);
            return this;
        }
    }

    /** Builds the 32-byte response header (ZMCBase.buildRespHeader) and appends the payload. */
    private byte[] buildResponse(Request r, Reply reply) {
        int len = reply.payload.length;
        int error = reply.error;
        // The client reads the payload only when it fits its buffer (param3); otherwise the bytes
        // would stay in the stream, so the stand-in reports the size and the error and sends none.
        boolean sendPayload = len <= r.param3 || len == 0;
        if (!sendPayload && error == 0) {
            error = ERR_BUFFER_TOO_SMALL;
        }
        ByteBuffer b = ByteBuffer.allocate(32 + (sendPayload ? len : 0)).order(ByteOrder.LITTLE_ENDIAN);
        int flags;
        int clockBits;
        int token;
        synchronized (this) {
            flags = (openJob != null ? 0x01 : 0) | (errorCode != 0 ? 0x20 : 0);
            clockBits = (clockSet ? 0x01 : 0) | 0x02;
            token = reservationToken;
        }
        b.putInt(ZMC_MAGIC);
        b.putInt(r.echo);
        b.putInt(r.param3);
        b.put((byte) flags);
        b.putShort((short) error);
        b.put((byte) 0);                 // recovery mode
        b.putInt(token);
        b.put((byte) clockBits);
        b.put((byte) 0);
        b.putShort((short) 0);           // alarm code
        b.putInt(reply.additionalInfo);
        b.putInt(len);
        if (sendPayload) {
            b.put(reply.payload);
        }
        return b.array();
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized Reply handle(Request r) {
        Reply reply = new Reply();
        int c = r.cmd;
        if (c == ZMCCmd.zZMCCmdGetPrinterID.getValue()) {
            reply.xml(printerIdXml());
        } else if (c == ZMCCmd.zZMCCmdGetCapabilities.getValue()) {
            reply.xml(r.subCmd == ZMCCapabilities.zZMCMedia.getValue() ? mediaCapabilitiesXml() : capabilitiesXml());
        } else if (c == ZMCCmd.zZMCCmdGetStatus.getValue()) {
            getStatus(r, reply);
        } else if (c == ZMCCmd.zZMCCmdGetConfiguration.getValue()) {
            reply.xml(configurationXml(settings, false));
        } else if (c == ZMCCmd.zZMCCmdSetConfiguration.getValue()) {
            reply.error = setConfiguration(text(r.data));
        } else if (c == ZMCCmd.zZMCCmdStartAction.getValue()) {
            startAction(reply);
        } else if (c == ZMCCmd.zZMCCmdWriteData.getValue()) {
            reply.error = writeData(r.data);
        } else if (c == ZMCCmd.zZMCCmdEndAction.getValue()) {
            reply.error = endAction();
        } else if (c == ZMCCmd.zZMCCmdGetData.getValue()) {
            reply.xml(getDataXml());
        } else if (c == ZMCCmd.zZMCCmdCancelAction.getValue()) {
            cancelAction(r);
        } else if (c == ZMCCmd.zZMCCmdJobControl.getValue()) {
            jobControl(r.subCmd);
        } else if (c == ZMCCmd.zZMCCmdDeviceControl.getValue()) {
            reply.error = deviceControl(text(r.data));
        } else if (c == ZMCCmd.zZMCCmdDeviceReservation.getValue()) {
            reserve(r);
        } else if (c == ZMCCmd.zZMCCmdResetPrinter.getValue()) {
            // A reset after a firmware load restarts the printer on the new firmware.
            reply.reboot = firmwareLoads > firmwareRunning;
            reset();
            reply.dropConnection = true;
        } else if (c == ZMCCmd.zZMCCmdClearError.getValue()) {
            errorCode = 0;
            log("error cleared");
        } else if (c == ZMCCmd.zZMCCmdGetDisplay.getValue()) {
            reply.xml(displayXml());
        } else if (c == ZMCCmd.zZMCCmdDisplayMessage.getValue()) {
            reply.error = displayMessage(text(r.data));
        } else if (c == ZMCCmd.zZMCCmdGetLog.getValue()) {
            reply.xml(logText(r.subCmd));
            if (r.param1 != 0 && reply.payload.length <= r.param3) {
                log.clear();
            }
        } else if (c == ZMCCmd.zZMCCmdNVMBackup.getValue()) {
            nvmBackup(r.subCmd, reply);
        } else if (c == ZMCCmd.zZMCCmdTestPrint.getValue()) {
            printCards(1);
            log("test print " + r.subCmd);
        } else if (c == ZMCCmd.zZMCCmdReprintLast.getValue()) {
            reprintLast(reply);
        } else if (c == ZMCCmd.zZMCCmdGetCalLUTData.getValue()) {
            reply.xml(calibrationLutText(r.subCmd));
        } else {
            reply.error = ERR_INVALID;
        }
        return reply;
    }

    // ------------------------------------------------------------------ identity and capabilities

    private String printerIdXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><printer_id>");
        tag(x, "vendor", "Stand-in");
        tag(x, "printer_model", model);
        tag(x, "printer_serial", serialNumber);
        tag(x, "physical_address", settings.get("physical_address"));
        tag(x, "printhead_serial", "PH000001");
        tag(x, "oem_country", "0");
        tag(x, "firmware_version", firmwareVersion());
        tag(x, "hcb_fw_version", "1.0");
        tag(x, "mab_fw_version", "1.0");
        tag(x, "zmotif_version", "1.0");
        return x.append("</printer_id>").toString();
    }

    private String firmwareVersion() {
        return "1.0." + firmwareRunning;
    }

    /**
     * The answer to the ZMotif discovery OID: DiscoveredCardPrinterNetworkFactory reads each child
     * of &lt;Printers&gt;&lt;Printer&gt; as a key (upper-cased); ADDRESS and PORT_NUMBER it takes
     * from the reply's sender, so they are not sent.
     *
     * @return the discovery XML built from the current state
     */
    public synchronized String discoveryXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><Printers><Printer>");
        tag(x, "MODEL", model);
        tag(x, "SERIAL_NUMBER", serialNumber);
        tag(x, "FIRMWARE_VERSION", firmwareVersion());
        tag(x, "MAC_ADDRESS", settings.get("physical_address"));
        return x.append("</Printer></Printers>").toString();
    }

    /**
     * @return the SNMP device id of this printer (the SDK picks the ZMotif family from its MFG)
     */
    public String deviceId() {
        return "MFG:Zebra Digital Card Printer;CMD:ZMOTIF;MDL:" + model + ";CLS:PRINTER;DES:Card printer stand-in;SN:"
                + serialNumber + ";";
    }

    /**
     * Lets an SNMP stand-in answer for this printer: the device id and the discovery OID.
     *
     * @param agent the agent to answer from this printer's state
     */
    public void answerSnmp(CardPrinterSnmpAgent agent) {
        agent.setValue(CardPrinterSnmpAgent.DEVICE_ID_OID, deviceId());
        agent.setValue(CardPrinterSnmpAgent.ZMOTIF_DISCOVERY_OID, this::discoveryXml);
    }

    private String capabilitiesXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><capabilities>");
        tag(x, "print_type", "2_side");
        tag(x, "mag_encoder", magEncoder ? "iso" : "none");
        tag(x, "mag_stripe", "back");
        tag(x, "laminator", laminator ? "present" : "none");
        // An internal smart card encoder, contact and contactless, so smart card jobs can run.
        x.append("<internal_encoder>");
        tag(x, "contact_encoding", "yes");
        tag(x, "contact_station", "no");
        tag(x, "contactless_encoder", "MIFARE");
        x.append("</internal_encoder><device_ports>");
        tag(x, "port", "usb");
        tag(x, "port", "ethernet");
        return x.append("</device_ports></capabilities>").toString();
    }

    /** Root must be "media" with a "cards" list (XmlParser.parseCards); types index the list. */
    private String mediaCapabilitiesXml() {
        String[][] cards = {{"0", "PVC, Standard", "30", "no", ""}, {"1", "PVC, Mag stripe", "30", "yes", "high"},
                {"2", "Composite", "30", "no", ""}};
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><media><cards>");
        for (String[] c : cards) {
            x.append("<card><information>");
            tag(x, "type", c[0]);
            tag(x, "description", c[1]);
            tag(x, "zebra_part_number", "");
            tag(x, "thickness", c[2]);
            tag(x, "mag_stripe", c[3]);
            tag(x, "coercivity", c[4]);
            tag(x, "contact_encode", "no");
            tag(x, "non_contact_encode", "no");
            x.append("</information><transfer_temps>");
            tag(x, "top_single", "170");
            tag(x, "bot_single", "170");
            tag(x, "top_double", "175");
            tag(x, "bot_double", "175");
            x.append("</transfer_temps><transfer_speeds>");
            for (String s : new String[] {"input_single", "output_single", "input_double", "output_double",
                    "input_single_uv", "output_single_uv", "input_double_uv", "output_double_uv"}) {
                tag(x, s, "1.0");
            }
            x.append("</transfer_speeds><laminator_adjustments>");
            tag(x, "top_temp_adjust", "0");
            tag(x, "bot_temp_adjust", "0");
            tag(x, "speed_adjust", "0");
            x.append("</laminator_adjustments></card>");
        }
        return x.append("</cards></media>").toString();
    }

    // ------------------------------------------------------------------ status

    private void getStatus(Request r, Reply reply) {
        int sub = r.subCmd;
        if (sub == ZMCGetStatus.zZMCReservationStatus.getValue()) {
            return;   // the header carries the token, clock and security bits
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>");
        if (sub == ZMCGetStatus.zZMCGeneral.getValue()) {
            int pending = 0;
            int active = 0;
            int ok = 0;
            int failed = 0;
            int cancelled = 0;
            for (Job j : jobs.values()) {
                if (j.state.equals("receiving")) {
                    pending++;
                } else if (j.state.equals("done_ok")) {
                    ok++;
                } else if (j.state.equals("done_error")) {
                    failed++;
                } else if (j.state.startsWith("cancelled")) {
                    cancelled++;
                } else {
                    active++;
                }
            }
            x.append("<status><get_general_status>");
            tag(x, "printer_state", openJob != null ? "busy" : (errorCode != 0 ? "error" : "idle"));
            tag(x, "alarms", "0x0000");
            tag(x, "error", Integer.toString(errorCode));
            tag(x, "printer_lock", "unlocked");
            tag(x, "failed_fw_loads", "0");
            tag(x, "mempool_block_avail", "1024");
            tag(x, "num_jobs_receiving_or_pending", Integer.toString(pending));
            tag(x, "num_jobs_inprogress", Integer.toString(active));
            tag(x, "num_jobs_done_ok", Integer.toString(ok));
            tag(x, "num_jobs_done_error", Integer.toString(failed));
            tag(x, "num_jobs_cancelled", Integer.toString(cancelled));
            tag(x, "num_jobs_total", Integer.toString(jobs.size()));
            tag(x, "action_id_next", Integer.toString(nextActionId));
            tag(x, "laminator_state", laminator ? "ready" : "none");
            x.append("</get_general_status></status>");
        } else if (sub == ZMCGetStatus.zZMCJobStatus.getValue()) {
            int id = r.data.length >= 4 ? ByteBuffer.wrap(r.data).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
            x.append(jobStatusXml(jobs.get(id), id));
        } else if (sub == ZMCGetStatus.zZMCJobQueue.getValue()) {
            x.append("<job_list><get_job_list>");
            for (Job j : jobs.values()) {
                x.append("<job>");
                tag(x, "action_id", Integer.toString(j.id));
                tag(x, "uuid", "");
                tag(x, "print_state", j.state);
                x.append("</job>");
            }
            x.append("</get_job_list></job_list>");
        } else if (sub == ZMCGetStatus.zZMCMediaStatus.getValue()) {
            x.append("<media_status>");
            media(x, "ribbon", "1", settings.get("media_info.ribbon.description"), 250, ribbonPanels);
            media(x, "film", "0", "none", 0, 0);
            media(x, "top_laminate", laminator ? "1" : "0", laminator ? "Top laminate" : "none", laminator ? 250 : 0, laminator ? 250 : 0);
            media(x, "bottom_laminate", "0", "none", 0, 0);
            x.append("</media_status>");
        } else if (sub == ZMCGetStatus.zZMCSensorStatus.getValue()) {
            x.append("<sensors><sensor_values>");
            tag(x, "printhead_temp", "30");
            tag(x, "ribbon_sensor", "512");
            x.append("</sensor_values><sensor_states>");
            tag(x, "door", "closed");
            tag(x, "card_feed", openJob != null ? "card" : "empty");
            x.append("</sensor_states>");
            if (laminator) {
                x.append("<laminator_sensor_values>");
                tag(x, "top_heater_temp", "150");
                x.append("</laminator_sensor_values><laminator_sensor_states>");
                tag(x, "lam_door", "closed");
                x.append("</laminator_sensor_states>");
            }
            x.append("</sensors>");
        } else if (sub == ZMCGetStatus.zZMCRAMSpace.getValue()) {
            x.append("<status><get_free_ram>");
            tag(x, "bytes_free", Integer.toString(16 * 1024 * 1024));
            x.append("</get_free_ram></status>");
        } else if (sub == ZMCGetStatus.zZMCFlashSpace.getValue()) {
            x.append("<status><get_free_flash>");
            tag(x, "bytes_free", Long.toString(Math.max(0, 64L * 1024 * 1024 - firmwareBytes)));
            x.append("</get_free_flash></status>");
        } else if (sub == ZMCGetStatus.zZMCCardImpCount.getValue()) {
            x.append("<card_count>");
            tag(x, "num_cards_in_reject_bin", Integer.toString(cardsInRejectBin));
            tag(x, "total_cards_rejected", Integer.toString(cardsRejected));
            tag(x, "total_cards_done", Integer.toString(cardsDone));
            x.append("</card_count>");
        } else if (sub == ZMCGetStatus.zZMCWireless.getValue() || sub == ZMCGetStatus.zZMCRadio.getValue()) {
            x.append("<wireless_status>");
            tag(x, "radio", settings.getOrDefault("wireless.radio", "off"));
            tag(x, "ssid", settings.getOrDefault("wireless.ssid", ""));
            x.append("</wireless_status>");
        } else if (sub == ZMCGetStatus.zZMCWirelessScan.getValue()) {
            x.append("<AccessPoints></AccessPoints>");   // the stand-in has no radio, so no access points
        } else if (sub == ZMCGetStatus.zZMCI2CErrStats.getValue()) {
            x.append("<i2c_error_stats>");
            tag(x, "errors", "0");
            x.append("</i2c_error_stats>");
        } else {
            reply.error = ERR_INVALID;
            return;
        }
        reply.xml(x.toString());
    }

    private static void media(StringBuilder x, String name, String type, String desc, int initial, int remaining) {
        x.append('<').append(name).append('>');
        tag(x, "type", type);
        tag(x, "description", desc);
        tag(x, "oem_country", "0");
        tag(x, "initial_size", Integer.toString(initial));
        tag(x, "panels_remaining", Integer.toString(remaining));
        x.append("</").append(name).append('>');
    }

    /**
     * Keys read by CommandHelperUtil.jobCompleted/buildJobStatusInfo: status_printing.error_code,
     * print_state, position_in_transport, copies_done, copies_total_specified, status_mag.mag_state,
     * status_contact(less)...state and ready_for_next_job.
     */
    private String jobStatusXml(Job j, int id) {
        StringBuilder x = new StringBuilder("<job_status>");
        tag(x, "action_id", Integer.toString(id));
        tag(x, "ready_for_next_job", openJob == null ? "yes" : "no");
        x.append("<status_printing>");
        // An id the stand-in never issued reads as a failed job, so a poller stops.
        String state = j == null ? "done_error" : j.state;
        boolean done = j != null && j.state.equals("done_ok");
        tag(x, "print_state", state);
        tag(x, "error_code", Integer.toString(j == null ? 0 : j.errorCode));
        tag(x, "position_in_transport", j == null || !j.state.equals("receiving") ? "out" : "feeding");
        tag(x, "copies_done", Integer.toString(done && !j.firmware ? j.copies : 0));
        tag(x, "copies_total_specified", Integer.toString(j == null || j.firmware ? 0 : j.copies));
        x.append("</status_printing><status_mag>");
        tag(x, "mag_state", j != null && j.magDone ? (done ? "done_ok" : state) : "none");
        x.append("</status_mag><status_contact>");
        tag(x, "contact_state", "none");
        x.append("</status_contact><status_contactless>");
        tag(x, "contactless_state", "none");
        x.append("</status_contactless></job_status>");
        return x.toString();
    }

    // ------------------------------------------------------------------ configuration

    /** Reads the settings tree and access marks from the same lookup table the client loads. */
    private void loadSettingsFromLut() {
        try (InputStream in = ZmotifPrinterStandIn.class.getResourceAsStream(SETTINGS_LUT_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(SETTINGS_LUT_RESOURCE + " is not on the class path");
            }
            Document doc = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Element leaf : leaves(doc.getRootElement())) {
                String key = key(leaf);
                settings.put(key, leaf.getText().trim());
                String a = leaf.attributeValue("access");
                access.put(key, a == null ? "R" : a);
            }
        } catch (IOException | DocumentException e) {
            throw new IllegalStateException("Cannot read " + SETTINGS_LUT_RESOURCE, e);
        }
        // print_type mirrors the capability; the client overwrites it from there anyway.
        settings.put("print_type", "2_side");
    }

    /** Builds the settings document; write-only settings are never read back. */
    private String configurationXml(Map<String, String> values, boolean includeWriteOnly) {
        Node root = new Node("configuration");
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!includeWriteOnly && "W".equals(access.get(e.getKey()))) {
                continue;
            }
            Node n = root;
            for (String seg : e.getKey().split("\\.")) {
                n = n.child(seg);
            }
            n.value = e.getValue();
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>");
        root.write(x);
        return x.toString();
    }

    /**
     * Keeps every leaf value of a &lt;configuration&gt; document. The client writes an indexed group
     * such as cards.card[2] as a lone &lt;card&gt; element, so an index missing from the path is
     * recovered by matching the group's other values against the stored groups.
     */
    private int setConfiguration(String xml) {
        Document doc;
        try {
            doc = parse(xml);
        } catch (DocumentException e) {
            return ERR_INVALID;
        }
        Map<String, String> sent = new LinkedHashMap<String, String>();
        for (Element leaf : leaves(doc.getRootElement())) {
            sent.put(key(leaf), leaf.getText().trim());
        }
        for (Map.Entry<String, String> e : sent.entrySet()) {
            String k = resolveKey(e.getKey(), sent);
            settings.put(k, e.getValue());
            access.putIfAbsent(k, "RW");
            if (k.startsWith("clock.")) {
                clockSet = true;
            }
        }
        log("configuration set: " + sent.keySet());
        return 0;
    }

    /** Maps a sent key whose group lost its index (e.g. cards.card.x) to the stored cards.card[n].x. */
    private String resolveKey(String k, Map<String, String> sent) {
        if (settings.containsKey(k)) {
            return k;
        }
        String[] segs = k.split("\\.");
        for (int i = 0; i < segs.length; i++) {
            String prefix = String.join(".", java.util.Arrays.copyOfRange(segs, 0, i + 1));
            String rest = String.join(".", java.util.Arrays.copyOfRange(segs, i + 1, segs.length));
            if (!settings.containsKey(prefix + "[1]." + rest) || segs[i].contains("[")) {
                continue;
            }
            int best = 1;
            int bestScore = -1;
            for (int n = 1; settings.containsKey(prefix + "[" + n + "]." + rest); n++) {
                int score = 0;
                for (Map.Entry<String, String> s : sent.entrySet()) {
                    if (s.getKey().startsWith(prefix + ".")) {
                        String stored = settings.get(prefix + "[" + n + "]" + s.getKey().substring(prefix.length()));
                        if (s.getValue().equals(stored)) {
                            score++;
                        }
                    }
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = n;
                }
            }
            return prefix + "[" + best + "]." + rest;
        }
        return k;
    }

    // ------------------------------------------------------------------ jobs

    private void startAction(Reply reply) {
        if (openJob != null) {
            // A new StartAction abandons an action that was never ended.
            openJob.state = "cancelled_by_error";
        }
        Job j = new Job(nextActionId++);
        openJob = j;
        jobs.put(j.id, j);
        while (jobs.size() > MAX_JOBS_KEPT) {
            jobs.remove(jobs.keySet().iterator().next());
        }
        reply.additionalInfo = j.id;
        log("action " + j.id + " started");
    }

    /** One WriteData payload: a "ZBR1" job packet, or raw bytes (firmware) when it has no packet magic. */
    private int writeData(byte[] data) {
        if (openJob == null) {
            return ERR_INVALID;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 16 || b.getInt(0) != ZMJ_MAGIC) {
            openJob.firmware = true;
            openJob.rawBytes += data.length;
            return 0;
        }
        String type = new String(data, 4, 4, StandardCharsets.ISO_8859_1);
        int len = b.getInt(12);
        if (len < 0 || len > data.length - 16) {
            return ERR_INVALID;
        }
        if (ZMJ_BEGIN_JOB.equals(type)) {
            return beginJob(new String(data, 16, len, StandardCharsets.ISO_8859_1));
        } else if (ZMJ_END_JOB.equals(type)) {
            return 0;
        } else {
            // BTMP, or a zero type when the image kind is not a bitmap; the id is a 16-bit LE value
            // in bytes 10-11 (ZMTPrn.sendGraphics swaps it, ZMCBase writes it big-endian).
            int ref = (data[10] & 0xFF) | ((data[11] & 0xFF) << 8);
            openJob.graphics.add(ref);
            openJob.images.add(java.util.Arrays.copyOfRange(data, 16, 16 + len));
            openJob.rawBytes += len;
            return 0;
        }
    }

    /** Reads the job XML (XmlBuilder.buildJobControl): copies, read source and magnetic tracks. */
    private int beginJob(String xml) {
        Job j = openJob;
        j.jobXml = xml;
        try {
            Element root = parse(xml).getRootElement();
            Element card = root.element("card");
            if (card != null) {
                j.copies = Math.max(1, parseInt(card.attributeValue("copies"), 1));
                j.readMag = "mag".equalsIgnoreCase(card.attributeValue("read"));
                j.fromFeeder = String.valueOf(CardSource.Feeder.getValue()).equals(card.attributeValue("source"));
                for (Element side : card.elements("side")) {
                    Element mag = side.element("magdata");
                    if (mag == null) {
                        continue;
                    }
                    for (Element t : mag.elements("track")) {
                        int n = parseInt(t.attributeValue("number"), 0);
                        String v = t.getText();
                        // Hex tracks carry a "0x" marker on the wire only.
                        if ("hex".equalsIgnoreCase(t.attributeValue("data_encoding")) && v.startsWith("0x")) {
                            v = v.substring(2);
                        }
                        if (n >= 1 && n <= 3) {
                            j.tracks.put(n, v);
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            j.errorCode = ERR_INVALID;
        }
        return 0;
    }

    /** Runs the open action to its finished status. */
    private int endAction() {
        Job j = openJob;
        if (j == null) {
            return ERR_INVALID;
        }
        openJob = null;
        if (j.state.startsWith("cancelled")) {
            return 0;
        }
        if (j.firmware) {
            firmwareLoads++;
            firmwareBytes = j.rawBytes;
            j.copies = 0;
            j.state = "done_ok";
            // What the SDK polls after an upgrade (CommandHelperUtil.waitForZmotifFwLoadToComplete).
            ocpLines.clear();
            ocpLines.put(2, "Firmware update complete");
            ocpLines.put(4, "Firmware loaded");
            log("firmware accepted: " + j.rawBytes + " bytes");
            return 0;
        }
        if ((!j.tracks.isEmpty() || j.readMag) && !magEncoder) {
            j.errorCode = ERR_NO_MAG_ENCODER;
        } else if (j.fromFeeder && j.jobXml != null) {
            if (cardsInFeeder < j.copies) {
                j.errorCode = ERR_FEEDER_EMPTY;
            } else {
                cardsInFeeder -= j.copies;
            }
        }
        if (j.errorCode != 0) {
            j.state = "done_error";
            // Like a printer, it stays in error until the error is cleared or the job resumed.
            errorCode = j.errorCode;
            log("action " + j.id + " failed: " + j.errorCode);
            return 0;
        }
        if (!j.tracks.isEmpty()) {
            for (Map.Entry<Integer, String> t : j.tracks.entrySet()) {
                magTracks[t.getKey() - 1] = t.getValue();
            }
            j.magDone = true;
        }
        if (j.readMag) {
            lastReadJobId = j.id;
            j.magDone = true;
        }
        if (j.jobXml != null) {
            printCards(j.copies);
        }
        j.state = "done_ok";
        log("action " + j.id + " done: " + j.copies + " card(s), " + j.graphics.size() + " image(s)");
        return 0;
    }

    private void printCards(int n) {
        cardsDone += n;
        ribbonPanels = Math.max(0, ribbonPanels - n);
        settings.put("media_info.ribbon.panels_remaining", Integer.toString(ribbonPanels));
        settings.put("usage_counters.num_cards_printed", Integer.toString(cardsDone));
    }

    private void reprintLast(Reply reply) {
        Job last = null;
        for (Job j : jobs.values()) {
            if (!j.firmware && j.jobXml != null && j.state.equals("done_ok")) {
                last = j;
            }
        }
        if (last == null) {
            reply.error = ERR_INVALID;
            return;
        }
        printCards(1);
        log("reprint of action " + last.id);
    }

    /** Track data kept from the last encoding, tagged with the read job's id (XmlParser.parseGetData). */
    private String getDataXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><data action_id=\"").append(lastReadJobId).append("\"><mag>");
        for (int i = 0; i < 3; i++) {
            tag(x, "track" + (i + 1), magTracks[i]);
        }
        return x.append("</mag></data>").toString();
    }

    private void cancelAction(Request r) {
        boolean all = r.subCmd == ZMCCancelType.All.getValue();
        for (Job j : jobs.values()) {
            boolean unfinished = j.state.equals("receiving");
            if (unfinished && (all || j.id == r.param3)) {
                j.state = "cancelled_by_user";
                if (j == openJob) {
                    openJob = null;
                }
                log("action " + j.id + " cancelled");
            }
        }
    }

    private void jobControl(int sub) {
        if (sub == ZMCProcessControl.zZMCResume.getValue() || sub == ZMCProcessControl.zZMCRetry.getValue()
                || sub == ZMCProcessControl.zZMCResumeFromStandby.getValue()) {
            errorCode = 0;
        } else if (sub == ZMCProcessControl.zZMCRejectFromHome.getValue() || sub == ZMCProcessControl.zZMCAbortReject.getValue()) {
            cardsRejected++;
            cardsInRejectBin++;
        }
        log("job control " + sub);
    }

    // ------------------------------------------------------------------ device

    /** Body from XmlBuilder.buildDeviceCntrlCmd: &lt;device_control&gt; with clean, laminator, radio or reject_bin. */
    private int deviceControl(String xml) {
        try {
            Element root = parse(xml).getRootElement();
            for (Element e : root.elements()) {
                if (e.getName().equals("reject_bin")) {
                    cardsInRejectBin = 0;
                } else if (e.getName().equals("laminator") && !laminator) {
                    return ERR_INVALID;
                }
                log("device control " + e.getName());
            }
            return 0;
        } catch (DocumentException e) {
            return ERR_INVALID;
        }
    }

    private void reserve(Request r) {
        if (r.subCmd == ZMCReservation.zZMCRsrvReservePending.getValue()) {
            // Granted when free or already held with the same token; the header then carries it.
            if (reservationToken == 0) {
                reservationToken = r.param3;
            }
        } else if (r.subCmd == ZMCReservation.zZMCRsrvRelease.getValue()) {
            if (reservationToken == r.param3 || r.param3 == 0) {
                reservationToken = 0;
            }
        }
    }

    /** A reboot loses what a reset loses and the job list, and runs the loaded firmware. */
    void boot() {
        reset();
        jobs.clear();
        firmwareRunning = firmwareLoads;
        log("booted firmware " + firmwareVersion());
    }

    /** A reset ends open actions and the reservation and restores the idle display. */
    private void reset() {
        if (openJob != null) {
            openJob.state = "cancelled_by_error";
            openJob = null;
        }
        reservationToken = 0;
        errorCode = 0;
        ocpLines.clear();
        ocpLines.put(1, "READY");
        log("reset");
    }

    private String displayXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?><ocp><displayed_message>");
        for (Map.Entry<Integer, String> e : ocpLines.entrySet()) {
            x.append("<text line=\"").append(e.getKey()).append("\">").append(escape(e.getValue())).append("</text>");
        }
        return x.append("</displayed_message></ocp>").toString();
    }

    /** Body from XmlBuilder.buildOCPDisplay: &lt;display_message&gt;&lt;ocp&gt;&lt;text line="n"&gt;. */
    private int displayMessage(String xml) {
        try {
            Element root = parse(xml).getRootElement();
            Element ocp = root.element("ocp");
            if (ocp == null) {
                return ERR_INVALID;
            }
            if ("yes".equalsIgnoreCase(ocp.attributeValue("refresh"))) {
                ocpLines.clear();
            }
            for (Element t : ocp.elements("text")) {
                ocpLines.put(parseInt(t.attributeValue("line"), 0), t.getText());
            }
            return 0;
        } catch (DocumentException e) {
            return ERR_INVALID;
        }
    }

    private String logText(int type) {
        StringBuilder x = new StringBuilder("log ").append(type).append('\n');
        for (String line : log) {
            x.append(line).append('\n');
        }
        return x.toString();
    }

    private void nvmBackup(int sub, Reply reply) {
        if (sub == ZMCBackup.zZMCSaveNewBackup.getValue()) {
            nvmBackup = new LinkedHashMap<String, String>(settings);
            log("backup saved");
        } else if (sub == ZMCBackup.zZMCGetBackup.getValue()) {
            reply.xml(configurationXml(nvmBackup == null ? settings : nvmBackup, true));
        } else {
            reply.error = ERR_INVALID;
        }
    }

    private String calibrationLutText(int table) {
        StringBuilder x = new StringBuilder("cal_lut ").append(table).append('\n');
        for (int i = 0; i <= 255; i += 51) {
            x.append(i).append(' ').append(i).append('\n');
        }
        return x.toString();
    }

    void log(String line) {
        log.add(System.currentTimeMillis() + " " + line);
        while (log.size() > MAX_LOG_LINES) {
            log.remove(0);
        }
    }

    // ------------------------------------------------------------------ small helpers

    /** Settings tree node; "name[n]" children are written as repeated "name" siblings in order. */
    private static final class Node {
        final String name;
        String value;
        final Map<String, Node> children = new LinkedHashMap<String, Node>();

        Node(String name) {
            this.name = name;
        }

        Node child(String seg) {
            return children.computeIfAbsent(seg, s -> new Node(s.replaceAll("\\[\\d+\\]$", "")));
        }

        void write(StringBuilder x) {
            x.append('<').append(name).append('>');
            if (children.isEmpty()) {
                x.append(escape(value == null ? "" : value));
            }
            for (Node c : children.values()) {
                c.write(x);
            }
            x.append("</").append(name).append('>');
        }
    }

    private static Document parse(String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (org.xml.sax.SAXException e) {
            // Parser without that feature: the documents here carry no DTD anyway.
        }
        return reader.read(new StringReader(xml.trim()));
    }

    /** Elements without child elements, in document order. */
    private static List<Element> leaves(Element e) {
        List<Element> out = new ArrayList<Element>();
        for (Element c : e.elements()) {
            if (c.elements().isEmpty()) {
                out.add(c);
            } else {
                out.addAll(leaves(c));
            }
        }
        return out;
    }

    /** The client's key: dom4j unique path without the root, dotted (XmlParser.xmlTreeWalk). */
    private static String key(Element e) {
        String path = e.getUniquePath();
        String root = e.getDocument().getRootElement().getName();
        return path.substring(root.length() + 2).replace('/', '.');
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    private static void tag(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>').append(escape(value == null ? "" : value)).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /**
     * Puts cards in the feeder; until this is called the feeder never runs out.
     *
     * @param cards how many cards the feeder holds now
     */
    public synchronized void loadFeeder(int cards) {
        cardsInFeeder = cards;
    }

    /** @return a snapshot of the settings the stand-in holds (for tests) */
    public synchronized Map<String, String> getSettings() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(settings));
    }

    /** @return the job XML and then the images, as received, of the last job printed (for tests) */
    public synchronized List<Object> getLastPrintJob() {
        List<Object> printed = new ArrayList<Object>();
        for (Job j : jobs.values()) {
            if (!j.firmware && j.jobXml != null && j.state.equals("done_ok") && !j.images.isEmpty()) {
                printed.clear();
                printed.add(j.jobXml);
                printed.addAll(j.images);
            }
        }
        return printed;
    }

    /** @return the magnetic track data kept from the last encoding job (for tests) */
    public synchronized List<String> getMagTracks() {
        return Collections.unmodifiableList(java.util.Arrays.asList(magTracks.clone()));
    }

    /**
     * Makes a stand-in, not yet started, from main's options: those of both card stand-ins
     * (port, "--address", "--model", "--serial", "--broadcast") and "--laminator", which adds a
     * laminator.
     *
     * @param args [port] [--laminator] [--address a] [--model m] [--serial s] [--broadcast]
     * @return the stand-in
     */
    public static ZmotifPrinterStandIn fromOptions(String... args) {
        Options options = new Options(args);
        return options.applyTo(new ZmotifPrinterStandIn(options.port, options.flags.contains("--laminator")));
    }

    /**
     * Starts the stand-in ({@link #fromOptions(String...)}) and its SNMP stand-in until the process
     * is stopped.
     *
     * @param args [port] [--laminator] [--address a] [--model m] [--serial s] [--broadcast]
     * @throws Exception if the TCP port cannot be bound
     */
    public static void main(String[] args) throws Exception {
        ZmotifPrinterStandIn printer = fromOptions(args);
        runUntilStopped(printer, "ZMotif printer stand-in", printer.laminator ? " with laminator" : "");
    }
}
