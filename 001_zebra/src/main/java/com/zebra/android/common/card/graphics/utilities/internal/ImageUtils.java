package com.zebra.android.common.card.graphics.utilities.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.common.card.graphics.image.internal.Diffusion;
import com.zebra.android.common.card.graphics.image.internal.HalfToneMono;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.containers.internal.ImageAdjustmentLevels;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.utilities.internal.BitmapUtility;

import java.io.IOException;

/**
 * Bitmap helpers of the Android card graphics: paints, rotation, resizing, placement, and the
 * conversion of a drawing into the BMP data a card printer takes (24 bpp for colour, 8 bpp grey for
 * the grey panels, 1 bpp for the other monochrome panels).
 */
public class ImageUtils {

    /** Luminance at or above which a pixel is white on a 1 bpp panel. */
    private static final int MONO_THRESHOLD = 128;

    /**
     * @param flags the paint flags, or null for none
     * @return a new paint with those flags
     */
    public static Paint getPaint(Integer flags) {
        return flags == null ? new Paint() : new Paint(flags);
    }

    /**
     * Converts a font size in points to pixels by the display metrics of the context.
     *
     * @param context the context whose display metrics apply
     * @param size    the size in points
     * @return the size in pixels
     */
    public static float scaleFontSize(Context context, float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Lowers the text size of a text view, a pixel at a time, until its text fits the box.
     *
     * @param textView the text view, with its text and typeface set
     * @param size     the size in pixels to start from
     * @param width    the width of the box
     * @param height   the height of the box
     */
    public static void resizeText(TextView textView, float size, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (; size > 1; size--) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            textView.measure(widthSpec, heightSpec);
            if (textView.getMeasuredHeight() <= height) {
                return;
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1);
    }

    /**
     * Rotates the top-left <code>width</code> x <code>height</code> part of an image by any angle,
     * into a bitmap just large enough to hold it.
     *
     * @param image   the image
     * @param width   the width to rotate, 0 for the image's own
     * @param height  the height to rotate, 0 for the image's own
     * @param degrees the clockwise angle
     * @param paint   the paint to draw with
     * @return the rotated image
     */
    public static Bitmap rotate(Bitmap image, int width, int height, int degrees, Paint paint) {
        width = width > 0 ? width : image.getWidth();
        height = height > 0 ? height : image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(image, new Rect(0, 0, width, height), matrix, paint);
    }

    /**
     * Rotates and flips an image, keeping its size.
     *
     * @see #rotateImage(Bitmap, int, int, RotationType, Paint)
     */
    public static Bitmap rotateImage(Bitmap image, RotationType rotation, Paint paint) {
        return rotateImage(image, image.getWidth(), image.getHeight(), rotation, paint);
    }

    /**
     * Scales an image to <code>width</code> x <code>height</code>, then rotates it clockwise and
     * flips it as the rotation type names (FlipX mirrors left to right, FlipY top to bottom).
     *
     * @param image    the image
     * @param width    the width to scale to
     * @param height   the height to scale to
     * @param rotation the rotation and flip; null for none
     * @param paint    the paint to draw with
     * @return the new image
     */
    public static Bitmap rotateImage(Bitmap image, int width, int height, RotationType rotation, Paint paint) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / image.getWidth(), (float) height / image.getHeight());
        if (rotation != null) {
            // Each name reads Rotate<degrees>Flip<None|X|Y|XY>.
            String name = rotation.name();
            String flip = name.substring(name.indexOf("Flip") + 4);
            matrix.postRotate(Integer.parseInt(name.substring(6, name.indexOf("Flip")).replace("None", "0")));
            matrix.postScale(flip.contains("X") ? -1 : 1, flip.contains("Y") ? -1 : 1);
        }
        return transform(image, new Rect(0, 0, image.getWidth(), image.getHeight()), matrix, paint);
    }

    /**
     * Resizes an image. A width or height of 0 keeps the image's own; a result larger than the
     * maximum is scaled down to fit it, keeping its proportions.
     *
     * @param image     the image
     * @param width     the width wanted, or 0
     * @param height    the height wanted, or 0
     * @param maxWidth  the largest width allowed
     * @param maxHeight the largest height allowed
     * @param paint     the paint whose bitmap filtering applies
     * @return the resized image, or the image itself if its size stays
     */
    public static Bitmap resizeImage(Bitmap image, int width, int height, int maxWidth, int maxHeight, Paint paint) {
        float newWidth = width > 0 ? width : image.getWidth();
        float newHeight = height > 0 ? height : image.getHeight();
        float fit = Math.min(1f, Math.min(maxWidth / newWidth, maxHeight / newHeight));
        int finalWidth = Math.max(1, Math.round(newWidth * fit));
        int finalHeight = Math.max(1, Math.round(newHeight * fit));
        if (finalWidth == image.getWidth() && finalHeight == image.getHeight()) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, paint.isFilterBitmap());
    }

    /**
     * @param position  where the image goes on the card
     * @param image     the image
     * @param maxWidth  the width of the card
     * @param maxHeight the height of the card
     * @return the top-left corner of the image at that position
     */
    public static Point getImagePositionOffsets(ImagePosition position, Bitmap image, int maxWidth, int maxHeight) {
        // The positions run row by row over a 3 x 3 grid: TopLeft, TopCenter, TopRight, CenterLeft...
        int column = position.ordinal() % 3;
        int row = position.ordinal() / 3;
        return new Point(column * (maxWidth - image.getWidth()) / 2, row * (maxHeight - image.getHeight()) / 2);
    }

    /**
     * Applies the brightness, contrast, colour scale, saturation and gamma levels to a copy of an
     * image.
     *
     * @param image  the image
     * @param levels the converted levels (brightness, contrast and colour scales -127..127; gamma
     *               and saturation -25..25)
     * @return the adjusted copy, or the image itself when all levels are 0
     */
    public static Bitmap applyImageAdjustments(Bitmap image, ImageAdjustmentLevels levels) {
        if (levels.brightnessLevel == 0 && levels.contrastLevel == 0 && levels.redLevel == 0 && levels.greenLevel == 0
                && levels.blueLevel == 0 && levels.gammaLevel == 0 && levels.saturationLevel == 0) {
            return image;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + levels.saturationLevel / 25f);
        // Contrast stretches around mid grey: -127 halves the spread, 127 doubles it.
        float contrast = (float) Math.pow(2, levels.contrastLevel / 127f);
        float shift = 128 * (1 - contrast);
        matrix.postConcat(new ColorMatrix(new float[] {
                contrast, 0, 0, 0, shift + levels.brightnessLevel + levels.redLevel,
                0, contrast, 0, 0, shift + levels.brightnessLevel + levels.greenLevel,
                0, 0, contrast, 0, shift + levels.brightnessLevel + levels.blueLevel,
                0, 0, 0, 1, 0 }));
        Bitmap adjusted = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(adjusted).drawBitmap(image, 0, 0, paint);
        if (levels.gammaLevel != 0) {
            // Gamma bends each channel: 25 lightens mid tones (exponent 1/2), -25 darkens them (2).
            int[] curve = new int[256];
            for (int i = 0; i < 256; i++) {
                curve[i] = (int) Math.round(255 * Math.pow(i / 255.0, Math.pow(2, -levels.gammaLevel / 25.0)));
            }
            int[] pixels = new int[adjusted.getWidth() * adjusted.getHeight()];
            adjusted.getPixels(pixels, 0, adjusted.getWidth(), 0, 0, adjusted.getWidth(), adjusted.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                pixels[i] = (p & 0xFF000000) | curve[(p >> 16) & 0xFF] << 16 | curve[(p >> 8) & 0xFF] << 8 | curve[p & 0xFF];
            }
            adjusted.setPixels(pixels, 0, adjusted.getWidth(), 0, 0, adjusted.getWidth(), adjusted.getHeight());
        }
        return adjusted;
    }

    /**
     * Turns an image into the data of a monochrome panel, dithered or half-toned as asked.
     *
     * @param image      the image
     * @param model      the printer model
     * @param printType  the panel the image is for
     * @param conversion how grey levels become black and white
     * @return the panel's BMP data, or null for colour, which keeps its 24 bpp image
     * @throws IOException if the image cannot be converted
     */
    public static byte[] applyMonoConversion(Bitmap image, PrinterModel model, PrintType printType, MonochromeConversion conversion) throws IOException {
        if (printType == PrintType.Color) {
            return null;
        }
        byte[] rgb = convertImageType(image, PrintType.Color);
        byte[] mono = null;
        if (conversion == MonochromeConversion.Diffusion) {
            mono = new Diffusion().apply(rgb, image.getWidth(), image.getHeight(), printType);
        } else if (conversion == MonochromeConversion.HalfTone_6x6 || conversion == MonochromeConversion.HalfTone_8x8) {
            mono = new HalfToneMono(model).apply(rgb, image.getWidth(), image.getHeight(), conversion);
        }
        // Without a conversion (and for the grey panels, which diffusion leaves alone) the panel's
        // plain format applies.
        return mono != null ? mono : convertImageType(image, printType);
    }

    /**
     * Decodes image data (BMP, PNG, JPEG...).
     *
     * @param data the encoded image
     * @return the image
     * @throws IOException if the data is no image
     */
    public static Bitmap imageDataToImage(byte[] data) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (image == null) {
            throw new IOException("The image data cannot be decoded");
        }
        return image;
    }

    /**
     * Encodes an image as BMP data for a panel: 24 bpp for colour, 8 bpp grey for the grey panels,
     * 1 bpp (luminance against mid grey) for the others.
     *
     * @param image     the image
     * @param printType the panel
     * @return the BMP data
     * @throws IOException if the image cannot be encoded
     */
    public static byte[] convertImageType(Bitmap image, PrintType printType) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        if (printType == PrintType.Color) {
            return new BitmapUtility().convertTo24Bpp(image, width, height);
        }
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
        }
        if (printType.getValue().startsWith("gray")) {
            int rowBytes = ((width + 3) / 4) * 4;
            byte[] rows = new byte[rowBytes * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rows[y * rowBytes + x] = (byte) pixels[y * width + x];
                }
            }
            return new BitmapUtility().convertTo8Bpp(rows, width, height);
        }
        return toMono(pixels, width, height);
    }

    /**
     * Decodes image data and encodes it as a 24 bpp BMP.
     *
     * @param data the encoded image
     * @return the 24 bpp BMP data; the pixel data starts at the offset in byte 10
     * @throws IOException if the data is no image
     */
    public static byte[] convertToRGB(byte[] data) throws IOException {
        return convertImageType(imageDataToImage(data), PrintType.Color);
    }

    /**
     * Makes a 1 bpp BMP from a 24 bpp BMP whose first byte of each pixel holds its grey level, as
     * the error diffusion leaves it.
     *
     * @param image  the 24 bpp BMP data
     * @param width  the width in pixels
     * @param height the height in pixels
     * @return the 1 bpp BMP data
     * @throws IOException if the image cannot be encoded
     */
    public static byte[] colorToMono(byte[] image, int width, int height) throws IOException {
        int rowBytes = width24Bytes(width);
        int[] grey = new int[width * height];
        for (int y = 0; y < height; y++) {
            // BMP rows run bottom-up.
            int row = image[10] + (height - 1 - y) * rowBytes;
            for (int x = 0; x < width; x++) {
                grey[y * width + x] = image[row + 3 * x] & 0xFF;
            }
        }
        return toMono(grey, width, height);
    }

    /**
     * @param width the width in pixels
     * @return the bytes in a row of a 24 bpp BMP, padded to 4
     */
    public static int width24Bytes(int width) {
        return ((width * 24 + 31) / 32) * 4;
    }

    /**
     * Applies a contrast curve to a grey level.
     *
     * @param value    the grey level
     * @param contrast -100..100; 0 leaves the level as it is, more steepens, less flattens
     * @return the new level, 0..255
     */
    public static long contrast(long value, int contrast) {
        long level = clamp(0, value & 255, 255);
        if (contrast == 0) {
            return level;
        }
        double factor = (100.0 + Math.max(-100, Math.min(100, contrast))) / 100.0;
        return clamp(0, Math.round(128 + (level - 128) * factor), 255);
    }

    /**
     * @return <code>value</code> held within <code>min</code>..<code>max</code>
     */
    public static long clamp(long min, long value, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Draws the <code>source</code> part of an image through a matrix into a bitmap that just holds
     * the result.
     */
    private static Bitmap transform(Bitmap image, Rect source, Matrix matrix, Paint paint) {
        RectF bounds = new RectF(source);
        matrix.mapRect(bounds);
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())), Bitmap.Config.ARGB_8888);
        result.setDensity(image.getDensity());
        Canvas canvas = new Canvas(result);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(matrix);
        canvas.drawBitmap(image, source, source, paint);
        return result;
    }

    /**
     * Packs grey levels, row by row from the top, into a 1 bpp BMP (palette: 0 black, 1 white).
     */
    private static byte[] toMono(int[] grey, int width, int height) throws IOException {
        int rowBytes = ((width + 31) / 32) * 4;
        byte[] rows = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (grey[y * width + x] >= MONO_THRESHOLD) {
                    rows[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return new BitmapUtility().convertTo1Bpp(rows, width, height);
    }
}
