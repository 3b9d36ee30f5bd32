/*
 * STAND-IN: this is not a label printer. It is a stand-in for a ZPL or CPCL label printer on a
 * loopback TCP port, so the label printer side of the SDK (PrinterUtil, ZebraPrinterFactory and
 * the printer objects) can be run without a printer. It answers from a settings map it keeps:
 * SGD (! U1 getvar/setvar/do), JSON settings ({}{...}, allconfig, alerts), the ZPL commands the
 * SDK sends (~HS status, ~JC, ~WC, ~JR, ~WL, ~WR, ^JUF, ^ST, ^WD) and, as a CPCL printer, the
 * ESC h status inquiry. Labels it is sent are printed into a list. It also takes a firmware
 * image and restarts on it, and keeps the files that profiles and backups carry (see the section
 * "firmware and profile files").
 */
package com.zebra.sdk.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A label printer on 127.0.0.1. Incoming bytes are cut into commands by their start (see
 * {@link #dispatch}); each kind of command has its handler, so that more kinds (file store,
 * firmware) can be added beside them.
 */
public class LabelPrinterStandIn implements AutoCloseable {

    /** What the stand-in is started as. */
    public enum Mode {
        /** A ZPL printer running Link-OS: SGD, JSON settings, alerts. */
        ZPL_LINK_OS,
        /** A ZPL printer without Link-OS: SGD and ZPL, no JSON. */
        ZPL,
        /** A CPCL printer without Link-OS: SGD and CPCL. */
        CPCL
    }

    /** The tcpConnState column of the TCP connection table, which port status walks. */
    public static final String TCP_CONN_STATE_OID = "1.3.6.1.2.1.6.13.1.1";

    static final int MAX_CONNECTIONS = 8;
    /** A command longer than this is dropped, so a client cannot fill the memory. */
    static final int MAX_BUFFER = 4 * 1024 * 1024;
    static final int MAX_PRINTED_KEPT = 500;

    private static final Pattern SGD_LINE = Pattern.compile("! U1 (getvar|setvar|do) \"([^\"]*)\"(?: \"([^\"]*)\")?");
    private static final Pattern SET_CLOCK = Pattern.compile("\\^ST(\\d*),(\\d*),(\\d*),(\\d*),(\\d*),(\\d*)");

    /** One setting as allconfig describes it; the defaults are what ^JUF restores. */
    static final class SettingEntry {
        String value;
        final String type;
        final String range;
        final boolean clone;
        final boolean archive;
        final String access;
        final transient String defaultValue;

        SettingEntry(String value, String type, String range, String access, boolean clone, boolean archive) {
            this.value = value;
            this.type = type;
            this.range = range;
            this.access = access;
            this.clone = clone;
            this.archive = archive;
            this.defaultValue = value;
        }
    }

    /** A command handler: consumes one whole command from the start of the buffer. */
    interface CommandHandler {
        /** @return the bytes consumed, or 0 if the command is not whole yet */
        int handle(Client client, byte[] buffer, int length) throws IOException;
    }

    /** Told of each setting a command changes, as a printer sends its SGD SET alerts. */
    public interface SettingListener {
        void settingChanged(String name, String value);
    }

    private final Mode mode;
    private final int requestedPort;
    private final Map<String, SettingEntry> settings = new LinkedHashMap<String, SettingEntry>();
    /** Configured alerts by condition, destination and SGD name, each in the printer's own form. */
    private final Map<String, String> alerts = new LinkedHashMap<String, String>();
    private final List<String> printed = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();
    private final Map<String, CommandHandler> handlers = new LinkedHashMap<String, CommandHandler>();
    private final List<Client> clients = new ArrayList<Client>();

    private volatile boolean headOpen;
    private volatile boolean paused;
    private volatile boolean paperOut;
    private volatile boolean answering = true;
    private volatile boolean malformedJson;
    private volatile SettingListener settingListener;

    private ServerSocket server;
    private Thread acceptThread;
    private CardPrinterSnmpAgent snmp;

    /** One client connection. */
    final class Client {
        final Socket socket;
        final OutputStream out;
        boolean dropAfterCommand;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** A client on another transport, whose answers go to <code>out</code>. */
        Client(OutputStream out) {
            this.socket = null;
            this.out = out;
        }

        String connectionRow() {
            return TCP_CONN_STATE_OID + ".127.0.0.1." + getPort() + ".127.0.0.1." + socket.getPort();
        }
    }

    /**
     * @param port the TCP port; 0 for a free one
     * @param mode what to be started as
     */
    public LabelPrinterStandIn(int port, Mode mode) {
        this.requestedPort = port;
        this.mode = mode;
        addSetting("device.languages", mode == Mode.CPCL ? "line_print" : "zpl", "enum", "zpl,line_print,epl", "RW", false, true);
        if (mode == Mode.ZPL_LINK_OS) {
            addSetting("appl.link_os_version", "4.3", "string", "", "R", false, false);
        }
        addSetting("appl.name", "V1.0.0-STANDIN", "string", "", "R", false, false);
        addSetting("device.unique_id", "LS000001", "string", "", "R", false, false);
        addSetting("device.friendly_name", "LABELSTANDIN", "string", "1-17", "RW", false, true);
        addSetting("print.tone", "15.0", "double", "0.0-30.0", "RW", true, true);
        addSetting("media.speed", "4", "integer", "2-6", "RW", true, true);
        addSetting("ezpl.media_type", "gap/notch", "enum", "continuous,gap/notch,mark", "RW", true, true);
        addSetting("wlan.wpa.psk", "", "string", "8-63", "W", false, true);
        addSetting("ip.addr", "127.0.0.1", "string", "7-15", "RW", false, true);
        addSetting("internal_wired.ip.addr", "127.0.0.1", "string", "7-15", "RW", false, true);
        addSetting("wlan.ip.addr", "0.0.0.0", "string", "7-15", "RW", false, true);
        addSetting("rtc.date", "01-01-2026", "string", "", "RW", false, false);
        addSetting("rtc.time", "00:00:00", "string", "", "RW", false, false);
        addSetting("odometer.total_print_length", "0", "integer", "", "R", false, false);
        addSetting("odometer.headclean", "0", "integer", "", "R", false, false);
        addSetting("odometer.label_dot_length", "1218", "integer", "", "R", false, false);
        addSetting("odometer.headnew", "0", "integer", "", "R", false, false);
        addSetting("odometer.latch_open_count", "0", "integer", "", "R", false, false);
        addSetting("odometer.media_marker_count1", "0", "integer", "", "R", false, false);
        addSetting("odometer.media_marker_count2", "0", "integer", "", "R", false, false);

        handlers.put("! U1 ", this::handleSgd);
        if (mode == Mode.ZPL_LINK_OS) {
            handlers.put("{}{", this::handleJson);
        }
        if (mode == Mode.CPCL) {
            handlers.put("\u001Bh", this::handleCpclStatus);
            handlers.put("! 0 ", this::handleCpclLabel);
        } else {
            handlers.put("^XA", this::handleZplFormat);
            handlers.put("~", this::handleZplControl);
        }
        addFirmwareAndFileHandlers();
    }

    private void addSetting(String name, String value, String type, String range, String access, boolean clone, boolean archive) {
        settings.put(name, new SettingEntry(value, type, range, access, clone, archive));
    }

    /** Starts taking connections. */
    public void start() throws IOException {
        server = new ServerSocket(requestedPort, MAX_CONNECTIONS, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "label stand-in accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Answers the walk of the TCP connection table through <code>agent</code>: the listening port,
     * and each open connection while it lasts.
     */
    public void answerSnmp(CardPrinterSnmpAgent agent) {
        snmp = agent;
        agent.setValue(TCP_CONN_STATE_OID + ".127.0.0.1." + getPort() + ".0.0.0.0.0", "2");
    }

    /** @return the TCP port taken */
    public int getPort() {
        return server == null ? requestedPort : server.getLocalPort();
    }

    /**
     * Runs the commands in <code>request</code> as if a client had sent them, for a printer that
     * is reached some other way (the websocket stand-in).
     * @return what the printer answers
     */
    public byte[] answer(byte[] request) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dispatch(new Client(out), request);
        return out.toByteArray();
    }

    /** Gives the printer the serial number it reports as <code>device.unique_id</code>. */
    public synchronized void setSerialNumber(String serialNumber) {
        settings.get("device.unique_id").value = serialNumber;
    }

    /** @param listener told of each setting that changes from now on; null for none */
    public void setSettingListener(SettingListener listener) {
        settingListener = listener;
    }

    // ---- state the tests and the command line can see and change ----

    /** @return the labels and information labels printed, oldest first */
    public synchronized List<String> getPrinted() {
        return new ArrayList<String>(printed);
    }

    /** @return the actions done (calibrate, reset, ...), oldest first */
    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /** @return the current value of a setting, or null */
    public synchronized String getSetting(String name) {
        SettingEntry entry = settings.get(name);
        return entry == null ? null : entry.value;
    }

    /** Opens or closes the print head; an opening counts on the latch odometer. */
    public synchronized void setHeadOpen(boolean open) {
        if (open && !headOpen) {
            increment("odometer.latch_open_count", 1);
        }
        headOpen = open;
    }

    /** Pauses or resumes printing. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Runs out of paper, or gets new paper. */
    public void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    /** With false, the printer takes bytes but answers nothing, like a printer that hangs. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** With true, JSON answers are cut short, like a garbled transfer. */
    public void setMalformedJson(boolean malformed) {
        this.malformedJson = malformed;
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            Client client;
            synchronized (this) {
                if (clients.size() >= MAX_CONNECTIONS) {
                    closeQuietly(socket);
                    continue;
                }
                try {
                    client = new Client(socket);
                } catch (IOException e) {
                    closeQuietly(socket);
                    continue;
                }
                clients.add(client);
                if (snmp != null) {
                    snmp.setValue(client.connectionRow(), "5");
                }
            }
            Thread t = new Thread(() -> serve(client), "label stand-in client");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Client client) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (Socket socket = client.socket) {
            InputStream in = socket.getInputStream();
            int n;
            while (!client.dropAfterCommand && (n = in.read(chunk)) >= 0) {
                pending.write(chunk, 0, n);
                byte[] buffer = pending.toByteArray();
                int used = dispatch(client, buffer);
                pending.reset();
                if (buffer.length - used > MAX_BUFFER) {
                    continue;
                }
                pending.write(buffer, used, buffer.length - used);
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            synchronized (this) {
                clients.remove(client);
                if (snmp != null) {
                    snmp.removeValue(client.connectionRow());
                }
            }
        }
    }

    /**
     * Runs every whole command at the start of <code>buffer</code>.
     * @return the bytes used; the rest waits for more bytes
     */
    int dispatch(Client client, byte[] buffer) throws IOException {
        int used = 0;
        while (used < buffer.length && !client.dropAfterCommand) {
            byte[] rest = java.util.Arrays.copyOfRange(buffer, used, buffer.length);
            String head = new String(rest, 0, Math.min(rest.length, 8), StandardCharsets.ISO_8859_1);
            CommandHandler handler = null;
            boolean maybeLonger = false;
            for (Map.Entry<String, CommandHandler> h : handlers.entrySet()) {
                if (head.startsWith(h.getKey())) {
                    handler = h.getValue();
                    break;
                }
                if (h.getKey().startsWith(head)) {
                    maybeLonger = true;
                }
            }
            if (handler == null) {
                if (maybeLonger) {
                    break;
                }
                // Line ends and bytes no handler takes are skipped, as a printer ignores them.
                used++;
                continue;
            }
            int n = handler.handle(client, rest, rest.length);
            if (n == 0) {
                break;
            }
            used += n;
        }
        return used;
    }

    private void reply(Client client, String text) throws IOException {
        if (answering) {
            client.out.write(text.getBytes(StandardCharsets.UTF_8));
            client.out.flush();
        }
    }

    // ---- SGD ----

    private int handleSgd(Client client, byte[] buffer, int length) throws IOException {
        int end = indexOf(buffer, length, "\n", 0);
        if (end < 0) {
            return 0;
        }
        String line = new String(buffer, 0, end, StandardCharsets.ISO_8859_1).trim();
        Matcher m = SGD_LINE.matcher(line);
        if (m.matches()) {
            String name = m.group(2);
            String value = m.group(3) == null ? "" : m.group(3);
            if (handleFileSgd(client, m.group(1), name, value)) {
                return end + 1;
            }
            if (m.group(1).equals("getvar")) {
                reply(client, "\"" + readable(name) + "\"");
            } else if (m.group(1).equals("setvar")) {
                set(name, value);
            } else {
                doAction(client, name);
            }
        }
        return end + 1;
    }

    private synchronized String readable(String name) {
        SettingEntry entry = settings.get(name);
        return entry == null || "W".equals(entry.access) ? "?" : entry.value;
    }

    /** Sets a setting as a printer does: read-only settings and values out of range are ignored. */
    private synchronized void set(String name, String value) {
        if (name.equals("device.restore_defaults")) {
            restoreDefaults(value);
            return;
        }
        SettingEntry entry = settings.get(name);
        if (entry == null || "R".equals(entry.access)) {
            return;
        }
        com.zebra.sdk.settings.Setting check = new com.zebra.sdk.settings.Setting();
        check.setType(entry.type);
        check.setRange(entry.range);
        if (check.isValid(value) && !value.equals(entry.value)) {
            entry.value = value;
            if (settingListener != null) {
                settingListener.settingChanged(name, value);
            }
        }
    }

    private void doAction(Client client, String name) throws IOException {
        switch (name) {
            case "device.reset":
                reset(client);
                break;
            case "media.calibrate":
                event("calibrate");
                break;
            case "device.print_config":
                print("configuration label");
                break;
            default:
                reply(client, "\"?\"");
        }
    }

    /** Restores the defaults of all settings ("all") or of one network part ("ip", "wlan", ...). */
    private synchronized void restoreDefaults(String what) {
        event("restore defaults " + what);
        for (Map.Entry<String, SettingEntry> e : settings.entrySet()) {
            boolean network = e.getKey().startsWith(what + ".") || (what.equals("ip") && e.getKey().equals("ip.addr"));
            if (!"R".equals(e.getValue().access) && (what.equals("all") || network)) {
                e.getValue().value = e.getValue().defaultValue;
            }
        }
    }

    // ---- JSON ----

    private int handleJson(Client client, byte[] buffer, int length) throws IOException {
        // The command is {} followed by one object; it ends where that object's braces close.
        int end = endOfJsonObject(buffer, length, 2);
        if (end < 0) {
            return 0;
        }
        String text = new String(buffer, 2, end - 2, StandardCharsets.UTF_8);
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return end;
        }
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            String name = e.getKey();
            if (!e.getValue().isJsonNull()) {
                setByJson(name, e.getValue().getAsString());
                answer.addProperty(name, e.getValue().getAsString());
            } else if (name.equals("allconfig")) {
                answer.add(name, allconfig());
            } else if (name.equals("alerts.configured")) {
                answer.addProperty(name, configuredAlerts());
            } else {
                answer.addProperty(name, readable(name));
            }
        }
        String json = answer.toString();
        reply(client, malformedJson ? json.substring(0, json.length() / 2) : json);
        return end;
    }

    private synchronized void setByJson(String name, String value) {
        if (name.equals("alerts.add")) {
            // COND,DEST,onSet,onClear,address,port,saved[,sgd]: one alert per condition,
            // destination and watched setting; on neither set nor clear removes it.
            String[] f = value.split(",", -1);
            if (f.length >= 7) {
                String key = f[0] + "," + f[1] + "," + (f.length > 7 ? f[7] : "");
                if (f[2].equals("N") && f[3].equals("N")) {
                    alerts.remove(key);
                } else {
                    alerts.put(key, value);
                }
            }
        } else if (name.equals("alerts.configured")) {
            if (value.isEmpty()) {
                alerts.clear();
            }
        } else {
            set(name, value);
        }
    }

    private synchronized String configuredAlerts() {
        return String.join("|", alerts.values());
    }

    private synchronized JsonObject allconfig() {
        Gson gson = new Gson();
        JsonObject all = new JsonObject();
        for (Map.Entry<String, SettingEntry> e : settings.entrySet()) {
            all.add(e.getKey(), gson.toJsonTree(e.getValue()));
        }
        return all;
    }

    // ---- ZPL ----

    private int handleZplFormat(Client client, byte[] buffer, int length) throws IOException {
        int end = indexOf(buffer, length, "^XZ", 0);
        if (end < 0) {
            return 0;
        }
        String format = new String(buffer, 0, end + 3, StandardCharsets.UTF_8);
        if (handleFileFormat(client, format)) {
            return end + 3;
        }
        if (format.contains("^JUF")) {
            synchronized (this) {
                restoreDefaults("all");
            }
        }
        Matcher clock = SET_CLOCK.matcher(format);
        if (clock.find()) {
            setClock(clock);
        }
        if (format.contains("^WD")) {
            print("directory label");
        }
        if (format.contains("^FD") || format.contains("^GF") || format.contains("^XG") || format.contains("^XF")) {
            print("label " + format);
            synchronized (this) {
                increment("odometer.total_print_length", 1);
            }
        }
        return end + 3;
    }

    private synchronized void setClock(Matcher clock) {
        if (!clock.group(1).isEmpty()) {
            settings.get("rtc.date").value = String.format("%02d-%02d-%04d", Integer.parseInt(clock.group(1)), Integer.parseInt(clock.group(2)), Integer.parseInt(clock.group(3)));
        }
        if (!clock.group(4).isEmpty()) {
            settings.get("rtc.time").value = String.format("%02d:%02d:%02d", Integer.parseInt(clock.group(4)), Integer.parseInt(clock.group(5)), Integer.parseInt(clock.group(6)));
        }
    }

    private int handleZplControl(Client client, byte[] buffer, int length) throws IOException {
        if (length < 3) {
            return 0;
        }
        String command = new String(buffer, 1, 2, StandardCharsets.ISO_8859_1);
        switch (command) {
            case "HS":
                reply(client, hostStatus());
                break;
            case "JC":
                event("calibrate");
                break;
            case "WC":
                print("configuration label");
                break;
            case "WL":
                print("network configuration label");
                break;
            case "JR":
                reset(client);
                break;
            case "DZ":
                return handleDownloadObject(buffer, length);
            case "WR":
                event("network reset");
                client.dropAfterCommand = true;
                break;
            default:
                // A control command this printer does not know is ignored.
                break;
        }
        return 3;
    }

    /** The three lines of ~HS, each between STX and ETX. */
    private String hostStatus() {
        String first = "030," + bit(paperOut) + "," + bit(paused) + ",1218,000,0,0,0,000,0,0,0";
        String second = "001,0," + bit(headOpen) + ",0,0,2,6,0,00000000,1,000";
        return "\u0002" + first + "\u0003\r\n\u0002" + second + "\u0003\r\n\u00021234,0\u0003\r\n";
    }

    // ---- CPCL ----

    private int handleCpclStatus(Client client, byte[] buffer, int length) throws IOException {
        int bits = (paperOut ? 0x02 : 0) | (headOpen ? 0x04 : 0);
        if (answering) {
            client.out.write(bits);
            client.out.flush();
        }
        return 2;
    }

    private int handleCpclLabel(Client client, byte[] buffer, int length) throws IOException {
        int end = indexOf(buffer, length, "PRINT\r\n", 0);
        if (end < 0) {
            return 0;
        }
        print("label " + new String(buffer, 0, end + 7, StandardCharsets.UTF_8));
        synchronized (this) {
            increment("odometer.total_print_length", 1);
        }
        return end + 7;
    }

    // ---- firmware and profile files ----
    //
    // A firmware image is "! FW <version> <length>\r\n" and <length> bytes; once it is whole the
    // printer restarts: it drops every connection, is away for restartMillis, and comes back on
    // the same port with appl.name set to the version. Files are kept by their full name
    // (E:LOGO.GRF): stored with a CISDF header or ~DZ, listed by ^HZL, returned by ^HZO (as the ~DZ
    // command that stores them again) and by file.type (raw), deleted by file.delete (with *).

    /** How long a restart keeps the printer away, in milliseconds, unless set otherwise. */
    static final long DEFAULT_RESTART_MS = 1500;
    private static final int HZO_HEADER_SIZE = 16;
    private static final Pattern HZO_NAME = Pattern.compile("\\^HZO,([^\\^]+)");

    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private volatile long restartMillis = DEFAULT_RESTART_MS;
    private boolean stopped;

    private void addFirmwareAndFileHandlers() {
        handlers.put("! FW ", this::handleFirmware);
        handlers.put("! CISDF", this::handleCisdf);
    }

    /** @param millis how long a restart keeps the printer away; negative: it never comes back */
    public void setRestartMillis(long millis) {
        this.restartMillis = millis;
    }

    /** @return the files kept, by full name */
    public synchronized Map<String, byte[]> getFiles() {
        return new LinkedHashMap<String, byte[]>(files);
    }

    /** @return the configured alerts as alerts.configured gives them */
    public String getConfiguredAlerts() {
        return configuredAlerts();
    }

    private int handleFirmware(Client client, byte[] buffer, int length) throws IOException {
        int eol = indexOf(buffer, length, "\n", 0);
        if (eol < 0) {
            return 0;
        }
        String[] header = new String(buffer, 0, eol, StandardCharsets.ISO_8859_1).trim().split(" ");
        if (header.length != 4 || !header[3].matches("\\d{1,7}")) {
            return eol + 1;
        }
        int size = Integer.parseInt(header[3]);
        if (length - eol - 1 < size) {
            return 0;
        }
        event("firmware " + header[2]);
        synchronized (this) {
            settings.get("appl.name").value = header[2];
        }
        client.dropAfterCommand = true;
        Thread t = new Thread(this::restart, "label stand-in restart");
        t.setDaemon(true);
        t.start();
        return eol + 1 + size;
    }

    /** Drops everything, stays away for restartMillis, then listens again on the same port. */
    private void restart() {
        int port = getPort();
        List<Client> open;
        synchronized (this) {
            open = new ArrayList<Client>(clients);
        }
        try {
            server.close();
        } catch (IOException e) {
            // Closed already.
        }
        for (Client c : open) {
            closeQuietly(c.socket);
        }
        long away = restartMillis;
        if (away < 0) {
            return;
        }
        try {
            Thread.sleep(away);
            ServerSocket again = new ServerSocket();
            again.setReuseAddress(true);
            again.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), MAX_CONNECTIONS);
            synchronized (this) {
                if (stopped) {
                    again.close();
                    return;
                }
                server = again;
            }
            acceptThread = new Thread(this::acceptLoop, "label stand-in accept");
            acceptThread.setDaemon(true);
            acceptThread.start();
        } catch (IOException | InterruptedException e) {
            event("restart failed: " + e);
        }
    }

    /** ! CISDF[R]CRC16, CRC, name, length in hex, checksum (one line each), then the data. */
    private int handleCisdf(Client client, byte[] buffer, int length) {
        String[] lines = new String[5];
        int pos = 0;
        for (int i = 0; i < lines.length; i++) {
            int eol = indexOf(buffer, length, "\n", pos);
            if (eol < 0) {
                return 0;
            }
            lines[i] = new String(buffer, pos, eol - pos, StandardCharsets.ISO_8859_1).trim();
            pos = eol + 1;
        }
        if (!lines[3].matches("[0-9A-Fa-f]{1,8}")) {
            return pos;
        }
        int size = Integer.parseInt(lines[3], 16);
        if (length - pos < size) {
            return 0;
        }
        storeFile(lines[2], java.util.Arrays.copyOfRange(buffer, pos, pos + size));
        return pos + size;
    }

    /** ~DZd:NAME.EXT,length,:B64:data:crc; the data starts with a 16-byte header. */
    private int handleDownloadObject(byte[] buffer, int length) {
        int data = indexOf(buffer, length, ":B64:", 0);
        int end = data < 0 ? -1 : indexOf(buffer, length, ":", data + 5);
        if (end < 0 || length < end + 5) {
            return 0;
        }
        String command = new String(buffer, 0, end, StandardCharsets.ISO_8859_1);
        String name = command.substring(3, command.indexOf(','));
        byte[] decoded = java.util.Base64.getMimeDecoder().decode(command.substring(data + 5));
        if (decoded.length >= HZO_HEADER_SIZE) {
            storeFile(name, java.util.Arrays.copyOfRange(decoded, HZO_HEADER_SIZE, decoded.length));
        }
        return end + 5;
    }

    private synchronized void storeFile(String name, byte[] contents) {
        String key = name.toUpperCase();
        files.put(key.contains(":") ? key : "E:" + key, contents);
    }

    /** file.type returns a file, file.delete deletes files; @return false for other settings */
    private boolean handleFileSgd(Client client, String verb, String name, String value) throws IOException {
        if (name.equals("file.type") && verb.equals("do")) {
            byte[] contents;
            synchronized (this) {
                contents = files.get(value.toUpperCase());
            }
            if (contents != null && answering) {
                client.out.write(contents);
                client.out.flush();
            }
            return true;
        }
        if (name.equals("file.delete") && verb.equals("setvar")) {
            String pattern = value.contains(":") ? value : "*:" + value;
            Pattern glob = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
            synchronized (this) {
                files.keySet().removeIf(f -> glob.matcher(f).matches());
            }
            return true;
        }
        return false;
    }

    /** ^HZL lists the files, ^HZO returns one; @return false for other formats */
    private boolean handleFileFormat(Client client, String format) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><ZEBRA-ELTRON-PERSONALITY>");
        Matcher hzo = HZO_NAME.matcher(format);
        if (format.contains("^HZL")) {
            for (Map.Entry<String, byte[]> f : getFiles().entrySet()) {
                String[] driveAndName = f.getKey().split(":", 2);
                xml.append("<OBJECT MEMORY-LOCATION=\"").append(driveAndName[0]).append(":\" TYPE=\"")
                        .append(driveAndName[1].substring(driveAndName[1].lastIndexOf('.') + 1)).append("\">")
                        .append(driveAndName[1]).append("</OBJECT>");
            }
        } else if (hzo.find()) {
            String name = hzo.group(1).trim().toUpperCase();
            byte[] contents = getFiles().get(name);
            if (contents != null) {
                xml.append("<OBJECT-DATA NAME=\"").append(hzo.group(1).trim()).append("\">")
                        .append(downloadObjectCommand(name, contents)).append("</OBJECT-DATA>");
            }
        } else {
            return false;
        }
        reply(client, xml.append("</ZEBRA-ELTRON-PERSONALITY>").toString());
        return true;
    }

    /** The ~DZ command that stores the file again: a header (name, length) before the contents. */
    private static String downloadObjectCommand(String name, byte[] contents) {
        byte[] object = new byte[HZO_HEADER_SIZE + contents.length];
        String shortName = name.substring(name.indexOf(':') + 1, name.lastIndexOf('.'));
        byte[] nameBytes = shortName.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(nameBytes, 0, object, 0, Math.min(9, nameBytes.length));
        for (int i = 0; i < 4; i++) {
            object[12 + i] = (byte) (contents.length >>> (24 - 8 * i));
        }
        System.arraycopy(contents, 0, object, HZO_HEADER_SIZE, contents.length);
        String b64 = java.util.Base64.getEncoder().encodeToString(object);
        return "~DZ" + name + "," + object.length + ",:B64:" + b64 + ":" + com.zebra.sdk.util.internal.ZCRC16.getCRC16(b64);
    }

    // ---- shared ----

    private void reset(Client client) {
        event("reset");
        // A restarting printer drops its connections; it takes new ones at once.
        client.dropAfterCommand = true;
    }

    private synchronized void print(String what) {
        if (printed.size() >= MAX_PRINTED_KEPT) {
            printed.remove(0);
        }
        printed.add(what);
    }

    private synchronized void event(String what) {
        if (events.size() >= MAX_PRINTED_KEPT) {
            events.remove(0);
        }
        events.add(what);
    }

    private void increment(String name, int by) {
        SettingEntry entry = settings.get(name);
        entry.value = String.valueOf(Long.parseLong(entry.value) + by);
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    private static int indexOf(byte[] buffer, int length, String text, int from) {
        byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
        outer:
        for (int i = from; i + t.length <= length; i++) {
            for (int j = 0; j < t.length; j++) {
                if (buffer[i + j] != t[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** @return the index after the object starting at <code>start</code>, or -1 if it is not whole */
    private static int endOfJsonObject(byte[] buffer, int length, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < length; i++) {
            byte b = buffer[i];
            if (inString) {
                if (b == '\\') {
                    i++;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // Already gone.
        }
    }

    /** Stops taking connections and drops the open ones. */
    @Override
    public void close() {
        synchronized (this) {
            stopped = true;
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // Closing a listening socket does not fail in a way that matters here.
        }
        List<Client> open;
        synchronized (this) {
            open = new ArrayList<Client>(clients);
        }
        for (Client c : open) {
            closeQuietly(c.socket);
        }
        if (acceptThread != null) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts the stand-in on 127.0.0.1 until the process is stopped.
     * <p>
     * Arguments: [port (default 9100)] [--zpl | --cpcl (default: a ZPL Link-OS printer)] [--snmp
     * (also answer port status on UDP 161; needs root)].
     */
    public static void main(String[] args) throws Exception {
        int port = 9100;
        Mode mode = Mode.ZPL_LINK_OS;
        boolean withSnmp = false;
        for (String a : args) {
            if (a.equals("--zpl")) {
                mode = Mode.ZPL;
            } else if (a.equals("--cpcl")) {
                mode = Mode.CPCL;
            } else if (a.equals("--snmp")) {
                withSnmp = true;
            } else {
                port = Integer.parseInt(a);
            }
        }
        LabelPrinterStandIn printer = new LabelPrinterStandIn(port, mode);
        printer.start();
        CardPrinterSnmpAgent agent = null;
        if (withSnmp) {
            agent = new CardPrinterSnmpAgent("127.0.0.1", 161, "MFG:Zebra Technologies;CMD:ZPL;MDL:Label Stand-in;");
            agent.start();
            printer.answerSnmp(agent);
        }
        final CardPrinterSnmpAgent snmpAgent = agent;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            printer.close();
            if (snmpAgent != null) {
                snmpAgent.close();
            }
        }));
        System.out.println("Label printer stand-in (" + mode + ") on 127.0.0.1:" + printer.getPort());
        Thread.currentThread().join();
    }
}
