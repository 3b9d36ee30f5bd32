package com.zebra.android.common.card.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zebra.android.common.card.graphics.enumerations.internal.ImageAdjustType;
import com.zebra.android.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.android.common.card.graphics.utilities.internal.Utilities;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardImageI;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.containers.internal.ImageAdjustmentLevels;
import com.zebra.sdk.common.card.graphics.enumerations.ImagePosition;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.internal.ZebraCardImage;
import com.zebra.sdk.common.card.graphics.utilities.internal.BitmapUtility;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.settings.SettingsException;

import java.io.IOException;

/**
 * A ZebraCardGraphics object encapsulates methods for creating, editing, and translating ZebraCardImageI print jobs.
 *
 */
public class ZebraCardGraphics implements ZebraGraphics, Cloneable
{
    private static final String LOG_TAG = ZebraCardGraphics.class.getName();

    // local variables
    private Canvas graphics = null;
    private Bitmap image = null;
    private PrinterModel printerModel = PrinterModel.ZXPSeries8;
    private PrintType printType = PrintType.Color;
    private OrientationType orientation = OrientationType.Landscape;
    private Integer fillColor = Color.WHITE;
    /**
     * These defaults match the ZXPSeries8 landscape size, which is the default model and
     * orientation; initialize recomputes both from the printer model.
     */
    private int MAX_WIDTH = 1024;
    private int MAX_HEIGHT = 648;
    private ImageAdjustmentLevels imgAdjLevels = new ImageAdjustmentLevels();
    private MonochromeConversion monoConversionType = MonochromeConversion.None;
    private Typeface userFont = null;
    private Typeface defaultFont = null;
    private Integer paintFlags = null;

    /**
     * Inclusive bounds shared by every image adjustment setter, so -25 and 25 are both accepted.
     */
    private static final int MIN_IMAGE_ADJUSMENT_VALUE = -25;
    private static final int MAX_IMAGE_ADJUSMENT_VALUE = 25;

    /**
     * Stored by initialize and null until then; the initialize overload without a context reuses
     * whatever was stored before.
     */
    private Context context = null;

    /**
     * Creates a new ZebraCardGraphics object.
     *
     * @param printer ZebraCardPrinter
     *                the printer to associate with this ZebraCardGraphics image
     *                group.
     *
     * @throws ZebraCardException
     */
    public ZebraCardGraphics(ZebraCardPrinter printer) throws ZebraCardException, ConnectionException, SettingsException
    {
        super();

        // With a null printer the model stays ZXPSeries8 and no graphics object is registered with
        // a printer.
        if (printer != null)
        {
            this.setPrinterModel(printer);
            try
            {
                // The printer receives a field-by-field copy taken now, after the model is set and
                // before initialize. Fields reassigned later on this instance (canvas, bitmap,
                // sizes, font) are not seen by that copy. The ImageAdjustmentLevels object stays
                // shared until clear replaces it.
                printer.setGraphics((ZebraGraphicsI) this.clone());
            }
            catch (CloneNotSupportedException ex)
            {
                // Because this class implements Cloneable, its own clone cannot throw here; a
                // failure would only be logged and leave the printer without graphics.
                Log.e(LOG_TAG, ex.getLocalizedMessage(), ex);
            }
        }
    }

    protected void setPrinterModel(ZebraCardPrinter printer) throws ZebraCardException, ConnectionException, SettingsException
    {
        // Matching ignores case but is otherwise exact; any other model string leaves printerModel
        // unchanged, which is ZXPSeries8 unless it was set before.
        final String model = printer.getPrinterInformation().model;
        if (model.equalsIgnoreCase("ZXP31"))
        {
            printerModel = PrinterModel.ZXPSeries1;
        }
        else if (model.equalsIgnoreCase("ZXP32"))
        {
            printerModel = PrinterModel.ZXPSeries3;
        }
        else if (model.equalsIgnoreCase("ZXP Series 7"))
        {
            printerModel = PrinterModel.ZXPSeries7;
        }
        else if (model.equalsIgnoreCase("ZXP Series 8"))
        {
            printerModel = PrinterModel.ZXPSeries8;
        }
    }

