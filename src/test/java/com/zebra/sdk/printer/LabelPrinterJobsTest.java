package com.zebra.sdk.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.LabelPrinterStandIn;
import com.zebra.sdk.stubs.LabelPrinterStandIn.Mode;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

/**
 * The label printer jobs against the label printer stand-in, through PrinterUtil's statics and
 * the printer objects ZebraPrinterFactory makes.
 */
public class LabelPrinterJobsTest {

    private final List<AutoCloseable> started = new ArrayList<AutoCloseable>();
    private LabelPrinterStandIn printer;
    private String address;

    /**
     * Must be called first in each test; printer and address stay null until then.
     */
    private void start(Mode mode) throws Exception {
        printer = startStandIn(mode, started);
        address = "TCP:127.0.0.1:" + printer.getPort();
    }

    /** @return a stand-in in mode, started, that is closed with the rest of started */
    static LabelPrinterStandIn startStandIn(Mode mode, List<AutoCloseable> started) throws Exception {
        // Built with port 0 and the mode; callers read the actual port through getPort once it has
        // started.
        LabelPrinterStandIn printer = new LabelPrinterStandIn(0, mode);
        printer.start();
        // Registered so closeAll stops it even when the test fails.
        started.add(printer);
        return printer;
    }

    @After
    public void stop() throws Exception {
        closeAll(started);
    }

    /** Closes what a test started. */
    static void closeAll(List<AutoCloseable> started) throws Exception {
        // Closes entries in the order they were added; an exception from one close is thrown at
        // once, and the entries after it are not closed.
        for (AutoCloseable c : started) {
            c.close();
        }
    }

    private ZebraPrinter open() throws Exception {
        return ZebraPrinterFactory.getInstance(connect(address, started));
    }

    /** @return a connection to address, opened, that is closed with the rest of started */
    static Connection connect(String address, List<AutoCloseable> started) throws Exception {
        // ConnectionBuilderInternal turns the TCP:host:port string into a connection, which is
        // opened before use.
        Connection connection = ConnectionBuilderInternal.build(address);
        connection.open();
        // The method reference to close turns the connection into an AutoCloseable for closeAll.
        started.add(connection::close);
        return connection;
    }

    /**
     * Yields null for a printer that is not Link-OS, as the plain ZPL test shows.
     */
    private ZebraPrinterLinkOs openLinkOs() throws Exception {
        return ZebraPrinterFactory.createLinkOsPrinter(open());
    }

    /** The stand-in works on what it is sent after the sender has moved on. */
    static void await(Supplier<Boolean> condition) throws InterruptedException {
        // Checks up to 100 times, 20 ms apart (about two seconds), and stops as soon as the
        // condition holds. The final assert checks once more, so a condition met during the last
        // sleep still passes.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.get());
    }

    @Test
    public void sendContentsPrintsTheLabel() throws Exception {
        start(Mode.ZPL_LINK_OS);
        PrinterUtil.sendContents(address, "^XA^FO50,50^FDHello^FS^XZ");
        await(() -> printer.getPrinted().contains("label ^XA^FO50,50^FDHello^FS^XZ"));
        // A stream that reports only part of its content as available is still sent whole.
        PrinterUtil.sendContents(address, new SequenceInputStream(new ByteArrayInputStream("^XA^FDsp".getBytes()),
                new ByteArrayInputStream("lit^FS^XZ".getBytes())));
        await(() -> printer.getPrinted().contains("label ^XA^FDsplit^FS^XZ"));
    }

    @Test
    public void statusTellsReadyOrWhatIsWrong() throws Exception {
        start(Mode.ZPL_LINK_OS);
        assertEquals("Ready To Print", PrinterUtil.quickStatus(address));
        assertEquals(Arrays.asList("Ready To Print", "Partial format is in progress: false", "Labels remaining in queue: 0",
                "Printing 0 labels remaining in current batch"), PrinterUtil.getPrinterStatus(address));
        printer.setHeadOpen(true);
        printer.setPaused(true);
        // With head open and paused both set, quickStatus gives only the first problem, and the
        // full status lists HEAD OPEN before PAUSE.
        assertEquals("HEAD OPEN", PrinterUtil.quickStatus(address));
        assertEquals(Arrays.asList("HEAD OPEN", "PAUSE"), PrinterUtil.getPrinterStatus(address).subList(0, 2));
    }

