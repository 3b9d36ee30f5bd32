package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.android.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;

import java.awt.Font;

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
    void drawBarcode(String data, int x, int y, int width, int height, Rotation rotation) throws IllegalArgumentException;

    /**
     * Draws a barcode at its own size, from its module width and height.
     *
     * @param data   The data value to encode.
     * @param x      The x position, from the upper left corner.
     * @param y      The y position, from the upper left corner.
     * @param rotation The rotation to use, counter-clockwise.
     * @throws IllegalArgumentException if the data cannot be encoded.
     */
    void drawBarcode(String data, int x, int y, Rotation rotation) throws IllegalArgumentException;

    /**
     * Sets the height of the barcode's bars, or of a two-dimensional symbol, in pixels.
     * @param height the height to set.
     */
    void setHeight(int height);

    /**
     * Sets the width of the narrowest bar or of one module, in pixels.
     * @param moduleWidth the module width to set.
     */
    void setModuleWidth(double moduleWidth);

    /**
     * Gets the font for human readable text for the barcodes drawn by this BarcodeUtil instance.
     */
    Font getFont();

    /**
     * Sets the font for human readable text for the barcodes drawn by this BarcodeUtil instance.
     * @param font the font to set; its size is in points.
     */
    void setFont(Font font);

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
