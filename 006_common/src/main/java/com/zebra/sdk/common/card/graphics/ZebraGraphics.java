package com.zebra.sdk.common.card.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;

import java.io.IOException;

/**
 * The interface ZebraGraphics is for use with a seamless cross-platform V2 graphics library.
 */
public interface ZebraGraphics extends ZebraGraphicsI {

    /**
     * Initializes a ZebraGraphics object for use with image conversion.
     *
     * @param context			The context to use for bitmap manipulation.  This parameter may be null if no bitmap manipulation will be performed.
     * @param width				The width of the graphics object.  This parameter is only used when generating a label (ZPL or CPCL).
     * @param height			The height of the graphics object.  This parameter is only used when generating a label (ZPL or CPCL).
     * @param orientation		The orientation to use.  If a value of null is passed, the default orientation will be used.  See notes below.
     * @param printType			The print type (color vs. monochrome).  If a value of null is passed, the default print type will be used.  See notes below.
     * @param backgroundColor	The background color when image conversion is used to generate a rectangle.
     *
     *                          Notes: <br>
     *                          1. It is recommended that the context represent a container for generating the content,
     *                          such as a type of Activity class.  A good way to get the context is to use
     *                          something similar to the following code:  <br>
     *                          <pre>{@code
     *                          Context context = getWindow().getContext();
     *                          }</pre>
     *                          In case this is not possible, Android has a somewhat hidden method in ActivityThread to perform this task.
     *                          <pre>{@code
     *                          Context context = ActivityThread.currentActivityThread().getSystemContext();
     *                          }</pre>
     *                          Either way the context is retrieved, once there is a ZebraGraphics object, the global context should never
     *                          change so this initialize method should only be called once.<br><br>
     *                          2. The reason for a default orientation and print type is for backwards compatibility with the V1 library.
     *                          The default orientation and print type will be used anywhere parameters with null are passed.<br>
     */
    void initialize(Context context, int width, int height, OrientationType orientation, PrintType printType, Integer backgroundColor);

    /**
     * Draws a line.  When the orientation of the ZebraGraphics object is set to portrait, the line will be drawn in portrait orientation.
     *
     * @param source		The starting point of the line.
     * @param dest			The ending point of the line.
     * @param lineWidth		The thickness of the line to draw.
     * @param color			The color of the line.
     */
    void drawLine(PointF source, PointF dest, float lineWidth, int color);

    /**
     * Draws text in font A at the desired location.  When the orientation of the ZebraGraphics object is set to portrait, the font will be drawn sideways.
     *
     * @param text The text data to draw.
     * @param x The x coordinate that represents the starting point for the text.
     * @param y The y coordinate that represents the starting point for the text.
     * @param fontSize The font size to draw the text with.  This is only used by script based graphics.
     * @param color The color of the text.
     *
     * Additional Detail: For image conversion, the y coordinate must be adjusted to represent the bottom of the text.  In the following example, the text
     * starts at coordinate 20, 10.
     *        30-----------------Y
     *        |
     *        |
     *        |        10             20
     *        |        Hello World!
     *        |
     *        0---------------------X
     */
    void drawText(String text, int x, int y, float fontSize, int color);

    /**
     * Draws text in font A (or other fonts with ID 0) at the desired location and rotation.  This method can handle any rotation, and will internally
     * choose the optimal rotation type to generate the text.  When the orientation of the ZebraGraphics object is set to portrait, the font will be drawn sideways.
     *
     * @param text The text data to draw.
     * @param x The x coordinate that represents the starting point for the text.  The preferred orientation is the
     *          bottom-left corner of the text prior to rotation.
     * @param y The y coordinate that represents the starting point for the text.  The preferred orientation is the
     *          bottom-left corner of the text prior to rotation.
     *
     *          For script based graphics, x and y can represent any corner of the text.
     *
     * @param rotation The rotation of the text to use.  When using a rotation of 45, the text will render at
     *                 the same baseline as a rotation of 0.  If the text is to span multiple lines, then multiline mode
     *                 should be used in this style of printing (otherwise, the text will go off of the page).
     *                 Text that prints at an angle greater than 0 can be changed into an image and then rotated.
     *
     * @param fontSize The font size to draw the text with.  This is only used by script based graphics.
     * @param color The color of the text.
     */
    void drawText(String text, int x, int y, int rotation, float fontSize, int color);

