package com.zebra.sdk.common.card.graphics;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An interface with definitions of the graphics methods needed to render card graphics.
 */
public interface ZebraGraphics extends ZebraGraphicsI {
    /**
     * Initializes default values.
     * After initialization, the draw methods are ready to be called.
     *
     * @param width
     *            Width of the image.
     * @param depth
     *            Height of the image.
     * @param orientationType
     *            The orientation type of the image.
     * @param printType
     *            The print type.
     * @param backgroundColor
     *            The background color of the image.
     */
    void initialize(int width, int depth, OrientationType orientationType, PrintType printType, Color backgroundColor);

    /**
     * Creates a new {@link ZebraCardImageI} from the given filename.
     *
     * @param path
     *            The path of the image file.
     * @return The created {@link ZebraCardImageI}.
     * @throws IOException
     *             If an exception occurs reading the image from the path.
     */
    ZebraCardImageI createImage(String path) throws IOException;

    /**
     * Draws a line between the points (x1, y1) and (x2, y2)
     * in this graphics' context's coordinate system using the given width and in the this graphics's color.
     *
     * <p>
     *
     * For all negative values or zero for the x or y coordinates, auto correction is done to normalize it.
     *
     * <p>
     *
     * If the width is less than or equal to zero, then a hairline width  of 1 is used.
     *
     * <p>
     *
     * If the line is exactly horizontal, then the first (x1) and last (x2) point are passed to the printer.
     * If the line is exactly vertical, then the first (y1) and last (y2) point are passed to the printer.
     *
     * <p>
     *
     * <ul>
     * <li><b>ZXP Series 1:</b> Accepts both horizontal and vertical lines. May be drawn in any orientation.
     * <li><b>ZXP Series 3 and 7:</b> Only horizontal lines with a YMCKO printer, but vertical lines are accepted
     * when using an Ultra printer. May be drawn in the following orientations: portrait up, portrait down, auto port,
     * or reverse auto port.
     * <li><b>ZXP Series 8 and 9:</b> Accepts only horizontal lines. May be drawn in the following orientations:
     * landscape, reverse landscape, auto land, or reverse auto land.
     * </ul>
     *
     * @param x1
     *            The x-axis coordinate of the first endpoint.
     * @param y1
     *            The y-axis coordinate of the first endpoint.
     * @param x2
     *            The x-axis coordinate of the second endpoint.
     * @param y2
     *            The y-axis coordinate of the second endpoint.
     * @param width
     *            The width of the line in points.
     * @param borderColor
     *            The color of line.
     */
    void drawLine(int x1, int y1, int x2, int y2, float width, Color borderColor);

    /**
     * Draws the text given by the specified string using this
     * graphics's font and color. The baseline of the
     * first character is at position (x, y) in this
     * graphics context's coordinate system.
     *
     * @param text
     *            The XML-formatted string to be drawn.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param color
     *            The color of the text.
     */
    void drawText(String text, int x, int y, Color color);

    /**
     * Draws the text given by the specified string,
     * using this graphics's font and color, then rotated (in degrees) about the (x,y)
     * coordinates. The baseline of the
     * first character is at position (x, y) in this
     * graphics context's coordinate system.
     *
     * @param text
     *            The XML-formatted string to be drawn.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param angle
     *            The angle (in degrees) by which the text is rotated.
     * @param color
     *            The color of the text.
     */
    void drawText(String text, int x, int y, int angle, Color color);