    /**
     * Applied to the paints of the image draws, the text draws and createImage; the line and shape
     * draws use getPaint(null) and ignore these flags.
     */
    @Override
    public void setPaintFlags(Integer paintFlags)
    {
        this.paintFlags = paintFlags;
    }

    /**
     * Null before initialize and after close.
     */
    public Canvas getCanvas()
    {
        return this.graphics;
    }

    public Context getContext()
    {
        return this.context;
    }

    public PrinterModel getPrinterModel()
    {
        return this.printerModel;
    }

    /**
     * A null model is ignored. The model changes the canvas size only at the next initialize, but
     * createImage reads it on every call.
     */
    @Override
    public void setPrinterModel(PrinterModel printerModel)
    {
        if (printerModel != null)
        {
            this.printerModel = printerModel;
        }
    }

    public PrintType getPrintType()
    {
        return this.printType;
    }

    /**
     * Initializes an image for printing
     *
     * @param maxWidth        The maximum width of the image
     * @param maxHeight       The maximum height of the image
     * @param orientation     The orientation of the image
     * @param image           The type of image being initialized (mono/color)
     * @param backgroundColor The color to set the base graphic
     */
    @Override
    public void initialize(final int maxWidth, final int maxHeight, //
                           final OrientationType orientation, final PrintType image, final Integer backgroundColor)
    {
        // Reuses the context stored by an earlier initialize, or null if there was none; without a
        // context, font sizes are not scaled.
        initialize(this.context, maxWidth, maxHeight, orientation, image, backgroundColor);
    }


    /**
     * Prepares the canvas and must be called before any draw method or createImage. Each call
     * replaces the bitmap, discarding earlier drawing, and resets the font to the default. The
     * adjustment levels and monochrome conversion type are left as they were.
     */
    @Override
    public void initialize(Context context, final int maxWidth, final int maxHeight, //
                           final OrientationType orientation, final PrintType printType, final Integer backgroundColor)
    {
        this.context = context;

        // local variables
        this.orientation = orientation;
        this.printType = printType;
        // A null background keeps the previous fill color, which is white on the first call.
        if (backgroundColor != null)
        {
            this.fillColor = backgroundColor;
        }

        // Must come after orientation is stored, because it reads it, and before
        // initializeGraphics, which sizes the bitmap from MAX_WIDTH and MAX_HEIGHT.
        this.setMaxWidthAndHeight(maxWidth, maxHeight);

        // initialize canvas
        this.initializeGraphics();

        this.initializeFont();
    }

    ///<summary>Creates a container to draw on.</summary>
    ///<remarks>
    /// This method must be called before any drawing methods.
    /// The image is an ARGB_8888 bitmap of MAX_WIDTH x MAX_HEIGHT
    /// at 300 dpi, filled with the background color.
    ///</remarks>
    ///<returns>void</returns>
    protected void initializeGraphics()
    {
        // A fresh bitmap on each call, so anything drawn before is discarded.
        this.image = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
        this.graphics = new Canvas(this.image);
        this.graphics.setDensity(300);
        this.graphics.drawColor(fillColor);
    }

    ///<summary>Sets the default font.</summary>
    ///<remarks>This method will set the default font and reset the user font to it.</remarks>
    ///<returns>void</returns>
    private void initializeFont()
    {
        // The default font is the typeface of a plain paint; any font set through setFont is
        // replaced here.
        this.defaultFont = ImageUtils.getPaint(null).getTypeface();
        this.userFont = defaultFont;
    }