    /**
     * Draws text in the given font at the desired location and rotation with a given size and alignment.  This method can handle any rotation, and will internally
     * choose the optimal rotation type to generate the text.  When the orientation of the ZebraGraphics object is set to portrait, the font will be drawn sideways.
     *
     * @param text The text data to draw.
     * @param x The x coordinate of the top, left corner of the box in which the text will be drawn.
     * @param y The y coordinate of the top, left corner of the box in which the text will be drawn.
     * @param width The width of the box in which the text will be drawn.
     * @param height The height of the box in which the text will be drawn.
     *
     *          For script based graphics, x and y can represent any corner of the text.
     *
     * @param rotation The rotation of the text to use.  When using a rotation of 45, the text will render at
     *                 the same baseline as a rotation of 0.  If the text is to span multiple lines, then multiline mode
     *                 should be used in this style of printing (otherwise, the text will go off of the page).
     *                 Text that prints at an angle greater than 0 can be changed into an image and then rotated.
     *
     * @param fontSize The font size to draw the text with.
     * @param color The color of the text.
     */
    void drawText(String text, int x, int y, int width, int height, int rotation, float fontSize, int color) throws IllegalArgumentException;

    /**
     * Draws (possibly bolded) text in the given font at the desired location and rotation with a given size and alignment.  This method can handle any rotation, and will internally
     * choose the optimal rotation type to generate the text.  When the orientation of the ZebraGraphics object is set to portrait, the font will be drawn sideways.
     *
     * @param text The text data to draw.
     * @param x The x coordinate of the top, left corner of the box in which the text will be drawn.
     * @param y The y coordinate of the top, left corner of the box in which the text will be drawn.
     * @param width The width of the box in which the text will be drawn.
     * @param height The height of the box in which the text will be drawn.
     *
     *          For script based graphics, x and y can represent any corner of the text.
     *
     * @param rotation The rotation of the text to use.  When using a rotation of 45, the text will render at
     *                 the same baseline as a rotation of 0.  If the text is to span multiple lines, then multiline mode
     *                 should be used in this style of printing (otherwise, the text will go off of the page).
     *                 Text that prints at an angle greater than 0 can be changed into an image and then rotated.
     *
     * @param fontSize The font size to draw the text with.
     * @param color The color of the text.
     * @param makeBold Whether the text should be bolded.
     */
    void drawText(String text, int x, int y, int width, int height, int rotation, float fontSize, int color, boolean makeBold) throws IllegalArgumentException;

    /**
     * Draws text in the given font at the desired location and rotation with a given size and alignment.  This method can handle any rotation, and will internally
     * choose the optimal rotation type to generate the text.  When the orientation of the ZebraGraphics object is set to portrait, the font will be drawn sideways.
     *
     * @param text The text data to draw.
     * @param x The x coordinate of the top, left corner of the box in which the text will be drawn.
     * @param y The y coordinate of the top, left corner of the box in which the text will be drawn.
     * @param width The width of the box in which the text will be drawn.
     * @param height The height of the box in which the text will be drawn.
     *
     *          For script based graphics, x and y can represent any corner of the text.
     *
     * @param rotation The rotation of the text to use.  When using a rotation of 45, the text will render at
     *                 the same baseline as a rotation of 0.  If the text is to span multiple lines, then multiline mode
     *                 should be used in this style of printing (otherwise, the text will go off of the page).
     *                 Text that prints at an angle greater than 0 can be changed into an image and then rotated.
     *
     * @param horizontalAlignment The horizontal alignment of the text to draw, inside of the width and height boundary passed in.
     * @param verticalAlignment The vertical alignment of the text to draw, inside of the width and height boundary passed in.  This parameter is not supported for CPCL.
     * @param fontSize The font size to draw the text with.
     * @param color The color of the text.
     */
    void drawText(String text, int x, int y, int width, int height, int rotation, TextAlignment horizontalAlignment, TextAlignment verticalAlignment, float fontSize, int color) throws IllegalArgumentException;

