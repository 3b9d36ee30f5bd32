/*
 * STAND-IN: this is not a card printer. It is a stand-in for a ZXP card printer on a loopback TCP
 * port, speaking the ESC text protocol the card SDK uses (001 zxp/comm/internal/ZXPBase, 003
 * ZXPPrn, Helpers and ProcessJob), so the SDK can be run without a device. It keeps its own state
 * (settings, magnetic tracks, the panels printed on each card, card and ribbon counters) and
 * answers from it; nothing is a canned answer to a fixed input. After a firmware upload it
 * "reboots": the TCP port is closed for a while, then served again with the new firmware version.
 */
package com.zebra.sdk.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in ZXP card printer. One thread accepts connections on a loopback address (127.0.0.1
 * unless given another); each connection gets a thread that reads ESC commands. A command is
 * answered only when the SDK asks for the answer with ESC "E 2" (ZXPBase appends it to every
 * command it expects a reply to; ProcessJob sends it alone after a raster panel): the value of the
 * last command followed by ACK, or NAK and a two-digit error number when a command since the last
 * answer failed. Raster panels come as ESC "GS panel 32 x y w h " followed by the panel bytes and
 * CR; a firmware file as ESC "DC " with a 4-byte length, the data, an XOR checksum byte and CR.
 * Printer state is guarded by this object's lock; listening (start, reboot, close) by a separate
 * lock, taken first.
 */
public class ZxpPrinterStandIn extends CardPrinterStandInA {

    static final int ESC = 0x1B;
    static final int ACK = 0x06;
    static final int NAK = 0x15;
    static final int CR = '\r';

    /** Bytes of one raster panel as Raster builds it: 1024 columns x 8 pulses x 48 words x 2 bytes. */
    static final int PANEL_BYTES = 1024 * 8 * 48 * 2;
    /** Longest command line accepted; a longer one cannot be a command, so the connection is dropped. */
    static final int MAX_LINE = 4096;
    /** Largest firmware file accepted. */
    static final int MAX_FIRMWARE = 64 * 1024 * 1024;
    /** Cards kept for tests and the log. */
    static final int MAX_CARDS_KEPT = 20;

    /** Device error numbers sent after NAK; ZXPBase.mapErrorResponse turns them into SDK codes. */
    static final int ERR_OUT_OF_RIBBON = 1;   // -> 5001 "Donor: Out of ribbon"
    static final int ERR_OUT_OF_CARDS = 4;    // -> 4001 "Media: Out of cards"
    static final int ERR_BAD_PARAMETER = 10;  // -> 3005
    static final int ERR_BAD_COMMAND = 14;    // -> 3003 "Invalid command"
    static final int ERR_DATA_LENGTH = 34;    // -> 3012 "Data less than specified in header"
    static final int ERR_NO_CARD = 52;        // -> 4014 "Card not detected"
    static final int ERR_TRACK_EMPTY = 45;    // -> 9105, which the SDK reads as an empty track

    /** Serial number reported by ?DI, %SERIE and the SNMP device id. */
    public static final String SERIAL_NUMBER = "SX000001";
    /** Model name; a "32" in it makes the SDK treat the printer as dual-sided. */
    public static final String MODEL = "ZXP Stand-in 32";
    /** Ribbon type code of a YMCKO ribbon (ZXPPrn.getRibbonDesc). */
    public static final int RIBBON_YMCKO = 0x02;
    /** OIDs the SDK's network discovery asks a ZXP printer: device information and extended status. */
    static final String ZXP_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.1.1.45.1";
    static final String ZXP_EXTENDED_STATUS_OID = "1.3.6.1.4.1.10642.8.1.1.44.1";
    /** A printer restarts by itself after a firmware load; the SDK reads one status first. */
    static final long REBOOT_DELAY_MS = 2500;

