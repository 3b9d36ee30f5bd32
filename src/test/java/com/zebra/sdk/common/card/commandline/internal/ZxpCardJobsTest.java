package com.zebra.sdk.common.card.commandline.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.card;
import static com.zebra.sdk.common.card.commandline.internal.ZmotifCardJobsTest.withPrinter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.common.card.commandline.commands.internal.TemplateCommandTest;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobStatusInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.enumerations.ATMMode;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.MediaType;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.internal.ZebraCardImage;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.common.card.printer.ZebraPrinterZxp;
import com.zebra.sdk.common.card.template.internal.TemplateHelperUtil;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.ZxpPrinterStandIn;
import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The card jobs against the ZXP stand-in, through the card command line, ZebraCardPrinter and
 * ZebraPrinterZxp. The family is detected as the program does it: SNMP on port 161 of the host.
 */
public class ZxpCardJobsTest {

    /**
     * A class-wide folder holds the template store and the panel files for all tests.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static CardPrinterSnmpAgent snmp;
    private static ZxpPrinterStandIn printer;
    private static String address;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The agent reports the ZXP device id, so commands on this host are handled as that
        // family.
        snmp = new CardPrinterSnmpAgent("127.0.0.1", 161, CardPrinterSnmpAgent.ZXP_DEVICE_ID);
        snmp.start();
        printer = new ZxpPrinterStandIn(0);
        printer.start();
        address = "TCP:127.0.0.1:" + printer.getPort();
        // These static store paths must be set before any template command runs; other test
        // classes assign them too.
        TemplateHelperUtil.TEMPLATE_FILE_DIRECTORY = folder.newFolder("templateFiles").getPath();
        TemplateHelperUtil.TEMPLATE_IMAGE_DIRECTORY = folder.newFolder("imageFiles").getPath();
    }

    @AfterClass
    public static void stopStandIns() {
        printer.close();
        snmp.close();
    }

    /**
     * Polls the job every 100 ms, up to 300 times (about 30 s), until its printStatus starts with
     * status; a prefix such as "done" matches both done_ok and done_error. After the limit it
     * returns the last status as it stands, so the caller's assertion reports a timeout as a wrong
     * status.
     */
    private static JobStatusInfo waitFor(ZebraCardPrinter p, int jobId, String status) throws Exception {
        JobStatusInfo info = p.getJobStatus(jobId);
        for (int i = 0; i < 300 && !info.printStatus.startsWith(status); i++) {
            Thread.sleep(100);
            info = p.getJobStatus(jobId);
        }
        return info;
    }

    @Test
    public void settingsGetAndSet() throws Exception {
        assertEquals("", card("settings", address, "--devicesettings", "lcd_contrast", "--set", "7"));
        assertEquals("lcd_contrast - 7", card("settings", address, "--devicesettings", "lcd_contrast").trim());
        assertEquals("7", printer.getValue("+CLCD"));
        assertEquals("", card("settings", address, "--devicesettings", "mech_adjustments.card_x_offset_front", "--set", "12"));
        String all = card("settings", address, "--devicesettings");
        // The (?sm) pattern needs the offset line and, somewhere after it, the print_type line,
        // each as a whole line of the listing.
        assertTrue(all, all.matches("(?sm).*^mech_adjustments\\.card_x_offset_front - 12$.*^print_type - 2_side$.*"));
        assertTrue(card("settings", address, "--printsettings", "card.source").contains("card.source - Feeder"));
        // A set print setting only shows up in the job XML, and ATM is accepted as a card source
        // here.
        assertTrue(card("settings", address, "--printsettings", "card.source", "--set", "ATM").contains("<source>ATM</source>"));
        assertTrue(card("settings", address, "--devicesettings", "physical_address", "--set", "x").startsWith("Setting [physical_address] is read only."));
        // A batch with a read-only entry is refused whole: the printer keeps its value, and so does
        // what the same printer object reads back.
        Map<String, String> batch = new LinkedHashMap<String, String>();
        // A LinkedHashMap keeps the valid lcd_contrast entry ahead of the read-only one, so the
        // test shows that even the earlier entry was not applied.
        batch.put("lcd_contrast", "3");
        batch.put("physical_address", "x");
        String afterRefusal = withPrinter(address, p -> {
            try {
                p.setSettings(batch);
                fail("a read-only setting in the batch");
            } catch (SettingsException e) {
            }
            // The value is read through the same printer object that was refused, so a value kept
            // on the object would show here too.
            return p.getSettingValue("lcd_contrast");
        });
        // 7 is the value set at the top of this test.
        assertEquals("7", afterRefusal);
    }