    ///<summary>Sets the Max Width / Max Height for the image being processed</summary>
    ///<remarks>This method takes the PrinterModel value and OrientationType value and sets the Max Height and Max Width for the image being processed. If a value for width or value for height are passed in then it overrides the max value derrived from the PrinterModel and OrientationType.</remarks>
    ///<param name="width">Width of the container.</param>
    ///<param name="height">Height of the container.</param>
    ///<returns>void.</returns>
    private void setMaxWidthAndHeight(final int width, final int height)
    {
        // A model without a case here keeps the previous MAX_WIDTH and MAX_HEIGHT.
        switch (this.printerModel)
        {
            case ZXPSeries1:
            case ZXPSeries3:
                // Any orientation other than Landscape gets the swapped, portrait dimensions.
                if (this.orientation == OrientationType.Landscape)
                {
                    MAX_WIDTH = 1024;
                    MAX_HEIGHT = 640;
                }
                else
                {
                    MAX_WIDTH = 640;
                    MAX_HEIGHT = 1024;
                }
                break;
            case ZXPSeries7:
                if (this.orientation == OrientationType.Landscape)
                {
                    MAX_WIDTH = 1006;
                    MAX_HEIGHT = 640;
                }
                else
                {
                    MAX_WIDTH = 640;
                    MAX_HEIGHT = 1006;
                }
                break;
            case ZXPSeries8:
                if (this.orientation == OrientationType.Landscape)
                {
                    MAX_WIDTH = 1024;
                    MAX_HEIGHT = 648;
                }
                else
                {
                    MAX_WIDTH = 648;
                    MAX_HEIGHT = 1024;
                }
                break;
        }

        // A requested size can only narrow the model size: values from 1 up to the maximum are
        // used, others are ignored. For ZXPSeries7 landscape, a width of 800 gives 800, while 0 or
        // 1200 keeps 1006.
        if (width > 0 && width <= MAX_WIDTH)
        {
            MAX_WIDTH = width;
        }

        if (height > 0 && height <= MAX_HEIGHT)
        {
            MAX_HEIGHT = height;
        }
    }

    /**
     * Clears all the data off the canvas
     */
    @Override
    public void clear()
    {
        if (this.graphics != null)
        {
            // In CLEAR mode the color is ignored and every pixel becomes fully transparent rather
            // than the fill color. createImage later lays the drawing over fillColor, so cleared
            // areas come out in that color.
            this.graphics.drawColor(-1, PorterDuff.Mode.CLEAR);
        }
        // Paint flags, print type, printer model, fill color and canvas size are not reset.
        resetUserVars();
    }

    /**
     * Resets all the user definable values back to their defaults
     */
    private void resetUserVars()
    {
        // A new object, so a clone made earlier no longer shares the levels with this instance.
        imgAdjLevels = new ImageAdjustmentLevels();
        monoConversionType = MonochromeConversion.None;
        this.initializeFont();
    }

    /**
     * Closes any resources currently accessed by GraphicsI
     */
    @Override
    public void close()
    {
        // Only drops the references; draw methods and createImage need a new initialize after
        // this.
        if (this.image != null)
        {
            this.image = null;
        }
        if (this.graphics != null)
        {
            this.graphics = null;
        }
    }

