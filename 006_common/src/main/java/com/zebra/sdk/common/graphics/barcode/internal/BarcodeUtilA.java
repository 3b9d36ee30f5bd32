/*
 * Renders a barcode onto the card canvas. Each subclass constructor picks a ZXing writer, a format
 * and default hints. drawBarcode then encodes the data into a bit matrix and paints it as black
 * and white pixels into a bitmap. It can add the formatted data as text above or below, then
 * rotates the bitmap and draws it at the given position. Setter values live in fields and the
 * shared hint map and apply on the next drawBarcode call, which needs setGraphics to have run
 * first.
 */
package com.zebra.sdk.common.graphics.barcode.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;

import java.util.EnumMap;
import java.util.Map;

public abstract class BarcodeUtilA implements BarcodeUtil
{
    /**
     * Hints passed to every encode call. Subclasses seed MARGIN and other entries in their
     * constructors, and setters replace entries by key.
     */
    protected Map<EncodeHintType,Object> encodingHints;
    protected Writer barcodeWriter;
    protected BarcodeFormat barcodeFormat;
    /**
     * Canvas taken from the ZebraCardGraphics in setGraphics; drawBarcode draws the finished
     * bitmap onto it.
     */
    private Canvas graphics = null;

    private ZebraGraphics zebraGraphics;
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * Unscaled size; getPaint converts it through ImageUtils.scaleFontSize when a Context is
     * available.
     */
    private float textSize = 8f;
    /**
     * NONE skips the text branch of drawBarcode, so no text is drawn and the bitmap keeps the
     * encoded height.
     */
    private HumanReadablePlacement placement = HumanReadablePlacement.NONE;
    private boolean displayStopStartChars = false;

    public BarcodeUtilA()
    {
        encodingHints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
    }

