package com.zebra.sdk.common.card.graphics;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.containers.ExtractedImages;
import com.zebra.sdk.common.card.graphics.containers.internal.ExtractionThresholds;
import com.zebra.sdk.common.card.graphics.containers.internal.ImageAdjustmentLevels;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.android.common.card.graphics.enumerations.internal.ImageAdjustType;
import com.zebra.sdk.common.card.graphics.internal.ZebraCardImage;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.settings.SettingsException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of the {@link ZebraGraphics} interface.
 */
public class ZebraCardGraphics implements ZebraGraphics, Cloneable {

    /** Graphics2D instance used to draw images. */
    private Graphics2D graphics = null;

    /** BufferedImage used to draw with. */
    private BufferedImage image = null;

    /** The {@link PrinterModel}. */
    private PrinterModel printerModel = PrinterModel.ZXPSeries8;

    /** The {@link PrintType}. */
    private PrintType printType = PrintType.Color;

    /** The current {@link OrientationType}. */
    private OrientationType orientation = OrientationType.Landscape;

    /** The default fill color - used to reset the image background.  */
    private Color fillColor = Color.WHITE;

    /** The maximum width of the image. */
    private int MAX_WIDTH = 1024;

    /** The maximum height of the image. */
    private int MAX_HEIGHT = 648;

    /** Used to hold brightness, contrast, gamma, saturation and color scale levels. */
    private ImageAdjustmentLevels imgAdjLevels = new ImageAdjustmentLevels();

    /** {@link MonochromeConversion}. */
    private MonochromeConversion monoConversionType = MonochromeConversion.None;

    /** User specified font - remains in effect until changed . */
    private Font userFont = null;

    /** Default font. */
    private Font defaultFont = null;

    /** Minimum allowed transparency level value. */
    private static final float MIN_TRANSPARENCY = 0.0f;

    /** Maximum allowed transparency level value. */
    private static final float MAX_TRANSPARENCY = 100.0f;

    /** Minimum allowed image adjustment level value. */
    private static final int MIN_IMAGE_ADJUSMENT_VALUE = -25;

    /** Maximum allowed image adjustment level value. */
    private static final int MAX_IMAGE_ADJUSMENT_VALUE = 25;

    /** Minimum allowed threshold value. */
    private static final int MIN_THRESHOLD_VALUE = 0;

    /** Maximum allowed threshold value. */
    private static final int MAX_THRESHOLD_VALUE = 255;

