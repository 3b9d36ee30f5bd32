/*
 * Draws text, shapes, images and barcodes on a ZebraCardGraphics canvas, renders it with
 * createImage to BMP bytes, then decodes those bytes with BitmapFactory and checks single pixels,
 * dark-pixel counts and ZXing barcode reads. It runs under Robolectric's native graphics mode, so
 * drawing and decoding use a real canvas. setUp builds a fresh landscape colour card before each
 * test. The mono test calls initialize again to change the print type. Because the objects are
 * rebuilt, contrast, brightness and conversion settings from one test never reach another.
 */
package com.zebra.android.common.card.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zebra.android.common.card.graphics.barcode.ZebraBarcodeFactory;
import com.zebra.android.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Android card graphics compose a card image on a real (native) canvas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZebraCardGraphicsTest {

    private ZebraCardGraphics graphics;

    @Before
    public void setUp() throws Exception {
        // Built with null as its one argument. Each test then draws only after initialize has run.
        graphics = new ZebraCardGraphics(null);
        // Width and height are passed as 0, and the tests expect a 1024 by 648 image from this
        // landscape card.
        graphics.initialize(0, 0, OrientationType.Landscape, PrintType.Color, Color.WHITE);
    }

    @Test
    public void composesAColourCardWithBarcodesAndAdjustsIt() throws Exception {
        // The text at 20,20 is checked by counting dark pixels in the 200 by 50 region from 20,20.
        graphics.drawText("ZEBRA", 20, 20, 40f, Color.BLACK);
        // The 40 by 20 red bitmap is stretched into an 80 by 40 box at 600,20, so red covers x 600
        // to 679 and y 20 to 59. The checks at 605,25 and 675,55 fall inside, and 685,65 falls
        // just outside.
        graphics.drawImage(graphics.imageToImageData(filled(40, 20, Color.RED)), 600, 20, 80, 40, RotationType.RotateNoneFlipNone);
        // The 4-pixel-wide line runs along y 300, so 150,300 lies on it.
        graphics.drawLine(new PointF(20, 300), new PointF(300, 300), 4, Color.BLUE);
        // The test expects the centre 450,325 of this rectangle to come out green.
        graphics.drawRectangle(400, 300, 100, 50, 2, null, Color.GREEN);
        graphics.drawEllipse(500, 420, 100, 60, 0, null, Color.GREEN);
        // The corner arc centres at 320,120 with radius 20. Point 308,108 is about 17 from it, so
        // it is blue. Point 301,101 is about 27 away, so it stays white.
        graphics.drawRoundedRectangle(300, 100, 200, 100, 20f, 0, null, Color.BLUE);
        // The decode region starts 20 pixels before the barcode on each side and is larger than
        // it, so ZXing sees the quiet zone around the bars.
        ZebraBarcodeFactory.getCodeEAN13(graphics).drawBarcode("5901234123457", 20, 400, 400, 150, Rotation.ROTATE_0);
        // The QR code occupies x 700 to 949 and y 300 to 549, inside the 680,280 300 by 300 region
        // decoded later.
        ZebraBarcodeFactory.getQRCode(graphics).drawBarcode("card 0042", 700, 300, 250, 250, Rotation.ROTATE_0);

        byte[] bmp = graphics.createImage().getImageData();
        // A BMP file starts with the two ASCII bytes "BM".
        assertEquals("BM", new String(bmp, 0, 2, "US-ASCII"));
        // Byte 28 of a BMP file is the low byte of the info header's bits-per-pixel field. A
        // colour card gives 24.
        assertEquals(24, bmp[28]);
        Bitmap card = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        assertEquals(1024, card.getWidth());
        assertEquals(648, card.getHeight());
        assertTrue(countDark(card, 20, 20, 200, 50) > 100);
        assertEquals(Color.RED, card.getPixel(605, 25));
        assertEquals(Color.RED, card.getPixel(675, 55));
        assertEquals(Color.WHITE, card.getPixel(685, 65));
        assertEquals(Color.BLUE, card.getPixel(150, 300));
        assertEquals(Color.GREEN, card.getPixel(450, 325));
        assertEquals(Color.GREEN, card.getPixel(550, 450));
        // Inside a corner of radius 20, outside one of radius 40.
        assertEquals(Color.BLUE, card.getPixel(308, 108));
        assertEquals(Color.WHITE, card.getPixel(301, 101));
        // The EAN-13 check digit 7 must decode back unchanged from the rendered pixels.
        assertEquals("5901234123457", decode(card, 0, 380, 460, 200));
        assertEquals("card 0042", decode(card, 680, 280, 300, 300));

        // Contrast -25 halves the spread around mid grey (0 -> 64) and brightness 25 adds 127.
        graphics.setContrastLevel(-25);
        // Adjustments apply when the image is rendered again, to the content already drawn.
        graphics.setBrightnessLevel(25);
        bmp = graphics.createImage().getImageData();
        // For green (0,255,0), red goes 0 to 64 to 191. Green goes 255 to about 191, then plus
        // 127, which passes 255 and clamps to 255.
        int green = BitmapFactory.decodeByteArray(bmp, 0, bmp.length).getPixel(450, 325);
        assertEquals(191, Color.red(green), 2);
        assertEquals(255, Color.green(green));
        // 25 is accepted and 26 is rejected, so 25 is the top of the brightness range.
        assertThrows(IllegalArgumentException.class, () -> graphics.setBrightnessLevel(26));
    }

    @Test
    public void monoConversionsGiveOneBitPanelsThatKeepBlackAndWhite() throws Exception {
        // Re-initializing as MonoK starts a blank white card, so nothing from setUp's canvas
        // remains.
        graphics.initialize(0, 0, OrientationType.Landscape, PrintType.MonoK, Color.WHITE);
        graphics.drawRectangle(20, 20, 100, 100, 0, null, Color.BLACK);
        // 0xFF808080 is mid grey, 128 per channel. That is right at the threshold countDark uses.
        graphics.drawRectangle(200, 20, 100, 100, 0, null, 0xFF808080);
        for (MonochromeConversion conversion : new MonochromeConversion[] {MonochromeConversion.Diffusion, MonochromeConversion.HalfTone_6x6, MonochromeConversion.HalfTone_8x8}) {
            graphics.monochromeConversionType(conversion);
            byte[] bmp = graphics.createImage().getImageData();
            // Each conversion gives a 1-bit BMP, as byte 28 shows.
            assertEquals(conversion.name(), 1, bmp[28]);
            Bitmap panel = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
            // Every one of the 100 × 100 = 10000 pixels of the black square must stay dark under
            // each conversion.
            assertEquals(conversion.name(), 10000, countDark(panel, 20, 20, 100, 100));
            // This background region must have no dark pixels at all.
            assertEquals(conversion.name(), 0, countDark(panel, 500, 300, 100, 100));
            int greyDark = countDark(panel, 200, 20, 100, 100);
            // Grey must become a mix of dark and light, between 10% and 90% dark, rather than a
            // solid fill.
            assertTrue(conversion + ": " + greyDark, greyDark > 1000 && greyDark < 9000);
        }
        // A card of one grey has nothing to stretch: Diffusion dithers it, it does not turn black.
        graphics.initialize(0, 0, OrientationType.Landscape, PrintType.MonoK, 0xFF808080);
        graphics.monochromeConversionType(MonochromeConversion.Diffusion);
        byte[] bmp = graphics.createImage().getImageData();
        // The sampled region lies inside the one-grey background, since nothing else is drawn.
        int flatDark = countDark(BitmapFactory.decodeByteArray(bmp, 0, bmp.length), 200, 200, 100, 100);
        assertTrue("one grey: " + flatDark, flatDark > 1000 && flatDark < 9000);
    }

    @Test
    public void anImageLargerThanTheCardIsScaledDownToFitIt() throws Exception {
        // Zero width and height leave the 2048 by 1024 image to be fitted to the card. Scaling by
        // 1024/2048 = 0.5 gives 1024 by 512, so rows 0 to 511 are blue.
        graphics.drawImage(graphics.imageToImageData(filled(2048, 1024, Color.BLUE)), 0, 0, 0, 0, RotationType.RotateNoneFlipNone);
        Bitmap card = graphics.imageDataToImage(graphics.createImage().getImageData());
        // Row 505 lies inside the 512 scaled rows.
        assertEquals(Color.BLUE, card.getPixel(1020, 505));
        // Row 520 lies below them and stays white.
        assertEquals(Color.WHITE, card.getPixel(10, 520));
    }

    @Test
    public void badBarcodeDataIsRejected() {
        // EAN-13 data with letters is rejected with ZebraCardException.
        assertThrows(ZebraCardException.class, () -> ZebraBarcodeFactory.getCodeEAN13(graphics).drawBarcode("59012341234AB", 20, 20, 300, 100, Rotation.ROTATE_0));
        // 8 in place of the check digit 7
        assertThrows(ZebraCardException.class, () -> ZebraBarcodeFactory.getCodeEAN13(graphics).drawBarcode("5901234123458", 20, 20, 300, 100, Rotation.ROTATE_0));
    }

    private static Bitmap filled(int width, int height, int color) {
        // ARGB_8888 keeps the colour exact, so drawn pixels can be compared with Color constants.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A pixel counts as dark when its red channel is below 128. It scans x to x+width-1 and y to
     * y+height-1.
     */
    private static int countDark(Bitmap image, int x, int y, int width, int height) {
        int dark = 0;
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                dark += Color.red(image.getPixel(i, j)) < 128 ? 1 : 0;
            }
        }
        return dark;
    }

    private static String decode(Bitmap image, int x, int y, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        // Copies the region row by row with stride width, so pixels[0] is image pixel x,y.
        image.getPixels(pixels, 0, width, x, y, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // TRY_HARDER makes ZXing search more thoroughly. decode throws when no barcode is found,
        // which fails the test.
        return new MultiFormatReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