    /**
     * Sets the brightness of the image
     *
     * @param brightness Value (-25 to 25)
     * @throws IllegalArgumentException If the value is out of range.
     */
    @Override
    public void setBrightnessLevel(int brightness)
    {
        if (brightness < MIN_IMAGE_ADJUSMENT_VALUE ||
            brightness > MAX_IMAGE_ADJUSMENT_VALUE)
        {
            throw new IllegalArgumentException(String.format(
                    "Brightness value out of range: %d to %d.", //
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Stored after conversion by Utilities.convertValue, while the accepted input stays in
        // -25..25.
        imgAdjLevels.brightnessLevel = Utilities.convertValue(ImageAdjustType.Brightness, brightness);
    }

    /**
     * Sets the contrast of the image
     *
     * @param contrast Value (-25 to 25)
     * @throws IllegalArgumentException If the value is out of range.
     */
    @Override
    public void setContrastLevel(int contrast)
    {
        if (contrast < MIN_IMAGE_ADJUSMENT_VALUE ||
            contrast > MAX_IMAGE_ADJUSMENT_VALUE)
        {
            throw new IllegalArgumentException(String.format(
                    "Contrast value out of range: %d to %d.", //
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        imgAdjLevels.contrastLevel = Utilities.convertValue(ImageAdjustType.Contrast, contrast);
    }

    /**
     * Sets the gamma of the image
     *
     * @param gamma Value (-25 to 25)
     * @throws IllegalArgumentException If the value is out of range.
     */
    @Override
    public void setGammaLevel(int gamma)
    {
        if (gamma < MIN_IMAGE_ADJUSMENT_VALUE ||
            gamma > MAX_IMAGE_ADJUSMENT_VALUE)
        {
            throw new IllegalArgumentException(String.format(
                    "Gamma value out of range: %d to %d.", //
                    MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Stored as given, without conversion, unlike brightness and contrast.
        imgAdjLevels.gammaLevel = gamma;
    }

    /**
     * Sets the saturation of the image
     *
     * @param saturation Value (-25 to 25)
     * @throws IllegalArgumentException If the value is out of range.
     */
    @Override
    public void setSaturationLevel(int saturation)
    {
        if (saturation < MIN_IMAGE_ADJUSMENT_VALUE ||
            saturation > MAX_IMAGE_ADJUSMENT_VALUE)
        {
            throw new IllegalArgumentException(String.format("Saturation value out of range: %d to %d.", //
                                                             MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        // Also stored as given, without conversion.
        imgAdjLevels.saturationLevel = saturation;
    }

    /**
     * Sets the color scale of the image
     *
     * @param redScale   Value (-25 to 25)
     * @param greenScale Value (-25 to 25)
     * @param blueScale  Value (-25 to 25)
     * @throws IllegalArgumentException If any value is out of range.
     */
    @Override
    public void setColorScale(int redScale, int greenScale, int blueScale)
    {
        // All three values are checked before any is stored, so one bad value leaves all three
        // levels unchanged.
        if (redScale < MIN_IMAGE_ADJUSMENT_VALUE ||
            redScale > MAX_IMAGE_ADJUSMENT_VALUE ||
            greenScale < MIN_IMAGE_ADJUSMENT_VALUE ||
            greenScale > MAX_IMAGE_ADJUSMENT_VALUE ||
            blueScale < MIN_IMAGE_ADJUSMENT_VALUE ||
            blueScale > MAX_IMAGE_ADJUSMENT_VALUE)
        {
            throw new IllegalArgumentException(String.format("Color scale value out of range: %d to %d.", //
                                                             MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
        }

        imgAdjLevels.redLevel = Utilities.convertValue(ImageAdjustType.ColorScale, redScale);
        imgAdjLevels.greenLevel = Utilities.convertValue(ImageAdjustType.ColorScale, greenScale);
        imgAdjLevels.blueLevel = Utilities.convertValue(ImageAdjustType.ColorScale, blueScale);
    }

    /**
     * Sets the type of monochrome conversion that needs to be applied to the
     * image
     *
     * @param monoConversionType MonochromeConversion (None, Monochrome, Grayscale,
     *                           Sepia)
     */
    @Override
    public void monochromeConversionType(MonochromeConversion monoConversionType)
    {
        this.monoConversionType = monoConversionType;
    }

    /**
     * Gets the font.
     */
    @Override
    public Typeface getFont()
    {
        return this.userFont;
    }

    /**
     * Sets the font for Card Renderer. A null value is ignored.
     */
    @Override
    public void setFont(Typeface font)
    {
        // Null is ignored, so after initialize or clear getFont returns the default font until a
        // non-null font is set.
        if(font != null)
        {
            this.userFont = font;
        }
    }

    /**
     * Creates an image of the contents of the Image Group.
     *
     * @return a ZebraCardImageI
     * @throws IOException        If IOException occurs
     * @throws NullPointerException If the image group has not been initialized.
     */
    @Override
    public ZebraCardImageI createImage() throws IOException
    {
        Canvas canvas = null;
        try
        {
            // A copy of the current drawing at its own size and config; throws
            // NullPointerException when initialize was never called or close was.
            final Bitmap scaleImg =
                    Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());

            canvas = new Canvas(scaleImg);
            Paint paint = ImageUtils.getPaint(this.paintFlags);
            canvas.drawBitmap(image, null,
                              new Rect(0, 0, scaleImg.getWidth(), scaleImg.getHeight()), paint);

            // The drawing is flattened onto a new MAX_WIDTH x MAX_HEIGHT bitmap filled with
            // fillColor, so transparent pixels take the background color. This replaces image and
            // graphics, so later draws continue on the flattened bitmap.
            image =
                    Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
            graphics = new Canvas(image);
            graphics.drawColor(fillColor);

            graphics.drawBitmap(scaleImg, null, new Rect(0, 0, scaleImg.getWidth(), scaleImg.getHeight()),
                                paint);

            byte[] newImage =
                    ImageUtils.applyMonoConversion(image, printerModel, printType, monoConversionType);

            byte[] colorImage = null;
            // The 24 bpp data, with the image adjustments, is built only for the color print type.
            if (printType == PrintType.Color)
            {
                Bitmap adjusted = ImageUtils.applyImageAdjustments(image, imgAdjLevels);
                colorImage = new BitmapUtility().convertTo24Bpp(adjusted, adjusted.getWidth(), adjusted.getHeight());
            }

            // a mono conversion result takes precedence over the 24 bpp color image
            return new ZebraCardImage(newImage == null ? colorImage : newImage);
        }
        finally
        {
            canvas = null;
        }
    }

    /**
     * Draws an image on the canvas being used
     *
     * @param image    Image in the form of byte[]
     * @param xPos     X Position where the image is suppose to be drawn on the canvas
     * @param yPos     Y Position where the image is suppose to be drawn on the canvas
     * @param width    Width of the image being drawn
     * @param height   Height of the image being drawn
     * @param rotation Rotation of the image
     * @throws NullPointerException If the Canvas that we will be drawing on
     *                              is null.
     * @throws IOException          If IOException occurs
     */
    @Override
    public void drawImage(byte[] image, int xPos, int yPos, int width,
                          int height, RotationType rotation) throws IOException, IllegalArgumentException
    {
        // Delegates with alpha 0, the lower end of the accepted range.
        drawImage(image, xPos, yPos, width, height, 0, rotation);
    }


	@Override
	public void drawImage(byte[] image, int xPos, int yPos, int width, int height, float alpha, RotationType rotation) throws IOException, IllegalArgumentException
	{

		// The range is inclusive and is checked before the image bytes are decoded.
		if ( alpha < 0 || alpha > 100 )
		{
			throw new IllegalArgumentException("Value out of range: 0 to 100.");
		}

		Paint paint = ImageUtils.getPaint(this.paintFlags);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// Decoded as 32-bit ARGB so any transparency in the source survives.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeByteArray returns null for bytes it cannot decode, and the next line then throws
		// NullPointerException; a null array fails on image.length.
		Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length, options);
		bmp.setDensity( 300 );

		// first rotate the image and then resize it
		bmp = ImageUtils.rotateImage(bmp, rotation, paint);
		// Resizing after rotation means width and height apply to the rotated bitmap.
		bmp = ImageUtils.resizeImage(bmp, width, height, MAX_WIDTH,
				MAX_HEIGHT, paint);
		paint.setAlpha((int) Utilities.convertValue(ImageAdjustType.Opacity, alpha));

		// xPos and yPos place the bitmap's top-left corner, in canvas pixels.
		graphics.drawBitmap(bmp, xPos, yPos, paint);
	}

    ///<summary>Draws an image on the canvas being used</summary>
    ///<remarks>This method will draw an image onto the graphic using the byte[] passed in. The image will be rotated, resized, and positioned to the correct offsets.</remarks>
    ///<param name="image">Image in the form of byte[]</param>
    ///<param name="position">An ImagePosition value, representing offset position</param>
    ///<param name="width">Width of the image being drawn</param>
    ///<param name="height">Height of the image being drawn</param>
    ///<param name="alpha">Opacity value (0 to 100)</param>
    ///<param name="rotation">Rotation of the image</param>
    ///<returns>void</returns>
    @Override
    public void drawImage(byte[] image, ImagePosition position, int width, int height, float alpha, RotationType rotation) throws IllegalArgumentException, IOException
    {
        if (alpha < 0 || alpha > 100)
        {
            throw new IllegalArgumentException("Value out of range: 0 to 100.");
        }

        Paint paint = ImageUtils.getPaint(this.paintFlags);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length, options);
        bmp.setDensity(300);

        // first rotate the image and then resize it
        bmp = ImageUtils.rotateImage(bmp, rotation, paint);
        bmp = ImageUtils.resizeImage(bmp, width, height, MAX_WIDTH, MAX_HEIGHT, paint);

        // Offsets are computed from the resized bitmap, so the position accounts for its final
        // size.
        Point point = ImageUtils.getImagePositionOffsets(position, bmp, MAX_WIDTH, MAX_HEIGHT);
        paint.setAlpha((int) Utilities.convertValue(ImageAdjustType.Opacity, alpha));
        graphics.drawBitmap(bmp, point.x, point.y, paint);
    }

    /**
     * Draws text on the canvas being used
     *
     * @param text      Text to draw
     * @param xPos      X Position to the canvas
     * @param yPos      Y Position to the canvas
     * @param textSize  Font size
     * @param fontColor Integer value of the font color being used
     * @throws NullPointerException If the Canvas that we will be drawing on
     *                              is null.
     */
    @Override
    public void drawText(String text, int xPos, int yPos, float textSize, int fontColor)
    {
        final Paint paint = ImageUtils.getPaint(this.paintFlags);
        paint.setColor(fontColor);
        Typeface font = null;
        if(userFont!=null)
        {
            font = userFont;
        }
        else
        {
            font = defaultFont;
        }

        paint.setTypeface(font);

        // The font size is scaled only when initialize received a context; otherwise textSize goes
        // to the paint unchanged, as pixels.
        if(context!=null)
        {
            textSize = ImageUtils.scaleFontSize(context, textSize);
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        // yPos is the top of the text, not the baseline. Ascent is negative, so adding its
        // magnitude moves the baseline down: with an ascent of -30 and yPos 100, the baseline is
        // at 130.
        graphics.drawText(text, xPos, (yPos + Math.abs(paint.ascent())), paint);

    }

    /**
     * Draws text on the canvas based on its X and Y positions and the text
     * rotation
     *
     * @param text      Text to write
     * @param xPos      X Position on the canvas
     * @param yPos      Y Position on the canvas
     * @param rotation  How the text is suppose to be rotated
     * @param textSize  Size of the text
     * @param fontColor Font color of the text
     * @throws NullPointerException If the Canvas that we will be drawing on
     *                              is null.
     */
    @Override
    public void drawText(String text, int xPos, int yPos, int rotation, float textSize, int fontColor)
    {
        final Paint paint = ImageUtils.getPaint(this.paintFlags);

        paint.setColor(fontColor);
        Typeface font = null;
        if(userFont!=null)
        {
            font = userFont;
        }
        else
        {
            font = defaultFont;
        }

        paint.setTypeface(font);
if(context!=null)
        {
            textSize = ImageUtils.scaleFontSize(context, textSize);
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        final Paint.FontMetrics font1 = paint.getFontMetrics();
        // An empty string measures 0 wide, and createBitmap rejects a zero width with
        // IllegalArgumentException.
        Bitmap textImage = Bitmap.createBitmap((int) (paint.measureText(text)), //
                                               (int) Math.abs(font1.top), Bitmap.Config.ARGB_8888);

        textImage.setDensity(300);

        Canvas tempGraphics = new Canvas(textImage);
        // Putting the baseline at the ascent's magnitude places the tops of the glyphs at row 0 of
        // the text bitmap.
        tempGraphics.drawText(text, 0, Math.abs(paint.ascent()), paint);

        // Now rotate
        textImage = ImageUtils.rotate(textImage, 0, 0, rotation, paint);

        // Draw the text at the correct location
        graphics.drawBitmap(textImage, xPos, yPos, null);
    }

    /**
     * Draws the given text on the specified X and Y location. If the text
     * exceeds the given width and height then the text will be cut
     *
     * @param text       text to draw
     * @param xPos       X Position on the canvas
     * @param yPos       Y Position on the canvas
     * @param width      Max width of the container
     * @param height     Max height of the container
     * @param gravity    Alignment of the text
     * @param textSize   Size of the text to write
     * @param color      Color of the text to write
     * @param autoResize Resize the text if maxWidth/maxHeight exceeds the
     *                   container
     */
    @Override
    public void drawText(String text, int xPos, int yPos, int width, int height, int gravity, float textSize, int color, boolean autoResize)
    {
        if (context != null)
        {
            // Scaled before the TextView receives it, and set in COMPLEX_UNIT_PX so the TextView
            // adds no density scaling of its own.
            textSize = ImageUtils.scaleFontSize(context, textSize);
        }
        Paint paint = ImageUtils.getPaint(this.paintFlags);
        TextPaint textPaint = new TextPaint(paint);

        LinearLayout linearLayout = new LinearLayout(context);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        Typeface font = null;
        if(userFont!=null)
        {
            font = userFont;
        }
        else
        {
            font = defaultFont;
        }

        textView.setTypeface(font);

        textView.setWidth(width);
        textView.setHeight(height);

        textView.setGravity(gravity);
        // Only the flags of the configured paint reach the TextView; color, size and font come
        // from the calls above.
        textView.setPaintFlags(textPaint.getFlags());

        if (autoResize)
        {
            ImageUtils.resizeText(textView, textSize, width, height);
        }

        // A separate Canvas on the same bitmap, so the translate below does not move the shared
        // canvas used by the other draw methods.
        Canvas canvas = new Canvas(image);
        linearLayout.addView(textView);

        linearLayout.measure(width, height);
        linearLayout.layout(0, 0, width, height);
        // The layout sits at its own origin, and this translation alone places it at xPos, yPos on
        // the card.
        canvas.translate(xPos, yPos);
        linearLayout.draw(canvas);
    }

    ///<summary>Draws a line on top of the base image passed into the Initialize method.</summary>
    ///<remarks>Example, draw a line from(1,2) to (10,20).</remarks>
    ///<param name="start">The starting point of the line.</param>
    ///<param name="end">The ending point of the line.</param>
    ///<param name="width">The width of the line.</param>
    ///<param name="color">The color of the line.</param>
    ///<returns>void</returns>
    @Override
    public void drawLine(PointF start, PointF end, final float width, int color)
    {
        // Uses a plain paint, so paintFlags do not apply to lines.
        Paint paint = ImageUtils.getPaint(null);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        graphics.drawLine(start.x, start.y, end.x, end.y, paint);
    }

    /**
     * Draws a rectangle, filled when a fill color is given, otherwise outlined
     * (black when no outline color is given).
     */
    @Override
    public void drawRectangle(int xPos, int yPos,
                              int width, int height, float strokeWidth, Integer strokeColor, Integer fillColor)
    {

        Paint paint = ImageUtils.getPaint(null);

        // A fill color wins: the shape is filled without an outline, and strokeWidth and
        // strokeColor are ignored.
        if (fillColor != null)
        {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
        }
        else
        {
            paint.setColor(strokeColor != null ? strokeColor : Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        // Width and height are added to the position: 10, 20, 30, 40 gives right 40 and bottom 60.
        final Rect rect = new Rect(xPos, yPos, width + xPos, height + yPos);
        graphics.drawRect(rect, paint);
    }

    /**
     * Draws a rectangle with rounded corners
     *
     * @param xPos
     * @param yPos
     * @param width
     * @param height
     * @param radius
     * @param strokeWidth
     * @param strokeColor
     * @param fillColor
     * @throws NullPointerException If the Canvas that we will be drawing on
     *                              is null.
     */
    @Override
    public void drawRoundedRectangle(int xPos, int yPos,
                                     int width, int height, float radius, float strokeWidth, Integer strokeColor, Integer fillColor)
    {

        Paint paint = ImageUtils.getPaint(null);

        // Same fill-or-outline rule as drawRectangle.
        if (fillColor != null)
        {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
        }
        else
        {
            paint.setColor(strokeColor != null ? strokeColor : Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }

        final RectF rectF = new RectF(xPos, yPos, width + xPos, height + yPos);

        // Canvas takes the corner radii directly, not arc sizes as AWT does.
        graphics.drawRoundRect(rectF, radius, radius, paint);
    }

    /**
     * Draws an ellipse with the given dimension specifications
     *
     * @param xPos
     * @param yPos
     * @param width
     * @param height
     * @param strokeWidth
     * @param strokeColor
     * @param fillColor
     * @throws NullPointerException If the Canvas that we will be drawing on
     *                              is null.
     */
    @Override
    public void drawEllipse(int xPos, int yPos,
                            int width, int height,
                            int strokeWidth, Integer strokeColor, Integer fillColor)

    {
        Paint paint = ImageUtils.getPaint(null);

        if (fillColor != null)
        {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
        }
        else
        {
            paint.setColor(strokeColor != null ? strokeColor : Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }

        final RectF rectF = new RectF(xPos, yPos, width + xPos, height + yPos);

        graphics.drawOval(rectF, paint);
    }

    /**
     * Rotates an image and returns the rotated image as byte array, with no
     * cropping
     *
     * @param image    Image in the form of byte[]
     * @param rotation Rotation to apply to image
     * @throws IOException If IOException occurs
     */
    @Override
    public byte[] rotateImage(byte[] image, RotationType rotation) throws IOException
    {
        // Zero sizes tell the overload to use the bitmap's own width and height.
        return rotateImage(image, 0, 0, rotation);
    }

    /**
     * Rotaes an image and returns the rotated image as byte array
     *
     * @param image     Image in the form of byte[]
     * @param maxWidth  Max width of the container
     * @param maxHeight Max Height of the corainer
     * @param rotation  Rotation to apply to the image
     * @throws IOException If IOException occurs
     */
    @Override
    public byte[] rotateImage(byte[] image, int maxWidth, int maxHeight, RotationType rotation) throws IOException
    {
        // Convert the BMP to a Bitmap
        Bitmap bitmap = ImageUtils.imageDataToImage(image);
        bitmap.setDensity(300);

        // Only zero falls back to the bitmap size; other values are passed on as given.
        if (maxWidth == 0)
        {
            maxWidth = bitmap.getWidth();
        }
        if (maxHeight == 0)
        {
            maxHeight = bitmap.getHeight();
        }

        bitmap = ImageUtils.rotateImage(bitmap, maxWidth, maxHeight, rotation, ImageUtils.getPaint(null));
        // The output is encoded according to the current print type.
        return ImageUtils.convertImageType(bitmap, printType);
    }

    /**
     * Converts the passed in byte[] into an image (preferably a .bmp)
     *
     * @param image byte[] of the image
     * @return Image
     * @throws IllegalArgumentException If the image data is null or empty.
     * @throws IOException              If IOException occurs
     */
    @Override
    public Bitmap imageDataToImage(byte[] image) throws IllegalArgumentException, IOException
    {
        // Null or empty data is rejected here; rotateImage and cropImage decode through ImageUtils
        // directly and skip this check.
        if (image == null || image.length <= 0)
        {
            throw new IllegalArgumentException("Argument 'imageData' is not valid");
        }
        return ImageUtils.imageDataToImage(image);
    }

    @Override
    public byte[] imageToImageData(Bitmap image) throws IllegalArgumentException, IOException
    {
        if (image == null)
        {
            throw new IllegalArgumentException("Argument 'image' is not valid");
        }

        // Encoded according to the current print type, as in rotateImage and cropImage.
        return ImageUtils.convertImageType(image, printType);
    }

    /**
     * Crops the image byte[] according to the given specs
     *
     * @param image  Image to crop in the form of byte[]
     * @param x      The coordinate of the left side of the rectangle
     * @param y      The coordinate of the top of the rectangle
     * @param width  The width of the cropped image
     * @param height The height of the cropped image
     * @return byte[] containing new image
     * @throws IOException If IOException occurs
     */
    @Override
    public byte[] cropImage(byte[] image, int x, int y, int width, int height) throws IOException
    {
        // Convert the BMP to a Bitmap
        Bitmap bitmap = ImageUtils.imageDataToImage(image);

        // NOTE: width and height need to have a positive value.
        // Crop the image
        bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);

        // The crop above throws IllegalArgumentException when the rectangle does not fit inside
        // the source or its width or height is not positive. The result is encoded for the current
        // print type.
        return ImageUtils.convertImageType(bitmap, printType);
    }

    /**
     * Converts the passed in image byte[] to RGB data
     *
     * @param image byte[] of the image
     * @return byte[] containing the RGB data
     */
    @Override
    public byte[] convertImageToRGB(byte[] image) throws IOException
    {
        return ImageUtils.convertToRGB(image);
    }

    /**
     * Object.clone makes a shallow copy, so the Canvas, Bitmap, Context, fonts and
     * ImageAdjustmentLevels are shared with the copy, not duplicated.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
