package com.zebra.android.common.card.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;

import java.io.IOException;

/**
 * An interface, allows graphics data entry from outside of the SDK, via an instance or subclass.
 * 
 *
 */
public interface ZebraGraphics extends ZebraGraphicsI {


    /**
     * Prepares the drawing surface and must be called before any draw method or createImage. The
     * argument named image carries the PrintType. In ZebraCardGraphics, maxWidth and maxHeight can
     * only narrow the size given by the printer model and orientation; zero, negative or larger
     * values are ignored. With ZXPSeries8 in landscape, a maxWidth of 2000 keeps 1024, while 800
     * gives 800. A null backgroundColor keeps the previous fill color. A non-null context is used
     * to scale font sizes in the drawText methods and to build the views of the boxed drawText.
     * Each call replaces the surface, discarding earlier drawing, and resets the font to the
     * default.
     */
    void initialize(Context context, final int maxWidth, final int maxHeight, //
                           final OrientationType orientation, final PrintType image, final Integer backgroundColor);


    /**
     * Draws text at the specified X and Y location.
     *
     * @param text      text to draw
     * @param xPos      X Position on the canvas
     * @param yPos      Y Position on the canvas
     * @param fontSize  Size of the text
     * @param fontColor Color of the text
     */
    void drawText(final String text, final int xPos, final int yPos, final float fontSize, final int fontColor);

    /**
     * Draws rotated text at the specified X and Y location.
     *
     * @param text      text to draw
     * @param xPos      X Position on the canvas
     * @param yPos      Y Position on the canvas
     * @param rotation  Rotation of the text
     * @param fontSize  Size of the text
     * @param fontColor Color of the text
     */
    void drawText(final String text, final int xPos, final int yPos, final int rotation, //
                         final float fontSize, final int fontColor);

    /**
     * To draw text on the specified X and Y location. If the text exceeds the
     * given width and height then the text will be cut.
     *
     * @param text            text to draw
     * @param xPos            X Position on the canvas
     * @param yPos            Y Position on the canvas
     * @param maxWidth        Max width of the container
     * @param maxHeight       Max height of the container
     * @param alignment       Alignment of the text
     * @param fontSize        Size of the text to write
     * @param foregroundColor Color of the text to write
     * @param autoResize      Resize the text if maxWidth/maxHeight exceeds the container
     */
    void drawText(final String text, final int xPos, final int yPos, //
                         final int maxWidth, final int maxHeight, final int alignment, //
                         final float fontSize, final int foregroundColor, final boolean autoResize);

    /**
     * Draws an image at the specified X and Y location.
     *
     * @param image    Image in the form of byte[]
     * @param xPos     X Position on the canvas
     * @param yPos     Y Position on the canvas
     * @param width    Width of the image being drawn
     * @param height   Height of the image being drawn
     * @param alpha    Opacity value (0 to 100)
     * @param rotation Rotation of the image
     */
    void drawImage(byte[] image, int xPos, int yPos, int width, int height, float alpha, RotationType rotation)
            throws IOException, IllegalArgumentException;

    /**
     * Draws an image at the given position of the canvas.
     *
     * @param image    Image in the form of byte[]
     * @param position Offset position of the image
     * @param width    Width of the image being drawn
     * @param height   Height of the image being drawn
     * @param alpha    Opacity value (0 to 100)
     * @param rotation Rotation of the image
     */
    void drawImage(byte[] image, ImagePosition position, int width, int height, float alpha, RotationType rotation)
            throws IOException, IllegalArgumentException;

    /**
     * Draw a rectangle with the given dimension specifications.
     *
     * @param xPos          X axis start location
     * @param yPos          Y axis start location
     * @param width         Maximum width of the rectangle
     * @param height        Maximum height of the rectangle
     * @param strokeWidth   Width of the pen
     * @param outlineColor Color of the outline
     * @param fillColor        Color to fill the rectangle with
     */
    void drawRectangle(final int xPos, final int yPos, final int width, //
                              final int height, final float strokeWidth, final Integer outlineColor, //
                              final Integer fillColor);

