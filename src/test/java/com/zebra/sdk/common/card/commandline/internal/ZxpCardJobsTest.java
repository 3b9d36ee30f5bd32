package com.zebra.sdk.common.card.commandline.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.internal.ZebraCardImage;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.common.card.printer.ZebraPrinterZxp;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.ZxpPrinterStandIn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The card jobs against the ZXP stand-in, through the card command line, ZebraCardPrinter and
 * ZebraPrinterZxp. The family is detected as the program does it: SNMP on port 161 of the host.
 */
public class ZxpCardJobsTest {

    private static CardPrinterSnmpAgent snmp;
    private static ZxpPrinterStandIn printer;
    private static String address;

    @BeforeClass
    public static void startStandIns() throws Exception {
        snmp = new CardPrinterSnmpAgent("127.0.0.1", 161, CardPrinterSnmpAgent.ZXP_DEVICE_ID);
        snmp.start();
        printer = new ZxpPrinterStandIn(0);
        printer.start();
        address = "TCP:127.0.0.1:" + printer.getPort();
    }

    @AfterClass
    public static void stopStandIns() {
        printer.close();
        snmp.close();
    }

    private static String card(String... args) {
        return run(() -> ZebraCardCommandLineApp.main(args));
    }

    private static <T> T withPrinter(PrinterCall<T> call) throws Exception {
        Connection connection = ConnectionBuilder.build(address);
        connection.open();
        ZebraCardPrinter cardPrinter = ZebraCardPrinterFactory.getInstance(connection);
        try {
            return call.on(cardPrinter);
        } finally {
            cardPrinter.destroy();
            connection.close();
        }
    }

    private interface PrinterCall<T> {
        T on(ZebraCardPrinter cardPrinter) throws Exception;
    }

    private static JobStatusInfo waitFor(ZebraCardPrinter p, int jobId, String status) throws Exception {
        JobStatusInfo info = p.getJobStatus(jobId);
        for (int i = 0; i < 300 && !info.printStatus.startsWith(status); i++) {
            Thread.sleep(100);
            info = p.getJobStatus(jobId);
        }
        return info;
    }

    @Test
    public void settingsGetAndSet() {
        assertEquals("", card("settings", address, "--devicesettings", "lcd_contrast", "--set", "7"));
        assertEquals("lcd_contrast - 7", card("settings", address, "--devicesettings", "lcd_contrast").trim());
        assertEquals("7", printer.getValue("+CLCD"));
        assertEquals("", card("settings", address, "--devicesettings", "mech_adjustments.card_x_offset_front", "--set", "12"));
        String all = card("settings", address, "--devicesettings");
        assertTrue(all, all.matches("(?sm).*^mech_adjustments\\.card_x_offset_front - 12$.*^print_type - 2_side$.*"));
        assertTrue(card("settings", address, "--printsettings", "card.source").contains("card.source - Feeder"));
        assertTrue(card("settings", address, "--printsettings", "card.source", "--set", "ATM").contains("<source>ATM</source>"));
        assertTrue(card("settings", address, "--devicesettings", "physical_address", "--set", "x").startsWith("Setting [physical_address] is read only."));
    }

    @Test
    public void magWriteThenReadBack() {
        String written = card("mag", address, "--write", "yes", "--track1", "TRACK ONE", "--track2", "123456", "--verbose");
        assertTrue(written, written.matches("(?s).*Job \\d+: status:done_ok.*"));
        assertEquals(Arrays.asList("TRACK ONE", "123456", ""), printer.getMagTracks().subList(0, 3));
        String read = card("mag", address, "--read", "--track1", "--track2");
        assertTrue(read, read.contains("Track 1 Data: TRACK ONE") && read.contains("Track 2 Data: 123456"));
        // Track 2 takes digits only; the code checks before anything is sent.
        assertTrue(card("mag", address, "--write", "yes", "--track2", "ABC").startsWith("Track 2 data is invalid."));
    }

    @Test
    public void positionResetAndSmartcard() throws Exception {
        String out = card("position", address, "--verbose");
        assertTrue(out, out.matches("(?s).*Job \\d+: status:done_ok.*"));
        assertEquals("Resetting printer " + address + "\n", card("reset", address, "--verbose").replaceAll("(?m)^Buil.*\\n", ""));
        // The reset is sent without waiting for an answer.
        for (int i = 0; i < 100 && !printer.getLog().contains("reset"); i++) {
            Thread.sleep(20);
        }
        assertTrue(printer.getLog().contains("reset"));
        assertTrue(card("settings", address, "--devicesettings", "lcd_contrast").startsWith("lcd_contrast - "));
        assertTrue(card("smartcard", address, "--cardtype", "contact").startsWith("Smartcard over TCP is not currently supported"));
    }
}
