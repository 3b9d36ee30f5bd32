package com.zebra.sdk.common.card.graphics.barcode;

import android.graphics.Typeface;

import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;

/**
 * The BarcodeUtil interface represents an interface for
 * drawing barcodes to a {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} implementation.
 *
 * This base interface should be applicable to most barcode formats.
 */
public interface BarcodeUtil {
    /**
     * Draws a barcode to a {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} implementation.
     *
     * @param data   The data value to encode.
     * @param x      The x position, by default, from the upper left corner.
     * @param y      The y position, by default, from the upper left corner.
     * @param width  The width to use.
     * @param height The height to use.
     * @param rotation The rotation to use.
     * @throws IllegalArgumentException if the arguments are invalid.
     */
    void drawBarcode(String data, int x, int y, int width, int height, Rotation rotation) throws IllegalArgumentException, ZebraCardException;

    /**
     * Gets the font for human readable text for the barcodes drawn by this BarcodeUtil instance.
     */
    Typeface getFont();

    /**
     * Sets the font for human readable text for the barcodes drawn by this BarcodeUtil instance.
     * @param font the typeface value to set.
     */
    void setFont(Typeface font);

    /**
     * Gets the text size for the human readable text for the barcodes drawn by this BarcodeUtil instance.
     */
    float getTextSize();

    /**
     * Sets the text size for the human readable text for the barcodes drawn by this BarcodeUtil instance.
     * @param textSize the text size to set.
     */
    void setTextSize(float textSize);

    /**
     * Sets where the human readable text is placed relative to the barcode.
     *
     * @param placement the placement to use.
     */
    void setMessagePosition(HumanReadablePlacement placement);

    /**
     * Sets the character set field for the human readable text.
     *
     * @param characterSet The character set to be used.
     */
    void setCharacterSet(String characterSet);

    /**
     * Sets the margin for the barcode.
     *
     * @param margin The margin to be used for the barcode.
     */
    void setMargin(int margin);

    /**
     * Gets the margin for the barcode.
     */
    int getMargin();
}
