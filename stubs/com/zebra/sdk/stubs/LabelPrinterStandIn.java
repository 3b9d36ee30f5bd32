/*
 * STAND-IN: this is not a label printer. It is a stand-in for a ZPL or CPCL label printer on a
 * loopback TCP port, so the label printer side of the SDK (PrinterUtil, ZebraPrinterFactory and
 * the printer objects) can be run without a printer. It answers from a settings map it keeps:
 * SGD (! U1 getvar/setvar/do), JSON settings ({}{...}, allconfig, alerts), the ZPL commands the
 * SDK sends (~HS status, ~JC, ~WC, ~JR, ~WL, ~WR, ^JUF, ^ST, ^WD) and, as a CPCL printer, the
 * ESC h status inquiry. Labels it is sent are printed into a list. It keeps a file store (a
 * directory, one file per printer file named like E:LOGO.PNG) that the file commands list, fill,
 * return and empty, and that its FTP side (Apache FtpServer on 127.0.0.1) serves. It also takes
 * a firmware image and restarts on it (see the section "firmware").
 */
package com.zebra.sdk.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A label printer on 127.0.0.1. Incoming bytes are cut into commands by their start (see
 * {@link #dispatch}); each kind of command has its handler.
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
        handlers.put("! FW ", this::handleFirmware);
        addFileHandlers();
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

    /** @return the configured alerts as alerts.configured gives them */
    public String getConfiguredAlerts() {
        return configuredAlerts();
    }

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
            if (m.group(1).equals("getvar")) {
                reply(client, "\"" + readable(name) + "\"");
            } else if (m.group(1).equals("setvar")) {
                set(name, value);
            } else {
                doAction(client, name, value);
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
        if (name.equals("file.delete")) {
            deleteFiles(value);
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

    private void doAction(Client client, String name, String value) throws IOException {
        switch (name) {
            case "file.type":
                sendFileType(client, value);
                break;
            case "file.dir":
                reply(client, cpclDirectory());
                break;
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
            // destination and watched setting; on neither set nor clear removes those of that
            // condition and destination, whatever setting they watch.
            String[] f = value.split(",", -1);
            if (f.length >= 7) {
                String key = f[0] + "," + f[1] + ",";
                if (f[2].equals("N") && f[3].equals("N")) {
                    alerts.keySet().removeIf(k -> k.startsWith(key));
                } else {
                    alerts.put(key + (f.length > 7 ? f[7] : ""), value);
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
        if (fileFormat(client, format)) {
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

    // ---- firmware ----
    //
    // A firmware image is "! FW <version> <length>\r\n" and <length> bytes; once it is whole the
    // printer restarts: it drops every connection, is away for restartMillis, and comes back on
    // the same port with appl.name set to the version.

    /** How long a restart keeps the printer away, in milliseconds, unless set otherwise. */
    static final long DEFAULT_RESTART_MS = 1500;

    private volatile long restartMillis = DEFAULT_RESTART_MS;
    private boolean stopped;

    /** @param millis how long a restart keeps the printer away; negative: it never comes back */
    public void setRestartMillis(long millis) {
        this.restartMillis = millis;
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

    // ---- file store and FTP: files, stored formats, images, fonts ----

    /** The drives of the file store, with their kind (as ^HW tells it) and size in bytes. */
    private static final String[][] DRIVES = {{"R", "RAM", "8388608"}, {"E", "FLASH", "67108864"}};
    private static final Pattern FIELD_DATA = Pattern.compile("\\^FN(\\d+)\\^FD(.*?)\\^FS", Pattern.DOTALL);
    private static final Pattern FORMAT_FIELD = Pattern.compile("\\^FN(\\d+)(?:\"[^\"]*\")?");

    /** The file store: a directory with one file per printer file, named like E:LOGO.PNG. */
    private final File store = newFileStore();
    private FtpSite ftp;

    /** A running FTP server: its port on 127.0.0.1 and the directory it serves. */
    public static final class FtpSite implements AutoCloseable {
        /** The TCP port of the control connection. */
        public final int port;
        /** The directory served; its files and subdirectories are what FTP lists, reads and writes. */
        public final File root;
        private final FtpServer server;

        FtpSite(int port, File root, FtpServer server) {
            this.port = port;
            this.root = root;
            this.server = server;
        }

        /** Stops the server; the directory stays. */
        @Override
        public void close() {
            server.stop();
        }
    }

    /**
     * Starts an FTP server on a free port of 127.0.0.1 serving <code>root</code>, as a printer's
     * FTP side or a mirror server. Any user name and password log in (anonymous too) and may read,
     * write and delete, as on a printer that checks no FTP password.
     * @param root the directory served
     * @return the running server
     */
    public static FtpSite startFtp(File root) throws IOException {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        connections.setMaxLogins(MAX_CONNECTIONS);
        serverFactory.setConnectionConfig(connections.createConnectionConfig());
        serverFactory.setUserManager(new AnyUserManager(root));
        FtpServer server = serverFactory.createServer();
        try {
            server.start();
        } catch (FtpException e) {
            throw new IOException("The FTP server did not start: " + e.getMessage(), e);
        }
        return new FtpSite(serverFactory.getListener("default").getPort(), root, server);
    }

    /**
     * Starts this printer's FTP side over its file store (once; later calls give the same server).
     * Printer file names are FTP names: <code>E:LOGO.PNG</code>.
     * @return the running server
     */
    public synchronized FtpSite startFtp() throws IOException {
        if (ftp == null) {
            ftp = startFtp(store);
        }
        return ftp;
    }

    /** Lets every user in, with the served directory as home, reading and writing. */
    private static final class AnyUserManager implements UserManager {
        private final File root;

        AnyUserManager(File root) {
            this.root = root;
        }

        private User user(String name) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setHomeDirectory(root.getAbsolutePath());
            user.setEnabled(true);
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            authorities.add(new ConcurrentLoginPermission(MAX_CONNECTIONS, MAX_CONNECTIONS));
            authorities.add(new TransferRatePermission(0, 0));
            user.setAuthorities(authorities);
            return user;
        }

        @Override
        public User authenticate(Authentication authentication) {
            if (authentication instanceof UsernamePasswordAuthentication) {
                return user(((UsernamePasswordAuthentication) authentication).getUsername());
            }
            return user("anonymous");
        }

        @Override
        public User getUserByName(String name) {
            return user(name);
        }

        @Override
        public boolean doesExist(String name) {
            return true;
        }

        @Override
        public String[] getAllUserNames() {
            return new String[] {"anonymous"};
        }

        @Override
        public void delete(String name) {
            // Users are not kept.
        }

        @Override
        public void save(User user) {
            // Users are not kept.
        }

        @Override
        public String getAdminName() {
            return "admin";
        }

        @Override
        public boolean isAdmin(String name) {
            return false;
        }
    }

    private static File newFileStore() {
        try {
            return Files.createTempDirectory("label-stand-in-files").toFile();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** @return the directory of the file store */
    public File getFileStore() {
        return store;
    }

    /** @return the bytes of a stored file, such as <code>E:LOGO.PNG</code>, or null */
    public synchronized byte[] getFile(String name) throws IOException {
        File file = new File(store, name.toUpperCase());
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** @return the stored files by full name (E:LOGO.GRF), sorted */
    public synchronized Map<String, byte[]> getFiles() {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        try {
            for (String name : storedNames("*:*.*")) {
                files.put(name, getFile(name));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return files;
    }

    private void addFileHandlers() {
        handlers.put("! CISDF", this::handleCisdf);
        if (mode != Mode.CPCL) {
            // These go before the general control command handler, which would take their first
            // three bytes. 0x10 and 0x1F are the internal forms of ~ and the comma.
            CommandHandler control = handlers.remove("~");
            handlers.put("~DG", this::handleDownloadGraphic);
            handlers.put("~DY", this::handleDownloadObject);
            handlers.put("\u0010DY", this::handleDownloadObject);
            handlers.put("~DZ", this::handleDownloadToDisk);
            handlers.put("~", control);
        }
    }

    /**
     * @param name a printer file name, with or without its drive
     * @return the name as stored (upper case, with a drive), or null if it is no file name
     */
    private static String fileName(String name, String defaultDrive) {
        String n = name.trim().toUpperCase();
        if (!n.matches("([A-Z]:)?[^:/\\\\]+\\.[^:./\\\\]+")) {
            return null;
        }
        return n.indexOf(':') == 1 ? n : defaultDrive + ":" + n;
    }

    private static String driveSize(String drive) {
        for (String[] d : DRIVES) {
            if (d[0].equals(drive)) {
                return d[2];
            }
        }
        return null;
    }

    /** Stores a file as a printer does: on a drive it has, if there is room; else it drops it. */
    private synchronized void storeFile(String name, byte[] data) throws IOException {
        if (name == null || driveSize(name.substring(0, 1)) == null) {
            event("not stored: " + name);
            return;
        }
        File file = new File(store, name);
        long free = freeBytes(name.substring(0, 1)) + (file.isFile() ? file.length() : 0);
        if (data.length > free) {
            event("not stored, drive full: " + name);
            return;
        }
        Files.write(file.toPath(), data);
    }

    private synchronized long freeBytes(String drive) {
        long used = 0;
        for (String name : storedNames(drive + ":*.*")) {
            used += new File(store, name).length();
        }
        return Long.parseLong(driveSize(drive)) - used;
    }

    /** @return the stored names matching a pattern such as <code>E:*.ZPL</code> or <code>*:*.*</code>, sorted */
    private synchronized List<String> storedNames(String pattern) {
        String p = pattern.trim().toUpperCase();
        p = p.indexOf(':') == 1 ? p : "E:" + p;
        StringBuilder regex = new StringBuilder();
        for (char c : p.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        List<String> names = new ArrayList<String>();
        String[] all = store.list();
        for (String name : all == null ? new String[0] : all) {
            if (name.matches(regex.toString())) {
                names.add(name);
            }
        }
        Collections.sort(names);
        return names;
    }

    private synchronized void deleteFiles(String pattern) {
        for (String name : storedNames(pattern)) {
            new File(store, name).delete();
        }
    }

    /** <code>! CISDF[R]CRC16</code>, then CRC, 16.3 name, hex length and checksum lines, then the data. */
    private int handleCisdf(Client client, byte[] buffer, int length) throws IOException {
        int at = 0;
        String[] lines = new String[5];
        for (int i = 0; i < lines.length; i++) {
            int end = indexOf(buffer, length, "\r\n", at);
            if (end < 0) {
                return 0;
            }
            lines[i] = new String(buffer, at, end - at, StandardCharsets.ISO_8859_1);
            at = end + 2;
        }
        int size;
        try {
            size = Integer.parseInt(lines[3].trim(), 16);
        } catch (NumberFormatException e) {
            return at;
        }
        if (length < at + size) {
            return 0;
        }
        String drive = lines[0].contains("CISDFR") ? "R" : "E";
        storeFile(fileName(lines[2], drive), java.util.Arrays.copyOfRange(buffer, at, at + size));
        return at + size;
    }

    /** <code>~DGd:name.GRF,total,bytes per row,hex</code>: a bitmap of total bytes, in hex. */
    private int handleDownloadGraphic(Client client, byte[] buffer, int length) throws IOException {
        int[] commas = commas(buffer, length, 3, ',');
        if (commas == null) {
            return 0;
        }
        String header = new String(buffer, 3, commas[2] - 3, StandardCharsets.ISO_8859_1);
        String[] f = header.split(",", -1);
        try {
            int total = Integer.parseInt(f[1].trim());
            int end = commas[2] + 1 + 2 * total;
            if (length < end) {
                return 0;
            }
            String name = f[0].contains(".") ? f[0] : f[0] + ".GRF";
            byte[] bitmap = new byte[total];
            String hex = new String(buffer, commas[2] + 1, 2 * total, StandardCharsets.ISO_8859_1);
            for (int i = 0; i < total; i++) {
                bitmap[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            storeFile(fileName(name, "R"), bitmap);
            return end;
        } catch (NumberFormatException e) {
            // A malformed download is dropped, header and all; what follows is read as commands.
            return commas[2] + 1;
        }
    }

    /** <code>~DYd:name,format,type,size,width,data</code>, or its internal form with 0x10 and 0x1F: a font or other object. */
    private int handleDownloadObject(Client client, byte[] buffer, int length) throws IOException {
        char comma = buffer[0] == 0x10 ? '\u001F' : ',';
        int[] commas = commas(buffer, length, 5, comma);
        if (commas == null) {
            return 0;
        }
        String[] f = new String(buffer, 3, commas[4] - 3, StandardCharsets.ISO_8859_1).split(String.valueOf(comma), -1);
        int size;
        try {
            size = Integer.parseInt(f[3].trim());
        } catch (NumberFormatException e) {
            return commas[4] + 1;
        }
        int end = commas[4] + 1 + size;
        if (length < end) {
            return 0;
        }
        String type = f[2].trim().toUpperCase();
        String name = f[0].contains(".") ? f[0] : f[0] + (type.equals("T") ? ".TTF" : type.equals("E") ? ".TTE" : ".FNT");
        storeFile(fileName(name, "R"), java.util.Arrays.copyOfRange(buffer, commas[4] + 1, end));
        return end;
    }

    /** <code>~DZd:name.ext,size,:B64:data:crc</code>: a file with a 16-byte header, in Base64. */
    private int handleDownloadToDisk(Client client, byte[] buffer, int length) throws IOException {
        int[] commas = commas(buffer, length, 2, ',');
        if (commas == null) {
            return 0;
        }
        int dataStart = commas[1] + 6;
        int dataEnd = dataStart < length ? indexOf(buffer, length, ":", dataStart) : -1;
        if (dataEnd < 0 || length < dataEnd + 5) {
            return 0;
        }
        String[] f = new String(buffer, 3, commas[1] - 3, StandardCharsets.ISO_8859_1).split(",");
        String marker = new String(buffer, commas[1] + 1, 5, StandardCharsets.ISO_8859_1);
        String data = new String(buffer, dataStart, dataEnd - dataStart, StandardCharsets.ISO_8859_1);
        String crc = new String(buffer, dataEnd + 1, 4, StandardCharsets.ISO_8859_1);
        if (!crc.equalsIgnoreCase(com.zebra.sdk.util.internal.ZCRC16.getCRC16(data))) {
            event("not stored, bad CRC: " + f[0]);
            return dataEnd + 5;
        }
        byte[] bytes;
        try {
            bytes = java.util.Base64.getMimeDecoder().decode(data);
            if (marker.equals(":Z64:")) {
                bytes = inflate(bytes);
            }
        } catch (IllegalArgumentException | IOException e) {
            event("not stored, bad data: " + f[0]);
            return dataEnd + 5;
        }
        if (bytes.length >= HZO_HEADER) {
            storeFile(fileName(f[0], "R"), java.util.Arrays.copyOfRange(bytes, HZO_HEADER, bytes.length));
        }
        return dataEnd + 5;
    }

    /** @return the places of the first <code>count</code> delimiters after the 3-byte command, or null if not yet sent */
    private static int[] commas(byte[] buffer, int length, int count, char delimiter) {
        int[] at = new int[count];
        int from = 3;
        for (int i = 0; i < count; i++) {
            at[i] = indexOf(buffer, length, String.valueOf(delimiter), from);
            if (at[i] < 0) {
                return null;
            }
            from = at[i] + 1;
        }
        return at;
    }

    private static byte[] inflate(byte[] compressed) throws IOException {
        try (java.util.zip.InflaterInputStream in = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(compressed))) {
            return in.readAllBytes();
        }
    }

    /** The header before a file's bytes in ^HZO and ~DZ data: 9 name bytes, flags, type, 0, 4 length bytes. */
    private static final int HZO_HEADER = 16;

    /** <code>! U1 do "file.type" "E:NAME.EXT"</code>: the file's bytes as they are; nothing for no such file. */
    private void sendFileType(Client client, String name) throws IOException {
        String stored = fileName(name, "E");
        byte[] data = stored == null ? null : getFile(stored);
        if (data != null && answering) {
            client.out.write(data);
            client.out.flush();
        }
    }

    /**
     * The file commands inside ^XA...^XZ: ^HZL (file list as XML), ^HW (drives and free space),
     * ^HZO (a file as XML), ^HF (a stored format back), ^DF (store a format) and ^XF (print a
     * stored format with ^FN data).
     * @return true if <code>format</code> was one of them
     */
    private boolean fileFormat(Client client, String format) throws IOException {
        Matcher command = Pattern.compile("\\^(HZL|HW|HZO,|HF|DF|XF)([^\\^]*)").matcher(format);
        if (!command.find()) {
            return false;
        }
        String argument = command.group(2).trim();
        switch (command.group(1)) {
            case "HZL":
                reply(client, directoryXml());
                break;
            case "HW":
                reply(client, storageListing(argument.isEmpty() ? "*:*.*" : argument));
                break;
            case "HZO,":
                reply(client, objectXml(argument));
                break;
            case "HF":
                String stored = fileName(argument, "R");
                byte[] formatText = stored == null ? null : getFile(stored);
                if (formatText != null) {
                    reply(client, new String(formatText, StandardCharsets.UTF_8));
                }
                break;
            case "DF":
                String name = argument.contains(".") ? argument : argument + ".ZPL";
                storeFile(fileName(name, "R"), format.getBytes(StandardCharsets.UTF_8));
                break;
            default:
                recallFormat(argument, format);
                break;
        }
        return true;
    }

    private String directoryXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ZEBRA-ELTRON-PERSONALITY>\r\n");
        for (String name : storedNames("*:*.*")) {
            xml.append("<OBJECT MEMORY-LOCATION=\"").append(name, 0, 2).append("\" TYPE=\"")
                    .append(name.substring(name.lastIndexOf('.') + 1)).append("\">").append(name.substring(2)).append("</OBJECT>\r\n");
        }
        return xml.append("</ZEBRA-ELTRON-PERSONALITY>\r\n").toString();
    }

    /** The answer to <code>file.dir</code>: one file a line, with its size. */
    private String cpclDirectory() {
        StringBuilder text = new StringBuilder();
        for (String name : storedNames("*:*.*")) {
            text.append(name).append("  ").append(new File(store, name).length()).append("\r\n");
        }
        return text.toString();
    }

    private String storageListing(String pattern) {
        StringBuilder text = new StringBuilder("\u0002\r\n");
        for (String[] drive : DRIVES) {
            String drivePattern = pattern.startsWith("*:") ? drive[0] + pattern.substring(1) : pattern;
            if (!drivePattern.toUpperCase().startsWith(drive[0] + ":")) {
                continue;
            }
            text.append("- DIR ").append(drivePattern).append("\r\n");
            for (String name : storedNames(drivePattern)) {
                text.append("* ").append(name).append("   ").append(new File(store, name).length()).append("\r\n");
            }
            text.append("-   ").append(freeBytes(drive[0])).append(" bytes free ").append(drive[0]).append(": ").append(drive[1]).append("\r\n\r\n");
        }
        return text.append("\u0003").toString();
    }

    /**
     * A file as ^HZO gives it: the ~DZ command that stores it again (Base64 of a 16-byte header
     * and the bytes, with a CRC); no OBJECT-DATA if there is no such file.
     */
    private String objectXml(String requested) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<ZEBRA-ELTRON-PERSONALITY>\r\n");
        String name = fileName(requested, "E");
        byte[] data = name == null ? null : getFile(name);
        if (data != null) {
            byte[] wrapped = new byte[HZO_HEADER + data.length];
            byte[] shortName = name.substring(2, name.lastIndexOf('.')).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(shortName, 0, wrapped, 0, Math.min(9, shortName.length));
            for (int i = 0; i < 4; i++) {
                wrapped[12 + i] = (byte) (data.length >>> (24 - 8 * i));
            }
            System.arraycopy(data, 0, wrapped, HZO_HEADER, data.length);
            String b64 = java.util.Base64.getEncoder().encodeToString(wrapped);
            xml.append("<OBJECT-DATA NAME=\"").append(name).append("\">~DZ").append(name).append(',').append(wrapped.length)
                    .append(",:B64:").append(b64).append(':')
                    .append(com.zebra.sdk.util.internal.ZCRC16.getCRC16(b64)).append("</OBJECT-DATA>\r\n");
        }
        return xml.append("</ZEBRA-ELTRON-PERSONALITY>\r\n").toString();
    }

    /** ^XF: the stored format with each ^FN field given the recall's ^FD data; nothing prints if there is no such format. */
    private void recallFormat(String formatName, String recall) throws IOException {
        String name = fileName(formatName.contains(".") ? formatName : formatName + ".ZPL", "R");
        byte[] stored = name == null ? null : getFile(name);
        if (stored == null) {
            event("no format " + formatName);
            return;
        }
        Map<String, String> data = new LinkedHashMap<String, String>();
        Matcher m = FIELD_DATA.matcher(recall);
        while (m.find()) {
            data.put(m.group(1), m.group(2));
        }
        String body = new String(stored, StandardCharsets.UTF_8).replaceFirst("\\^DF[^\\^]*(\\^FS)?", "");
        StringBuffer label = new StringBuffer();
        Matcher field = FORMAT_FIELD.matcher(body);
        while (field.find()) {
            String value = data.get(field.group(1));
            field.appendReplacement(label, Matcher.quoteReplacement(value == null ? field.group() : "^FD" + value));
        }
        field.appendTail(label);
        print("label " + label);
        synchronized (this) {
            increment("odometer.total_print_length", 1);
        }
    }

    private void closeFileStore() {
        if (ftp != null) {
            ftp.close();
        }
        // FTP may have made directories in the store too; the deepest go first.
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(store.toPath())) {
            paths.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // Already gone, or what is left stays in the temporary directory.
        }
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
        closeFileStore();
    }

    /**
     * Starts the stand-in on 127.0.0.1 until the process is stopped.
     * <p>
     * Arguments: [port (default 9100)] [--zpl | --cpcl (default: a ZPL Link-OS printer)] [--snmp
     * (also answer port status on UDP 161; needs root)] [--ftp (serve the file store over FTP on a
     * free port)].
     */
    public static void main(String[] args) throws Exception {
        int port = 9100;
        Mode mode = Mode.ZPL_LINK_OS;
        boolean withSnmp = false;
        boolean withFtp = false;
        for (String a : args) {
            if (a.equals("--zpl")) {
                mode = Mode.ZPL;
            } else if (a.equals("--cpcl")) {
                mode = Mode.CPCL;
            } else if (a.equals("--snmp")) {
                withSnmp = true;
            } else if (a.equals("--ftp")) {
                withFtp = true;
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
        if (withFtp) {
            System.out.println("FTP on 127.0.0.1:" + printer.startFtp().port + ", files in " + printer.getFileStore());
        }
        Thread.currentThread().join();
    }
}
