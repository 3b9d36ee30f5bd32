/*
 * Runs the card command line's template command against a template store that each test points at
 * new temporary folders, and builds template jobs directly with ZebraCardTemplate. store() writes
 * the shared two-sided TEMPLATE and a small PNG, then stores both under the names the template
 * expects, so every test that renders a job must call it first. Rendered panels are turned back
 * into images with image(), and barcodes are read with decode(), which borrows
 * DrawGraphicsCommandTest's reader. Other test classes reuse TEMPLATE, so its field names and
 * default texts are relied on outside this file too.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.template.ZebraCardTemplate;
import com.zebra.sdk.common.card.template.internal.TemplateHelperUtil;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The card command line's template command (store, list, field names, delete) and template jobs
 * generated from field values, in a template store of its own.
 */
public class TemplateCommandTest {

    /** A two-sided template: the one the README shows. */
    public static final String TEMPLATE = """
            <?xml version="1.0" encoding="UTF-8"?>
            <template name="badge" card_type="0" card_thickness="30" delete="no">
              <fonts>
                <font id="1" name="SansSerif" size="14" bold="yes"/>
              </fonts>
              <sides>
                <side name="front" orientation="landscape" k_mode="text">
                  <print_type type="color">
                    <rectangle x="10" y="10" width="990" height="620" radius="30" thickness="6" color="#0000FF"/>
                    <graphic field="photo" x="40" y="60" width="240" height="300" opacity="100">photo.bmp</graphic>
                    <text field="name" font_id="1" x="320" y="60" width="650" height="100" vertical_alignment="center" color="#000080">Name</text>
                  </print_type>
                  <print_type type="mono">
                    <line x1="320" y1="200" x2="970" y2="200" thickness="4"/>
                    <barcode code="code128" field="id" x="320" y="260" width="560" height="140" show_text="yes">00000000</barcode>
                  </print_type>
                </side>
                <side name="back">
                  <print_type type="mono">
                    <text field="id" x="60" y="60">00000000</text>
                  </print_type>
                  <mag_data format="iso">
                    <track number="2" field="id">00000000</track>
                  </mag_data>
                </side>
              </sides>
            </template>
            """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TEMPLATE_FILE_DIRECTORY and TEMPLATE_IMAGE_DIRECTORY are static fields read by the template
     * code, so they must be set before any template command runs; other test classes set them as
     * well, and whichever assignment ran last is the one in force.
     */
    @Before
    public void ownStore() throws Exception {
        TemplateHelperUtil.TEMPLATE_FILE_DIRECTORY = folder.newFolder("templateFiles").getPath();
        TemplateHelperUtil.TEMPLATE_IMAGE_DIRECTORY = folder.newFolder("imageFiles").getPath();
    }

    private void store() throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, which is fine here because the
        // folder is new for each test and store() runs once per test.
        File template = folder.newFile("badge.xml");
        FileUtils.writeStringToFile(template, TEMPLATE, "UTF-8");
        File photo = folder.newFile("photo.png");
        // A 24 x 30 RGB image that is black except for one red pixel at (0, 0) lets the render
        // test find the photo again after scaling.
        BufferedImage image = new BufferedImage(24, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        javax.imageio.ImageIO.write(image, "png", photo);
        // Without --verbose a successful store prints nothing, so any output here is an error
        // message. The PNG is stored under the name photo.bmp because that is the name the
        // template's graphic element asks for.
        assertEquals("", card("template", "--storefile", "--templatename", "badge", "--templatefilepath", template.getPath()));
        assertEquals("", card("template", "--storefile", "--imagename", "photo.bmp", "--imagefilepath", photo.getPath()));
    }

    @Test
    public void storesListsNamesFieldsAndDeletes() throws Exception {
        store();
        // With --verbose a heading line is printed before the stored names.
        assertEquals("Reading stored template file names...\nbadge\n", card("template", "--retrievetemplates", "--verbose"));
        assertEquals("Reading stored image file names...\nphoto.bmp\n", card("template", "--retrieveimages", "--verbose"));
        // Field names come out once per element, in document order: the graphic, the front text,
        // the barcode, the back text and the mag track, so id appears three times.
        assertTrue(card("template", "--fieldnames", "badge", "--verbose").endsWith("photo\nname\nid\nid\nid\n"));
        File fields = new File(folder.getRoot(), "fields.json");
        card("template", "--fieldnames", "badge", "--json", "--save", fields.getPath());
        // The JSON form keeps each name once, in first-seen order, and maps it to itself.
        assertEquals("{\n  \"photo\" : \"photo\",\n  \"name\" : \"name\",\n  \"id\" : \"id\"\n}\n", FileUtils.readFileToString(fields, "UTF-8"));

        assertEquals("", card("template", "--deletefile", "--templatename", "badge"));
        assertEquals("", card("template", "--deletefile", "--imagename", "photo.bmp"));
        // Listing an empty store prints a message rather than nothing.
        assertEquals("No template files found\n", card("template", "--retrievetemplates"));
        assertEquals("No image files found\n", card("template", "--retrieveimages"));
        // Deleting a name that is already gone reports it instead of succeeding silently.
        assertTrue(card("template", "--deletefile", "--templatename", "badge").startsWith("Template [badge] not found."));
    }