    @Test
    public void magWriteThenReadBack() {
        String written = card("mag", address, "--write", "yes", "--track1", "TRACK ONE", "--track2", "123456", "--verbose");
        // (?s) lets the verbose job line sit anywhere in the output.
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
            // The log is checked every 20 ms, up to 100 times (about 2 s).
            Thread.sleep(20);
        }
        assertTrue(printer.getLog().contains("reset"));
        // The next command opens a fresh connection after the reset.
        assertTrue(card("settings", address, "--devicesettings", "lcd_contrast").startsWith("lcd_contrast - "));
        assertTrue(card("smartcard", address, "--cardtype", "contact").startsWith("Smartcard over TCP is not currently supported"));
    }

    @Test
    public void printerInformationStatusMediaAndJobsThroughZebraPrinterZxp() throws Exception {
        withPrinter(address, p -> {
            // createZxpPrinter wraps p to reach the ZXP-only calls used below.
            ZebraPrinterZxp zxp = ZebraCardPrinterFactory.createZxpPrinter(p);
            PrinterInfo info = zxp.getPrinterInformation();
            assertEquals(ZxpPrinterStandIn.SERIAL_NUMBER + " " + ZxpPrinterStandIn.MODEL, info.serialNumber + " " + info.model);
            assertEquals("idle", zxp.getPrinterStatus().status);
            // While another program holds the printer past the lock's 30 s, the status is busy.
            MutexLock held = new MutexLock("Global_ZXP3-Mutex-" + address);
            try {
                assertEquals("busy", zxp.getPrinterStatus().status);
            } finally {
                held.unlock();
            }
            // The first media entry is the YMCKO ribbon.
            MediaInfo ribbon = zxp.getMediaInformation().get(0);
            assertEquals("YMCKO " + MediaType.Ribbon, ribbon.description + " " + ribbon.type);
            // Cancelling all jobs with none active leaves the next job alone.
            zxp.cancel(0);
            int jobId = zxp.positionCard();
            // waitFor is needed because the job finishes only after positionCard returns.
            assertEquals("done_ok", waitFor(zxp, jobId, "done").printStatus);
            // The listed job must have the same id and already be done_ok.
            assertTrue(zxp.getJobList().stream().anyMatch(j -> j.jobId == jobId && j.printStatus.equals("done_ok")));
            return null;
        });
    }

    @Test
    public void zxpSettingsAndJobControlHelpers() throws Exception {
        withPrinter(address, p -> {
            ZebraPrinterZxp zxp = ZebraCardPrinterFactory.createZxpPrinter(p);
            SettingsHelperUtilZxp settings = zxp.settingsHelper();
            // Three settings are set through the helper and read back below, together with the
            // offset's reported minimum of -100.
            settings.setXOffset(CardSide.Back, 5);
            settings.setATMMode(ATMMode.Auto);
            settings.setMonochromeBias(-3);
            assertEquals(5, settings.getXOffset(CardSide.Back).value);
            assertEquals(-100, settings.getXOffset(CardSide.Back).minimumValue);
            assertEquals(ATMMode.Auto, settings.getATMMode());
            assertEquals(-3, settings.getMonochromeBias().value);
            assertEquals("5 2", printer.getValue("+OB") + " " + printer.getValue("ATM"));
            try {
                // The helper refuses print optimization on this device with a SettingsException.
                settings.setPrintOptimizationMode(PrintOptimizationMode.Quality);
                fail("print optimization is for printers with a parallel encoder only");
            } catch (SettingsException e) {
                assertEquals("SDK: Invalid device for requested operation", e.getMessage());
            }
            JobControlHelperUtilZxp job = zxp.jobControlHelper();
            // Job-control settings are set and then read back through the helper.
            job.setCardSource(CardSource.ATM);
            job.setMonochromeConversion(CardSide.Front, MonoConversionType.Halftone);
            job.setMagCoercivity(CoercivityType.Low);
            assertEquals(CardSource.ATM, job.getCardSource());
            assertEquals(MonoConversionType.Halftone, job.getMonochromeConversion(CardSide.Front));
            assertEquals(CoercivityType.Low, job.getMagCoercivity());
            return null;
        });
    }

    @Test
    public void anEmptyFeederHoldsTheJobUntilItIsCancelled() throws Exception {
        try (ZxpPrinterStandIn empty = new ZxpPrinterStandIn(0)) {
            empty.start();
            // The feeder holds no cards, so any job that needs a card cannot start.
            empty.loadFeeder(0);
            String saved = address;
            address = "TCP:127.0.0.1:" + empty.getPort();
            try {
                withPrinter(address, p -> {
                    List<Integer> alarms = new ArrayList<Integer>();
                    // The handler collects each alarm value reported while the job is held.
                    p.registerAlarmHandler(alarm -> alarms.add(alarm.value));
                    int jobId = p.positionCard();
                    // The printer answers NAK 04, which the code maps to 4001 and polls until cancelled.
                    JobStatusInfo held = waitFor(p, jobId, "alarm_handling");
                    // The held status carries the error value and its description together.
                    assertEquals("alarm_handling 4001 Media: Out of cards", held.printStatus + " " + held.errorInfo.value + " "
                            + held.errorInfo.description);
                    assertTrue(alarms.toString(), alarms.contains(4001));

                    // Cancelling the held job moves it to cancelled_by_user, which the cancelled
                    // prefix matches.
                    p.cancel(jobId);
                    assertEquals("cancelled_by_user", waitFor(p, jobId, "cancelled").printStatus);
                    return null;
                });
            } finally {
                address = saved;
            }
        }
    }

    /** @return the panels of the last card the stand-in handled, as "side:panel" */
    private static List<String> lastCardPanels() {
        List<ZxpPrinterStandIn.Card> cards = printer.getCards();
        return cards.get(cards.size() - 1).getPrinted();
    }

    @Test
    public void printsAColourSideFromTheCommandLine() throws Exception {
        // The colour panel from CardPrintJobsTest is sent for the front only.
        String out = card("print", address, "--color", CardPrintJobsTest.panel(folder.getRoot(), "front", PrintType.Color), "--side", "front", "--verbose");
        assertTrue(out, out.matches("(?s).*status:done_ok.*"));
        // A front colour panel is recorded as front panels 0, 1 and 2.
        assertEquals(Arrays.asList("front:0", "front:1", "front:2"), lastCardPanels());
    }

    /** @return a panel of the side's name in the given colour, drawn with ZebraCardGraphics */
    private static GraphicsInfo drawnPanel(ZebraCardPrinter p, CardSide side, PrintType printType, Color color) throws Exception {
        // Unlike panel() in CardPrintJobsTest, this graphics object is given the printer p.
        ZebraCardGraphics graphics = new ZebraCardGraphics(p);
        graphics.initialize(0, 0, OrientationType.Landscape, printType, Color.WHITE);
        graphics.drawText(side.name(), 50, 50, color);
        GraphicsInfo info = new GraphicsInfo();
        info.side = side;
        info.printType = printType;
        info.graphicType = GraphicType.BMP;
        // The image is taken before close() ends the graphics object.
        info.graphicData = graphics.createImage();
        graphics.close();
        return info;
    }

    @Test
    public void printsAMonoPanelOnEachSideDrawnWithZebraCardGraphics() throws Exception {
        withPrinter(address, p -> {
            List<GraphicsInfo> panels = new ArrayList<GraphicsInfo>();
            // One mono panel is drawn for each card side value.
            for (CardSide side : CardSide.values()) {
                panels.add(drawnPanel(p, side, PrintType.MonoK, Color.BLACK));
            }
            int jobId = p.print(2, panels);
            assertEquals("done_ok", waitFor(p, jobId, "done").printStatus);
            // A reprint prints the copies it asks for, after a job that printed all of its own.
            int cards = printer.getCards().size();
            p.reprint(2);
            assertEquals("done_ok", waitFor(p, jobId, "done").printStatus);
            // reprint(2) adds exactly two cards.
            assertEquals(cards + 2, printer.getCards().size());
            return null;
        });
        // Each side of the last card got its mono panel, recorded as panel 4.
        assertEquals(Arrays.asList("front:4", "back:4"), lastCardPanels());
    }

    @Test
    public void aPrinterDestroyedWhilePrintingEndsTheJobFirst() throws Exception {
        // The count is taken before printing, so the new card can be told apart.
        int cards = printer.getCards().size();
        // destroy, called once the job has a card, cancels the job and waits for its end.
        withPrinter(address, p -> {
            // The job id is not kept: withPrinter's finally destroys the printer while the job may
            // still be running.
            p.print(1, Arrays.asList(drawnPanel(p, CardSide.Front, PrintType.Color, Color.BLUE)));
            for (int i = 0; i < 100 && printer.getCards().size() == cards; i++) {
                Thread.sleep(20);
            }
            return null;
        });
        // Exactly one card was taken, and it left the printer ejected.
        assertEquals(cards + 1, printer.getCards().size());
        assertEquals("ejected", printer.getCards().get(cards).getState());
    }

    @Test
    public void aRibbonRunningOutFailsThePrintJobWhichIsCancelled() throws Exception {
        try (ZxpPrinterStandIn empty = new ZxpPrinterStandIn(0)) {
            empty.start();
            // Two panels left: the job runs out of ribbon at its cyan panel.
            empty.loadRibbon(2);
            // The colour panel needs more ribbon panels than the two that are loaded.
            String out = card("print", "TCP:127.0.0.1:" + empty.getPort(), "--color", CardPrintJobsTest.panel(folder.getRoot(), "front", PrintType.Color), "--verbose");
            // The command line reports the ribbon error and the cancel together.
            assertTrue(out, out.contains("The job encountered an error [Donor: Out of ribbon] and was cancelled."));
            // The cancel flushes the job and ejects the card with the panels printed before.
            ZxpPrinterStandIn.Card card = empty.getCards().get(0);
            // The eject happens after the command returns, so its state is polled for up to about
            // 2 s.
            for (int i = 0; i < 100 && !card.getState().equals("ejected"); i++) {
                Thread.sleep(20);
            }
            assertEquals("ejected [front:0, front:1]", card.getState() + " " + card.getPrinted());
        }
    }

    @Test
    public void printsAStoredTemplateWithFieldData() throws Exception {
        File template = new File(folder.getRoot(), "badge.xml");
        FileUtils.writeStringToFile(template, TemplateCommandTest.TEMPLATE, "UTF-8");
        card("template", "--storefile", "--templatename", "badge", "--templatefilepath", template.getPath());
        // The photo panel is stored under the name the template's graphic element refers to.
        card("template", "--storefile", "--imagename", "photo.bmp", "--imagefilepath", CardPrintJobsTest.panel(folder.getRoot(), "photo", PrintType.Color));
        String out = card("template", address, "--printtemplate", "badge", "--fielddata", "{\"name\": \"Jane Doe\", \"id\": \"12345678\"}", "--verbose");
        assertTrue(out, out.matches("(?s).*status:done_ok.*"));
        // The front gets colour panels 0 to 2 and mono panel 4, and the back gets mono panel 4.
        assertEquals(Arrays.asList("front:0", "front:1", "front:2", "front:4", "back:4"), lastCardPanels());
        assertEquals("12345678", printer.getMagTracks().get(1));
    }

    @Test
    public void aPrintTypeTheRibbonDoesNotTakeIsRefused() throws Exception {
        // A blank 1024 x 640 one-bit image, written as BMP, is enough because the refusal concerns
        // the print type rather than the pixels.
        BufferedImage img = new BufferedImage(1024, 640, BufferedImage.TYPE_BYTE_BINARY);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(img, "bmp", bmp);
        GraphicsInfo white = new GraphicsInfo();
        white.side = CardSide.Front;
        white.printType = PrintType.MonoWhite;
        white.graphicType = GraphicType.BMP;
        white.graphicData = new ZebraCardImage(bmp.toByteArray());
        try {
            withPrinter(address, p -> p.print(1, Arrays.asList(white)));
            fail("a white mono panel needs a mono ribbon");
        } catch (ZebraCardException e) {
            // The message names both the requested print type and the installed ribbon.
            assertEquals("Selected printType 'MonoWhite' is not valid with installed 'ymcko' ribbon.", e.getMessage());
        }
    }
}