    /**
     * <p>
     * Draws the XML-formatted text given by the specified string using this
     * graphics's font and color. The text will be condensed to fit inside the specified bounds.
     * So, the text could miss vertical alignment depending on the text's height in points (px).
     * The baseline of the first character is at position (x, y) in this
     * graphics context's coordinate system.
     * Horizontal alignment is set to left. Vertical alignment is set to top.
     * <p>
     * <table border=1 cellpadding=3 cellspacing=0 summary="The XML formatting String format.">
     * <tr><th>String</th><th>Description</th></tr>
     * <tr><td><code>\<b\>\</b\></code></td><td>Format the text bold.</td></tr>
     * <tr><td><code>\<i\>\</i\></code></td><td>Format the text italics.</td></tr>
     * <tr><td><code>\<u\>\</u\></code></td><td>Format the text underlined.</td></tr>
     * <tr><td><code>\<s\>\</s\></code></td><td>Format the text strike-through.</td></tr>
     * <tr><td><code>\&lt br \&gt</code></td><td>Break the line where the tag is inserted.</td></tr>
     * <tr><td><code>\&lt b \&gt</code></td><td>&lt ( "less than" ).</td></tr>
     * <tr><td><code>\&gt b \&gt</code></td><td>&gt ("greater than" ).</td></tr>
     * <tr><td><code>\&amp &nbsp&nbsp\</code></td><td>& < ampersand >.</td></tr>
     * <tr><td><code>\&&nbsp  &nbsp\</code></td><td>&#38; < ampersand ASCII code 38 >.</td></tr>
     * </table>
     * <p>
     * NOTE: Attempting to use this method with text that is too wide and consists of only one word
     * will cause that text to be truncated. Try using other drawText methods which trim and append ellipses instead.
     *
     * @param text  The XML-formatted string to be drawn.
     * @param x  The x-axis coordinate.
     * @param y  The y-axis coordinate.
     * @param boxWidth  The box's width. It must be greater than 0.
     * @param boxHeight  The box's height. It must be greater than 0.
     * @param angle  The angle (in degrees) by which the text is rotated.
     * @param color  The color of the text.
     * @throws IllegalArgumentException  If the box's dimensions values are invalid.
     */
    void drawText(String text, int x, int y, int boxWidth, int boxHeight,
                  int angle, Color color) throws IllegalArgumentException;

    /**
     * <p>
     * Draws the XML-formatted text given by the specified string using this
     * graphics's font and color. Vertical alignment is set to top.
     * <p>
     * <table border=1 cellpadding=3 cellspacing=0 summary="The XML formatting String format.">
     * <tr><th>String</th><th>Description</th></tr>
     * <tr><td><code>\<b\>\</b\></code></td><td>Format the text bold.</td></tr>
     * <tr><td><code>\<i\>\</i\></code></td><td>Format the text italics.</td></tr>
     * <tr><td><code>\<u\>\</u\></code></td><td>Format the text underlined.</td></tr>
     * <tr><td><code>\<s\>\</s\></code></td><td>Format the text strike-through.</td></tr>
     * <tr><td><code>\&lt br \&gt</code></td><td>Break the line where the tag is inserted.</td></tr>
     * <tr><td><code>\&lt b \&gt</code></td><td>&lt ( "less than" ).</td></tr>
     * <tr><td><code>\&gt b \&gt</code></td><td>&gt ("greater than" ).</td></tr>
     * <tr><td><code>\&amp &nbsp&nbsp\</code></td><td>& < ampersand >.</td></tr>
     * <tr><td><code>\&&nbsp  &nbsp\</code></td><td>&#38; < ampersand ASCII code 38 >.</td></tr>
     * </table>
     * <p>
     *
     * @param text  The XML-formatted string to be drawn.
     * @param x  The x-axis coordinate.
     * @param y  The y-axis coordinate.
     * @param boxWidth  The box's width. It must be greater than 0.
     * @param boxHeight  The box's height. It must be greater than 0.
     * @param angle  The angle (in degrees) by which the text is rotated.
     * @param horizontalTextAlignment  Horizontal text alignment.
     * @param verticalTextAlignment  Vertical text alignment.
     * @param color  The color of the text.
     * @throws IllegalArgumentException  If the box's dimensions values are invalid.
     */
    void drawText(String text, int x, int y, int boxWidth, int boxHeight, int angle,
                  TextAlignment horizontalTextAlignment, TextAlignment verticalTextAlignment,
                  Color color) throws IllegalArgumentException;

    /**
     * Draws the text given by the specified string
     * using this graphics's font and color. The baseline of the
     * first character is at position (x, y) in this
     * <p>Text is first condensed until it fits inside a given box.
     * graphics context's coordinate system.
     * <p>Horizontal alignment is set to left.
     * <p>Vertical alignment is set to top.
     * <p>Attempting to use this method with text that is too wide and consists of only one word
     * will cause that text to be truncated. Try using other drawText methods which trim and append ellipses instead.
     *
     * @param text
     *            The text to be drawn.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param boxWidth
     *            The box's width. It must be greater than 0.
     * @param boxHeight
     *            The box's height. It must be greater than 0.
     * @param angle
     *            The angle (in degrees) by which the text is rotated.
     * @param color
     *            The color of the text.
     * @param wrapText
     *            Whether text should be wrapped when too long.
     *
     * @throws IllegalArgumentException
     *             If the box's dimensions values are invalid.
     */
    void drawText(String text, int x, int y, int boxWidth, int boxHeight, int angle,
                  Color color, boolean wrapText) throws IllegalArgumentException;

