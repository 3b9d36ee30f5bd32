/*
 * These tests check the drawing, adjustment, conversion, rotation, crop and black-extraction calls
 * of ZebraCardGraphics by reading back the pixels of what it produces. Each drawing test starts
 * from a freshly initialized landscape card and draws on it. It then decodes the bytes from
 * createImage back into a BufferedImage and reads pixels or dark regions at known coordinates,
 * which the tests take to span 1024 by 648. The marked helper supplies input images whose top-left
 * mark shows where they land. The dark helper bounds every dark pixel, so text and marks can be
 * located without knowing exact glyph shapes. Within a test, clear wipes the card between phases.
 */
package com.zebra.sdk.common.card.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.Test;

/**
 * The graphics calls of ZebraCardGraphics that the draw command does not reach, each checked in the
 * image createImage returns.
 */
public class ZebraCardGraphicsTest {

    /**
     * The null constructor argument plus initialize with landscape orientation is all the drawing
     * calls need here; the fill colour becomes the card's starting background, which the
     * adjustment tests rely on.
     */
    private static ZebraCardGraphics card(PrintType printType, Color fill) throws Exception {
        ZebraCardGraphics graphics = new ZebraCardGraphics(null);
        graphics.initialize(0, 0, OrientationType.Landscape, printType, fill);
        return graphics;
    }

    /**
     * Round-trips through the byte form, so every assertion sees what createImage would hand on
     * rather than the in-memory canvas.
     */
    private static BufferedImage image(ZebraCardGraphics graphics) throws IOException {
        return graphics.imageDataToImage(graphics.createImage().getImageData());
    }

    /** A w x h image of one colour with a black 4 x 4 mark at its top-left corner, as BMP bytes. */
    private static byte[] marked(ZebraCardGraphics graphics, int w, int h, int rgb) throws IOException {
        // The image type has no alpha channel, so the colour passed in is drawn opaque.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        // One index walks every pixel, with x = i % w and y = i / w; for w = 40, i = 45 gives (5,
        // 1), which lies outside the mark because x is not below 4.
        for (int i = 0; i < w * h; i++) {
            image.setRGB(i % w, i / w, (i % w < 4 && i / w < 4) ? 0 : rgb);
        }
        return graphics.imageToImageData(image);
    }