    /**
     * Draws a line on top of the base image passed into the Initialize
     * method.
     *
     * @param start The starting point of the line
     * @param end   The ending point of the line
     * @param width The width of the line
     * @param color The color of the line
     */
    void drawLine(PointF start, PointF end, float width, int color);

    /**
     * Draw a rectangle with rounded corners.
     *
     *  @param xPos               X axis start location
     *  @param yPos               Y axis start location
     *  @param width              Maximum width of the rectangle
     *  @param height             Maximum height of the rectangle
     *  @param radius             The x and y radius of the oval used to round the corners
     *  @param strokeWidth        Width of the pen
     *  @param outlineColor       Color of the outline
     *  @param fillColor          Color to fill the rectangle with
     */
    void drawRoundedRectangle(final int xPos,  final int yPos, //
                                     final int width,  final int height, final float radius, //
                                     final float strokeWidth, final Integer outlineColor, final Integer fillColor);

    /**
     * Draw an ellipse with the given dimension specifications.
     *
     * @param xPos          X axis start location
     * @param yPos          Y axis start location
     * @param width         Maximum width of the ellipse
     * @param height        Maximum height of the ellipse
     * @param strokeWidth   Width of the pen
     * @param outlineColor Color of the outline
     * @param fillColor        Color to fill the ellipse
     */
    void drawEllipse(final int xPos, final int yPos, final int width, //
                            final int height, final int strokeWidth, final Integer outlineColor, //
                            final Integer fillColor);

    /**
     * Crops the image byte[] according to the given specs
     *
     * @param image     Image to crop
     * @param xPos      The coordinate of the left side of the rectangle
     * @param yPos      The coordinate of the top of the rectangle
     * @param maxWidth  The width of the cropped image
     * @param maxHeight The height of the cropped image
     * @return byte[] containing new image
     * @throws java.io.IOException          If IOException occurs
     */
    byte[] cropImage(byte[] image, int xPos, int yPos, int maxWidth, int maxHeight) throws IOException;

    /**
     * Sets the brightness of the image.
     *
     * @param brightness Value (-25 to 25)
     */
    void setBrightnessLevel(int brightness);

    /**
     * Set the contrast of the image.
     * 
     * @param contrast Value (-25 to 25)
     */
    void setContrastLevel(int contrast);

    /**
     * set the gamma of the image.
     * 
     * @param gamma Value (-25 to 25)
     */
    void setGammaLevel(int gamma);

    /**
     * set the saturation of the image
     * 
     * @param saturation Value (-25 to 25)
     */
    void setSaturationLevel(int saturation);

    /**
     * set the color scale of the image.
     * 
     * @param redScale Value (-25 to 25)
     * @param greenScale Value (-25 to 25)
     * @param blueScale Value (-25 to 25)
     */
    void setColorScale(int redScale, int greenScale, int blueScale);

    /**
     * Sets the type of monochrome conversion that needs to be applied to the image.
     * 
     * @param monoConversionType MonochromeConversion type (None, Monochrome, Grayscale, Sepia)
     */
    void monochromeConversionType(MonochromeConversion monoConversionType);

    /**
     * Gets the font.
     */
    Typeface getFont();

    /**
     * Sets the font for Card Renderer. Do not call this method with a null value.
     */
    void setFont(Typeface font);

    /**
     * Converts the passed in byte[] into an image (preferably a .bmp)
     *
     * @param image byte[] of the image
     * @return Image
     * @throws java.io.IOException          If IOException occurs
     */
    public Bitmap imageDataToImage(byte[] image) throws IllegalArgumentException, IOException;

    /**
     * Converts the passed in image into image data (byte[])
     *
     * @param image the image to convert
     * @throws java.io.IOException          If IOException occurs
     */
    public byte[] imageToImageData(Bitmap image) throws IllegalArgumentException, IOException;

    /**
     * Flags for the Paint used by the image draws, the text draws and createImage. Null is
     * accepted and passed to ImageUtils.getPaint unchanged. In ZebraCardGraphics, lines,
     * rectangles, rounded rectangles and ellipses always use getPaint(null), so these flags never
     * reach them. In the boxed drawText only the flags are copied to the TextView, through
     * setPaintFlags. The value persists across clear and initialize, since neither resets it.
     */
    void setPaintFlags(Integer paintFlags);
}