    /**
     * Draws (possibly bolded) text in the given font at the desired location and rotation with a given size and alignment.  This method can handle any rotation, and will internally
     * choose the optimal rotation type to generate the text.  When the orientation of the ZebraGraphics object is set to portrait, the font will be drawn sideways.
     *
     * @param text The text data to draw.
     * @param x The x coordinate of the top, left corner of the box in which the text will be drawn.
     * @param y The y coordinate of the top, left corner of the box in which the text will be drawn.
     * @param width The width of the box in which the text will be drawn.
     * @param height The height of the box in which the text will be drawn.
     *
     *          For script based graphics, x and y can represent any corner of the text.
     *
     * @param rotation The rotation of the text to use.  When using a rotation of 45, the text will render at
     *                 the same baseline as a rotation of 0.  If the text is to span multiple lines, then multiline mode
     *                 should be used in this style of printing (otherwise, the text will go off of the page).
     *                 Text that prints at an angle greater than 0 can be changed into an image and then rotated.
     *
     * @param horizontalAlignment The horizontal alignment of the text to draw, inside of the width and height boundary passed in.
     * @param verticalAlignment The vertical alignment of the text to draw, inside of the width and height boundary passed in.  This parameter is not supported for CPCL.
     * @param fontSize The font size to draw the text with.
     * @param color The color of the text.
     * @param makeBold Whether the text should be bolded.
     */
    void drawText(String text, int x, int y, int width, int height, int rotation, TextAlignment horizontalAlignment, TextAlignment verticalAlignment, float fontSize, int color, boolean makeBold) throws IllegalArgumentException;

    /**
     * Draws an image to the label.
     *
     * @param imageData 	The graphic data as a byte array, which represents a bitmap (BMP) image.
     * @param x				The x coordinate that represents the upper-left corner where the image will start when printed.
     * @param y				The y coordinate that represents the upper-left corner where the image will start when printed.
     * @param imageWidth	The final width of the image to be printed.  If no value is passed, the size is assumed to match the original.
     * 						If the original image is from another platform image, the size might not be set properly, in which case it could end up being too big for the page.
     * @param imageHeight	The final height of the image to be printed.  If no value is passed, the size is assumed to match the original.
     * 						If the original image is from another platform image, the size might not be set properly, in which case it could end up being too big for the page.
     * @param rotation		The rotation of the image to use.  Certain types of rotation will use more memory.
     * @param rotationType	The rotation type to use.
     *
     * Image Rotation:
     * Images can be rotated using a different method depending on the rotation value and rotation type provided.
     * The length and width parameters are ignored when using image rotation; the image will be printed at the original
     * dimensions regardless of what is passed in.  Translation can occur in one of three different methods when
     * image rotation is used: newer printer model firmware translation, newer printer model firmware translation using
     * prerotation, and image manipulation.  It is assumed that all bitmaps should be directly  programmed into the printer's memory.
     * Several parameters are used when determining which method should be used.
     *
     * Image Rotation:
     * Image rotation can occur on the client device prior to being sent to the printer (prerotation), on the printer
     * itself, or with the aid of an old Zebra font that has been mapped with the bitmap in the printer's memory.
     *
     * The preferred method of rotation for supported printers is rotation on the printer.  In this case, an image writes
     * directly to the printer's memory and is retrieved by a separate rotation tag that also contains the angle to use.
     * The second best method is rotation using a prerotated image.  In this case, the image data will be sent down using
     * the both the large memory method and prerotated image at the same time.  This mode also behaves similar to the standard
     * image mode when the rotation value of 0 is used.  The fallback method is drawing an image (using the small memory method)
     * that can be rotated.  In this case, the image data will be sent out using only the small memory method.  This will
     * fail if the image takes up too much space on the page.
     *
     * Notes:
     * 1. When using prerotation, this method is not guaranteed to work with high angles.
     * 2. When using prerotation, this method may crash on low memory systems.
     * 3. When using prerotation, only the large memory method is used (there is no fallback method).
     */
    void drawImage(byte[] imageData, int x, int y, int imageWidth, int imageHeight, float rotation, RotationType rotationType) throws IOException, IllegalArgumentException;