    /**
     * Creates a new instance of the ZebraGraphics class.
     * @param printer The printer used to determine the printer model.
     * @throws ConnectionException Throws if an error occurs while 
     * communicating with the printer.
     * @throws ZebraCardException Thrown if the printer model cannot be
     * retrieved or the graphics object cannot be cloned.
     */
    public ZebraCardGraphics(ZebraCardPrinter printer) throws ConnectionException, ZebraCardException {
        // A null printer skips model detection and registration, and the model stays ZXPSeries8
        // unless set later.
        if(printer != null) {
            try {
                setPrinterModel(printer);

                // Update the printer structure
                printer.setGraphics((ZebraGraphicsI)this.clone());
            } catch (CloneNotSupportedException e) {
                // Both checked failures are rewrapped with their cause. ConnectionException and
                // ZebraCardException from setPrinterModel pass through unchanged.
                throw new ZebraCardException(e.getLocalizedMessage(), e);
            } catch (SettingsException e) {
                throw new ZebraCardException(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Sets the printer model from the printer object.
     * @param printer The printer.
     * @throws ConnectionException Throws if an error occurs while communicating with the printer to obtain the full
     * printer model name.
     * @throws SettingsException Thrown if there is an error retrieving the printer model via settings.
     * @throws ZebraCardException Thrown if the printer information cannot be retrieved.
     */
    protected void setPrinterModel(ZebraCardPrinter printer) throws ConnectionException, SettingsException, ZebraCardException {
        // The model string must be non-null. Series 3 matches by substring, so any model
        // containing zxp31 or zxp32 qualifies. The others need an exact case-insensitive match.
        // Lowercasing uses Locale.US so the default locale cannot change the letters. A string
        // matching none of the checks leaves printerModel unchanged.
        String model = printer.getPrinterInformation().model; 

        // Set the printer model
        if (model.equalsIgnoreCase("ZXP11")) {
            this.printerModel = PrinterModel.ZXPSeries1;
        } else if (model.toLowerCase(Locale.US).contains("zxp31") || 
              model.toLowerCase(Locale.US).contains("zxp32")) {
            this.printerModel = PrinterModel.ZXPSeries3;
        }  else if (model.equalsIgnoreCase("ZXP Series 7")) {
            this.printerModel = PrinterModel.ZXPSeries7;
        } else if (model.equalsIgnoreCase("ZXP Series 8")) {
            this.printerModel = PrinterModel.ZXPSeries8;
        } else if (model.equalsIgnoreCase("ZXP Series 9")) {
            this.printerModel = PrinterModel.ZXPSeries9;
        }
    }

    /**
     * Gets the {@link PrinterModel}.
     * @return The {@link PrinterModel}.
     */
    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    /**
     * Get the associated Graphics2D object.
     * @return the Graphics2D object associated with this ZebraGraphics object
     */
    public Graphics2D getGraphics2D() {
        return graphics;
    }

    /**
     * Gets the {@link PrintType}.
     * @return used {@link PrintType}
     */
    public PrintType getPrintType() {
        return printType;
    }

    /** 
     * Sets the printer model.
     * @param printerModel The {@link PrinterModel}.
     */
    @Override
    public void setPrinterModel(PrinterModel printerModel) {
        // Null is ignored and keeps the current model. The canvas size follows a new model only at
        // the next initialize.
        if (printerModel != null) {
            this.printerModel = printerModel;
        }
    }

    /**
     * Sets the font used for drawing text. A null value is ignored.
     * @param font The font.
     */
    @Override
    public void setFont(Font font) {
        if(font != null) {
            this.userFont = font;
        }
    }

    /**
     * Sets the specified rendering hints in the internal rendering hints collection, replacing those
     * that already exist.
     * <p/>
     * Rendering hints are a mechanism by which rendering performance and quality may be selected.
     * <p/>
     * <b>Note:</b> Rendering hints may have no affect if graphics are drawn as Monochrome.
     * <p/>
     * For example, use key=RenderingHints.KEY_RENDERING value=RenderingHints.VALUE_RENDER_QUALITY
     * for best rendering.
     * <p/>
     * It is not recommended to change rendering hints frequently during processing. Set hints once
     * during processing for best performance.
     *
     * @param renderingHints The rendering hints to replace the existing hints.
     */
    @Override
    public void setRenderingHints(RenderingHints renderingHints) {
        // graphics must exist, so initialize has to run first. Hints go on the shared graphics,
        // each draw call's create() copy inherits them, and clear removes them all.
        if (renderingHints != null) {
            for (Map.Entry<?,?> entry : renderingHints.entrySet()) {
                graphics.setRenderingHint((RenderingHints.Key)entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Initializes the width and height of the image and clears it to the fill color.
     *
     * @param requestedWidth The requested width of the image.
     * @param requestedHeight The requested height of the image.
     * @param orientation The {@link OrientationType}.
     * @param printType The {@link PrintType}.
     * @param fillColor The fill color
     */
    @Override
    public void initialize(int requestedWidth, int requestedHeight, OrientationType orientation,
            PrintType printType, Integer fillColor) {
        Color color = null;
        // Null keeps the current fill color. Otherwise the integer is converted by
        // ImageUtils.colorFromInteger before the Color overload runs.
        if (fillColor != null) {
            color = ImageUtils.colorFromInteger(fillColor);
        }
        initialize(requestedWidth, requestedHeight, orientation, printType, color);
    }

    /**
     * Initializes the width and height of the image and clears it to the fill color.
     *
     * @param requestedWidth The requested width of the image.
     * @param requestedHeight The requested height of the image.
     * @param orientation The {@link OrientationType}.
     * @param printType The {@link PrintType}.
     * @param fillColor The fill color
     */
    @Override
    public void initialize(int requestedWidth, int requestedHeight, OrientationType orientation,
            PrintType printType, Color fillColor) {

        // Store the orientation
        this.orientation = orientation;

        // Store the print type
        this.printType = printType;

        // Null keeps the current fill color, which initializeGraphics uses to clear the new
        // canvas. Orientation, print type and printerModel must be set before setMaxWidthAndHeight
        // reads them. The font is captured only after the graphics exist.
        if (fillColor != null) {
            this.fillColor = fillColor;
        }

        // Set the image size
        setMaxWidthAndHeight(requestedWidth, requestedHeight);

        // Initialize the graphics object
        initializeGraphics();

        // Save the returned font
        initializeFont();
    }

    /**
     * Initializes the default font and user font.
     */
    private void initializeFont() {
        // Save the default font
        this.defaultFont = graphics.getFont();
        // Runs after initializeGraphics because the default font is read from the new graphics. It
        // also discards any font given to setFont earlier, both here and in clear.
        this.userFont = this.defaultFont;
    }

    /**
     * Initializes the graphics and clears the image.
     */
    protected void initializeGraphics() {
        // Create a color image
        this.image = new BufferedImage(MAX_WIDTH, MAX_HEIGHT, BufferedImage.TYPE_3BYTE_BGR);

        // Get the graphics object
        this.graphics = this.image.createGraphics();

        // Initialize the background
        graphics.setColor(Color.WHITE);
        // clearRect fills with the background color, not the drawing color, so the canvas starts
        // as fillColor while the drawing color is white. TYPE_3BYTE_BGR has no alpha channel, so
        // the canvas is always opaque.
        graphics.setBackground(fillColor);
        graphics.clearRect(0, 0, MAX_WIDTH, MAX_HEIGHT);  
    }

    /**
     * Closes the image and the graphics object. This method should be called when the object is no longer needed.
     */
    @Override
    public void close() {
        // After close, drawing methods that use graphics fail until initialize or clear recreates
        // it.
        if(image != null) {
            // Release the image
            image = null;
        }

        // Dispose of the graphics object
        if (graphics != null) {
            // A shallow clone made after initialize holds this same Graphics2D, so this dispose
            // affects the clone too.
            graphics.dispose();
            graphics = null;
        }
    }

    /**
     * The clear method clears all data from this class. No data on the printer is affected.
     * Also resets image adjustments, monochrome conversion, font and rendering hints.
     */
    @Override
    public void clear() {
        if(image != null) {
            image.flush();
        }

        if (graphics != null) {
            // Set the drawing color
            graphics.setColor(Color.WHITE);

            // Clear the background
            graphics.setBackground(fillColor);
            // The canvas keeps the size from the last initialize. clear does not recompute it from
            // the printer model.
            graphics.clearRect(0, 0, MAX_WIDTH, MAX_HEIGHT);

            // Reset the font
            graphics.setFont(this.defaultFont);
        }

        // After close both fields are null, and the canvas is rebuilt at the last size. This must
        // come before resetUserVars, which reads the font and rendering hints from graphics.
        if(graphics == null || image == null) {
            // Reinitialize in case of a failure
            initializeGraphics();
        }

        // reset object-level user-specified variables and settings
        resetUserVars();
    }

    /**
     * Creates a {@link ZebraCardImageI} object to send to the printer.
     * Supports black and white, color, and RGB printing.
     *
     * @return A {@link ZebraCardImageI} object.
     * @throws IOException If an I/O error occurs
     */ 
    @Override
    public ZebraCardImageI createImage() throws IOException {

        return createImage(null);
    }

    /**
     * Creates a {@link ZebraCardImageI} object to send to the printer with color profile name applied.
     * Supports black and white, color, and RGB printing.
     *
     * @return A {@link ZebraCardImageI} object.
     * @throws IOException If an I/O error occurs.
     */
    @Override
    public ZebraCardImageI createImage(String colorProfileName) throws IOException {
        // The current drawing is copied to a second image of the same size and type. Then
        // this.image and this.graphics are replaced by a fresh MAX_WIDTH x MAX_HEIGHT canvas, and
        // the copy is drawn back onto it. Monochrome conversion, adjustments, the color profile
        // and BMP encoding all run after that, so drawing can continue on the replaced objects
        // after this call.
        Graphics2D g2d = null;
        BufferedImage bufferedImage = null;
        ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

        try {
            // Duplicate the current image
            bufferedImage = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());

            // Create graphics for the new image
            g2d = bufferedImage.createGraphics();

            // Retain rendering hints
            RenderingHints hints = graphics.getRenderingHints();
            // Hints are read from the current graphics before it is replaced, so the copy and the
            // new canvas both render with them.
            g2d.setRenderingHints(hints);

            // The copy is filled with fillColor, and fillColor is also passed as drawImage's
            // background, so any pixel that is not fully opaque ends up as fillColor.
            g2d.setColor(fillColor);

            // Fill the background for the new image
            g2d.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());

            // Duplicate the image
            g2d.drawImage(image, 
                    0, 0, image.getWidth(), image.getHeight(),
                    fillColor, null);

            // reinitialize the current image
            image = new BufferedImage(MAX_WIDTH, MAX_HEIGHT, BufferedImage.TYPE_3BYTE_BGR);

            // recreate the graphics will reset the drawing color to black
            graphics = image.createGraphics();

            // Retain rendering hints
            if(hints != null) {
                graphics.setRenderingHints(hints);
            }

            // After this call the drawing color of this.graphics is fillColor, not white as after
            // initialize or clear.
            graphics.setColor(fillColor);

            // Clear the background
            graphics.fillRect(0, 0, MAX_WIDTH, MAX_HEIGHT);

            // Copy the duplicate back onto the new image without scaling
            graphics.drawImage(bufferedImage, 
                    0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), //Destination coord's
                    0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), //Source coord's
                    null); // no observer

            // Apply conversion for monochrome conversion types if required. The result goes to a
            // local, so the canvas keeps the drawing as drawn, on which drawing continues.
            BufferedImage result = ImageUtils.applyMonoConversion(image, printType, monoConversionType, hints);

            // Apply image adjustment levels if required
            if(result.getType() == BufferedImage.TYPE_3BYTE_BGR) {
                // Adjustments and the color profile run only while the image is still 3-byte BGR.
                // If applyMonoConversion returned an image of another type, both are skipped.
                result = ImageUtils.applyImageAdjustments(result, imgAdjLevels);
            }

            // Apply color profile if required
            if(result.getType() == BufferedImage.TYPE_3BYTE_BGR && 
                    colorProfileName != null && 
                    !colorProfileName.isEmpty()) {
                // A null or empty profile name skips the profile step.
                result = ImageUtils.applyColorProfile(result, colorProfileName);
            }

            // Write the buffered image out as an bitmap image to the image stream
            ImageIO.write(result, "bmp", imageStream);

            return new ZebraCardImage(imageStream.toByteArray());
        } finally {
            IOUtils.closeQuietly(imageStream);
            if(g2d != null) {
                // Only the copy's graphics is disposed. The new this.graphics stays open for
                // further drawing.
                g2d.dispose();
            }
        }
    }

    /**
     * Converts the color type of the ZebraImageI instance to RGB.
     * @param imageData The image data to be converted.
     * @return The converted image data.
     * @throws IOException If there is an I/O error converting the image data to RGB.
     */
    @Override
    public byte[] convertImageToRGB(byte[] imageData) throws IOException {
        return ImageUtils.convertImageToRGB(imageData);
    }

    /**
     * Rotates an image using the specified {@link RotationType}, keeping its width and height.
     * @param imageData The image data to be rotated.
     * @param rotationType A {@link RotationType}.
     * @return The rotated image data.
     * @throws IOException If there is an I/O error 
     */
    @Override
    public byte[] rotateImage(byte[] imageData, RotationType rotationType) throws IOException {
        return rotateImage(imageData, 0, 0, rotationType);
    }

    /**
     * Rotates an image using the specified {@link RotationType}. Scales the image to the width and height;
     * a width or height of 0 keeps the image's own value.
     * See {@link ZebraCardGraphics#rotateImage(byte[], RotationType)}
     * @param imageData The image data to be rotated
     * @param width The desired width of the image
     * @param height The desired height of the image
     * @param  rotationType A {@link RotationType}.
     * @return The rotated and scaled image data.
     * @throws IOException If there is an error 
     */
    @Override
    public byte[] rotateImage(byte[] imageData, int width, int height, RotationType rotationType) throws IOException {
        // Data must be in a format ImageIO can read. A null result from read makes getWidth throw
        // NullPointerException.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageData));
        // A zero width or height keeps the source dimension. Negative values pass on unchanged.
        if(width == 0) {
            width = image.getWidth();
        }

        if(height == 0) {
            height = image.getHeight();
        }

        // Works before initialize: without graphics, no rendering hints are passed.
        return ImageUtils.imageToImageData(ImageUtils.rotateImage(image, width, height, rotationType, graphics != null ? graphics.getRenderingHints() : null)); 
    }

    /**
     * This method crops an image from while keeping it's type and scale intact.  It creates a new image
     * of the cropped size with all of the information from the cropped region.  
     * @param imageData The image data to be cropped.
     * @param x The X coordinate of the rectangle to be returned.
     * @param y The Y coordinate of the rectangle to be returned.
     * @param newWidth The width of the cropped image.
     * @param newHeight The height of the cropped image.
     * @return The cropped image data.
     * @throws IOException If an error occurs while the image is being cropped.
     */
    @Override
    public byte[] cropImage(byte[] imageData, int x, int y, int newWidth, int newHeight) throws IOException {
        Graphics2D g2 = null;
        // getSubimage throws RasterFormatException when the region does not lie inside the decoded
        // image.
        try {
            // Get the portion of the area we want to crop as a subimage of the original image
            BufferedImage subImage = ImageUtils.imageDataToImage(imageData).getSubimage(x, y, newWidth, newHeight);
            BufferedImage newImage = new BufferedImage(subImage.getWidth(), subImage.getHeight(), subImage.getType());//Have to store the subimage in a new image so that the cropped regions are not included
            g2 = newImage.createGraphics();
            g2.drawImage(subImage, 0, 0, null);
            return ImageUtils.imageToImageData(newImage);
        } finally {
            if(g2 != null) {
                g2.dispose();
            }
        }
    }

    /**
     * Adjusts the Brightness of the image, if printing in full color.  The adjustment is relative 
     * to the current brightness of the original.  For no change in brightness, use a value of 0 with this method.  
     * Accepted values range from -25 to 25.
     * @param level The brightness level to set.
     */
    @Override
    public void setBrightnessLevel(int level) {
        // Bounds are inclusive: -25 and 25 pass. The level is stored after Utilities.convertValue
        // and takes effect only when createImage runs.
        if(level < MIN_IMAGE_ADJUSMENT_VALUE || level > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Brightness value out of range: %d to %d.", 
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        this.imgAdjLevels.brightnessLevel = Utilities.convertValue(ImageAdjustType.Brightness, level);
    }

    /**
     * Adjusts the Contrast of the image, if printing in full color.  The adjustment is relative 
     * to the current contrast of the original.  For no change in contrast, use a value of 0 with this method.
     * Accepted values range from -25 to 25.
     * @param level The contrast level to set.
     */
    @Override
    public void setContrastLevel(int level) {
        if(level < MIN_IMAGE_ADJUSMENT_VALUE || level > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Contrast value out of range: %d to %d.", 
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        this.imgAdjLevels.contrastLevel = Utilities.convertValue(ImageAdjustType.Contrast, level);
    }

    /**
     * Adjusts the Gamma level to the image, if printing in full color. For no change in gamma, use 
     * a value of 0 with this method.  Accepted values range from -25 to 25.
     * @param level The gamma level to set.
     */
    @Override
    public void setGammaLevel(int level) {
        if(level < MIN_IMAGE_ADJUSMENT_VALUE || level > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Gamma value out of range: %d to %d.", 
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Unlike brightness, contrast and color scale, gamma is stored as the raw level without
        // convertValue.
        this.imgAdjLevels.gammaLevel = level;
    }

    /**
     * Adjusts the Saturation level, if printing in full color. For no change in saturation, use 
     * a value of 0 with this method.  Accepted values range from -25 to 25.
     * @param level The saturation level to set.
     */
    @Override
    public void setSaturationLevel(int level) {
        if(level < MIN_IMAGE_ADJUSMENT_VALUE || level > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Saturation value out of range: %d to %d.", 
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Stored as the raw level, like gamma.
        this.imgAdjLevels.saturationLevel = level;
    }

    /** 
     * Adjusts the amount of Cyan, Magenta, and Yellow in the transferred image. For no change to amount of colors 
     * in the image, use a value of zero for each parameter.  
     * Accepted values for each parameter range from -25 to 25.  This is a relative percentage to the current image.
     * @param redLevel  Cyan level.
     * @param greenLevel  Magenta level.
     * @param blueLevel  Yellow level.
     */
    @Override
    public void setColorScale(int redLevel, int greenLevel, int blueLevel) {
        // All three are checked before any is stored, so one bad value leaves all three levels
        // unchanged.
        if(redLevel < MIN_IMAGE_ADJUSMENT_VALUE || redLevel > MAX_IMAGE_ADJUSMENT_VALUE ||
                greenLevel < MIN_IMAGE_ADJUSMENT_VALUE || greenLevel > MAX_IMAGE_ADJUSMENT_VALUE ||
                blueLevel < MIN_IMAGE_ADJUSMENT_VALUE || blueLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
            throw new IllegalArgumentException(String.format("Color scale value out of range: %d to %d.", 
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // The red, green and blue parameters set the cyan, magenta and yellow levels. Each is
        // converted on its own.
        this.imgAdjLevels.redLevel = Utilities.convertValue(ImageAdjustType.ColorScale, redLevel);
        this.imgAdjLevels.greenLevel = Utilities.convertValue(ImageAdjustType.ColorScale, greenLevel);
        this.imgAdjLevels.blueLevel = Utilities.convertValue(ImageAdjustType.ColorScale, blueLevel);
    }

    /**
     * Sets what type of monochrome conversion the ZebraGraphics class should use if printing in monchrome mode.
     * Refer to {@link MonochromeConversion} for more conversion types.
     * @param type The {@link MonochromeConversion} to use.
     */
    @Override
    public void monochromeConversionType(MonochromeConversion type) {
        // Null is stored as given. The type takes effect only in createImage, and clear resets it
        // to None.
        this.monoConversionType = type;
    }

    /**
     * Draws the specified byte[] to the {@link ZebraGraphics} at the specified x, y location.
     * @param imageData The image data to draw.
     * @param x The X position to draw the image at.
     * @param y The Y position to draw the image at.
     * @param width The desired width of the image.
     * @param height The desired height of the image.
     * @param rotationType The {@link RotationType}.
     * @throws IOException If there is an I/O error drawing the image.
     * @throws IllegalArgumentException If an argument is invalid.
     */
    @Override
    public void drawImage(byte[] imageData, int x, int y, int width, int height, RotationType rotationType) throws IOException, IllegalArgumentException {
        drawImage(imageData, x, y, width, height, MIN_TRANSPARENCY, rotationType);
    }

    /**
     * Draws the specified byte[] to the {@link ZebraGraphics} at the specified x, y location.
     * The specified image will respect the transparency level (if the image has one) and will
     * apply an additional transparency to the image with the specified value.
     *
     * @param imageData The image data to draw.
     * @param x The X position to draw the image at.
     * @param y The Y position to draw the image at.
     * @param width The desired width of the image.
     * @param height The desired height of the image.
     * @param transparency The transparency level of the image (0 - 100).
     * @param rotationType The {@link RotationType}.
     * @throws IOException If there is an I/O error reading or processing the image.
     * @throws IllegalArgumentException If the transparency value is out of range.
     */
    @Override
    public void drawImage(byte[] imageData, int x, int y, int width, int height,  float transparency,  RotationType rotationType) throws IOException, IllegalArgumentException {
        // Bounds are inclusive, 0 to 100, and are checked before graphics is used. Transparency
        // becomes opacity as 100 - transparency, passed through convertValue and then to
        // AlphaComposite, which accepts only 0.0 to 1.0. E.g. transparency 30 passes 70 to
        // convertValue.
        if(transparency < MIN_TRANSPARENCY || transparency > MAX_TRANSPARENCY) {
            throw new IllegalArgumentException(String.format("Transparency value out of range: %.0f to %.0f.", 
                    MIN_TRANSPARENCY, MAX_TRANSPARENCY));
        }

        ByteArrayInputStream inputStream = null;
        Graphics2D imageG2 = null;
        // Drawing goes through a copy of graphics so the composite set below does not stay on the
        // shared graphics. The copy inherits the current rendering hints and is disposed in
        // finally.
        Graphics2D g2 = (Graphics2D)this.graphics.create();

        try {
            /* The image has the transparency; however, we are providing the capability
             * of applying additional transparency.  This will create a new image
             * to add the transparency level to and then apply this new image.
             */
            inputStream = new ByteArrayInputStream(imageData);
            // ImageIO.read returns null when no reader recognizes the data, and the getWidth call
            // below then throws NullPointerException rather than IOException.
            BufferedImage image = ImageIO.read(inputStream);

            // Build the new image with possible transparency (Has transparency supported automatically with TYPE_INT_ARGB)
            BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);

            // The copy is TYPE_INT_ARGB so the source's alpha survives rotation and resizing,
            // whatever type the decoder produced.
            imageG2 = img.createGraphics();

            // Add existing graphics settings to the new image
            imageG2.setRenderingHints(g2.getRenderingHints());

            // Color(0, true) is fully transparent black, so areas the source does not cover stay
            // transparent.
            imageG2.setColor(new Color(0, true));//true adds transparency
            imageG2.fillRect(0, 0, image.getWidth(), image.getHeight());
            // Only the width and height of the rotated bounds are used, as the size to rotate
            // into. The result is resized to width x height with MAX_WIDTH and MAX_HEIGHT passed
            // as limits, and drawn at x, y at its own size.
            imageG2.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);

            // Get the area that the image will be contained in with the specific rotation type
            Rectangle2D rect = ImageUtils.getRotatedStringBounds(g2, "", x, y, image.getWidth(), image.getHeight(), rotationType.getValue());

            // Resize and rotate the image
            BufferedImage rotatedImage = ImageUtils.resizeImage(ImageUtils.rotateImage(img,
                    (int)rect.getWidth(), 
                    (int)rect.getHeight(),
                    rotationType, g2.getRenderingHints()), width, height, MAX_WIDTH, MAX_HEIGHT, g2.getRenderingHints());

            // Apply a transparency level
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Utilities.convertValue(
                    ImageAdjustType.Opacity, MAX_TRANSPARENCY - transparency)));

            // Apply the image to the graphics object
            g2.drawImage(rotatedImage, x, y, rotatedImage.getWidth(), rotatedImage.getHeight(), null);
        } finally {
            IOUtils.closeQuietly(inputStream);
            if(imageG2 != null) {
                imageG2.dispose();
            }

            if(g2 != null) {
                g2.dispose();
            }
        }
    }

    /**
     * Draws the specified byte[] to the {@link ZebraGraphics} at the specified position.
     * The specified image will respect the transparency level (if the image has one) and will
     * apply an additional transparency to the image with the specified value.
     * 
     * @param imageData The image data to draw.
     * @param position The ImagePosition value indicates where on the image the top-left of the graphic will be placed.
     * @param width The desired width of the image.
     * @param height The desired height of the image.
     * @param transparency The transparency level of the image (0 - 100).
     * @param rotationType The {@link RotationType}.
     * @throws IOException If there is an error processing the image.
     * @throws IllegalArgumentException If the transparency values are out of range.
     */
    @Override
    public void drawImage(byte[] imageData, ImagePosition position, int width, int height, float transparency, RotationType rotationType) throws IllegalArgumentException, IOException {

        if(transparency < MIN_TRANSPARENCY || transparency > MAX_TRANSPARENCY) {
            throw new IllegalArgumentException(String.format("Transparency value out of range: %.0f to %.0f.", 
                    MIN_TRANSPARENCY, MAX_TRANSPARENCY));
        }
        ByteArrayInputStream inputStream = null;
        Graphics2D imageG2 = null;
        // Same flow as the x, y overload, but the bounds are taken at 0, 0 and the location comes
        // from the image position.
        Graphics2D g2d = (Graphics2D)this.graphics.create();
        try {

            /* Append the image with possible transparency; however, we may also apply additional transparency.
             * This will create a new image with the transparency level.
             */
            inputStream = new ByteArrayInputStream(imageData);
            BufferedImage image = ImageIO.read(inputStream);

            // Create the new image with possible transparency
            BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(), 
                    BufferedImage.TYPE_INT_ARGB);

            imageG2 = img.createGraphics();

            // Add existing graphics settings to the new image
            imageG2.setRenderingHints(g2d.getRenderingHints());

            // Clear the drawing area on the new image and start with a clean slate
            imageG2.setColor(new Color(0, true));//true for transparency
            imageG2.fillRect(0, 0, image.getWidth(), image.getHeight());
            imageG2.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);

            // Get the area that the image will be contained in with the specific rotation type
            Rectangle2D rect = ImageUtils.getRotatedStringBounds(g2d, "", 0, 0, image.getWidth(), image.getHeight(), rotationType.getValue());

            // Resize and rotate the image
            BufferedImage rotatedImage = ImageUtils.resizeImage(ImageUtils.rotateImage(img,
                    (int)rect.getWidth(), 
                    (int)rect.getHeight(),
                    rotationType, g2d.getRenderingHints()),
                    width, height, MAX_WIDTH, MAX_HEIGHT, g2d.getRenderingHints());

            // The offsets depend on the rotated, resized image and on MAX_WIDTH x MAX_HEIGHT, so
            // placement follows the canvas size set by initialize.
            Point point = ImageUtils.getImagePositionOffsets(position, rotatedImage, MAX_WIDTH, MAX_HEIGHT);

            // Apply a transparency level
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
                    Utilities.convertValue(ImageAdjustType.Opacity, MAX_TRANSPARENCY - transparency)));

            // Apply the image to the graphics object
            g2d.drawImage(rotatedImage, null, (int)point.getX(), (int)point.getY());
        } finally {
            IOUtils.closeQuietly(inputStream);

            if(imageG2 != null) {
                imageG2.dispose();
            }
            if(g2d != null) {
                g2d.dispose();
            }
        }
    }

    /**
     * Draws text at the specified position in the current font, with the specified Color.
     * The text height is determined by the font height.
     *
     * @param text The text to draw.
     * @param x The X coordinate to draw the text at.
     * @param y The Y coordinate to draw the text at.
     * @param color The {@link Color}.
     */
    @Override
    public void drawText(String text, int x, int y, Color color) {
        drawText(text, x, y, 0, color);
    }

    /**
     * Draws text at the specified position in the current font, with the specified Color.
     * The text is rotated to the specified degree.
     * The text height is determined by the font height.
     *
     * @param text The text to draw.
     * @param x The X coordinate to draw the text at.
     * @param y The Y coordinate to draw the text at.
     * @param rotationDegree The rotation degree of the text (90, 180, 270 degrees).
     * @param color The {@link Color}.
     */
    @Override
    public void drawText(String text, int x, int y, int rotationDegree, Color color) {
        // A copy of graphics carries the scaled font and color, leaving the shared graphics
        // unchanged.
        Graphics2D g2d = (Graphics2D)this.graphics.create();
        try {
            setGraphicsFont(g2d);

            g2d.setColor(color);  

            // Get the width of the string using the current font
            FontMetrics fm = g2d.getFontMetrics();
            int strWidth = fm.stringWidth(text);

            // Create a rectangle for the text using the rotation degree
            Rectangle2D rotatedStringBounds = ImageUtils.getRotatedStringBounds(g2d, text, x, y, rotationDegree);

            // Verify if the width and height are reversed
            double width = rotatedStringBounds.getWidth();
            double height = rotatedStringBounds.getHeight();

            // If the rotated bounds' width differs from the unrotated string width, the bounds are
            // taken as turned sideways and width and height are swapped back, so the full overload
            // gets the unrotated size. E.g. a 120-wide string whose bounds come back as 20 x 120
            // is passed on as width 120, height 20. The int is compared to a double, so any
            // difference at all triggers the swap.
            if (strWidth != width) {  
                width = height;  
                height = rotatedStringBounds.getWidth();
            }  

            // Draw the text
            drawText(text, x, y, (int)width, (int)height, rotationDegree, color);
        } finally {
            if(g2d != null) {
                g2d.dispose();
            }
        }
    }

    /**
     * Draws text with the specified Color within the given width and height, aligned left and top.
     * No stretching or scaling of the text occurs, so the width and height are minimum values.
     *
     * @param text The text to draw.
     * @param x The X coordinate to draw the text at.
     * @param y The Y coordinate to draw the text at.
     * @param width The maximum width the text can span.
     * @param height The maximum height the text can span.
     * @param rotationDegree The rotation of the text (90, 180, 270 degrees).
     * @param color The {@link Color} of the text.
     * @throws IllegalArgumentException Thrown if the width and/or height parameters are not large enough for the text.
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height, int rotationDegree, Color color) throws IllegalArgumentException {
        // fitText is false, so oversize text throws instead of being resized.
        drawText(text, x, y, width, height, rotationDegree, color, false);
    }

    /**
	 * Draws text with the specified Color within the given width and height, aligned left and top.
	 *
	 * @param text The text to draw.
	 * @param x The X coordinate to draw the text at.
	 * @param y The Y coordinate to draw the text at.
	 * @param width The maximum width the text can span.
	 * @param height The maximum height the text can span.
	 * @param rotationDegree The rotation of the text (90, 180, 270 degrees).
	 * @param color The {@link Color} of the text.
     * @param fitText Indicates if the text should fit to the set width and height.
	 * @throws IllegalArgumentException Thrown if the width and/or height parameters are not large enough for the text.
	 */
	@Override
	public void drawText(String text, int x, int y, int width, int height, int rotationDegree, Color color, boolean fitText) throws IllegalArgumentException {
		drawText(text, x, y, width, height, rotationDegree, TextAlignment.Left, TextAlignment.Top, color, fitText);
	}

    /**
     * Draws text with the specified Color and alignment within the given width and height.
     * @param text The text to draw.
     * @param x The X coordinate to draw the text at.
     * @param y The Y coordinate to draw the text at.
     * @param width The maximum width the text can span.
     * @param height The maximum height the text can span.
     * @param rotationDegree The rotation of the text (90, 180, 270 degrees).
     * @param textAlignment The alignment of the text.
     * @param verticalTextAlignment The vertical alignment of the text.
     * @param color The {@link Color} of the text.
     * @throws IllegalArgumentException Thrown if the width and/or height parameters are not large enough for the text.
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height, int rotationDegree, TextAlignment textAlignment, TextAlignment verticalTextAlignment, Color color) throws IllegalArgumentException {
        drawText(text, x, y, width, height, rotationDegree, textAlignment, verticalTextAlignment, color, false);
    }
    
    /**
     * Draws text with the specified Color and alignment within the given width and height.
     * @param text The text to draw.
     * @param x The X coordinate to draw the text at.
     * @param y The Y coordinate to draw the text at.
     * @param width The maximum width the text can span.
     * @param height The maximum height the text can span.
     * @param rotationDegree The rotation of the text (90, 180, 270 degrees).
     * @param textAlignment The alignment of the text.
     * @param verticalTextAlignment The vertical alignment of the text.
     * @param color The {@link Color} of the text.
     * @param fitText Indicates if the text should fit to the set width and height.
     * @throws IllegalArgumentException Thrown if the width and/or height parameters are not large enough for the text.
     */
    @Override
    public void drawText(String text, int x, int y, int width, int height, int rotationDegree, TextAlignment textAlignment, TextAlignment verticalTextAlignment, Color color, boolean fitText) throws IllegalArgumentException {
        Graphics2D textImageGraphics = null;
        Graphics2D g2d = (Graphics2D)this.graphics.create();

        try {
            setGraphicsFont(g2d);
    
            //Adjust the font to fit the text, if true (if the specified width, height and text don't fit)
            if(fitText){
                // The resize happens before any measuring, so the fit check and the alignment both
                // use the resized font.
                g2d.setFont(ImageUtils.resizeText(g2d, 
                                                new Rectangle(width, height),
                                                g2d.getFont(),
                                                text));
            }

            g2d.setColor(color);
    
            // The text's own bounds, rotated about x, y, must lie inside the rotated width x
            // height box.
            Rectangle2D adjRect = ImageUtils.getRotatedStringBounds(g2d, text, x, y, rotationDegree);
    
            // Make a rectangle for the area we have to work with on the graphics object
            Rectangle2D origRect = ImageUtils.getRotatedStringBounds(g2d, text, x, y, width, height, rotationDegree);
    
            // Verify that the text will fit in the given width and height
            if(!origRect.contains(adjRect)) {
                // Text is never clipped. A box too small for it fails here before anything is
                // drawn.
                throw new IllegalArgumentException("Width and/or height are not large enough for the specified text");
            }
    
            // origRect is the requested width x height box after rotation, and the text image is
            // built the unrotated way. If the box's rotated width equals the requested height, its
            // sides are taken as swapped and are swapped back. E.g. a box of width 300 and height
            // 50 at 90 degrees whose bounds come back as 50 x 300 gives a 300 x 50 text image. A
            // square box also matches, and there the swap changes nothing.
            double imgWidth = origRect.getWidth();
            double imgHeight = origRect.getHeight();
            //Check to see if the width and height were switched in the original bounding rectangle
            if(origRect.getWidth() == height) {
                //If the width and height were switched, then switch the imageg width and height
                imgWidth = origRect.getHeight();
                imgHeight = origRect.getWidth();
            }
    
            // The casts truncate, and a box under 1 pixel in either direction makes BufferedImage
            // throw IllegalArgumentException.
            BufferedImage textImage = new BufferedImage((int)imgWidth, (int)imgHeight, BufferedImage.TYPE_INT_ARGB);
            textImageGraphics = textImage.createGraphics();
    
            // Retain rendering hints
            RenderingHints hints = g2d.getRenderingHints();
            textImageGraphics.setRenderingHints(hints);
    
            // Make the image background transparent
            textImageGraphics.setColor(new Color(0, true));
            // The text image starts fully transparent, so only the glyphs cover the canvas.
            textImageGraphics.fillRect(0, 0, (int)imgWidth, (int)imgHeight);
    
            // Must match g2d's font, because width and height are measured with g2d's metrics
            // below.
            textImageGraphics.setFont(g2d.getFont());
            textImageGraphics.setColor(color);
    
            FontMetrics metrics = g2d.getFontMetrics();
            // getHeight covers ascent, descent and leading.
            int fontHeight = metrics.getHeight();
            int stringWidth = metrics.stringWidth(text);
    
            // Use the line metrics to find the baseline so we can draw at the correct position
            LineMetrics lineMetrics = textImageGraphics.getFont().getLineMetrics(text, textImageGraphics.getFontRenderContext());
    
            int textX = 0;
            // Drawing at the ascent puts the top of the tallest glyphs at row 0.
            int textY = (int)lineMetrics.getAscent();
            switch(textAlignment){
			case Center:
				// E.g. a box 300 wide and a string 120 wide: Center gives 90, Right gives 180.
				textX = (int)(imgWidth - stringWidth) / 2;
				break;
			case Right:
				textX = (int)(imgWidth - stringWidth);
				break;
			case Left:
			default:
				textX = 0;
				break;
            }

            switch(verticalTextAlignment){
			case Center:
				// E.g. ascent 15, box height 50, font height 20: the baseline lands at 15 + 15 =
				// 30.
				textY = (int)(textY + ((imgHeight - fontHeight) / 2.0));
				break;
			case Bottom:
				// E.g. the same numbers with leading 2 give 15 + 30 + 2 = 47, and with descent 3
				// the glyph bottoms reach row 50.
				textY = (int)(textY + ((int)(imgHeight - fontHeight) + lineMetrics.getLeading()));
				break;
			case Top:
			default:
				// Top raises the baseline by the leading: ascent 15 with leading 2 gives 13.
				textY = (int)(textY - lineMetrics.getLeading());
            }
            // Draw the string in an image the size of the string
            textImageGraphics.drawString(text, textX, textY);

            // Rotate the text
            BufferedImage rotatedTextImage = ImageUtils.rotate(textImage, (int)origRect.getWidth(), (int)origRect.getHeight(), rotationDegree, hints);
            // The text image is rotated into the origRect size and drawn at x, y at that size, not
            // scaled to width x height.
            g2d.drawImage(rotatedTextImage, x, y, rotatedTextImage.getWidth(), rotatedTextImage.getHeight(), null);
        } finally {
            if (textImageGraphics != null) {
                textImageGraphics.dispose();
            }

            if(g2d != null) {
                g2d.dispose();
            }
        }
    }


    /** 
     * Draws a line on the image using the specified Color.
     * @param x1 The x of the line start.
     * @param y1 The y of the line start.
     * @param x2 The x of the line end.
     * @param y2 The y of the line end.
     * @param thickness The thickness of the line.
     * @param color The {@link Color}.
     */
    @Override
    public void drawLine(int x1, int y1, int x2, int y2, float thickness, Color color) {
        Graphics2D g2d = (Graphics2D)this.graphics.create();
        try {
            g2d.setColor(color);
            g2d.setStroke(new BasicStroke(thickness));
            // BasicStroke centers the stroke on the path, so both ends are shifted by half the
            // thickness to keep the stroke from straddling the given coordinates. E.g. thickness 4
            // from (10,10) to (100,10): the path runs at y = 12 and the stroke covers y = 10 to
            // 14.
            g2d.draw(new Line2D.Float(x1 + (thickness / 2), y1 + (thickness / 2), x2 + (thickness / 2), y2 + (thickness / 2)));
        } finally {
            if(g2d != null) {
                g2d.dispose();
            }
        }
    }

    /**
     * Draws a rectangle using the specified colors. If an outline color is defined, the rectangle
     * will be outlined with the specified color and thickness.
     * Both an outlineColor and fillColor can be defined.
     * @param x The top left x of the rectngle.
     * @param y The top left y of the rectngle.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     * @param thickness The thickness of the outline; only used when an outlineColor is chosen.
     * @param outlineColor The {@link Color} of the outline around the rectangle. Null if drawn outline not used
     * @param fillColor The {@link Color} of the fill to draw the rectangle. Null if fill not used
     */
    @Override
    public void drawRectangle(int x, int y, int width, int height, float thickness, Color outlineColor, Color fillColor) {
        Graphics2D g2d = (Graphics2D)this.graphics.create();
        try {
            double newX = x;
            double newY = y;
            Rectangle2D.Double rectangle = null;

            // Move in x and y if an outline color is defined
            if(outlineColor != null) {
                // The shape is shifted by half the thickness only when outlined, so the outer edge
                // of the centered stroke starts at x, y. Width and height are not reduced, so the
                // outline reaches thickness/2 past x + width. E.g. x 10, width 100, thickness 4:
                // the shape spans 12 to 112 and the stroke 10 to 114. The fill is shifted by the
                // same amount.
                newX = x + thickness / 2;
                newY = y + thickness / 2;
            }

            // Create a square and draw it on the image
            rectangle = new Rectangle2D.Double(newX, newY, width, height);

            // Set the fill color if defined
            if(fillColor != null) {
                g2d.setColor(fillColor);
                // The fill is drawn first so the outline lies over it.
                g2d.fill(rectangle);
            }

            // Set the outline color if defined
            if(outlineColor != null) {
                g2d.setColor(outlineColor);
                g2d.setStroke(new BasicStroke(thickness));
                g2d.draw(rectangle);
            }
        } finally {
            if(g2d != null) {
                g2d.dispose();
            }
        }
    }

    /**
     * Draws an rounded-corner rectangle on the image with the specified Colors.
     * @param x The top left x of the rectngle.
     * @param y The top left y of the rectngle.
     * @param width The width of the rectangle.
     * @param height The height of the rectangle.
     * @param cornerArcRadius The radius of the corner arcs.
     * @param thickness The thickness of the outline; only used when an outlineColor is chosen.
     * @param outlineColor The {@link Color} of the outline around the rectangle. Null if drawn outline not used
     * @param fillColor The {@link Color} of the fill to draw the rectangle. Null if fill not used
     */
    @Override
    public void drawRoundedRectangle(int x, int y, int width, int height, float cornerArcRadius, float thickness, Color outlineColor, Color fillColor) {
        Graphics2D g2d = (Graphics2D)this.graphics.create();
        try {
            double newX = x;
            double newY = y;
            // RoundRectangle2D takes arc widths and heights, not radii, so the radius is doubled
            // below. E.g. a radius of 10 gives arcs of 20. The half-thickness shift works the same
            // way as in drawRectangle.
            RoundRectangle2D.Double roundRect = null;

            // Move in x and y if an outline color is defined
            if(outlineColor != null) {
                newX = x + thickness / 2;
                newY = y + thickness / 2;
            }

            // Choose a rounded rectangle to draw
            roundRect = new RoundRectangle2D.Double(newX, newY, width, height, cornerArcRadius * 2, cornerArcRadius * 2);

            // Set the fill color if defined
            if(fillColor != null) {
                g2d.setColor(fillColor);
                g2d.fill(roundRect);
            }

            // Set the outline color if defined
            if(outlineColor != null) {
                g2d.setColor(outlineColor);
                g2d.setStroke(new BasicStroke(thickness));
                g2d.draw(roundRect);
            }
        } finally {
            if(g2d != null) {
                g2d.dispose();
            }
        }
    }

    /**
     * Draws an ellipse using the specified colors. If an outline color is defined, the ellipse will
     * be outlined with the specified color and thickness.
     * Both an outlineColor and fillColor can be defined.
     * @param x The x coordinate of the top left of the ellipse.
     * @param y The y coordinate of the top left of the ellipse.
     * @param width The width of the ellipse.
     * @param height The height of the ellipse.
     * @param thickness The thickness of the outline; only used when an outlineColor is chosen.
     * @param outlineColor The {@link Color} of the outline of the ellipse. Null if drawn outline not used
     * @param fillColor The {@link Color} of the fill to draw the ellipse. Null if fill not used
     */
    @Override
    public void drawEllipse(int x, int y, int width, int height, int thickness, Color outlineColor, Color fillColor) {
        Graphics2D g2d = (Graphics2D)this.graphics.create();
        try {
            double newX = x;
            double newY = y;
            Ellipse2D.Double ellipse = null;

            // Move in x and y if an outline color is defined
            if(outlineColor != null) {
                // thickness is an int here, so the shift uses integer division. Thickness 5 shifts
                // by 2, not 2.5, while the stroke drawn below is the full 5 wide.
                newX += thickness / 2;
                newY += thickness / 2;
            }

            // Create the ellipse to draw
            ellipse = new Ellipse2D.Double(newX, newY, width, height);

            // Set the fill color and draw the ellipse if defined
            if(fillColor != null) {
                g2d.setColor(fillColor);
                g2d.fill(ellipse);
            }

            // Set the outline color if defined
            if(outlineColor != null) {
                g2d.setColor(outlineColor);
                g2d.setStroke(new BasicStroke(thickness));
                g2d.draw(ellipse);
            }
        } finally {
            if(g2d != null) {
                g2d.dispose();
            }
        }
    }

    /** 
     * takes the input data stretch buffer (which holds the stretched raw data) and
     * extracts the 1 bit monochrome data that represents colors and creates the two
     * continuous buffer requested by the SetBorder command:
     * InBuffer - holds all the 1 bit colors and will be filled with 2 color pixels at a time
     *            represented as the color bits packed together to forma byte
     * ImBuffer - holds the 1 bit (color/no color) data continuously and will be a bit field
     *            of 1's (byte data will be 8 bits from the stretched buffer; or 0-7
     *
     * @param imageData The image data to extract from.
     * @param red Red extraction threshold (0-255).
     * @param green Green extraction threshold (0-255).
     * @param blue Blue extraction threshold (0-255).
     * @return black ImBuffer and InBuffer
     */
    @Override
    public ExtractedImages extractBlackImageData(byte[] imageData, int red, int green, int blue) throws IllegalArgumentException, IOException {

        // Only null is rejected here, and an empty array goes on to ImageIO.read. The thresholds
        // are all checked before any decoding.
        if(imageData == null) {
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        // Validate thresholds
        throwExceptionForInvalidThreshold(red);
        throwExceptionForInvalidThreshold(green);
        throwExceptionForInvalidThreshold(blue);

        ExtractionThresholds thresholds = null;
        ByteArrayInputStream inStream = null;
        ExtractedImages extractedImages = null;
        try {
            // combine the thresholds
            thresholds = new ExtractionThresholds(red, green, blue);
            inStream = new ByteArrayInputStream(imageData);
            // A null result from ImageIO.read is passed on to extractMonoData unchanged.
            BufferedImage image = ImageIO.read(inStream);

            // Extract
            extractedImages =  ImageUtils.extractMonoData(thresholds, image);
        } finally {
            // The stream is closed even when decoding or extraction throws, and the exception
            // still propagates.
            IOUtils.closeQuietly(inStream);
        }

        return extractedImages;
    }

    /**
     * Converts the imageData byte[] to a Buffered Image.
     * @param imageData The image data to convert.
     * @return A Buffered Image of the image data.
     * @throws IllegalArgumentException Thrown if the image data is null or has a length less than 1.
     * @throws IOException If there is an I/O error converting the byte array to an image.
     */
    @Override
    public BufferedImage imageDataToImage(byte[] imageData) throws IllegalArgumentException, IOException {
        // Check that the imageData is not null and has a length greater than 0
        if(imageData == null || imageData.length <= 0) {
            // Null and empty arrays are both rejected here, unlike in extractBlackImageData.
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        return ImageUtils.imageDataToImage(imageData);
    }

    /**
     * Converts the image to byte[].
     * @param image The buffered image to convert.
     * @return The byte[] of the buffered image.
     * @throws IOException If there is an I/O error converting the image.
     */
    @Override
    public byte[] imageToImageData(BufferedImage image) throws IllegalArgumentException, IOException {
        // Check that the image is not null
        if(image == null) {
            throw new IllegalArgumentException("Invalid [imageData] value");
        }

        return ImageUtils.imageToImageData(image);
    }

    /** 
     * Creates a shallow copy of this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow: the clone shares graphics, image, fonts and the ImageAdjustmentLevels instance.
        // Only fields reassigned later diverge.
        return super.clone();
    }

    /**
     * Sets the maximum width and height of the image.
     *
     * @param requestedWidth Requested width of the image - 0 for default width for the printer model
     * @param requestedHeight Requested height of the image - 0 for default height for the printer model
     */
    private void setMaxWidthAndHeight(int requestedWidth, int requestedHeight) {
        // Reads printerModel and orientation, so both must be set before this runs. The model
        // maximum is restored on every call before the request is applied, so a smaller earlier
        // request does not cap later ones. Portrait swaps each pair. A model not listed keeps the
        // previous values, which start at 1024 x 648.
        switch(printerModel) {
        case ZXPSeries1:
        case ZXPSeries3:
            if(orientation == OrientationType.Landscape) {
                MAX_WIDTH = 1024;
                MAX_HEIGHT = 640;
            } else {
                MAX_WIDTH = 640;
                MAX_HEIGHT = 1024;
            }
            break;
        case ZXPSeries7:
            if(orientation == OrientationType.Landscape) {
                MAX_WIDTH = 1006;
                MAX_HEIGHT = 640;
            } else {
                MAX_WIDTH = 640;
                MAX_HEIGHT = 1006;
            }
            break;
        case ZXPSeries8:
        case ZXPSeries9:
            if(orientation == OrientationType.Landscape) {
                MAX_WIDTH = 1024;
                MAX_HEIGHT = 648;
            } else {
                MAX_WIDTH = 648;
                MAX_HEIGHT = 1024;
            }
            break;
        }

        // Only change if requested width and height are not 0.
        // If over the default max width and height, stick with default max width and height.
        if(requestedWidth > 0 && requestedWidth <= MAX_WIDTH) {
            // A request can only shrink the canvas. E.g. ZXPSeries7 landscape with 2000 x 500
            // gives 1006 x 500. Zero, negative or oversize values keep the model maximum.
            MAX_WIDTH = requestedWidth;
        }

        if(requestedHeight > 0 && requestedHeight <= MAX_HEIGHT) {
            MAX_HEIGHT = requestedHeight;
        }
    }

    /**
     * Resets user-specified class variable default values:
     *  - imgAdjLevels - sets value to default
     *  - monoConversionType - resets conversion
     *  - font - resets to default font
     *  - clears graphics rendering hints
     */
    private void resetUserVars(){
        // reset image adjustment levels to default values
        imgAdjLevels = new ImageAdjustmentLevels();

        // reset mono conversion type
        monoConversionType = MonochromeConversion.None;

        // reset to default font
        initializeFont();

        // clear rendering hints
        clearRenderingHints();
    }

    /**
     * This method clears out all of the Graphics' rendering hints.
     */
    private void clearRenderingHints() {
        // get the current rendering hints from the graphics object
        RenderingHints hints = graphics.getRenderingHints();

        // clear those hints
        hints.clear();

        // reset the hints on the graphics
        graphics.setRenderingHints(hints);
    }

    /**
     * Sets the font of the passed in graphics to the font set by the user or if not set, the default font.
     * @param graphics The Graphics2D object whose font will be set.
     */
    private void setGraphicsFont(Graphics2D graphics) {
        //Only set the font if a user font or default font is available
        if(userFont != null || defaultFont != null) {
            //Scale the font before setting it
            graphics.setFont(ImageUtils.scaleFontSize(userFont != null ? userFont : defaultFont));
        }
    }

    /**
     * Throws exception if threshold is "out of range".
     *
     * @param threshold Integer value to be checked
     * @throws IllegalArgumentException If the threshold is outside 0-255.
     */
    private void throwExceptionForInvalidThreshold(int threshold) throws IllegalArgumentException {
        // Both ends are inclusive: 0 and 255 pass.
        if(threshold < MIN_THRESHOLD_VALUE || threshold > MAX_THRESHOLD_VALUE) {
            throw new IllegalArgumentException("Invalid threshold value - range:" + MIN_THRESHOLD_VALUE + "-" + MAX_THRESHOLD_VALUE);
        }
    }
    


}