    // ---- printer state (guarded by this) ----
    /** Values read and written by the plain setting verbs, keyed by verb (e.g. "+CLCD", "&CSI 2"). */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final String[] magBuffer = {"", "", ""};
    private final String[] magTracks = {"", "", ""};
    private final List<Card> cards = new ArrayList<Card>();
    private Card card;
    private int cardsInFeeder = Integer.MAX_VALUE;
    private int cardsPrinted = 0;
    private int panelsPrinted = 0;
    private int ribbonPanels = 500;
    private final int ribbonType = RIBBON_YMCKO;
    /** Panel loaded by GS and not yet printed or flushed: side/panel number, or null. */
    private String loadedPanel;
    private String lcdText = "READY";
    /**
     * Device error that holds the printer until its cause is mended (cards or ribbon loaded) or the
     * job is flushed: every answer in the meantime is a NAK with it, as ProcessJob's polling expects.
     */
    private int alarm = 0;
    private int firmwareRunning = 0;
    private int firmwareLoads = 0;
    private final List<String> log = new ArrayList<String>();

    /** One card as the stand-in tracks it from MASTER to eject. */
    public static final class Card {
        final int number;
        volatile String state = "printing";
        boolean back = false;
        final List<String> printed = new ArrayList<String>();
        String[] tracks = {"", "", ""};

        Card(int number) {
            this.number = number;
        }

        /** @return printing, smart_card, held, flushed or ejected */
        public String getState() {
            return state;
        }

        /** @return the panels printed, in order, as "front:2" (side and panel number) */
        public synchronized List<String> getPrinted() {
            return new ArrayList<String>(printed);
        }
    }

    /**
     * Creates a stand-in with a YMCKO ribbon, a magnetic encoder and a smart card encoder.
     *
     * @param port TCP port on 127.0.0.1; 0 picks a free port
     */
    public ZxpPrinterStandIn(int port) {
        super(port, "zxp", REBOOT_DELAY_MS, MODEL, SERIAL_NUMBER);
        String[][] defaults = {
            {"+BLCD", "5"}, {"+CLCD", "5"}, {"CLNCARD", "5000"}, {"+MONO", "0"}, {"+SPDMOD", "0"},
            {"+PRF", "0"}, {"ATM", "0"}, {"!R", "2900"}, {"+O", "0"}, {"+OB", "0"}, {"+OY", "0"},
            {"+OYB", "0"}, {"+EC", "0"}, {"+OS", "0"}, {"&SO", "0"}, {"&CQ", "0"}, {"&CSI 1", "0"},
            {"&CSI 2", "0"}, {"&CSI 3", "0"}, {"&C", "1"}, {"&N", "1"}, {"&SVM", "0"}, {"&ERE", "0"},
            {"&D 1", "210"}, {"&D 2", "75"}, {"&D 3", "210"}, {"+OPTION", "9"}, {"%HEAD", "PH000001"},
            {"%SCMSN", "SC000001"}, {"MONOSIZ", "0"}, {"HALF", "0 0"},
        };
        for (String[] d : defaults) {
            values.put(d[0], d[1]);
        }
    }

    /** After a firmware upload the printer restarts on the new firmware with no card and no panel. */
    @Override
    void boot() {
        firmwareRunning = firmwareLoads;
        loadedPanel = null;
        card = null;
        log("rebooted on firmware " + firmwareVersion());
    }

    // ------------------------------------------------------------------ one connection

    /** What the commands since the last ESC "E 2" left to answer. */
    private static final class Pending {
        byte[] value = new byte[0];
        int error = 0;

        void fail(int code) {
            if (error == 0) {
                error = code;
            }
        }
    }