    /**
     * Draws the text given by the specified string
     * using this graphics's font and color. The baseline of the
     * first character is at position (x, y) in this
     * <p>Text is first condensed until it fits inside a given box.
     * graphics context's coordinate system.
     * <p>Vertical alignment is set to top.
     *
     * @param text
     *            The text to be drawn.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param boxWidth
     *            The box's width. It must be greater than 0.
     * @param boxHeight
     *            The box's height. It must be greater than 0.
     * @param angle
     *            The angle (in degrees) by which the text is rotated.
     * @param horizontalTextAlignment
     *            Horizontal text alignment.
     * @param verticalTextAlignment
     *            Vertical text alignment.
     * @param color
     *            The color of the text.
     * @param wrapText
     *            Whether text should be wrapped when too long.
     *
     * @throws IllegalArgumentException
     *             If the box's dimensions values are invalid.
     */
    void drawText(String text, int x, int y, int boxWidth, int boxHeight, int angle,
                  TextAlignment horizontalTextAlignment, TextAlignment verticalTextAlignment,
                  Color color, boolean wrapText) throws IllegalArgumentException;

    /**
     * Draws the specified image at the specified coordinates.
     *
     * @param imageData
     *            The bytes array of the image to be drawn.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param width
     *            The width of the image's rendering. This will not
     *            affect the real image's width. A value of 0 will
     *            keep the image's width.
     * @param height
     *            The height of the image's rendering. This will not
     *            affect the real image's height. A value of 0 will
     *            keep the image's height.
     * @param sharpness  A value between 0 (blurry) and 1 (crisp) indicating how much sharpness will be performed.
     *                   A value of 0.5 represents a no change in amount of sharpness.
     * @param rotation
     *            The image's rotation. Set to null for no rotation.
     *
     * @throws IOException
     *             If there is a problem reading the image.
     * @throws IllegalArgumentException
     *             If sharpness is not within the range of [0, 1]
     */
    void drawImage(byte[] imageData, int x, int y, int width, int height,
                   float sharpness, RotationType rotation) throws IOException, IllegalArgumentException;

    /**
     * Draws the specified image at the specified position.
     *
     * @param image
     *            The bytes array of the image to be drawn.
     * @param imagePosition
     *            The position.
     * @param width
     *            The width of the image's rendering. This will not
     *            affect the real image's width. A value of 0 will
     *            keep the image's width.
     * @param height
     *            The height of the image's rendering. This will not
     *            affect the real image's height. A value of 0 will
     *            keep the image's height.
     * @param sharpness  A value between 0 (blurry) and 1 (crisp) indicating how much sharpness will be performed.
     *                   A value of 0.5 represents a no change in amount of sharpness.
     * @param rotation
     *            The image's rotation. Set to null for no rotation.
     *
     * @throws IOException
     *             If there is a problem reading the image.
     * @throws IllegalArgumentException
     *             If sharpness is not within the range of [0, 1]
     */
    void drawImage(byte[] image, ImagePosition imagePosition, int width,
                   int height, float sharpness, RotationType rotation) throws IOException, IllegalArgumentException;

    /**
     * Draw a rectangle.
     *
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param width
     *            The width of the rectangle's rendering.
     * @param height
     *            The height of the rectangle's rendering.
     * @param borderWidth
     *            The width of border's rendering.
     * @param borderColor
     *            The color of border's rendering.
     * @param fillColor
     *            The color of the fill's rendering. A value of null will keep it empty.
     */
    void drawRectangle(int x, int y, int width, int height,
                       float borderWidth, Color borderColor, Color fillColor);

    /**
     * Draw a rounded rectangle. If either width or height is 0,<br>
     * it will not be rendered.
     *
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param width
     *            The width of the rectangle's rendering.
     * @param height
     *            The height of the rectangle's rendering.
     * @param arcWidth
     *            The width of the arc's rendering.
     * @param arcHeight
     *            The height of the arc's rendering.
     * @param borderColor
     *            The color of border's rendering.
     * @param fillColor
     *            The color of the fill's rendering. A value of null will keep it empty.
     */
    void drawRoundedRectangle(int x, int y, int width,
                              int height, float arcWidth, float arcHeight, Color borderColor, Color fillColor);

