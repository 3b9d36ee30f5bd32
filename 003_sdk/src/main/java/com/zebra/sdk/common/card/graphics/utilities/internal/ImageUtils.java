package com.zebra.sdk.common.card.graphics.utilities.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.containers.internal.ExtractionThresholds;
import com.zebra.sdk.common.card.graphics.containers.internal.ImageAdjustmentLevels;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.image.internal.Diffusion;
import com.zebra.sdk.common.card.graphics.image.internal.HalfToneMono;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.imageio.ImageIO;

/**
 * This is an internal class for the SDK and is subject to change.
 * <p>
 * Image helpers of the desktop (java.awt) card graphics: colours, BMP encoding, rotation,
 * resizing, text measuring, monochrome conversion and image adjustments.
 */
public class ImageUtils {

    /** Card printers print at 300 dots per inch; font sizes are given in points (1/72 inch). */
    private static final float PRINTER_DPI = 300f;

    /**
     * Converts an RGB integer (0xRRGGBB) to a colour.
     * @param rgb The RGB value.
     * @return The colour.
     */
    public static Color colorFromInteger(Integer rgb) {
        return new Color(rgb);
    }

    /**
     * Converts a colour string to a colour: six hex digits, optionally led by "#" or "0x"
     * (e.g. "#FF0000"), or the name of a java.awt.Color constant (e.g. "red"), in any case.
     * @param value The colour string.
     * @return The colour.
     * @throws IllegalArgumentException If the string names no colour.
     */
    public static Color colorFromString(String value) throws IllegalArgumentException {
        String s = value == null ? "" : value.trim();
        String hex = s.startsWith("#") ? s.substring(1) : (s.toLowerCase().startsWith("0x") ? s.substring(2) : s);
        if (hex.matches("[0-9a-fA-F]{6}")) {
            return new Color(Integer.parseInt(hex, 16));
        }

        for (Field field : Color.class.getFields()) {
            if (field.getType() == Color.class && Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(s)) {
                try {
                    return (Color) field.get(null);
                } catch (IllegalAccessException e) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("Invalid color value [" + value + "]");
    }

    /**
     * Converts a colour string (see {@link #colorFromString(String)}) to its RGB integer (0xRRGGBB).
     * @param value The colour string.
     * @return The RGB value.
     * @throws IllegalArgumentException If the string names no colour.
     */
    public static int integerFromColorString(String value) throws IllegalArgumentException {
        return colorFromString(value).getRGB() & 0xFFFFFF;
    }

    /**
     * Converts a colour image to the bit depth of a print type: 24 bits for Color, 8 bits for the
     * grey types and 1 bit for the others, with the given monochrome conversion.
     * @param image The colour image.
     * @param printType The print type.
     * @param conversion The monochrome conversion; null or None thresholds the pixels.
     * @param hints The rendering hints, may be null.
     * @return The converted image, or the image itself for Color.
     * @throws IOException If the image cannot be converted.
     */
    public static BufferedImage applyMonoConversion(BufferedImage image, PrintType printType, MonochromeConversion conversion, RenderingHints hints) throws IOException {
        if (printType == PrintType.Color) {
            return image;
        }

        int imageType = (printType == PrintType.GrayDye || printType == PrintType.GrayUV) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_BYTE_BINARY;
        if (conversion == MonochromeConversion.Diffusion) {
            return new Diffusion().apply(image, imageType, hints);
        } else if (conversion == MonochromeConversion.HalfTone_6x6 || conversion == MonochromeConversion.HalfTone_8x8) {
            return new HalfToneMono().apply(image, imageType, conversion, hints);
        }
        return convertImageBitDepth(image, imageType, hints);
    }

    /**
     * Applies brightness, contrast, colour scale, gamma and saturation to a colour image.
     * @param image The image (TYPE_3BYTE_BGR).
     * @param levels The levels; a new {@link ImageAdjustmentLevels} changes nothing.
     * @return The adjusted image, or the image itself when nothing is to change.
     */
    public static BufferedImage applyImageAdjustments(BufferedImage image, ImageAdjustmentLevels levels) {
        if (levels == null || (levels.brightnessLevel == 0 && levels.contrastLevel == 0 && levels.redLevel == 0 && levels.greenLevel == 0
                && levels.blueLevel == 0 && levels.gammaLevel == 0 && levels.saturationLevel == 0)) {
            return image;
        }

        // Brightness, contrast and the colour scales come converted to -127..127; gamma and
        // saturation stay in the -25..25 user range. The colour scales are cyan, magenta and
        // yellow levels, so more of one takes away red, green or blue.
        double contrastFactor = (259.0 * (levels.contrastLevel + 255)) / (255.0 * (259 - levels.contrastLevel));
        double gamma = Math.pow(2, -levels.gammaLevel / 25.0);
        double saturation = 1 + levels.saturationLevel / 25.0;
        float[] scale = { levels.redLevel, levels.greenLevel, levels.blueLevel };

        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        double[] c = new double[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                for (int i = 0; i < 3; i++) {
                    double v = (rgb >> (16 - 8 * i)) & 0xFF;
                    v = (v + levels.brightnessLevel - 128) * contrastFactor + 128 - scale[i];
                    c[i] = 255 * Math.pow(clamp(0, Math.round(v), 255) / 255.0, gamma);
                }
                double gray = 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
                int result = 0;
                for (int i = 0; i < 3; i++) {
                    result = (result << 8) | (int) clamp(0, Math.round(gray + (c[i] - gray) * saturation), 255);
                }
                out.setRGB(x, y, result);
            }
        }
        return out;
    }

    /**
     * Converts a colour image from sRGB to the colour space of an ICC profile, as the printer
     * expects its colours.
     * @param image The image (TYPE_3BYTE_BGR).
     * @param profileName The path of an RGB ICC profile file.
     * @return The converted image.
     * @throws IOException If the profile cannot be read or is not an RGB profile.
     */
    public static BufferedImage applyColorProfile(BufferedImage image, String profileName) throws IOException {
        if (!new File(profileName).isFile()) {
            throw new IOException("Color profile [" + profileName + "] not found.");
        }

        ICC_Profile profile = ICC_Profile.getInstance(profileName);
        if (profile.getNumComponents() != 3) {
            throw new IOException("Color profile [" + profileName + "] is not an RGB profile.");
        }

        ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_sRGB), new ICC_ColorSpace(profile), null);
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        op.filter(image.getRaster(), out.getRaster());
        return out;
    }

    /**
     * Converts image data of any format ImageIO reads to a 24-bit BMP.
     * @param imageData The image data.
     * @return The 24-bit BMP data.
     * @throws IOException If the data cannot be read.
     */
    public static byte[] convertImageToRGB(byte[] imageData) throws IOException {
        return imageToImageData(convertImageBitDepth(imageDataToImage(imageData), BufferedImage.TYPE_3BYTE_BGR, null));
    }

    /**
     * Converts filtered image data to a grey 24-bit BMP: the filters leave each pixel's value in
     * its first BMP byte, blue, which is copied to green and red.
     * @param imageData The image data.
     * @return The 24-bit BMP data.
     * @throws IOException If the data cannot be read.
     */
    public static byte[] convertToBGR(byte[] imageData) throws IOException {
        BufferedImage image = imageDataToImage(imageData);
        BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                gray.setRGB(x, y, (image.getRGB(x, y) & 0xFF) * 0x010101);
            }
        }
        return imageToImageData(gray);
    }

    /**
     * Encodes an image as a BMP: 24 bits for colour, 8 for grey and 1 for binary images. An image
     * with an alpha channel is laid on white first, as BMP keeps no alpha here.
     * @param image The image.
     * @return The BMP data.
     * @throws IOException If the image cannot be encoded.
     */
    public static byte[] imageToImageData(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "bmp", out)) {
            out.reset();
            ImageIO.write(convertImageBitDepth(image, BufferedImage.TYPE_3BYTE_BGR, null), "bmp", out);
        }
        return out.toByteArray();
    }

    /**
     * Decodes image data of any format ImageIO reads.
     * @param imageData The image data.
     * @return The image.
     * @throws IOException If the data is no image ImageIO can read.
     */
    public static BufferedImage imageDataToImage(byte[] imageData) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
        if (image == null) {
            throw new IOException("Unsupported image data.");
        }
        return image;
    }

    /**
     * Rotates and flips an image by a {@link RotationType} and scales the result to width x height.
     * @param image The image.
     * @param width The width of the result.
     * @param height The height of the result.
     * @param rotationType The rotation and flip.
     * @param hints The rendering hints, may be null.
     * @return The rotated image, of the same colour model.
     */
    public static BufferedImage rotateImage(BufferedImage image, int width, int height, RotationType rotationType, RenderingHints hints) {
        int degrees = rotationType.getValue();
        String flip = rotationType.name().substring(rotationType.name().indexOf("Flip") + 4);
        boolean sideways = degrees == 90 || degrees == 270;
        double rotatedWidth = sideways ? image.getHeight() : image.getWidth();
        double rotatedHeight = sideways ? image.getWidth() : image.getHeight();

        // Read from the last step back: turn about the centre, flip in place, scale to the size.
        AffineTransform transform = AffineTransform.getScaleInstance(width / rotatedWidth, height / rotatedHeight);
        transform.translate(flip.contains("X") ? rotatedWidth : 0, flip.contains("Y") ? rotatedHeight : 0);
        transform.scale(flip.contains("X") ? -1 : 1, flip.contains("Y") ? -1 : 1);
        transform.translate(rotatedWidth / 2, rotatedHeight / 2);
        transform.rotate(Math.toRadians(degrees));
        transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
        return draw(image, width, height, transform, hints);
    }

    /**
     * Rotates an image clockwise about its centre, into a width x height image centred on it.
     * @param image The image.
     * @param width The width of the result.
     * @param height The height of the result.
     * @param degrees The rotation in degrees.
     * @param hints The rendering hints, may be null.
     * @return The rotated image.
     */
    public static BufferedImage rotate(BufferedImage image, int width, int height, int degrees, RenderingHints hints) {
        AffineTransform transform = AffineTransform.getTranslateInstance(width / 2.0, height / 2.0);
        transform.rotate(Math.toRadians(degrees));
        transform.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
        return draw(image, width, height, transform, hints);
    }

    /**
     * Resizes an image. A width or height of 0 keeps the image's own; a result larger than
     * maxWidth x maxHeight is scaled down, keeping its proportions, to fit.
     * @param image The image.
     * @param width The width, or 0.
     * @param height The height, or 0.
     * @param maxWidth The largest width.
     * @param maxHeight The largest height.
     * @param hints The rendering hints, may be null.
     * @return The resized image, or the image itself when its size does not change.
     */
    public static BufferedImage resizeImage(BufferedImage image, int width, int height, int maxWidth, int maxHeight, RenderingHints hints) {
        double w = width > 0 ? width : image.getWidth();
        double h = height > 0 ? height : image.getHeight();
        if (w > maxWidth || h > maxHeight) {
            double scale = Math.min(maxWidth / w, maxHeight / h);
            w *= scale;
            h *= scale;
        }

        int newWidth = Math.max(1, (int) w);
        int newHeight = Math.max(1, (int) h);
        if (newWidth == image.getWidth() && newHeight == image.getHeight()) {
            return image;
        }
        return draw(image, newWidth, newHeight,
                AffineTransform.getScaleInstance((double) newWidth / image.getWidth(), (double) newHeight / image.getHeight()), hints);
    }

    /**
     * Gets the bounds of a string in the graphics' font, turned by the given degrees, at x, y.
     * @param graphics The graphics whose font measures the string.
     * @param text The string.
     * @param x The X coordinate of the bounds.
     * @param y The Y coordinate of the bounds.
     * @param degrees The rotation in degrees.
     * @return The bounds.
     */
    public static Rectangle2D getRotatedStringBounds(Graphics2D graphics, String text, int x, int y, int degrees) {
        FontMetrics metrics = graphics.getFontMetrics();
        return getRotatedStringBounds(graphics, text, x, y, metrics.stringWidth(text), metrics.getHeight(), degrees);
    }

    /**
     * Gets the bounds of a width x height box turned by the given degrees, at x, y.
     * @param graphics Not used; the box is given.
     * @param text Not used; the box is given.
     * @param x The X coordinate of the bounds.
     * @param y The Y coordinate of the bounds.
     * @param width The width of the box.
     * @param height The height of the box.
     * @param degrees The rotation in degrees.
     * @return The bounds.
     */
    public static Rectangle2D getRotatedStringBounds(Graphics2D graphics, String text, int x, int y, int width, int height, int degrees) {
        int turn = ((degrees % 360) + 360) % 360;
        // Quarter turns are computed exactly: callers compare the result with the box's sides.
        if (turn % 90 == 0) {
            boolean sideways = turn == 90 || turn == 270;
            return new Rectangle2D.Double(x, y, sideways ? height : width, sideways ? width : height);
        }
        Rectangle2D bounds = AffineTransform.getRotateInstance(Math.toRadians(turn)).createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds2D();
        return new Rectangle2D.Double(x, y, bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Gets where an image's top-left corner goes to place it at a position of a maxWidth x
     * maxHeight area.
     * @param position The position.
     * @param image The image.
     * @param maxWidth The width of the area.
     * @param maxHeight The height of the area.
     * @return The top-left corner.
     */
    public static Point getImagePositionOffsets(ImagePosition position, BufferedImage image, int maxWidth, int maxHeight) {
        // The positions run row by row through a 3x3 grid: 0 = start, 1 = middle, 2 = end.
        int column = position.ordinal() % 3;
        int row = position.ordinal() / 3;
        return new Point((maxWidth - image.getWidth()) * column / 2, (maxHeight - image.getHeight()) * row / 2);
    }

    /**
     * Shrinks a font until the text fits in the box, in steps of half a point.
     * @param graphics The graphics that measures the text.
     * @param box The box.
     * @param font The font.
     * @param text The text.
     * @return The font, smaller where needed.
     */
    public static Font resizeText(Graphics2D graphics, Rectangle box, Font font, String text) {
        Font resized = font;
        FontMetrics metrics = graphics.getFontMetrics(resized);
        while (resized.getSize2D() > 1 && (metrics.stringWidth(text) > box.width || metrics.getHeight() > box.height)) {
            resized = resized.deriveFont(resized.getSize2D() - 0.5f);
            metrics = graphics.getFontMetrics(resized);
        }
        return resized;
    }

    /**
     * Scales a font's size from points to printer pixels, so that text prints at its point size.
     * @param font The font.
     * @return The scaled font.
     */
    public static Font scaleFontSize(Font font) {
        return font.deriveFont(font.getSize2D() * PRINTER_DPI / 72f);
    }

    /**
     * Splits an image into its black pixels (each colour at or below its threshold) and the rest.
     * @param thresholds The thresholds.
     * @param image The image.
     * @return The colour image without the black pixels, and the black pixels as a 1-bit image.
     * @throws IOException If an image cannot be encoded.
     */
    public static ExtractedImages extractMonoData(ExtractionThresholds thresholds, BufferedImage image) throws IOException {
        if (image == null) {
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        BufferedImage color = convertImageBitDepth(image, BufferedImage.TYPE_3BYTE_BGR, null);
        BufferedImage mono = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = color.getRGB(x, y);
                boolean black = ((rgb >> 16) & 0xFF) <= thresholds.red && ((rgb >> 8) & 0xFF) <= thresholds.green && (rgb & 0xFF) <= thresholds.blue;
                mono.setRGB(x, y, black ? 0 : 0xFFFFFF);
                if (black) {
                    color.setRGB(x, y, 0xFFFFFF);
                }
            }
        }

        ExtractedImages extracted = new ExtractedImages();
        extracted.colorImageData = imageToImageData(color);
        extracted.monoImageData = imageToImageData(mono);
        return extracted;
    }

    /**
     * Converts a filtered image to a 1-bit image: the filters leave each pixel's value in its
     * first BMP byte, blue, so a pixel is white where that byte is 128 or more.
     * @param image The image.
     * @return The 1-bit image.
     */
    public static BufferedImage colorToMono(BufferedImage image) {
        BufferedImage mono = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                mono.setRGB(x, y, (image.getRGB(x, y) & 0x80) != 0 ? 0xFFFFFF : 0);
            }
        }
        return mono;
    }

    /**
     * Redraws an image as another BufferedImage type, on white.
     * @param image The image.
     * @param imageType The BufferedImage type, e.g. BufferedImage.TYPE_BYTE_GRAY.
     * @param hints The rendering hints, may be null.
     * @return The converted image.
     */
    public static BufferedImage convertImageBitDepth(BufferedImage image, int imageType, RenderingHints hints) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), imageType);
        Graphics2D g = out.createGraphics();
        try {
            if (hints != null) {
                g.setRenderingHints(hints);
            }
            g.drawImage(image, 0, 0, Color.WHITE, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    /**
     * Gets the bytes of one row of a 24-bit BMP, padded to 4 bytes.
     * @param width The width in pixels.
     * @return The row size in bytes.
     */
    public static int width24Bytes(int width) {
        return ((width * 3 + 3) / 4) * 4;
    }

    /**
     * Gets the bytes of one row of a 1-bit BMP, padded to 4 bytes.
     * @param width The width in pixels.
     * @return The row size in bytes.
     */
    public static int widthMonoBytes(int width) {
        return ((width + 31) / 32) * 4;
    }

    /**
     * Applies a power-curve contrast (-100..100 percent) to one channel value.
     * @param value The channel value (low 8 bits are used).
     * @param contrast The contrast; 0 leaves the value.
     * @return The new value, 0-255.
     */
    public static long contrast(long value, int contrast) {
        double x = (value & 0xFF) / 255.0;
        if (contrast > 0) {
            return clamp(0, Math.round(255 * Math.pow(x, (255 - 180.0 * contrast / 100) / 255)), 255);
        } else if (contrast < 0) {
            return contrast <= -100 ? 0 : clamp(0, Math.round(230 * Math.pow(x, 255.0 / (255 + 255.0 * contrast / 100))), 255);
        }
        return value & 0xFF;
    }

    /**
     * Limits a value to a range.
     * @param min The lowest value.
     * @param value The value.
     * @param max The highest value.
     * @return The value within min..max.
     */
    public static long clamp(long min, long value, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Draws an image through a transform onto a new width x height image of its colour model. */
    private static BufferedImage draw(BufferedImage image, int width, int height, AffineTransform transform, RenderingHints hints) {
        ColorModel model = image.getColorModel();
        BufferedImage out = new BufferedImage(model, model.createCompatibleWritableRaster(width, height), model.isAlphaPremultiplied(), null);
        Graphics2D g = out.createGraphics();
        try {
            if (hints != null) {
                g.setRenderingHints(hints);
            }
            g.drawImage(image, transform, null);
        } finally {
            g.dispose();
        }
        return out;
    }
}