    @Test
    public void generatesAJobFromFieldValues() throws Exception {
        store();
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("name", "Jane Doe");
        fields.put("id", "12345678");
        // A null printer is enough to build a job, because the job is only built here and never
        // sent.
        TemplateJob job = new ZebraCardTemplate(null).generateTemplateJob("badge", fields);

        // The three panels are front colour, front mono and back mono, following the template's
        // three print_type elements in order; the mag track takes the id field value.
        assertEquals(3, job.graphicsData.size());
        assertEquals(CardSide.Front, job.graphicsData.get(0).side);
        assertEquals(PrintType.Color, job.graphicsData.get(0).printType);
        assertEquals(PrintType.MonoK, job.graphicsData.get(1).printType);
        assertEquals(CardSide.Back, job.graphicsData.get(2).side);
        assertEquals(2, job.jobSideInfo.size());
        assertEquals("12345678", job.magData.track2Data);
        assertEquals(CardSide.Back, job.magInfo.side);

        BufferedImage front = image(job.graphicsData.get(0));
        // (12, 300) lies inside the rectangle's 6-pixel border, which starts at x = 10, so it
        // carries the border colour #0000FF.
        assertEquals(Color.BLUE.getRGB(), front.getRGB(12, 300));
        // The stored photo is drawn scaled to 240 x 300: its red corner pixel is 10 x 10 now.
        Color photo = new Color(front.getRGB(45, 65));
        assertTrue(photo.toString(), photo.getRed() > 200 && photo.getGreen() < 50);
        // The front mono panel holds the barcode, whose decoded text is the id field value.
        assertEquals("12345678", decode(image(job.graphicsData.get(1))));

        // A field the data does not give keeps the template's own text.
        fields.remove("id");
        job = new ZebraCardTemplate(null).generateTemplateJob("badge", fields);
        assertEquals("00000000", decode(image(job.graphicsData.get(1))));
        assertEquals("00000000", job.magData.track2Data);
    }

    @Test
    public void badTemplatesAreRefused() throws Exception {
        // store() puts photo.bmp in the store, so in each case only the one changed part of the
        // template is at fault.
        store();
        ZebraCardTemplate template = new ZebraCardTemplate(null);
        try {
            // Each replace changes a single spot of TEMPLATE, and the three faults surface as
            // three different exception types.
            template.generateTemplateDataJob(TEMPLATE.replace("#0000FF", "#00GG00"), null);
            fail("a bad colour");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid color value [#00GG00]", e.getMessage());
        }
        try {
            // Removing x1="320" together with its trailing space leaves the line element without
            // its start x.
            template.generateTemplateDataJob(TEMPLATE.replace("x1=\"320\" ", ""), null);
            fail("a line without x1");
        } catch (ZebraCardException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("x1"));
        }
        try {
            template.generateTemplateDataJob(TEMPLATE.replace("photo.bmp", "nophoto.bmp"), null);
            fail("an image that is not stored");
        } catch (java.io.FileNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("nophoto.bmp"));
        }
    }

    @Test
    public void shortTemplatesAndDataBeyondAsciiAreRead() throws Exception {
        // Unlike the other tests, nothing is stored through the command: files are written
        // straight into the store directory and read back by name without the .xml extension.
        ZebraCardTemplate template = new ZebraCardTemplate(null);
        // Under 128 bytes, and one whose \u00e9 spans bytes 127 and 128.
        String[] texts = { "<template name=\"s\"><sides/></template>", "<!--" + "x".repeat(123) + "\u00e9--><t/>" };
        for (int i = 0; i < texts.length; i++) {
            FileUtils.writeStringToFile(new File(TemplateHelperUtil.TEMPLATE_FILE_DIRECTORY, "t" + i + ".xml"), texts[i], "UTF-8");
            // The read must return the text unchanged, including the two-byte character split
            // across the 128-byte mark.
            assertEquals(texts[i], template.getTemplate("t" + i));
        }
        // The data document's name element becomes the map entry "name", with the non-ASCII text
        // intact.
        assertEquals("J\u00f6rg", template.convertDataDocumentToDataMap("<data><name>J\u00f6rg</name></data>").get("name"));
    }

    /**
     * Rebuilds a BufferedImage from the encoded image bytes held in a panel's graphic data.
     */
    private static BufferedImage image(GraphicsInfo info) throws Exception {
        return ImageUtils.imageDataToImage(info.graphicData.getImageData());
    }

    private static String decode(BufferedImage image) throws Exception {
        // The rectangle starts at (0, 0) and covers the whole image, so the decoder scans every
        // pixel.
        return DrawGraphicsCommandTest.decode(image, new Rectangle(image.getWidth(), image.getHeight()));
    }
}
