package com.zebra.sdk.common.card.commandline.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.ZmotifPrinterStandIn;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The card jobs against the ZMotif stand-in, through the card command line and ZebraCardPrinter.
 * The family is detected as the program does it: SNMP on port 161 of the connection's host.
 */
public class ZmotifCardJobsTest {

    private static CardPrinterSnmpAgent snmp;
    private static ZmotifPrinterStandIn printer;
    private static String address;

    @BeforeClass
    public static void startStandIns() throws Exception {
        snmp = new CardPrinterSnmpAgent("127.0.0.1", 161, CardPrinterSnmpAgent.ZMOTIF_DEVICE_ID);
        snmp.start();
        printer = new ZmotifPrinterStandIn(0, true);
        printer.start();
        address = "TCP:127.0.0.1:" + printer.getPort();
    }

    @AfterClass
    public static void stopStandIns() {
        printer.close();
        snmp.close();
    }

    /** Runs call on a ZebraCardPrinter connected to address, then lets it and the connection go. */
    static <T> T withPrinter(String address, PrinterCall<T> call) throws Exception {
        // Each call opens its own connection, so job ids and settings checked across calls must
        // survive a reconnect.
        Connection connection = ConnectionBuilder.build(address);
        connection.open();
        ZebraCardPrinter cardPrinter = ZebraCardPrinterFactory.getInstance(connection);
        try {
            return call.on(cardPrinter);
        } finally {
            // The printer object is destroyed before its connection is closed, and both steps run
            // even when call throws.
            cardPrinter.destroy();
            connection.close();
        }
    }

    /**
     * Works like a Function but may throw checked exceptions, so lambdas can call printer methods
     * directly.
     */
    interface PrinterCall<T> {
        T on(ZebraCardPrinter cardPrinter) throws Exception;
    }

    @Test
    public void settingsGetSetAndJobSettings() {
        // Setting a device setting prints nothing on success.
        assertEquals("", card("settings", address, "--devicesettings", "lcd_contrast", "--set", "7"));
        assertEquals("lcd_contrast - 7", card("settings", address, "--devicesettings", "lcd_contrast").trim());
        assertEquals("7", printer.getSettings().get("lcd_contrast"));
        // Print settings are read with their current values, and card.source starts as Feeder.
        assertTrue(card("settings", address, "--printsettings", "card.source").contains("card.source - Feeder"));
        // A print setting that is set goes to the console: it belongs to a job, not to the printer.
        assertTrue(card("settings", address, "--printsettings", "card.source", "--set", "Internal").contains("<source>Internal</source>"));
        String all = card("settings", address, "--devicesettings");
        // (?sm) lets ^ and $ match at line ends within the whole listing, so one line must be
        // exactly "lcd_contrast - 7".
        assertTrue(all, all.matches("(?sm).*^lcd_contrast - 7$.*"));
    }

    @Test
    public void settingsErrorsComeFromTheCode() {
        // Each error text starts the output, so it is the first thing the command prints.
        assertTrue(card("settings", address, "--devicesettings", "no.such.setting").startsWith("Setting [no.such.setting] not found."));
        assertTrue(card("settings", address, "--devicesettings", "physical_address", "--set", "x").startsWith("Setting [physical_address] is read only."));
        assertTrue(card("settings", address, "--bogus").startsWith("Invalid argument supplied."));
    }

    @Test
    public void magEncodeThenReadBack() {
        // --write takes the value yes, and all three tracks go out in one ISO, high-coercivity
        // job.
        String written = card("mag", address, "--write", "yes", "--encodingtype", "iso", "--coercivity", "high",
                "--track1", "TRACK ONE", "--track2", "1234567", "--track3", "7654321", "--verbose");
        assertTrue(written, written.contains("mag:done_ok"));
        assertEquals(Arrays.asList("TRACK ONE", "1234567", "7654321"), printer.getMagTracks());
        String read = card("mag", address, "--read", "--track1", "--track2", "--track3");
        assertTrue(read, read.contains("Track 1 Data: TRACK ONE") && read.contains("Track 3 Data: 7654321"));
        // medium is outside the printer's range of High and Low, so the command stops with that
        // setting error.
        assertTrue(card("mag", address, "--write", "yes", "--coercivity", "medium", "--track1", "A")
                .startsWith("Setting [mag.coercivity] is not in range [High,Low]"));
        // --coercivity with no value leaves the setting as it is.
        String noValue = card("mag", address, "--write", "yes", "--track1", "A", "--verbose", "--coercivity");
        assertTrue(noValue, noValue.contains("mag:done_ok"));
    }

