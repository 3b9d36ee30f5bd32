package com.zebra.android.common.graphics.barcode.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.zebra.android.common.card.graphics.ZebraCardGraphics;
import com.zebra.android.common.card.graphics.ZebraGraphics;
import com.zebra.android.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.android.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.android.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.android.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.EnumMap;
import java.util.Map;

/**
 * BarcodeUtilA is for creating the bitmap representation of a supported Barcode format.
 */
public abstract class BarcodeUtilA implements BarcodeUtil {

    /**
     * Subclass constructors must set barcodeWriter and barcodeFormat before drawBarcode is called.
     */
    protected Writer barcodeWriter;
    /**
     * Passed to the writer on every draw. setMargin adds to this map, and the hints overload of
     * drawBarcode replaces it for this and all later draws.
     */
    protected Map<EncodeHintType, Object> encodingHints = new EnumMap<>(EncodeHintType.class);
    protected BarcodeFormat barcodeFormat;

    private ZebraGraphics zebraGraphics;
    private Canvas graphics = null;
    private Typeface typeface = Typeface.DEFAULT;
    private float textSize = 12;
    private HumanReadablePlacement placement = HumanReadablePlacement.NONE;

    /**
     * The graphics must be a ZebraCardGraphics, since its canvas and context are taken through
     * this cast.
     */
    protected void setGraphics(ZebraGraphics zebraGraphics) {
        this.zebraGraphics = zebraGraphics;
        this.graphics = ((ZebraCardGraphics) zebraGraphics).getCanvas();
    }

    @Override
    public void drawBarcode(String dataToEncode, int x, int y, Rotation rotation) throws ZebraCardException {
        // A width and height of 0 let the writer use the barcode's own minimum size.
        this.drawBarcode(dataToEncode, x, y, 0, 0, rotation);
    }

    @Override
    public void drawBarcode(String dataToEncode, int x, int y, int widthInPixels, int heightInPixels, Rotation rotation, Map<EncodeHintType, Object> encodingHints) throws ZebraCardException {
        this.encodingHints = encodingHints;
        // The given map stays in use after this call and replaces any margin set earlier through
        // setMargin.
        this.drawBarcode(dataToEncode, x, y, widthInPixels, heightInPixels, rotation);
    }

    @Override
    public void drawBarcode(String dataToEncode, int x, int y, int widthInPixels, int heightInPixels, Rotation rotation) throws ZebraCardException {
        try {
            // create BitMatrix from barcode
            BitMatrix bitMatrix = barcodeWriter.encode(dataToEncode, barcodeFormat, widthInPixels, heightInPixels, encodingHints);
            int matrixWidth = bitMatrix.getWidth();
            int matrixHeight = bitMatrix.getHeight();

            // create a pixel array to be used in the bitmap
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int row = 0; row < matrixHeight; row++) {
                int rowStart = row * matrixWidth;
                for (int col = 0; col < matrixWidth; col++) {
                    // Row-major ARGB pixels: set modules become opaque black (0xFF000000), others
                    // opaque white (0xFFFFFFFF).
                    pixels[rowStart + col] = bitMatrix.get(col, row) ? -16777216 : -1;
                }
            }

            // create bitmap from pixel array
            int topOffset = 0;
            Bitmap bmp;
            if (placement != HumanReadablePlacement.NONE) {
                // create paint and use it to get the font metrics
                Paint paint = getPaint(dataToEncode);

                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // top is a negative number
                topOffset = (int) Math.abs(fontMetrics.top);
                // space between ascent and top of font
                float textAndBarcodeSpacing = fontMetrics.top - fontMetrics.ascent;

                // vertical position of the barcode within the bitmap; non-zero only
                // when the text is placed above the barcode.
                int heightForText = 0;

                // set code placement value
                if (placement == HumanReadablePlacement.TOP) {
                    // text above
                    heightForText = topOffset;
                    // The barcode is drawn 14 rows down and topOffset turns negative. Math.abs
                    // below keeps the added height positive in both cases.
                    topOffset = topOffset * -1;
                }

                // create a bitmap tall enough for the barcode plus the text.
                // Fill it with white and draw the barcode pixels into it.
                bmp = Bitmap.createBitmap(matrixWidth, matrixHeight + Math.abs(topOffset), Bitmap.Config.ARGB_8888);
                // Rows not covered by the barcode pixels are filled white.
                bmp.eraseColor(-1);
                bmp.setPixels(pixels, 0, matrixWidth, 0, heightForText, matrixWidth, matrixHeight);
                bmp.setDensity(300);

                // draw barcode and human text on bitmap
                Canvas tempCanvas = new Canvas(bmp);
                tempCanvas.setDensity(300);
                // Centre alignment with x = matrixWidth / 2 centres the text. Below the barcode
                // with H = 100, top -14 and ascent -11, the baseline is at 100 + 14 - 3 = 111 in a
                // 114-row bitmap.
                tempCanvas.drawText(dataToEncode, matrixWidth / 2, (placement == HumanReadablePlacement.TOP ? 0 : matrixHeight) + Math.abs(topOffset) + textAndBarcodeSpacing, paint);
            } else {
                // create bitmap and set pixels
                bmp = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                bmp.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                bmp.setDensity(300);
            }

            // The height passed here includes the text rows, so the text rotates with the barcode.
            Bitmap tempCanvasBmp =
                    ImageUtils.rotate(
                            bmp,
                            matrixWidth,
                            matrixHeight + Math.abs(topOffset),
                            rotation.getValue(),
                            ImageUtils.getPaint(null));

            // draw barcode bitmap on canvas
            graphics.drawBitmap(tempCanvasBmp, x, y, ImageUtils.getPaint(null));
        }
        catch (Exception ex) {
            // Any failure, including the writer rejecting the data, is rethrown as
            // ZebraCardException with the cause kept.
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public Typeface getFont() {
        return typeface;
    }

    @Override
    public void setFont(Typeface fontFace) {
        typeface = fontFace;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Sets the position of where the human readable text should show.
     *
     * @param placement Enumeration value.
     */
    @Override
    public void setMessagePosition(HumanReadablePlacement placement) {
        this.placement = placement;
    }

    /**
     * Returns a Paint object configured for drawing the human readable text.
     *
     * @return Paint object
     */
    private Paint getPaint(String value) {
        Paint paint = ImageUtils.getPaint(null);

        paint.setColor(-16777216);
        paint.setTypeface(typeface);
        Context context = ((ZebraCardGraphics) zebraGraphics).getContext();
        float scaledTextSize = textSize;
        if (context != null) {
            // The scaled size is used for this paint only; getTextSize still returns the size
            // that was set.
            scaledTextSize = ImageUtils.scaleFontSize(context, textSize);
        }
        paint.setTextSize(scaledTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // turn off anti-aliasing
        paint.setAntiAlias(false);

        return paint;
    }
}