    @Test
    public void odometerCountsWhatHappened() throws Exception {
        start(Mode.ZPL_LINK_OS);
        // The head is opened before printing so the latch count is nonzero: one label gives a
        // print length of 1 and a latch open count of 1, at entries 0 and 4 of the seven lines.
        printer.setHeadOpen(true);
        PrinterUtil.sendContents(address, "^XA^FDone^FS^XZ");
        await(() -> printer.getPrinted().size() == 1);
        List<String> odometer = PrinterUtil.getOdometerStatus(address);
        assertEquals(7, odometer.size());
        assertEquals("Total Print Length: 1", odometer.get(0));
        assertEquals("Latch Open Count: 1", odometer.get(4));
    }

    @Test
    public void portStatusWalksTheTcpTableOverSnmp() throws Exception {
        start(Mode.ZPL_LINK_OS);
        CardPrinterSnmpAgent agent = new CardPrinterSnmpAgent("127.0.0.1", 161, "MFG:Zebra Technologies;CMD:ZPL;");
        agent.start();
        started.add(agent);
        printer.answerSnmp(agent);
        List<String> ports = new ArrayList<String>();
        for (TcpPortStatus port : PrinterUtil.getPortStatus(address)) {
            ports.add(port.getPortNumber() + " " + port.getStatus());
        }
        // The listener, and the connection PrinterUtil itself holds while it asks.
        assertEquals(Arrays.asList(printer.getPort() + " LISTEN", printer.getPort() + " ESTABLISHED"), ports);
    }

    @Test
    public void settingsAreReadAndWrittenByName() throws Exception {
        start(Mode.ZPL_LINK_OS);
        ZebraPrinterLinkOs linkOs = openLinkOs();
        assertTrue(linkOs.getAvailableSettings().contains("media.speed"));
        assertEquals("15.0", linkOs.getSettingValue("print.tone"));
        // getSettingsValues returns a map keyed by setting name; media.speed starts at 4.
        assertEquals("4", linkOs.getSettingsValues(Arrays.asList("media.speed", "print.tone")).get("media.speed"));
        linkOs.setSetting("print.tone", "20.0");
        Map<String, String> many = new LinkedHashMap<String, String>();
        many.put("media.speed", "6");
        many.put("ezpl.media_type", "mark");
        linkOs.setSettings(many);
        // Waits for the last setting of the batch; print.tone was set earlier by setSetting and is
        // checked straight after.
        await(() -> "mark".equals(printer.getSetting("ezpl.media_type")));
        assertEquals("20.0", printer.getSetting("print.tone"));
        assertEquals("6", linkOs.getAllSettingValues().get("media.speed"));
    }

    @Test
    public void settingChecksRefuseWhatThePrinterWouldNot() throws Exception {
        start(Mode.ZPL_LINK_OS);
        ZebraPrinterLinkOs linkOs = openLinkOs();
        // The range 2-6 leaves 9 outside, so both isSettingValid and setSetting refuse it.
        assertEquals("2-6", linkOs.getSettingRange("media.speed"));
        assertTrue(linkOs.isSettingReadOnly("appl.name"));
        assertTrue(linkOs.isSettingWriteOnly("wlan.wpa.psk"));
        assertFalse(linkOs.isSettingValid("media.speed", "9"));
        assertSettingsException(() -> linkOs.setSetting("media.speed", "9"), "not in range");
        assertSettingsException(() -> linkOs.setSetting("appl.name", "X"), "read only");
        assertSettingsException(() -> linkOs.getSettingValue("wlan.wpa.psk"), "write only");
        assertEquals("4", printer.getSetting("media.speed"));
    }

