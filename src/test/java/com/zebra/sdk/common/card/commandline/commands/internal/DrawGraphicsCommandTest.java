/*
 * Drives the card command line's draw command through the card helper, where empty output means
 * success. The first run starts from a blank card and saves it. Each later run loads that file,
 * adds one object and saves back to the same path. The final bitmap is then checked pixel by
 * pixel, and each barcode is decoded with ZXing inside its own area. A second test checks that bad
 * values are reported and no file is written.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The card command line's draw command: each run draws one object over the card image it saved
 * before, so the last image holds them all, each in its place.
 */
public class DrawGraphicsCommandTest {

    /**
     * A new folder for each test, removed afterwards, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsTextRectangleImageAndEachBarcodeOntoOneCard() throws Exception {
        String path = new File(folder.getRoot(), "card.bmp").getPath();
        File red = folder.newFile("red.png");
        // A solid red 40 × 20 picture, drawn at 200,20; its corner pixels are checked in the final
        // bitmap.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        // One loop over all 800 pixels: i % 40 gives x and i / 40 gives y.
        for (int i = 0; i < 40 * 20; i++) {
            image.setRGB(i % 40, i / 40, 0xFF0000);
        }
        ImageIO.write(image, "png", red);

        // No input path is given, so this run starts from a blank card. Pixel (11,11), just inside
        // the rectangle's corner at 10,10, is checked as blue. Pixel (60,35), well inside it, is
        // checked as the green background.
        assertEquals("", card("draw", "--rectangle", "4", "--xoffset", "10", "--yoffset", "10", "--width", "100", "--height", "50",
                "--color", "0x0000ff", "--backgroundColor", "0x00ff00", "--save", path));
        assertEquals("", card("draw", path, "--image", red.getPath(), "--xoffset", "200", "--yoffset", "20", "--save", path));
        assertEquals("", card("draw", path, "--text", "--data", "Hi", "--fontname", "SansSerif", "--fontsize", "12", "--color", "0xff00ff",
                "--xoffset", "400", "--yoffset", "10", "--save", path));
        assertEquals("", card("draw", path, "--barcode", "code39", "--data", "CARD39", "--xoffset", "10", "--yoffset", "150", "--save", path));
        assertEquals("", card("draw", path, "--barcode", "qrcode", "--data", "www.sample.example", "--xoffset", "800", "--yoffset", "10", "--save", path));
        assertEquals("", card("draw", path, "--barcode", "ean13", "--data", "590123412345", "--multiplier", "3", "--xoffset", "10", "--yoffset", "380",
                "--save", path));
        // A barcode turned 90 degrees stands upright.
        assertEquals("", card("draw", path, "--barcode", "code39", "--data", "UP", "--height", "60", "--rotation", "90", "--xoffset", "800", "--yoffset", "300",
                "--save", path));

        BufferedImage drawn = ImageIO.read(new File(path));
        // ZXP Series 7 is the command's default model: a 1006 x 640 card.
        assertEquals(1006, drawn.getWidth());
        assertEquals(640, drawn.getHeight());
        // getRGB returns opaque ARGB, as do the Color constants, so the values compare directly.
        assertEquals(Color.BLUE.getRGB(), drawn.getRGB(11, 11));
        assertEquals(Color.GREEN.getRGB(), drawn.getRGB(60, 35));
        // The picture covers x 200–239 and y 20–39, so (239,39) is its last pixel and (241,41) is
        // the white card just past it.
        assertEquals(Color.RED.getRGB(), drawn.getRGB(239, 39));
        assertEquals(Color.WHITE.getRGB(), drawn.getRGB(241, 41));
        // Text glyphs have no fixed pixel positions, so this only checks that some magenta pixel
        // lies in the text's area.
        assertTrue(bounds(drawn, new Rectangle(400, 0, 300, 140), 0xFF00FF) != null);

        // Each area holds one barcode, so the reader cannot pick up a neighbour.
        assertEquals("CARD39", decode(drawn, new Rectangle(0, 140, 780, 230)));
        assertEquals("www.sample.example", decode(drawn, new Rectangle(790, 0, 216, 200)));
        // Twelve digits were given, and the decoded EAN-13 has a thirteenth, the check digit 7,
        // added by the command.
        assertEquals("5901234123457", decode(drawn, new Rectangle(0, 370, 780, 270)));
        // The black pixels of the rotated barcode bound a box taller than it is wide, which shows
        // the 90-degree turn.
        Rectangle upright = bounds(drawn, new Rectangle(790, 290, 216, 350), 0x000000);
        assertTrue(upright.toString(), upright.height > upright.width);
    }

    @Test
    public void badValuesAreRefusedBeforeAnythingIsSaved() {
        String path = new File(folder.getRoot(), "bad.bmp").getPath();
        // Each bad value is reported before any save, and the last assertion proves that no run
        // created the file.
        assertTrue(card("draw", "--barcode", "pdf417", "--data", "1", "--save", path).startsWith("Invalid barcode type"));
        assertTrue(card("draw", "--barcode", "ean13", "--data", "ABC", "--save", path).startsWith("Invalid characters found. Valid are 0-9 only."));
        assertTrue(card("draw", "--text", "--data", "1", "--rotation", "45", "--save", path).startsWith("Invalid rotation value"));
        // The colour is parsed as a number, so "red" gives the number parser's own message.
        assertTrue(card("draw", "--text", "--data", "1", "--color", "red", "--save", path).startsWith("For input string: \"red\""));
        assertTrue(!new File(path).exists());
    }

    /** The bounds of the pixels of one colour inside an area, or null. */
    private static Rectangle bounds(BufferedImage image, Rectangle area, int rgb) {
        Rectangle found = null;
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                // Masking off the alpha byte lets rgb be given as plain 0xRRGGBB.
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    Rectangle pixel = new Rectangle(x, y, 1, 1);
                    // union grows the box to cover each matching pixel; found stays null if none
                    // match.
                    found = found == null ? pixel : found.union(pixel);
                }
            }
        }
        return found;
    }

    /** The text of the barcode inside an area. */
    static String decode(BufferedImage image, Rectangle area) throws Exception {
        // A scan width of area.width gives a row-major array holding just the area.
        int[] pixels = image.getRGB(area.x, area.y, area.width, area.height, null, 0, area.width);
        RGBLuminanceSource source = new RGBLuminanceSource(area.width, area.height, pixels);
        // HybridBinarizer turns the pixels to black and white, and MultiFormatReader tries each
        // format it knows. If nothing decodes it throws, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