    @Override
    void serve(DataInputStream in, OutputStream out) throws IOException {
        Pending pending = new Pending();
        // One command per pass; ends on EOF, a protocol error, a reset or close().
        while (running) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            if (b != ESC) {
                // Stray line ends between commands carry nothing.
                continue;
            }
            String line = readCommand(in);
            if (line == null) {
                break;
            }
            if (line.startsWith("GS ")) {
                readPanel(in, line, pending);
            } else if (line.equals("DC ")) {
                if (!readFirmware(in, pending)) {
                    break;
                }
            } else if (line.equals("E 2") || line.equals("E")) {
                checkAlarm(pending);
                out.write(answer(pending));
                out.flush();
                pending = new Pending();
            } else if (line.equals("R") || line.equals("RESET")) {
                reset();
                break;
            } else {
                handle(line, pending);
            }
        }
    }

    /**
     * Reads the text after ESC: up to CR, or up to the space that ends a "GS" panel header (its 6
     * numbers) or the "DC " firmware header, which have binary data after them.
     *
     * @return the command without ESC and CR, or null on EOF or an over-long line
     */
    private static String readCommand(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        while (line.length() < MAX_LINE) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b == CR) {
                return line.toString();
            }
            line.append((char) b);
            String l = line.toString();
            if (l.equals("DC ") || (l.startsWith("GS ") && b == ' ' && l.trim().split(" +").length == 7)) {
                return l;
            }
        }
        return null;
    }

    private byte[] answer(Pending p) {
        if (p.error != 0) {
            return String.format("%c%02d", (char) NAK, p.error).getBytes(StandardCharsets.ISO_8859_1);
        }
        byte[] a = Arrays.copyOf(p.value, p.value.length + 1);
        a[p.value.length] = ACK;
        return a;
    }

    /** "GS panel 32 x y w h " then PANEL_BYTES of raster and CR: loads one panel into the buffer. */
    private void readPanel(DataInputStream in, String header, Pending pending) throws IOException {
        byte[] raster = new byte[PANEL_BYTES];
        in.readFully(raster);
        if (in.read() != CR) {
            throw new IOException("panel data longer than a panel");
        }
        String[] f = header.trim().split(" +");
        synchronized (this) {
            if (card == null) {
                pending.fail(ERR_NO_CARD);
                return;
            }
            loadedPanel = (card.back ? "back:" : "front:") + f[1];
            if (ribbonPanels <= 0) {
                alarm = ERR_OUT_OF_RIBBON;
            }
        }
    }

    /** Clears the alarm once its cause is gone (the card is fed then); otherwise reports it. */
    private synchronized void checkAlarm(Pending p) {
        if (alarm == ERR_OUT_OF_CARDS && cardsInFeeder > 0) {
            alarm = 0;
            loadCard(p);
        } else if (alarm == ERR_OUT_OF_RIBBON && ribbonPanels > 0) {
            alarm = 0;
        }
        if (alarm != 0) {
            p.fail(alarm);
        }
    }

    /** ESC "DC " + 4-byte big-endian length + data + XOR checksum + CR (ZXPPrn.sendFirmwareData). */
    private boolean readFirmware(DataInputStream in, Pending pending) throws IOException {
        int length = in.readInt();
        if (length <= 0 || length > MAX_FIRMWARE) {
            return false;
        }
        byte[] data = new byte[length];
        in.readFully(data);
        int sum = in.read();
        if (in.read() != CR) {
            return false;
        }
        byte x = 0;
        for (byte d : data) {
            x ^= d;
        }
        synchronized (this) {
            if ((byte) sum != x) {
                pending.fail(ERR_DATA_LENGTH);
                log("firmware checksum wrong");
                return true;
            }
            firmwareLoads++;
            log("firmware received: " + length + " bytes");
        }
        startReboot();
        return true;
    }

    // ------------------------------------------------------------------ commands

    private synchronized void handle(String line, Pending p) {
        String[] f = line.trim().split(" +", 2);
        String verb = f[0];
        String args = f.length > 1 ? f[1].trim() : "";
        String[] a = args.isEmpty() ? new String[0] : args.split(" +");
        switch (verb) {
            case "?DI":
                p.value = deviceInfoBlock();
                break;
            case "?XS":
                p.value = extendedStatusBlock();
                break;
            case "?STAT":
                // door, ATM feeder, cleaning/ribbon (3 = ribbon empty), prefeed, error number
                p.value = text(String.format("0 0 %d 0 %d", ribbonPanels <= 0 ? 3 : 0, alarm));
                break;
            case "V":
                p.value = text(model + " V" + firmwareVersion());
                break;
            case "%SERIE":
                p.value = text(serialNumber);
                break;
            case "+OEMNAM":
                p.value = text("Stand-in");
                break;
            case "!CC":
            case "!NL":
                p.value = text(Integer.toString(cardsPrinted));
                break;
            case "!RIBLEN":
                p.value = text(Integer.toString(ribbonPanels));
                break;
            case "$WIP":
                p.value = text("IP:" + host + " M:255.0.0.0 G:0.0.0.0 DHCP:disabled MAC:00:07:4D:00:00:01 ");
                break;
            case "%CLN":
                p.value = text("X:" + values.get("CLNCARD") + " Y:0");
                break;
            case "VK":
                // Door and feeder closed (bits 0 and 6 set), nothing blocking a sensor.
                p.value = text("SS 0000 0100 0001");
                break;
            case "!L":
                // Fixed columns: temperature, ribbon sensor, -, main voltage, colour sensor, cams, head, mag.
                p.value = text("035 128 000 24,0 130 128 128 128 128 ");
                break;
            case "SCTEST":
                p.value = text(card != null && card.state.equals("smart_card") ? "0" : "1");
                break;
            case "!V":
                p.value = text(a.length == 0 ? "" : a[0].equals("20") ? "1" : a[0].equals("22") ? values.get("&N") : "0");
                break;
            case "+DISP":
                lcdText = args;
                break;
            case "DMSG":
                lcdText = "";
                break;
            case "MASTER":
            case "JOB":
            case "SDATA":
                // Job start, card path and "save settings": the stand-in keeps every value at once.
                break;
            case "HALF":
                values.put(verb, args);
                break;
            case "MI":
                loadCard(p);
                break;
            case "MS":
                if (card == null) {
                    loadCard(p);
                }
                if (card != null) {
                    card.state = a.length > 0 && a[0].equals("2") ? "printing" : "smart_card";
                }
                break;
            case "MF":
                if (requireCard(p)) {
                    card.back = !card.back;
                }
                break;
            case "MIB":
                if (requireCard(p)) {
                    card.state = "held";
                }
                break;
            case "ME":
            case "MMM":
                if (verb.equals("ME") || (a.length > 1 && a[1].equals("1"))) {
                    ejectCard(p);
                } else if (card == null) {
                    loadCard(p);
                }
                break;
            case "F":
            case "$F":
                // Drops the panels still in the image buffer, and the job's alarm with them.
                loadedPanel = null;
                alarm = 0;
                if (card != null && !card.state.equals("ejected")) {
                    card.state = "flushed";
                }
                break;
            case "IS":
            case "I":
            case "IV":
                printPanel(p);
                break;
            case "&R":
                Arrays.fill(magBuffer, "");
                break;
            case "&B":
                bufferTrack(args, p);
                break;
            case "&E*":
                encodeMag(p);
                break;
            case "&L":
                readTrack(a, p);
                break;
            case "&D":
                if (a.length == 2) {
                    values.put("&D " + a[0], a[1]);
                } else {
                    p.fail(ERR_BAD_PARAMETER);
                }
                break;
            case "&CSI":
                if (a.length == 1 && values.containsKey("&CSI " + a[0])) {
                    p.value = text(values.get("&CSI " + a[0]));
                } else if (a.length == 2 && values.containsKey("&CSI " + a[0])) {
                    values.put("&CSI " + a[0], a[1]);
                } else {
                    p.fail(ERR_BAD_PARAMETER);
                }
                break;
            case "+HEAD":
            case "+SCMSN":
                values.put("%" + verb.substring(1), args);
                break;
            case "%HEAD":
            case "%SCMSN":
                p.value = text(values.get(verb));
                break;
            case "+RIB":
                p.value = text(Integer.toString(ribbonType));
                break;
            case "RIB_VER":
                p.value = text("1.0");
                break;
            case "!RIBOEM":
            case "+RIBOE":
                p.value = text("USA");
                break;
            default:
                if (values.containsKey(verb)) {
                    // A setting verb: without an argument it reads the value, with one it sets it.
                    if (a.length == 0) {
                        p.value = text(values.get(verb));
                    } else if (a.length == 1 && a[0].matches("-?\\d+")) {
                        values.put(verb, a[0]);
                        log(verb + " set to " + a[0]);
                    } else {
                        p.fail(ERR_BAD_PARAMETER);
                    }
                } else {
                    p.fail(ERR_BAD_COMMAND);
                    log("unknown command: " + line);
                }
                break;
        }
    }

    private boolean requireCard(Pending p) {
        if (card == null || card.state.equals("ejected")) {
            p.fail(ERR_NO_CARD);
            return false;
        }
        return true;
    }

    private void loadCard(Pending p) {
        if (card != null && !card.state.equals("ejected")) {
            // A card already in the printer (e.g. at the smart card station) stays.
            return;
        }
        if (cardsInFeeder <= 0) {
            alarm = ERR_OUT_OF_CARDS;
            return;
        }
        if (cardsInFeeder != Integer.MAX_VALUE) {
            cardsInFeeder--;
        }
        card = new Card(cards.isEmpty() ? 1 : cards.get(cards.size() - 1).number + 1);
        cards.add(card);
        if (cards.size() > MAX_CARDS_KEPT) {
            cards.remove(0);
        }
        log("card " + card.number + " loaded");
    }

    private void ejectCard(Pending p) {
        if (alarm == ERR_OUT_OF_CARDS) {
            // Ejecting gives up the card the printer was waiting for.
            alarm = 0;
            return;
        }
        if (!requireCard(p)) {
            return;
        }
        card.state = "ejected";
        if (!card.printed.isEmpty()) {
            cardsPrinted++;
        }
        log("card " + card.number + " ejected, panels " + card.printed);
        card = null;
        loadedPanel = null;
    }

    private void printPanel(Pending p) {
        if (loadedPanel == null || !requireCard(p)) {
            p.fail(ERR_BAD_COMMAND);
            return;
        }
        if (ribbonPanels <= 0) {
            p.fail(ERR_OUT_OF_RIBBON);
            return;
        }
        ribbonPanels--;
        panelsPrinted++;
        synchronized (card) {
            card.printed.add(loadedPanel);
        }
        loadedPanel = null;
    }

    /** "&B track data": the track number, a space, then the data (ProcessJob.bufferMagData). */
    private void bufferTrack(String args, Pending p) {
        int sp = args.indexOf(' ');
        int track = sp > 0 && args.substring(0, sp).matches("[1-3]") ? Integer.parseInt(args.substring(0, sp)) : 0;
        if (track == 0) {
            p.fail(ERR_BAD_PARAMETER);
            return;
        }
        magBuffer[track - 1] = args.substring(sp + 1);
    }

    private void encodeMag(Pending p) {
        if (!requireCard(p)) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (!magBuffer[i].isEmpty()) {
                magTracks[i] = magBuffer[i];
            }
        }
        card.tracks = magTracks.clone();
        log("mag tracks written: " + Arrays.toString(magTracks));
    }

    /** "&L n": reads track n of the card; the stand-in's cards carry the tracks last encoded. */
    private void readTrack(String[] a, Pending p) {
        int track = a.length == 1 && a[0].matches("[1-3]") ? Integer.parseInt(a[0]) : 0;
        if (track == 0) {
            p.fail(ERR_BAD_PARAMETER);
            return;
        }
        if (!requireCard(p)) {
            return;
        }
        if (magTracks[track - 1].isEmpty()) {
            p.fail(ERR_TRACK_EMPTY);
        } else {
            p.value = text(magTracks[track - 1]);
        }
    }

    private void reset() {
        alarm = 0;
        card = null;
        loadedPanel = null;
        Arrays.fill(magBuffer, "");
        log("reset");
    }

    // ------------------------------------------------------------------ binary blocks

    /** ?DI: the offsets Helpers.parseExtDevInfo reads; 184 bytes (ZXPPrn reads at least that). */
    private synchronized byte[] deviceInfoBlock() {
        ByteBuffer b = ByteBuffer.allocate(184);
        b.put(4, (byte) 1).put(5, (byte) 0x10);
        b.put(6, (byte) Integer.parseInt(values.get("+MONO")));
        b.putShort(8, parseShort("+O")).putShort(10, parseShort("+OB"));
        b.putShort(12, parseShort("+OY")).putShort(14, parseShort("+OYB"));
        b.putShort(16, parseShort("+EC")).putShort(18, parseShort("+OS"));
        b.putShort(20, parseShort("+OPTION"));
        b.putShort(22, (short) 0x02);   // contact station installed
        b.putShort(24, parseShort("!R"));
        b.put(26, (byte) Integer.parseInt(values.get("&C")));
        b.put(27, (byte) Integer.parseInt(values.get("&N")));
        putText(b, 28, 4, "USA");
        putText(b, 32, 16, model);
        putText(b, 56, 16, firmwareVersion());
        putText(b, 72, 32, "Stand-in");
        putText(b, 104, 16, serialNumber);
        putText(b, 120, 16, values.get("%HEAD"));
        return b.array();
    }

    /** ?XS: the offsets Helpers.parseExtStatusInfo reads; 124 bytes (discovery wants 371 hex characters). */
    private synchronized byte[] extendedStatusBlock() {
        ByteBuffer b = ByteBuffer.allocate(124);
        b.put(7, (byte) Integer.parseInt(values.get("+PRF")));
        b.put(8, (byte) Integer.parseInt(values.get("ATM")));
        b.put(9, (byte) ribbonType);
        b.put(12, (byte) alarm);
        b.putShort(14, (short) 0);
        b.putShort(16, (short) Math.max(0, ribbonPanels));
        b.putShort(18, (short) 500);
        b.putInt(24, cardsPrinted);
        b.putInt(28, panelsPrinted);
        putText(b, 32, 4, "USA");
        putText(b, 36, 35, lcdText);
        return b.array();
    }

    private short parseShort(String verb) {
        return (short) Integer.parseInt(values.get(verb));
    }

    private static void putText(ByteBuffer b, int offset, int size, String s) {
        byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < size; i++) {
            b.put(offset + i, i < t.length ? t[i] : (byte) (size > 20 ? 0 : ' '));
        }
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private String firmwareVersion() {
        return String.format("01.00.%02d", firmwareRunning);
    }

    void log(String line) {
        log.add(line);
        if (log.size() > 500) {
            log.remove(0);
        }
    }

    // ------------------------------------------------------------------ for tests and main

    /**
     * @return the SNMP device id of this printer (the SDK picks the ZXP family from its MFG)
     */
    public String deviceId() {
        return CardPrinterSnmpAgent.ZXP_DEVICE_ID;
    }

    /**
     * Lets an SNMP stand-in answer for this printer.
     *
     * @param agent the agent to answer from this printer's state
     */
    public void answerSnmp(CardPrinterSnmpAgent agent) {
        agent.setValue(CardPrinterSnmpAgent.DEVICE_ID_OID, deviceId());
        // Discovery reads the ?DI and ?XS blocks as colon-separated hex, as SNMP shows binary values.
        agent.setValue(ZXP_DISCOVERY_OID, () -> hex(deviceInfoBlock()));
        agent.setValue(ZXP_EXTENDED_STATUS_OID, () -> hex(extendedStatusBlock()));
    }

    private static String hex(byte[] block) {
        StringBuilder h = new StringBuilder();
        for (byte b : block) {
            h.append(h.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xFF));
        }
        return h.toString();
    }

    /**
     * Puts a ribbon in: panels left on it (0 = an empty ribbon, on which printing fails).
     *
     * @param panels panels left
     */
    public synchronized void loadRibbon(int panels) {
        ribbonPanels = panels;
    }

    /**
     * Puts cards in the feeder; until this is called the feeder never runs out.
     *
     * @param count how many cards the feeder holds now
     */
    public synchronized void loadFeeder(int count) {
        cardsInFeeder = count;
    }

    /** @return the cards handled so far (the last MAX_CARDS_KEPT), oldest first */
    public synchronized List<Card> getCards() {
        return Collections.unmodifiableList(new ArrayList<Card>(cards));
    }

    /** @return the value a setting verb holds, e.g. "+CLCD" or "&CSI 2" */
    public synchronized String getValue(String verb) {
        return values.get(verb);
    }

    /** @return the magnetic track data last written */
    public synchronized List<String> getMagTracks() {
        return Collections.unmodifiableList(Arrays.asList(magTracks.clone()));
    }

    /** @return what the stand-in did, one line per event */
    public synchronized List<String> getLog() {
        return new ArrayList<String>(log);
    }

    /**
     * Makes a stand-in, not yet started, from main's options, those of both card stand-ins.
     *
     * @param args [port] [--address a] [--model m] [--serial s] [--broadcast]
     * @return the stand-in
     */
    public static ZxpPrinterStandIn fromOptions(String... args) {
        Options options = new Options(args);
        return options.applyTo(new ZxpPrinterStandIn(options.port));
    }

    /**
     * Starts the stand-in ({@link #fromOptions(String...)}) and its SNMP stand-in until the process
     * is stopped.
     *
     * @param args [port] [--address a] [--model m] [--serial s] [--broadcast]
     * @throws Exception if the TCP port cannot be bound
     */
    public static void main(String[] args) throws Exception {
        runUntilStopped(fromOptions(args), "ZXP printer stand-in", "");
    }
}