    /**
     * Draw an ellipse.
     *
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param a
     *            The semi-major radius of the ellipse.
     * @param b
     *            The semi-minor radius of the ellipse.
     * @param thickness
     *            The thickness or width of the ellipse's arc.
     * @param borderColor
     *            The color of the ellipse.
     * @param fillColor
     *            The fill color of the ellipse.
     */
    void drawEllipse(int x, int y, int a, int b, int thickness, Color borderColor, Color fillColor);

    /**
     * Crops the image to the specified dimensions.
     *
     * @param imageData
     *            The image's bytes.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param width
     *            The crop's width. It must be greater than 0.
     * @param height
     *            The crop's height. It must be greater than 0.
     * @return The cropped image's bytes.
     * @throws IOException
     *             If there is a problem reading the image.
     */
    byte[] cropImage(byte[] imageData, int x, int y, int width, int height) throws IOException;

    /**
     * Extracts the parts of the image that will be printed in the black panel.
     *
     * @param imageData
     *            The image's bytes.
     * @param x
     *            The x-axis coordinate.
     * @param y
     *            The y-axis coordinate.
     * @param width
     *            The extraction area's width. It must be greater than 0.
     * @return {@link com.zebra.sdk.common.card.graphics.containers.ExtractedImages}
     *         The {@link com.zebra.sdk.common.card.graphics.containers.ExtractedImages} class
     *         that contains the extracted parts of the image.
     * @throws IOException
     *             If there is a problem reading the image.
     * @throws IllegalArgumentException
     *             If the storage folder cannot be located,
     *             because of an invalid path or restricted permissions
     */
    ExtractedImages extractBlackImageData(byte[] imageData, int x, int y, int width)
            throws IllegalArgumentException, IOException;

    /**
     * Sets the monochrome conversion type used to reduce image file size.
     *
     * @param monoConversion
     *            The monochrome conversion type.
     */
    void monochromeConversionType(MonochromeConversion monoConversion);

    /**
     * Sets the image's brightness level.
     *
     * @param brightnessLevel
     *            A value between -100 (dark) and 100 (bright).
     */
    void setBrightnessLevel(int brightnessLevel);

    /**
     * Sets the image's contrast level.
     *
     * @param contrastLevel
     *            A value between -100 (low) and 100 (high).
     */
    void setContrastLevel(int contrastLevel);

    /**
     * Sets the image's gamma level.
     *
     * @param gammaLevel
     *            A value between -100 (dark) and 100 (bright).
     */
    void setGammaLevel(int gammaLevel);

    /**
     * Sets the image's saturation level.
     *
     * @param saturationLevel
     *            A value between -100 (dark) and 100 (bright).
     */
    void setSaturationLevel(int saturationLevel);

    /**
     * Sets the image's RGB color scale.
     *
     * @param redScale
     *            A value between -100 (dark) and 100 (bright).
     * @param greenScale
     *            A value between -100 (dark) and 100 (bright).
     * @param blueScale
     *            A value between -100 (dark) and 100 (bright).
     */
    void setColorScale(int redScale, int greenScale, int blueScale);

    /**
     * Sets this graphics's font used in drawings
     * from now on.
     *
     * @param font
     *            The font.
     */
    void setFont(Font font);

    /**
     * Sets the rendering hints used in drawings.
     *
     * @param renderingHints
     *            The rendering hints.
     */
    void setRenderingHints(RenderingHints renderingHints);

    /**
     * Converts the image into bytes.
     *
     * @param image
     *            The image to be converted.
     * @return The image's bytes.
     * @throws IOException
     *             If there is a problem reading the image.
     */
    byte[] imageToImageData(BufferedImage image) throws IOException, IllegalArgumentException;

    /**
     * Converts the image's bytes into an image.
     *
     * @param imageData
     *            The image's bytes.
     * @return The bytes converted into an image.
     * @throws IOException
     *             If there is a problem reading the image.
     */
    BufferedImage imageDataToImage(byte[] imageData) throws IOException, IllegalArgumentException;
}