    /**
     * Like a Runnable but allowed to throw checked exceptions, so setter and getter calls both fit
     * one lambda.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when call throws SettingsException with text in its message. fail raises an
     * AssertionError, which the catch does not take, so a call that throws nothing fails the test.
     */
    private static void assertSettingsException(Call call, String text) throws Exception {
        try {
            call.run();
            fail("no SettingsException");
        } catch (SettingsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(text));
        }
    }

    @Test
    public void alertsAreConfiguredListedAndRemoved() throws Exception {
        start(Mode.ZPL_LINK_OS);
        ZebraPrinterLinkOs linkOs = openLinkOs();
        // The alerts differ in condition, destination, on-clear flag and port, so
        // getConfiguredAlerts can be checked field by field; the third watches the print.tone
        // setting.
        PrinterAlert paperOut = new PrinterAlert(AlertCondition.PAPER_OUT, AlertDestination.TCP, true, false, "127.0.0.1", 9999, false);
        PrinterAlert headOpen = new PrinterAlert(AlertCondition.HEAD_OPEN, AlertDestination.UDP, true, true, "127.0.0.2", 8888, false);
        PrinterAlert toneSet = new PrinterAlert(AlertCondition.SGD_SET, AlertDestination.SDK, "print.tone", true, false, "", 0, false);
        linkOs.configureAlerts(Arrays.asList(paperOut, headOpen, toneSet));
        List<PrinterAlert> alerts = linkOs.getConfiguredAlerts();
        assertEquals(3, alerts.size());
        // Index 1 holds the head open alert, so the list keeps the order in which alerts were
        // configured.
        assertEquals(AlertDestination.UDP, alerts.get(1).getDestination());
        assertEquals(8888, alerts.get(1).getPort());
        assertTrue(alerts.get(1).isOnClear());
        // A removal names the condition and destination alone, not the setting an SGD SET alert watches.
        linkOs.removeAlert(toneSet);
        assertEquals(2, linkOs.getConfiguredAlerts().size());
        linkOs.removeAlert(paperOut);
        assertEquals(AlertCondition.HEAD_OPEN, linkOs.getConfiguredAlerts().get(0).getCondition());
        // Adds an alert back first, so removeAllAlerts has two alerts to remove.
        linkOs.configureAlert(paperOut);
        linkOs.removeAllAlerts();
        assertTrue(linkOs.getConfiguredAlerts().isEmpty());
    }

    @Test
    public void clockIsSetInBothFormatsAndABadDateIsRefused() throws Exception {
        start(Mode.ZPL_LINK_OS);
        // In the first form, the date comes before the time.
        PrinterUtil.setClock(address, "07-24-2009 09:19:00");
        await(() -> "07-24-2009".equals(printer.getSetting("rtc.date")));
        assertEquals("09:19:00", printer.getSetting("rtc.time"));
        PrinterUtil.setClock(address, "10:11:12 8-23-2010");
        await(() -> "08-23-2010".equals(printer.getSetting("rtc.date")));
        assertEquals("10:11:12", printer.getSetting("rtc.time"));
        try {
            // Month 13 and day 40 are out of range; the exception message quotes the date as
            // given.
            PrinterUtil.setClock(address, "13-40-2009 09:19:00");
            fail("a bad date was taken");
        } catch (ZebraIllegalArgumentException e) {
            assertTrue(e.getMessage().contains("13-40-2009"));
        }
    }

    @Test
    public void toolsResetRestoreAndPrintInformation() throws Exception {
        start(Mode.ZPL_LINK_OS);
        PrinterUtil.printConfigLabel(address);
        PrinterUtil.printNetworkConfigLabel(address);
        PrinterUtil.printDirectoryLabel(address);
        // Each information label shows up as one printed entry, in the order sent.
        await(() -> printer.getPrinted().size() == 3);
        assertEquals(Arrays.asList("configuration label", "network configuration label", "directory label"), printer.getPrinted());

        ZebraPrinterLinkOs linkOs = openLinkOs();
        linkOs.setSetting("print.tone", "25.0");
        linkOs.setSetting("ip.addr", "127.0.0.9");
        // calibrate only records an event and prints nothing.
        linkOs.calibrate();
        await(() -> printer.getEvents().contains("calibrate"));
        // Restoring printer defaults brings print.tone back to 15.0, the value the settings test
        // reads at first.
        PrinterUtil.restorePrinterDefaults(address);
        await(() -> "15.0".equals(printer.getSetting("print.tone")));
        linkOs.setSetting("ip.addr", "127.0.0.9");
        // Network defaults put ip.addr back to its original value; the setSetting just before
        // makes that change visible.
        PrinterUtil.restoreNetworkDefaults(address);
        await(() -> "127.0.0.1".equals(printer.getSetting("ip.addr")));
        PrinterUtil.resetNetwork(address);
        await(() -> printer.getEvents().contains("network reset"));
        PrinterUtil.resetPrinter(address);
        await(() -> printer.getEvents().contains("reset"));
        // restorePrinterDefaults records one event, restore defaults all, while
        // restoreNetworkDefaults records three, one each for wlan, internal_wired and ip.
        assertEquals(Arrays.asList("calibrate", "restore defaults all", "restore defaults wlan", "restore defaults internal_wired",
                "restore defaults ip", "network reset", "reset"), printer.getEvents());
    }

    @Test
    public void aPrinterWithoutLinkOsIsRefusedWhereTheCodeSaysSo() throws Exception {
        start(Mode.ZPL);
        try {
            // getPrinterStatus needs Link-OS and throws NotALinkOsPrinterException on a plain ZPL
            // printer.
            PrinterUtil.getPrinterStatus(address);
            fail("not refused");
        } catch (NotALinkOsPrinterException expected) {
        }
        ZebraPrinter zpl = open();
        assertTrue(zpl instanceof ZebraPrinterZpl);
        assertNull(ZebraPrinterFactory.createLinkOsPrinter(zpl));
        // Basic status and the configuration label still work without Link-OS.
        assertTrue(zpl.getCurrentStatus().isReadyToPrint);
        zpl.printConfigurationLabel();
        await(() -> printer.getPrinted().contains("configuration label"));
    }

    @Test
    public void aCpclPrinterGivesStatusAndTakesCommands() throws Exception {
        start(Mode.CPCL);
        ZebraPrinter cpcl = open();
        assertTrue(cpcl instanceof ZebraPrinterCpcl);
        assertEquals(PrinterLanguage.CPCL, cpcl.getPrinterControlLanguage());
        printer.setPaperOut(true);
        PrinterStatus status = cpcl.getCurrentStatus();
        assertTrue(status.isPaperOut);
        assertArrayEquals(new String[] { "PAPER OUT" }, new PrinterStatusMessages(status).getStatusMessage());
        cpcl.calibrate();
        cpcl.printConfigurationLabel();
        cpcl.sendCommand("! 0 200 200 210 1\r\nTEXT 4 0 30 40 Hello\r\nPRINT\r\n");
        // calibrate is recorded as an event, so only the configuration label and the TEXT form are
        // printed: two entries, with the configuration label first.
        await(() -> printer.getPrinted().size() == 2);
        assertEquals("configuration label", printer.getPrinted().get(0));
        assertEquals(Arrays.asList("calibrate"), printer.getEvents());
    }

    @Test(expected = ZebraPrinterLanguageUnknownException.class)
    public void aLanguageTheSdkDoesNotSpeakIsUnknown() throws Exception {
        start(Mode.ZPL);
        Connection connection = connect(address, started);
        SGD.SET("device.languages", "epl", connection);
        ZebraPrinterFactory.getInstance(connection);
    }

    @Test
    public void malformedSettingsDataIsReported() throws Exception {
        start(Mode.ZPL_LINK_OS);
        ZebraPrinterLinkOs linkOs = openLinkOs();
        // Set after openLinkOs, so creating the Link-OS printer is not affected and the bad data
        // reaches getAllSettingValues.
        printer.setMalformedJson(true);
        assertSettingsException(linkOs::getAllSettingValues, "Malformed settings data");
    }

    @Test(expected = ConnectionException.class)
    public void aPrinterThatStopsAnsweringTimesOut() throws Exception {
        start(Mode.ZPL_LINK_OS);
        ZebraPrinterLinkOs linkOs = openLinkOs();
        // Shortens the read timeout to 300 so the unanswered status request ends in a
        // ConnectionException quickly.
        linkOs.getConnection().setMaxTimeoutForRead(300);
        printer.setAnswering(false);
        linkOs.getCurrentStatus();
    }
}