    /**
     * Draws an image to the label.
     *
     * @param imageData 	The graphic data as a byte array, which represents a bitmap (BMP) image.
     * @param position		The position of the image to be used, see the ImagePosition class for more information.
     * @param imageWidth	The final width of the image to be printed.  If no value is passed, the size is assumed to match the original.
     * 						If the original image is from another platform image, the size might not be set properly, in which case it could end up being too big for the page.
     * @param imageHeight	The final height of the image to be printed.  If no value is passed, the size is assumed to match the original.
     * 						If the original image is from another platform image, the size might not be set properly, in which case it could end up being too big for the page.
     * @param rotation		The rotation of the image to use.  Certain types of rotation will use more memory.
     * @param rotationType	The rotation type to use.
     *
     * Image Rotation:
     * Images can be rotated using a different method depending on the rotation value and rotation type provided.
     * The length and width parameters are ignored when using image rotation; the image will be printed at the original
     * dimensions regardless of what is passed in.  Translation can occur in one of three different methods when
     * image rotation is used: newer printer model firmware translation, newer printer model firmware translation using
     * prerotation, and image manipulation.  It is assumed that all bitmaps should be directly  programmed into the printer's memory.
     * Several parameters are used when determining which method should be used.
     *
     * Image Rotation:
     * Image rotation can occur on the client device prior to being sent to the printer (prerotation), on the printer
     * itself, or with the aid of an old Zebra font that has been mapped with the bitmap in the printer's memory.
     *
     * The preferred method of rotation for supported printers is rotation on the printer.  In this case, an image writes
     * directly to the printer's memory and is retrieved by a separate rotation tag that also contains the angle to use.
     * The second best method is rotation using a prerotated image.  In this case, the image data will be sent down using
     * the both the large memory method and prerotated image at the same time.  This mode also behaves similar to the standard
     * image mode when the rotation value of 0 is used.  The fallback method is drawing an image (using the small memory method)
     * that can be rotated.  In this case, the image data will be sent out using only the small memory method.  This will
     * fail if the image takes up too much space on the page.
     *
     * Notes:
     * 1. When using prerotation, this method is not guaranteed to work with high angles.
     * 2. When using prerotation, this method may crash on low memory systems.
     * 3. When using prerotation, only the large memory method is used (there is no fallback method).
     */
    void drawImage(byte[] imageData, ImagePosition position, int imageWidth, int imageHeight, float rotation, RotationType rotationType) throws IOException, IllegalArgumentException;

    /**
     * Draws a rectangle on the label.
     *
     * @param left
     *            Left edge of the Rectangle
     * @param top
     *            The top edge of the rectangle
     * @param right
     *            The right edge of the rectangle
     * @param bottom
     *            The bottom edge of the rectangle
     * @param lineWidth
     *            The line width of the rectangle.
     * @param lineColor
     *            The line color of the rectangle.
     * @param fillColor
     *            The fill color of the rectangle.
     */
    void drawRectangle(int left, int top, int right, int bottom, float lineWidth, Integer lineColor, Integer fillColor);


    /**
     * Draws a rounded rectangle on the label.
     *
     * @param left
     *          Left edge of the Rectangle
     * @param top
     *          The top edge of the rectangle
     * @param right
     *          The right edge of the rectangle
     * @param bottom
     *          The bottom edge of the rectangle
     * @param xRadius
     *          The x-radius of the oval corners.
     * @param yRadius
     *          The y-radius of the oval corners.
     * @param lineColor
     *          The line color of the rectangle.
     * @param fillColor
     *          The fill color of the rectangle.
     */
    void drawRoundedRectangle(int left, int top, int right, int bottom, float xRadius, float yRadius, Integer lineColor, Integer fillColor);



    /**
     * Draws an ellipse on the label.
     *
     * @param left
     *            Left edge of the ellipse.
     * @param top
     *            The top edge of the ellipse.
     * @param right
     *            The right edge of the ellipse.
     * @param bottom
     *            The bottom edge of the ellipse.
     * @param lineWidth
     *            The line width of the ellipse.
     * @param lineColor
     *            The line color of the ellipse.
     * @param fillColor
     *            The fill color of the ellipse.
     */
    void drawEllipse(int left, int top, int right, int bottom, int lineWidth, Integer lineColor, Integer fillColor);


    /**
     * Gets the current font that will be used for drawing.
     *
     * @return current font.
     */
    Typeface getFont();

    /**
     * Sets the current fonts that will be used for drawing.
     * @param font the font to set.
     */
    void setFont(Typeface font);

    /**
     * Sets a bit-mask to be ORed with the Paint flags.
     *
     * @param paintFlags
     */
    void setPaintFlags(Integer paintFlags);

    /**
     * Converts a Bitmap into byte[] format for use in the printer
     *
     * @param bitmap			The Bitmap to use.
     * @return The byte array that can be saved to disk.
     * @throws IllegalArgumentException    If a bad file is sent down.
     */
    byte[] imageToImageData(Bitmap bitmap) throws IllegalArgumentException, IOException;

    /**
     * Converts a standard image byte array into a Bitmap that can be used with this API.
     *
     * @param source Standard image formatted byte array
     * @return Bitmap A Bitmap representation of the byte array.
     * @throws IllegalArgumentException If a bad file is sent down.
     */
    Bitmap imageDataToImage(byte[] source) throws IllegalArgumentException, IOException;

    /**
     * Gets the bit-mask that is ORed with the Paint flags.
     *
     * @return			The paint flags.
     */
    Integer getPaintFlags();
}