    protected void setGraphics(ZebraGraphics graphics) {
        this.zebraGraphics = graphics;
        // The cast throws ClassCastException for any ZebraGraphics that is not a
        // ZebraCardGraphics.
        this.graphics = ((ZebraCardGraphics)graphics).getCanvas();
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#drawBarcode(java.lang.String,
     * int, int, int, int, com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation)
     */
    @Override
    public void drawBarcode(String data, int xStart, int yStart, int width, int height, Rotation orientation)
            throws IllegalArgumentException, ZebraCardException {

        Bitmap bitmap = null;

        try
        {
            // The sizes below come from the returned matrix rather than from the width and height
            // arguments, so the bitmap follows whatever size the writer produced.
            BitMatrix result = barcodeWriter.encode(data, barcodeFormat, width, height, encodingHints);
            int resultWidth = result.getWidth();
            int resultHeight = result.getHeight();
            int[] pixels = new int[resultWidth * resultHeight];
            for (int y = 0; y < resultHeight; y++) {
                int offset = y * resultWidth;
                for (int x = 0; x < resultWidth; x++) {
                    // Row-major layout, one int per pixel, matching the stride of resultWidth
                    // passed to setPixels below.
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Paint paint;
            int humanReadableMessageYoffset = 0;

            if (this.placement != HumanReadablePlacement.NONE) {
                String humanReadableMessage = formatData(data);
                paint = getPaint(humanReadableMessage);

                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Height of the text band, from ascent to bottom. For example, ascent -20 and
                // bottom 6 give 26 pixels.
                int humanReadalbeMessageHeight = (int) (Math.abs(fontMetrics.ascent) + fontMetrics.bottom);
                // Difference between top and ascent, added to the baseline y below.
                float offset = (fontMetrics.top) - fontMetrics.ascent;

                if(placement == HumanReadablePlacement.TOP) {
                    // With the text on top, barcode rows start below the text band; for BOTTOM
                    // they stay at row 0.
                    humanReadableMessageYoffset = humanReadalbeMessageHeight;
                }

                bitmap = Bitmap.createBitmap(resultWidth, resultHeight + humanReadalbeMessageHeight, Bitmap.Config.ARGB_8888);
                // White fill so the text band is not left transparent.
                bitmap.eraseColor(Color.WHITE);
                bitmap.setPixels(pixels, 0, resultWidth, 0, humanReadableMessageYoffset, resultWidth, resultHeight);
                bitmap.setDensity(300);

                Canvas canvas = new Canvas(bitmap);
                canvas.setDensity(300);
                // x is the bitmap center because getPaint sets CENTER alignment. For BOTTOM with
                // resultHeight 100 and a 26-pixel band, baseline y is 100 + 26 + offset; for TOP
                // it is 26 + offset.
                canvas.drawText(humanReadableMessage, (resultWidth / 2), (placement == HumanReadablePlacement.TOP ? 0 : resultHeight) + humanReadalbeMessageHeight + offset, paint);
            }
            else {
                paint = ImageUtils.getPaint(zebraGraphics.getPaintFlags());
                bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
                bitmap.setDensity(300);
            }

            // An empty string is passed, so the bounds come only from the bitmap size and
            // orientation; they give the size used for the rotated image.
            RectF rect = ImageUtils.getRotatedStringBounds(this.graphics, paint, "", xStart, yStart, bitmap.getWidth(), bitmap.getHeight(), orientation.getValue());
            bitmap = ImageUtils.rotate(bitmap, (int)rect.width(), (int)rect.height(), orientation.getValue(), paint);

            graphics.drawBitmap(bitmap, xStart, yStart, paint);
        }
        catch(IllegalArgumentException ex)
        {
            // Invalid input reported by the writer reaches the caller unchanged; any other failure
            // is wrapped in ZebraCardException below.
            throw ex;
        }
        catch(Exception ex)
        {
            throw new ZebraCardException(ex.getLocalizedMessage(), ex);
        }
        finally
        {
            // Runs on success and on failure; the bitmap here is the one last assigned, which is
            // the rotated one if that step was reached.
            if(bitmap != null)
            {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    /* (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#getFont()
     */
    @Override
    public Typeface getFont(){
        return this.typeface;
    }

    /* (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#setFont(android.graphics.Typeface)
     */
    @Override
    public void setFont(Typeface fontType) {
        this.typeface = fontType;
    }

    /* (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#getTextSize()
     */
    @Override
    public float getTextSize() {
        return this.textSize;
    }

    /* (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#setTextSize(float)
     */
    @Override
    public void setTextSize(float fontSize) {
        this.textSize = fontSize;

    }

    /*
     * (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#setMessagePosition(com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement)
     */
    @Override
    public void setMessagePosition(HumanReadablePlacement placement) {
       this.placement = placement;
    }

    /*
     * A helper method for derived classes
     * @param displayChars
     */
    protected void setDisplayStartStop(boolean displayChars) {
        this.displayStopStartChars = displayChars;
    }

    /*
     * (non-Javadoc)
     * @see com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#setCharacterSet(java.lang.String)
     */
    @Override
    public void setCharacterSet(String characterSet) {
        encodingHints.put(EncodeHintType.CHARACTER_SET, characterSet);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#getMargin()
     */
    @Override
    public int getMargin() {
        // Relies on a MARGIN hint being present, and each constructor in these files puts one.
        // Going through toString accepts any stored type that prints as an integer.
        return Integer.parseInt(encodingHints.get(EncodeHintType.MARGIN).toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil#setMargin(int)
     */
    @Override
    public void setMargin(int value) {
        encodingHints.put(EncodeHintType.MARGIN, value);
    }

    /*
     * A helper method for putting data onto the barcode
     * @param data
     * @return string Data to set in the barcode.
     */
    private String formatData(String data) {
       switch(barcodeFormat)
       {
       case EAN_8:
           // Seven digits mean the check digit is absent, so it is appended to the printed text
           // only; data of other lengths is shown as given. The encoded bars come from the
           // unmodified data.
           if(data.length() == 7) {
               data = addEanChecksum(data);
           }
           break;
       case EAN_13:
           if(data.length() == 12) {
               data = addEanChecksum(data);
           }
           break;
       case CODE_39:
           if(displayStopStartChars) {
               // Adds asterisks around the printed text only; the data passed to the writer is
               // unchanged.
               data = String.format("*%s*", data);
           }
           break;
       default:
          break;
       }

      return data;
    }

    /*
     * Add checksum digit to ean13 or ean8 data
     */
    private String addEanChecksum(String data)
    {
        int weightedOddSum = 0;
        int evenSum = 0;
        int length = data.length();

        // The rightmost digit and every second digit leftward get weight 3; the loop below sums
        // the rest with weight 1.
        for (int i = length - 1; i >= 0; i -= 2) {
            weightedOddSum += (data.charAt(i) - '0');
        }

        for (int i = length - 2; i >= 0; i -= 2) {
            evenSum += (data.charAt(i) - '0');
        }

        // Adding to 1000 keeps the value non-negative before the modulo. For 400638133393, the
        // weighted digits 3,3,3,8,6,0 sum to 23, times 3 is 69. The others, 9,3,1,3,0,4, sum to
        // 20, and (1000 - 89) % 10 = 1.
        int checksum = (1000 - (evenSum + weightedOddSum * 3)) % 10;
        data += Integer.toString(checksum);

        return data;
    }

    /**
     * This method creates the paint that will be used for generating text
     *
     * @param rawData
     *            Text to be wrote out
     * @return The paint object
     */
    private Paint getPaint(String rawData) {
        Paint paint = ImageUtils.getPaint(zebraGraphics.getPaintFlags());
        paint.setColor(Color.BLACK);

        paint.setTypeface(this.typeface);

        Context context = ((ZebraCardGraphics)zebraGraphics).getContext();
        float scaledTextSize = textSize;
        // Without a Context, the raw textSize is used unchanged.
        if(context != null)
            scaledTextSize = ImageUtils.scaleFontSize(context, textSize);

        paint.setTextSize(scaledTextSize);

        paint.setTextAlign(Paint.Align.CENTER);
        // Set after the flags from ImageUtils.getPaint, so it overrides any antialias flag they
        // carried.
        paint.setAntiAlias(false);
        return paint;
    }
}