    /**
     * Returns the smallest rectangle holding every pixel whose red, green and blue are all below
     * 100, or null when there is none, so a test can assert that nothing dark survived.
     */
    private static Rectangle dark(BufferedImage image) {
        Rectangle found = null;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Blue is read straight from the low byte of the packed RGB value, which equals
                // what Color.getBlue would return.
                if (new Color(image.getRGB(x, y)).getRed() < 100 && new Color(image.getRGB(x, y)).getGreen() < 100 && (image.getRGB(x, y) & 0xFF) < 100) {
                    found = found == null ? new Rectangle(x, y, 1, 1) : found.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return found;
    }

    @Test
    public void textInABoxFollowsItsAlignmentAndMustFit() throws Exception {
        ZebraCardGraphics graphics = card(PrintType.Color, Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        // The box spans x 100 to 500 and y 100 to 300; right and bottom alignment must put the
        // whole text inside the box, past x 400 and below y 230.
        graphics.drawText("Hi", 100, 100, 400, 200, 0, TextAlignment.Right, TextAlignment.Bottom, Color.BLACK);
        Rectangle text = dark(image(graphics));
        assertTrue(text.toString(), text.x > 400 && text.x + text.width <= 500 && text.y > 230 && text.y + text.height <= 300);

        graphics.clear();
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        graphics.drawText("Hi", 100, 100, 400, 200, 0, TextAlignment.Center, TextAlignment.Center, Color.BLACK);
        Rectangle centred = dark(image(graphics));
        // The centre of the box is 100 + 400 / 2 = 300 across and 100 + 200 / 2 = 200 down,
        // allowed 10 pixels either way.
        assertEquals(300, centred.getCenterX(), 10);
        assertEquals(200, centred.getCenterY(), 10);

        try {
            // A 40 by 10 box cannot hold this text, and drawText throws instead of clipping it.
            graphics.drawText("Far too long a text", 0, 0, 40, 10, 0, Color.BLACK);
            fail("a box smaller than its text");
        } catch (IllegalArgumentException e) {
            assertEquals("Width and/or height are not large enough for the specified text", e.getMessage());
        }
    }

    @Test
    public void linesEllipsesAndRoundedRectangles() throws Exception {
        ZebraCardGraphics graphics = card(PrintType.Color, Color.WHITE);
        // A 4-pixel stroke along y = 10 covers (100, 12) but not (100, 16).
        graphics.drawLine(10, 10, 200, 10, 4, Color.RED);
        // The last colour fills the shape: the centre (350, 80) is blue, while (303, 53), inside
        // the bounding box but outside the curve, stays white.
        graphics.drawEllipse(300, 50, 100, 60, 2, null, Color.BLUE);
        // The 20-pixel corner radius leaves (501, 51) white, although (510, 80), near the straight
        // left edge, is filled.
        graphics.drawRoundedRectangle(500, 50, 100, 60, 20, 2, null, Color.GREEN);
        BufferedImage image = image(graphics);
        assertEquals(Color.RED.getRGB(), image.getRGB(100, 12));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(100, 16));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(350, 80));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(303, 53));
        assertEquals(Color.GREEN.getRGB(), image.getRGB(550, 80));
        assertEquals(Color.GREEN.getRGB(), image.getRGB(510, 80));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(501, 51));
    }

    @Test
    public void imagesArePlacedResizedAndTransparent() throws Exception {
        ZebraCardGraphics graphics = card(PrintType.Color, Color.WHITE);
        // BottomRight puts the 40 by 20 image flush with the card corner, so its mark starts at
        // (1024 - 40, 648 - 20) and its red reaches (1023, 647).
        graphics.drawImage(marked(graphics, 40, 20, 0xFF0000), ImagePosition.BottomRight, 0, 0, 0, RotationType.RotateNoneFlipNone);
        // With transparency 50, red over white keeps red at 255 while green lands half-way, 255 /
        // 2, or about 127.
        graphics.drawImage(marked(graphics, 40, 20, 0xFF0000), 100, 100, 0, 0, 50, RotationType.RotateNoneFlipNone);
        BufferedImage image = image(graphics);
        assertEquals(0, image.getRGB(1024 - 40, 648 - 20) & 0xFFFFFF);
        assertEquals(Color.RED.getRGB(), image.getRGB(1023, 647));
        Color half = new Color(image.getRGB(120, 110));
        assertEquals(255, half.getRed());
        assertEquals(127, half.getGreen(), 2);

        // An image larger than the card is scaled down to fit it, keeping its proportions.
        graphics.clear();
        // A 2048 by 1296 image is exactly twice the card in each direction, so it is halved and
        // its 4 by 4 mark shrinks to 2 by 2 at the origin.
        graphics.drawImage(marked(graphics, 2048, 1296, 0x00FF00), 0, 0, 0, 0, RotationType.RotateNoneFlipNone);
        image = image(graphics);
        assertEquals(new Rectangle(0, 0, 2, 2), dark(image));
        assertEquals(Color.GREEN.getRGB(), image.getRGB(1023, 647));

        // Transparency is accepted only from 0 to 100; one value just below and one just above are
        // each refused.
        for (float transparency : new float[] { -1, 101 }) {
            try {
                graphics.drawImage(marked(graphics, 4, 4, 0), ImagePosition.Center, 0, 0, transparency, RotationType.RotateNoneFlipNone);
                fail("transparency " + transparency);
            } catch (IllegalArgumentException e) {
                assertEquals("Transparency value out of range: 0 to 100.", e.getMessage());
            }
        }
    }

    @Test
    public void createImageAppliesAdjustmentsAndMonochromeConversion() throws Exception {
        Color gray = new Color(128, 128, 128);
        ZebraCardGraphics graphics = card(PrintType.Color, gray);
        // A brightness of 25 lifts the mid-grey background of 128 above 200.
        graphics.setBrightnessLevel(25);
        assertTrue(new Color(image(graphics).getRGB(5, 5)).getRed() > 200);
        graphics.setContrastLevel(25);
        // Maximum contrast with negative brightness pushes the same grey below 60.
        graphics.setBrightnessLevel(-10);
        assertTrue(new Color(image(graphics).getRGB(5, 5)).getRed() < 60);
        try {
            // Contrast is limited to -25 to 25, so 26 is refused.
            graphics.setContrastLevel(26);
            fail("contrast 26");
        } catch (IllegalArgumentException e) {
            assertEquals("Contrast value out of range: -25 to 25.", e.getMessage());
        }

        // A mono panel is a 1-bit BMP; mid grey thresholds to one colour, half-tone mixes both.
        graphics = card(PrintType.MonoK, gray);
        byte[] bmp = graphics.createImage().getImageData();
        // Byte 28 of a BMP header is the low byte of its bits-per-pixel field: 1 for a mono panel,
        // and 8 for the GrayDye card checked at the end.
        assertEquals(1, bmp[28]);
        Rectangle all = new Rectangle(0, 0, 1024, 648);
        BufferedImage plain = graphics.imageDataToImage(bmp);
        // Thresholding a uniform grey gives one colour over the whole card: either no dark pixel
        // at all or a dark rectangle covering all of it.
        assertTrue(dark(plain) == null || all.equals(dark(plain)));
        // Diffusion stretches the darkest pixel to black and the lightest to white: with a black
        // and a white corner the grey stays mid-way.
        graphics.drawRectangle(0, 0, 10, 10, 0, null, Color.BLACK);
        graphics.drawRectangle(20, 0, 10, 10, 0, null, Color.WHITE);
        // Row 300 lies well below the two 10-pixel squares, so it samples only the grey; a
        // dithered row has between 50 and 970 black pixels out of 1024.
        for (MonochromeConversion conversion : new MonochromeConversion[] { MonochromeConversion.HalfTone_8x8, MonochromeConversion.Diffusion }) {
            graphics.monochromeConversionType(conversion);
            BufferedImage dithered = image(graphics);
            int black = 0;
            for (int x = 0; x < 1024; x++) {
                black += (dithered.getRGB(x, 300) & 0xFF) == 0 ? 1 : 0;
            }
            assertTrue(conversion + " " + black, black > 50 && black < 970);
        }
        // A card of one grey has nothing to stretch: Diffusion dithers it, it does not turn black.
        graphics = card(PrintType.MonoK, gray);
        graphics.monochromeConversionType(MonochromeConversion.Diffusion);
        BufferedImage flat = image(graphics);
        int flatBlack = 0;
        for (int x = 0; x < 1024; x++) {
            flatBlack += (flat.getRGB(x, 300) & 0xFF) == 0 ? 1 : 0;
        }
        assertTrue("one grey " + flatBlack, flatBlack > 50 && flatBlack < 970);
        assertEquals(8, card(PrintType.GrayDye, gray).createImage().getImageData()[28]);
    }

    @Test
    public void rotateCropAndExtractBlack() throws Exception {
        // The graphics object is not initialized here, so rotateImage, cropImage and
        // extractBlackImageData work on the byte data alone.
        ZebraCardGraphics graphics = new ZebraCardGraphics(null);
        byte[] marked = marked(graphics, 40, 20, 0xFF0000);
        // Turning 40 by 20 by 90 degrees gives 20 by 40, and the top-left mark moves to the
        // top-right, x 16 to 19.
        BufferedImage turned = graphics.imageDataToImage(graphics.rotateImage(marked, 20, 40, RotationType.Rotate90FlipNone));
        assertEquals(new Rectangle(16, 0, 4, 4), dark(turned));
        // A 180-degree turn sends the mark to the bottom-right, and flipping in x brings it back
        // to the left, rows 16 to 19 of the 20.
        BufferedImage flipped = graphics.imageDataToImage(graphics.rotateImage(marked, RotationType.Rotate180FlipX));
        assertEquals(new Rectangle(0, 16, 4, 4), dark(flipped));

        // The crop starts at (2, 2) inside the mark, which ends at 3, so only a 2 by 2 piece
        // remains at the new origin of a 10 by 5 image.
        BufferedImage cropped = graphics.imageDataToImage(graphics.cropImage(marked, 2, 2, 10, 5));
        assertEquals(new Rectangle(0, 0, 2, 2), dark(cropped));
        assertEquals(10, cropped.getWidth());

        // With each threshold at 50, only the black mark goes to monoImageData; the colour image
        // keeps the red and no dark pixel.
        ExtractedImages extracted = graphics.extractBlackImageData(marked, 50, 50, 50);
        BufferedImage color = graphics.imageDataToImage(extracted.colorImageData);
        assertEquals(null, dark(color));
        assertEquals(Color.RED.getRGB(), color.getRGB(10, 10));
        assertEquals(new Rectangle(0, 0, 4, 4), dark(graphics.imageDataToImage(extracted.monoImageData)));
        try {
            // Each threshold must lie in 0 to 255; 256 is refused.
            graphics.extractBlackImageData(marked, 0, 256, 0);
            fail("threshold 256");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid threshold value - range:0-255", e.getMessage());
        }
    }
}
