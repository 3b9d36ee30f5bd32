package com.zebra.sdk.common.card.commandline.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.common.card.commandline.commands.internal.TemplateCommandTest;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.template.internal.TemplateHelperUtil;
import com.zebra.sdk.stubs.CardPrinterSnmpAgent;
import com.zebra.sdk.stubs.ZmotifPrinterStandIn;

import java.awt.Color;
import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Card images composed with ZebraCardGraphics, and a template, printed through the card command
 * line on the ZMotif stand-in, which keeps the job and the panels it was sent.
 */
public class CardPrintJobsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static CardPrinterSnmpAgent snmp;
    private static ZmotifPrinterStandIn printer;
    private static String address;

    @BeforeClass
    public static void startStandIns() throws Exception {
        snmp = new CardPrinterSnmpAgent("127.0.0.1", 161, CardPrinterSnmpAgent.ZMOTIF_DEVICE_ID);
        snmp.start();
        printer = new ZmotifPrinterStandIn(0, false);
        printer.start();
        address = "TCP:127.0.0.1:" + printer.getPort();
        TemplateHelperUtil.TEMPLATE_FILE_DIRECTORY = folder.newFolder("templateFiles").getPath();
        // These static store paths must be set before any template command runs; other test
        // classes assign them too.
        TemplateHelperUtil.TEMPLATE_IMAGE_DIRECTORY = folder.newFolder("imageFiles").getPath();
    }

    @AfterClass
    public static void stopStandIns() {
        printer.close();
        snmp.close();
    }

    /** Text and an image drawn for a print type, saved in dir as the BMP the print command reads. */
    static String panel(File dir, String name, PrintType printType) throws Exception {
        ZebraCardGraphics graphics = new ZebraCardGraphics(null);
        graphics.initialize(0, 0, OrientationType.Landscape, printType, Color.WHITE);
        graphics.drawText(name, 50, 50, Color.BLACK);
        ZebraCardGraphics photo = new ZebraCardGraphics(null);
        // The 100 x 120 blue image is drawn at (600, 100) on the panel, so each panel carries both
        // text and a picture.
        photo.initialize(100, 120, OrientationType.Landscape, PrintType.Color, Color.BLUE);
        graphics.drawImage(photo.createImage().getImageData(), 600, 100, 0, 0, RotationType.RotateNoneFlipNone);
        File file = new File(dir, name + ".bmp");
        // writeByteArrayToFile replaces any earlier file of the same name, so repeated calls with
        // one name are harmless.
        FileUtils.writeByteArrayToFile(file, graphics.createImage().getImageData());
        return file.getPath();
    }

    /** Checks the last job on the stand-in: its XML holds each fragment, then BMPs of these bit depths. */
    private static void assertPrinted(String out, String[] fragments, int... bitDepths) {
        // (?s) lets . match newlines, so the done status can appear on any line of the verbose
        // output.
        assertTrue(out, out.matches("(?s).*status:done_ok.*"));
        List<Object> job = printer.getLastPrintJob();
        for (String fragment : fragments) {
            assertTrue(job.get(0).toString(), job.get(0).toString().contains(fragment));
        }
        // Element 0 of the job is its XML and each later element is one image, so the image count
        // is the job size minus one.
        assertEquals(bitDepths.length, job.size() - 1);
        for (int i = 0; i < bitDepths.length; i++) {
            byte[] image = (byte[]) job.get(i + 1);
            assertEquals("BM", new String(image, 0, 2));
            // Bytes 0 and 1 of a BMP are the "BM" signature, and byte 28 is the low byte of its
            // bits-per-pixel field: 24 for a colour panel and 1 for a mono one.
            assertEquals(bitDepths[i], image[28]);
        }
    }

    @Test
    public void printsOneSideAndTwoSides() throws Exception {
        String color = panel(folder.getRoot(), "front", PrintType.Color);
        String mono = panel(folder.getRoot(), "back", PrintType.MonoK);
        // With --side front, only the front side appears in the XML, yet both the colour and the
        // mono image are sent.
        assertPrinted(card("print", address, "--color", color, "--mono", mono, "--side", "front", "--verbose"),
                new String[] { "<side name=\"front\"" }, 24, 1);
        // With --dualprint the XML names both sides, while the same two images are sent.
        assertPrinted(card("print", address, "--color", color, "--mono", mono, "--overlay", "--dualprint", "--verbose"),
                new String[] { "<side name=\"front\"", "<side name=\"back\"" }, 24, 1);
    }

    @Test
    public void printsAStoredTemplateWithFieldData() throws Exception {
        File template = new File(folder.getRoot(), "badge.xml");
        FileUtils.writeStringToFile(template, TemplateCommandTest.TEMPLATE, "UTF-8");
        card("template", "--storefile", "--templatename", "badge", "--templatefilepath", template.getPath());
        // The photo panel is stored under photo.bmp, the name the template's graphic element uses.
        card("template", "--storefile", "--imagename", "photo.bmp", "--imagefilepath", panel(folder.getRoot(), "photo", PrintType.Color));
        String out = card("template", address, "--printtemplate", "badge", "--fielddata", "{\"name\": \"Jane Doe\", \"id\": \"12345678\"}", "--verbose");
        // The template yields a front colour, a front mono and a back mono image, and the id value
        // must appear in the job XML.
        assertPrinted(out, new String[] { "<side name=\"front\"", "<side name=\"back\"", "12345678" }, 24, 1, 1);
    }
}