    @Test
    public void positionCardRunsAJobToTheEnd() {
        // With --verbose the job's final status is printed as "Job <id>: status:...".
        String out = card("position", address, "--source", "feeder", "--destination", "hold", "--verbose");
        assertTrue(out, out.matches("(?s).*Job \\d+: status:done_ok.*"));
    }

    @Test
    public void resetDropsTheConnectionAndTheNextCommandReconnects() {
        // Lines starting with Buil are removed, so only the reset line is compared.
        assertEquals("Resetting printer " + address + "\n", card("reset", address, "--verbose")
                .replaceAll("(?m)^Buil.*\\n", ""));
        // Only the prefix is checked, because test order decides which lcd_contrast value is
        // current.
        assertTrue(card("settings", address, "--devicesettings", "lcd_contrast").startsWith("lcd_contrast - "));
    }

    @Test
    public void smartcardOverTcpIsRefusedAndTheJobRunsThroughThePrinter() throws Exception {
        // The command line refuses contact encoding over TCP, while the same job through the API
        // below is accepted.
        assertTrue(card("smartcard", address, "--cardtype", "contact").startsWith("Smartcard over TCP is not currently supported"));
        JobStatusInfo status = withPrinter(address, p -> {
            p.setJobSetting("smart_card.contact", "yes");
            // The contact setting is put on the job before smartCardEncode, which returns the id
            // of the job whose status is then read.
            int jobId = p.smartCardEncode(1);
            return p.getJobStatus(jobId);
        });
        assertEquals("done_ok", status.printStatus);
    }

    @Test
    public void printerInformationStatusJobsAndLaminator() throws Exception {
        // Every withPrinter call is a new connection, so the job id from positionCard is looked up
        // again on later connections.
        PrinterInfo info = withPrinter(address, p -> p.getPrinterInformation());
        assertTrue(info.serialNumber, info.serialNumber.startsWith("SI"));
        assertEquals("idle", withPrinter(address, p -> p.getPrinterStatus()).status);
        int jobId = withPrinter(address, p -> p.positionCard());
        assertEquals("done_ok", withPrinter(address, p -> p.getJobStatus(jobId)).printStatus);
        // The job list must include the job that positionCard created.
        assertTrue(withPrinter(address, p -> p.getJobList()).stream().anyMatch(j -> j.jobId == jobId));
        withPrinter(address, p -> {
            p.cancel(jobId);
            return null;
        });
        // createZmotifPrinter wraps the generic printer to reach the laminator calls.
        assertEquals("ready", withPrinter(address, p -> ZebraCardPrinterFactory.createZmotifPrinter(p).getLaminatorStatus()));
        assertFalse(withPrinter(address, p -> ZebraCardPrinterFactory.createZmotifPrinter(p).getLaminatorSensorStates()).isEmpty());
        // A second printer made meanwhile does not take over the first one's connection.
        try (ZmotifPrinterStandIn other = ZmotifPrinterStandIn.fromOptions("0", "--serial", "SI000009")) {
            other.start();
            String serial = withPrinter(address, p -> withPrinter("TCP:127.0.0.1:" + other.getPort(), q -> p.getPrinterInformation().serialNumber));
            assertEquals(ZmotifPrinterStandIn.SERIAL_NUMBER, serial);
        }
    }

    @Test
    public void anEmptyFeederFailsTheJobAndThePrinterIsNotReadyAfter() throws Exception {
        try (ZmotifPrinterStandIn oneCard = new ZmotifPrinterStandIn(0, false)) {
            oneCard.start();
            // A feeder loaded with one card lets exactly one job succeed.
            oneCard.loadFeeder(1);
            String oneCardAddress = "TCP:127.0.0.1:" + oneCard.getPort();
            assertTrue(card("position", oneCardAddress, "--verbose").contains("status:done_ok"));
            String out = card("position", oneCardAddress, "--verbose");
            // The second job ends in done_error, with error 4016 shown in the verbose output.
            assertTrue(out, out.contains("status:done_error") && out.contains("error:4016"));
            // After that failure, a mag read prints the printer error instead of track data.
            assertEquals("error (4016 Media: Card feeder is empty), please correct and try again\n",
                    card("mag", oneCardAddress, "--read", "--track1"));
        }
    }

    @Test
    public void magEncodingNeedsAnEncoder() throws Exception {
        try (ZmotifPrinterStandIn noEncoder = new ZmotifPrinterStandIn(0, false, false)) {
            noEncoder.start();
            String out = card("mag", "TCP:127.0.0.1:" + noEncoder.getPort(), "--write", "yes", "--track1", "A");
            // Without an encoder the printer offers no magnetic job settings.
            assertTrue(out, out.startsWith("Setting [mag.verify] not found."));
        }
    }
}
