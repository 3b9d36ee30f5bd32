package com.zebra.sdk.common.card.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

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
import com.zebra.sdk.common.card.graphics.enumerations.internal.ImageAdjustType;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.graphics.utilities.internal.Utilities;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.settings.SettingsException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * An implementation of the {@link ZebraGraphics} interface
 */
public class ZebraCardGraphics implements ZebraGraphics, Cloneable {

	/** The graphics object that does the painting. */
	private Canvas graphics = null;
	/** The image. This is also the buffer for the graphics object. */
	private Bitmap image = null;
	private PrinterModel printerModel = PrinterModel.ZXPSeries7;
	private PrintType printType = PrintType.Color;
	private OrientationType orientation = OrientationType.Landscape;
	/**
	 * Background for every buffer built by initializeGraphics() and createImage().
	 */
	private Integer fillColor = Color.WHITE;
	/**
	 * These are instance fields, not constants, and setMaxWidthAndHeight overwrites them on every
	 * initialize(). The defaults are the ZXPSeries7 landscape size.
	 */
	private int MAX_WIDTH = 1006;
	private int MAX_HEIGHT = 640;
	/** User image adjustment variables (default values) */
    private ImageAdjustmentLevels imgAdjLevels = new ImageAdjustmentLevels();
    private MonochromeConversion monoConversionType = MonochromeConversion.None;
    private Typeface userFont = null;
    private Typeface defaultFont = null;
    /**
     * Null selects the default paint returned by ImageUtils.getPaint.
     */
    private Integer paintFlags = null;
	
	private final static float MIN_OPACITY = 0.0f;
	private final static float MAX_OPACITY = 100.0f;
	private final static int MIN_IMAGE_ADJUSMENT_VALUE = -25;
	private final static int MAX_IMAGE_ADJUSMENT_VALUE = 25;
	private final static int MAX_ZXP7_HALF_PANEL_SIZE = 452;
    private Context context = null;


    /**
     * Constructor for {@link ZebraCardGraphics} class.
     * @param printer	The ZebraCardPrinter object
     * @throws ZebraCardException Internal exception used by the SDK.
     * @throws ConnectionException Connection is null or unable to connect.
     */
    public ZebraCardGraphics(ZebraCardPrinter printer) throws ZebraCardException, ConnectionException {
    	// With a null printer nothing is registered, and the model stays at its ZXPSeries7 default
    	// until setPrinterModel(PrinterModel) is called.
    	if(printer != null) {
	    	try {
	    		// The model must be resolved before the clone is taken so that the copy carries
	    		// the detected model.
	    		setPrinterModel(printer);
	    		// The printer receives a shallow copy taken before initialize() runs. Its canvas
	    		// and bitmap are still null, and later field reassignments here do not reach it.
	    		// The imgAdjLevels object is shared by reference until clear() replaces it, so
	    		// level setters called before then also change the copy.
	    		printer.setGraphics((ZebraGraphicsI) this.clone());
	    	} catch (CloneNotSupportedException e) {
	    		throw new ZebraCardException(e.getLocalizedMessage(), e);
			} catch (SettingsException e) {
				throw new ZebraCardException(e.getLocalizedMessage(), e);
			}
    	}
    }
    
    /**
     * Set the {@link PrinterModel} obtained from a printer object.
     * @param printer
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    protected void setPrinterModel(ZebraCardPrinter printer) throws ConnectionException, SettingsException, ZebraCardException {
    	// Matching ignores case. ZXP31 and ZXP32 match anywhere in the name, while all other
    	// models must match exactly. An unrecognized name leaves printerModel unchanged.
    	final String model = printer.getPrinterInformation().model;
		if (model.equalsIgnoreCase("ZXP11")) {
			printerModel = PrinterModel.ZXPSeries1;
		} else if (model.toLowerCase(Locale.US).contains("zxp31") || model.toLowerCase(Locale.US).contains("zxp32")) {
			printerModel = PrinterModel.ZXPSeries3;
		} else if (model.equalsIgnoreCase("ZXP Series 7")) {
			printerModel = PrinterModel.ZXPSeries7;
		} else if (model.equalsIgnoreCase("ZXP Series 8")) {
			printerModel = PrinterModel.ZXPSeries8;
		} else if (model.equalsIgnoreCase("ZXP Series 9")) {
			printerModel = PrinterModel.ZXPSeries9;
		} else if (model.equalsIgnoreCase("ZC100")  || model.equalsIgnoreCase("ZC150")) {
			printerModel = PrinterModel.ZC100;
		} else if (model.equalsIgnoreCase("ZC300") || model.equalsIgnoreCase("ZC350")) {
			printerModel = PrinterModel.ZC300;
		}
    }
    
    /**
     * Get the {@link PrinterModel}
     */
	public PrinterModel getPrinterModel() {
    	return printerModel;
    }
	
    /**
     * Get the canvas object
     */
	public Canvas getCanvas() {
		return this.graphics;
	}
    
    /**
     * Get the {@link PrintType} set during setup
     */
	public PrintType getPrintType() {
    	return printType;
    }
    
    /**
     * Set the {@link PrinterModel} programmatically.
     * @param printerModel
     */
    @Override
    public void setPrinterModel(PrinterModel printerModel) {
    	if(printerModel != null) {
    		this.printerModel = printerModel;
    	}
    }
    
    /**
     * Get The {@link Typeface} object.
     */
    @Override
    public Typeface getFont() {
		// Null before the first initialize(), then the default font until setFont() changes it.
		return userFont;
	}
  
	/**
     * Sets the Typeface. If null, the previous font is used; an invalid font is rejected.
     */
    @Override
    public void setFont(Typeface newFont) {
    	// A null font is ignored and the current font kept. Only a non-null font that fails
    	// ImageUtils.isFontValid throws.
    	if(newFont != null) {
    		if(ImageUtils.isFontValid(newFont)) {
    			userFont = newFont;
    		}
    		else {
    			throw new IllegalArgumentException("Invalid Typeface value.");
    		}
    	}
    }
    
    /**
     * Sets the paint flags.
     * @param flags The {@link Paint} flags.
     */
    @Override
    public void setPaintFlags(Integer flags) {
    	paintFlags = flags;
    }
    
    /**
     * Get the flags from the paint object.
     * @return flag
     * 
     */
    @Override
    public Integer getPaintFlags() {
    	return paintFlags;
    }
    
    /**
     * Get the {@link Context} object.
     * @return context The context that's passed in the intialize() method.
     */
    public Context getContext() {
    	return context;
    }

    
    /**
     * Initialize the {@link ZebraGraphicsI} interface.
     * @param maxWidth
     * @param maxHeight
     * @param orientation
     * @param printType	{@link PrintType}
     * @param fillColor	The canvas' background color. Defaults to White when null. (optional)
     */
    @Override
    public void initialize(int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer fillColor)  {
    	 // Reuses the context stored by an earlier call. Before any such call it is null, and font
    	 // sizes are then used unscaled.
    	 initialize(context, maxWidth, maxHeight, orientation, printType, fillColor);
    }
    
    /**
     * Initialize the {@link ZebraGraphicsI} interface.
     * @param context	The Context object. (required)
     * @param maxWidth
     * @param maxHeight
     * @param orientation
     * @param printType	{@link PrintType}
     * @param fillColor	The canvas' background color. Defaults to White when null. (optional)
     */
	@Override
	public void initialize(Context context, int maxWidth, int maxHeight, OrientationType orientation, PrintType printType, Integer fillColor) {
    	// Stored for font scaling in drawText. When null, fontSize is applied as given.
    	this.context = context;
    	this.orientation = orientation;
    	this.printType = printType;
    	// A null fillColor keeps the current value, which is white unless an earlier initialize()
    	// set another color.
    	if(fillColor != null) {
    		this.fillColor = fillColor;
    	}
		// Dimensions must be set before initializeGraphics(), which sizes the bitmap from
		// MAX_WIDTH and MAX_HEIGHT.
		setMaxWidthAndHeight(maxWidth, maxHeight);
    	initializeGraphics();
    	// Replaces any font set through setFont(), so a custom font has to be set after
    	// initialize().
    	initializeFont();
    }
     
     /**
     * Using the orientation, set the printable area.
     * @param maxWidth	If higher than max width, it is ignored.
     * @param maxHeight	If higher than max height, it is ignored.
     */
    private void setMaxWidthAndHeight(int maxWidth, int maxHeight) {
    	
    	// Each call starts from the model's full card size for the orientation, so a smaller size
    	// from an earlier initialize() does not carry over. Any orientation other than Landscape,
    	// including null, gets the portrait size.
    	switch(printerModel) {
	    	case ZXPSeries1:
	    	case ZXPSeries3:
	    	{
	    		if(orientation == OrientationType.Landscape) {
	    		    MAX_WIDTH = 1024;
	    			MAX_HEIGHT = 640;
	    		}
	    		else {
	    			MAX_WIDTH = 640;
	    			MAX_HEIGHT = 1024;
	    		}
	    	}
	    	break;
	    	
	    	case ZXPSeries7:
	    	case ZC100:
	    	case ZC300:
	    	{
	    		if(orientation == OrientationType.Landscape) {
	    			MAX_WIDTH = 1006;
	    			MAX_HEIGHT = 640;
	    		}
	    		else {
	    			MAX_WIDTH = 640;
	    			MAX_HEIGHT = 1006;
	    		}
	    	}
	    	break;
	    	
	    	case ZXPSeries8:
	    	case ZXPSeries9:
	    	{
	    		if(orientation == OrientationType.Landscape) {
	    			MAX_WIDTH = 1024;
	    			MAX_HEIGHT = 648;
	    		}
	    		else {
	    			MAX_WIDTH = 648;
	    			MAX_HEIGHT = 1024;
	    		}
	    	}
	    	break;
    	}
    	
    	// A requested size can only shrink the area. On a ZXPSeries8 in landscape, a width of 800
    	// gives 800, while 0, a negative value or 2000 keep 1024. Height follows the same rule
    	// below.
    	if(maxWidth > 0 && maxWidth <= MAX_WIDTH) {
    		MAX_WIDTH = maxWidth;
    	}
    	
    	if(maxHeight > 0 && maxHeight <= MAX_HEIGHT) {
    		MAX_HEIGHT = maxHeight;
    	}
    	
    }
    
    /**
     * Create the graphics objects.
     */
    protected void initializeGraphics() {
    	// This bitmap is the canvas buffer. Drawing methods depend on this having run, since
    	// graphics is null before it and after close().
    	image = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
    	graphics = new Canvas(image);
    	// The same density is set on every bitmap created in this class, so canvas and image
    	// densities agree and Android does not rescale bitmaps when drawing them.
    	graphics.setDensity(300);
    	
    	// Fills the whole buffer so that untouched areas print in fillColor instead of staying
    	// transparent.
    	graphics.drawColor(fillColor);
    }
    
    /**
     * Initialize the font properties.
     */
    private void initializeFont() {
    	defaultFont = ImageUtils.getPaint(null).getTypeface();
    	userFont = defaultFont;
    }

    /**
     * Close the graphics object.
     */
    @Override
    public void close() {
    	// Once closed, graphics is null, so initialize() or clear() must run again before any
    	// drawing.
    	if(image != null) {
	    	image.recycle();
	    	image = null;
	    }
    	
    	if(graphics != null) {
    		graphics = null;
    	}
    }
    
    /**
     * Clear the canvas.
     */
    @Override
    public void clear() {
    	if (image != null) {
	    	image.recycle();
	    	image = null;
	    }
    	
    	graphics = null;
    	
    	// Rebuilds the buffer with the current MAX_WIDTH, MAX_HEIGHT and fillColor. Model,
    	// orientation, print type and context are kept.
    	initializeGraphics();
    	
    	// Also returns adjustments, monochrome type, font and paint flags to their defaults.
    	resetUserVars();
    }
    
   /**
    * Reset any custom user values.
    */
   private void resetUserVars() {
        // A new object is created rather than resetting fields, so any copy still holding the old
        // levels object keeps its values.
        imgAdjLevels = new ImageAdjustmentLevels();
        monoConversionType = MonochromeConversion.None;
        initializeFont();
        paintFlags = null;
   }
    
    
	/**
	 * Sets the brightness level of an image. Higher value means brighter.
	 * @param brightnessLevel The brightness level (-25 to 25) to adjust the image.
	 */
	@Override
	public void setBrightnessLevel(int brightnessLevel) {
		if (brightnessLevel < MIN_IMAGE_ADJUSMENT_VALUE || brightnessLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
			throw new IllegalArgumentException(String.format("Brightness value out of range: %d to %d.", 
					MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
		}
		// Brightness, contrast and color scale are stored through Utilities.convertValue, while
		// gamma and saturation keep the raw -25 to 25 value.
		imgAdjLevels.brightnessLevel = Utilities.convertValue(ImageAdjustType.Brightness, brightnessLevel);
	}
	
	/**
	 * Sets the contrast level of the image, higher value means more contrast.
	 * @param contrastLevel The contrast level (-25 to 25) to adjust the image.
	 */
	@Override
	public void setContrastLevel(int contrastLevel) {
		if (contrastLevel < MIN_IMAGE_ADJUSMENT_VALUE || contrastLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
			throw new IllegalArgumentException(String.format("Contrast value out of range: %d to %d.", 
					MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
		}
		imgAdjLevels.contrastLevel = Utilities.convertValue(ImageAdjustType.Contrast, contrastLevel);
	}
	
	/**
	 * Sets the gamma level of the image.
	 * @param gammaLevel The gamma level (-25 to 25) to adjust the image.
	 */
	@Override
	public void setGammaLevel(int gammaLevel) {
		if (gammaLevel < MIN_IMAGE_ADJUSMENT_VALUE || gammaLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
			throw new IllegalArgumentException(String.format("Gamma value out of range: %d to %d.", 
					MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
		}
		// Stored unconverted, unlike brightness and contrast.
		imgAdjLevels.gammaLevel = gammaLevel;
	}
	
	/**
	 * Sets the saturation level of a printed image. Higher value means more saturation.
	 * @param saturationLevel The saturation level (-25 to 25) to adjust the image.
	 */
	@Override
	public void setSaturationLevel(int saturationLevel) {
		if (saturationLevel < MIN_IMAGE_ADJUSMENT_VALUE || saturationLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
			throw new IllegalArgumentException(String.format("Saturation value out of range: %d to %d.", 
					MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
		}
		imgAdjLevels.saturationLevel = saturationLevel;
	}
	
	/**
	 * Sets the color scale composition of the RGB image.
	 * @param redLevel The red color offset (-25 to 25) to adjust the image.
	 * @param greenLevel The green color offset (-25 to 25) to adjust the image.
	 * @param blueLevel The blue color offset (-25 to 25) to adjust the image.
	 */
	@Override
	public void setColorScale(int redLevel, int greenLevel, int blueLevel) {
		if (redLevel < MIN_IMAGE_ADJUSMENT_VALUE || redLevel > MAX_IMAGE_ADJUSMENT_VALUE
				|| greenLevel < MIN_IMAGE_ADJUSMENT_VALUE || greenLevel > MAX_IMAGE_ADJUSMENT_VALUE
				|| blueLevel < MIN_IMAGE_ADJUSMENT_VALUE || blueLevel > MAX_IMAGE_ADJUSMENT_VALUE) {
			throw new IllegalArgumentException(String.format("Color scale value out of range: %d to %d.",
					MIN_IMAGE_ADJUSMENT_VALUE, MAX_IMAGE_ADJUSMENT_VALUE));
		}
		
		// All three levels are range-checked before any is stored, so one out-of-range value
		// leaves every channel unchanged.
		imgAdjLevels.redLevel = Utilities.convertValue(ImageAdjustType.ColorScale, redLevel);
		imgAdjLevels.greenLevel = Utilities.convertValue(ImageAdjustType.ColorScale, greenLevel);
		imgAdjLevels.blueLevel = Utilities.convertValue(ImageAdjustType.ColorScale, blueLevel);
	}
    
	/**
	 * Converts the color or rgba image to black and white.
	 * @param monoConversionType The type of {@link MonochromeConversion} to use, Default type is 'None'.
	 */
	@Override
	public void monochromeConversionType(MonochromeConversion monoConversionType) {
		// Not validated; null is stored as given.
		this.monoConversionType = monoConversionType;
	}
    
    /**
     * Create an image with the image properites set (image adjustments and fonts) and return it.
     * @return The composed {@link ZebraCardImageI} object.
     * @throws IOException Thrown if an error occurs when return image data.
     */
    @Override
    public ZebraCardImageI createImage() throws IOException {
		Bitmap srcImage = null;
		byte[] imageByteData = null, monoImageData = null;
		try {
			
			 // The canvas content is copied through the configured paint flags so that the flags
			 // affect the exported image.
			 srcImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
					image.getConfig());
			 srcImage.setDensity(300);
			 Canvas destCanvas = new Canvas(srcImage);
			 Paint paint = ImageUtils.getPaint(paintFlags);
			
			 destCanvas.drawBitmap(image, null, new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight()), paint);
			 
			 // The buffer is rebuilt at the current size and background with the copy drawn back
			 // on top, so drawing can continue after createImage(). A Canvas obtained earlier from
			 // getCanvas() no longer draws into this buffer.
			 image = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
			 image.setDensity(300);
			 graphics = new Canvas(image);
			 graphics.drawColor(fillColor);
			 graphics.drawBitmap(srcImage, null, new Rect(0, 0, srcImage.getWidth(), srcImage.getHeight()), paint);
			 
			 //convert to monochrome when applicable, else leave as null.
			 monoImageData = ImageUtils.applyMonoConversion(image, printerModel, printType, monoConversionType);
			 
			//convert the image to bytes
            if (printType == PrintType.Color) {
                // Only the Color print type produces RGB bytes. For other types the result is
                // built from the mono data alone, and mono data takes priority whenever it is
                // present.
                byte[] rgbImageData = ImageUtils.convertImageType(srcImage, printType);
                //apply adjustments
                imageByteData = ImageUtils.applyImageAdjustments(rgbImageData, imgAdjLevels);
            }
			
			//if image is monochrome, use that image, else return the image bytes.
			return new ZebraCardImage(monoImageData != null ? monoImageData : imageByteData);
    	}
        finally {
			// Recycled only after conversion, because the conversion reads from this bitmap.
			if(srcImage != null) {
				srcImage.recycle();
				srcImage = null;
			}
        }
    }
    
    /**
     * Draw image to graphics object.
	 * @param imageData The image byte array.
	 * @param x Top left corner of the image. (X position in landscape mode)
	 * @param y Top left corner of the image. (Y position in landscape mode)
	 * @param maxWidth width of the image to render.
	 * @param maxHeight height of the image to render.
	 * @param rotation Degrees to rotate image.  Can be 0, 90, 180, or 270 degrees.
	 */
    @Override
    public void drawImage(byte[] imageData, int x, int y, int maxWidth, int maxHeight, RotationType rotation) throws IllegalArgumentException  {
    	drawImage(imageData, x, y, maxWidth, maxHeight, 0, rotation);
    }
    
    /**
     * Draw image to graphics object.
	 * @param imageData The image byte array.
	 * @param x Top left corner of the image. (X position in landscape mode)
	 * @param y Top left corner of the image. (Y position in landscape mode)
	 * @param maxWidth width of the image to render.
	 * @param maxHeight height of the image to render.
	 * @param opacity The opacity of the image (Range: 0.0f to 100.0f).
	 * @param rotation Degrees to rotate image.  Can be 0, 90, 180, or 270 degrees.
     */
    @Override
    public void drawImage(byte[] imageData, int x, int y, int maxWidth, int maxHeight, float opacity, RotationType rotation) throws IllegalArgumentException  {
    	// Both ends are inclusive, so 0 and 100 are accepted.
    	if(opacity < MIN_OPACITY || opacity > MAX_OPACITY) throw new IllegalArgumentException(
    			String.format("Opacity value out of range: %.0f to %.0f.", MIN_OPACITY, MAX_OPACITY));
    	
    	Bitmap imgToRender  = null;
    	try {
    		Paint paint = ImageUtils.getPaint(paintFlags);
    		
    		//decode full size image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A null imageData throws NullPointerException on its length. decodeByteArray returns
			// null for bytes it cannot decode, so setDensity then throws.
			imgToRender = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);	
			// Matches the canvas density so drawBitmap places the image pixel for pixel.
			imgToRender.setDensity(300);
			
			//get bounds with rotation
			RectF bounds =  ImageUtils.getRotatedStringBounds(graphics, paint, "", x, y, imgToRender.getWidth(), imgToRender.getHeight(), rotation.getValue());
			
			//rotate
			imgToRender = ImageUtils.rotateImage(imgToRender, (int) bounds.width(), (int) bounds.height(), rotation, paint);
			
			//resize
			imgToRender = ImageUtils.resizeImage(imgToRender, maxWidth, maxHeight, MAX_WIDTH, MAX_HEIGHT, paint);
        	
        	//apply opacity alpha value (0-255)
			paint.setAlpha((int) Utilities.convertValue(ImageAdjustType.Opacity, opacity));
        	
	    	// x and y are the top-left corner in canvas pixels, and the paint's alpha carries the
	    	// opacity.
	    	graphics.drawBitmap(imgToRender, x, y, paint);
    	}
    	finally {
    		if (imgToRender != null) {
    			imgToRender.recycle();
    			imgToRender = null;
    		}
    	}
    }
    
	/**
	 * Draw image to graphics object positioned using Zebra printer model coordinates.
	 * @param imageData  The image byte array.
	 * @param position {@link ImagePosition}
	 * @param maxWidth Width of the image to render. 
	 * @param maxHeight Height of the image to render.
	 * @param opacity	The opacity of the image (Range: 0.0f to 100.0f).
	 * @param rotation -	{@link RotationType}
	 * @throws IllegalArgumentException
	 */
	@Override
	public void drawImage(byte[] imageData, ImagePosition position, int maxWidth, int maxHeight, float opacity,
			RotationType rotation) throws IllegalArgumentException {
		if (opacity < MIN_OPACITY || opacity > MAX_OPACITY) {
			throw new IllegalArgumentException("Value out of range: 0 to 100.");
		}
		
		Bitmap imgToRender = null;
		try {
			Paint paint = ImageUtils.getPaint(paintFlags);
			
			// decode full size image
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			imgToRender = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
			imgToRender.setDensity(300);
			
			//get bounds with rotation
			RectF bounds =  ImageUtils.getRotatedStringBounds(graphics, paint, "", 0, 0, imgToRender.getWidth(), imgToRender.getHeight(), rotation.getValue());
			
			//rotate
			imgToRender = ImageUtils.rotateImage(imgToRender, (int) bounds.width(), (int) bounds.height(), rotation, paint);
			
			//resize
			imgToRender = ImageUtils.resizeImage(imgToRender, maxWidth, maxHeight, MAX_WIDTH, MAX_HEIGHT, paint);
			
			//get position offsets (in canvas coordinates)
			Point offset = ImageUtils.getImagePositionOffsets(position, imgToRender, MAX_WIDTH, MAX_HEIGHT);
        	
	    	//apply opacity alpha value (0-255)
			paint.setAlpha((int) Utilities.convertValue(ImageAdjustType.Opacity, opacity));
	    	// The offset is computed from the rotated and resized bitmap, so positioning uses its
	    	// final size. The bounds above are taken at 0,0 because only their size matters.
	    	graphics.drawBitmap(imgToRender, offset.x, offset.y, paint);
		}  
		finally {
			if (imgToRender != null) {
				imgToRender.recycle();
				imgToRender = null;
			}
		}
	}

   /**
    * Draw the text at the top left corner.
    *
    * @param text Contents of the String of text to render.
    * @param x Top left corner of the text. (scaled unit matching printer profile)
    * @param y Top left corner of the text. (scaled unit matching printer profile)
    * @param fontSize Text character height. (scaled unit matching printer profile)
    * @param color Color of the text to render.
    */
   @Override
   public void drawText(String text, int x, int y, float fontSize, int color) {
	   drawText(text, x, y, 0, fontSize, color);
   }

   /**
    * Draw the text at the top left corner (with support for rotation on center-point).
    *
    * @param text Contents of the String of text to render.
    * @param x Top left corner of the text. (scaled unit matching printer profile)
    * @param y Top left corner of the text. (scaled unit matching printer profile)
    * @param rotation Degrees to rotate text.  Can be 0, 90, 180, or 270 degrees.
    * @param fontSize Scaled text character height. (scaled unit matching printer profile)
    * @param color Color of the text to render.
    */
   @Override
   public void drawText(String text, int x, int y, int rotation, float fontSize, int color) {
      //get font paint object
	  Paint paint = ImageUtils.getPaint(paintFlags);

      //set paint props
      paint.setColor(color);
      paint.setTypeface(userFont != null ? userFont : defaultFont);
      // The scaled size is used only for measuring here. The original fontSize is passed on
      // because the callee applies scaleFontSize itself, and passing the scaled value would scale
      // it twice.
      float fontSize2 = fontSize;
      if(context != null) {
    	  fontSize2 = ImageUtils.scaleFontSize(context, fontSize);
      }
      paint.setTextSize(fontSize2);
      
      //get known string width
      float sw = paint.measureText(text);
      
      //get rotated bounding box of string size based on rotation degrees
      android.graphics.RectF rotatedTextBoundingBox =  ImageUtils.getRotatedStringBounds(graphics, paint, text, x, y, rotation);
      // A box whose width differs from the measured string width is taken as rotated by 90 or 270
      // degrees and swapped back. Text 200 wide and 40 tall at 90 degrees gives a 40 by 200 box,
      // which is restored to 200 by 40.
      float width = rotatedTextBoundingBox.width();
      float height = rotatedTextBoundingBox.height();
      
      //reverse width/height if degrees == 90 || 270
      if (sw !=  width) {
         width = height;
         height = rotatedTextBoundingBox.width();
      }
      
      drawText(text, x, y, (int) width, (int) height, rotation, fontSize, color);
   }
   
   /**
    * Draw the text at the top left corner (with support for rotation on center-point) within a
    * bounded area.
    * @param text String of text to render.
    * @param x Top left corner of the text. (scaled unit matching printer profile)
    * @param y Top left corner of the text. (scaled unit matching printer profile)
    * @param maxLineLength Width of the area the text is drawn in.
    * @param maxLines Height of the area the text is drawn in.
    * @param rotateDegrees Degrees to rotate text.  Can be 0, 90, 180, or 270 degrees.
    * @param fontSize Scaled text character height. (scaled unit matching printer profile)
    * @param color Color of the text to render.
    */
   @Override
   public void drawText(final String text, final int x, final int y,
                                       final int maxLineLength,
                                       final int maxLines, int rotateDegrees,
                                      float fontSize, final int color) throws IllegalArgumentException  {
      drawText(text, x, y, maxLineLength, maxLines, rotateDegrees, fontSize, color, false);
   }
   
   /**
    * Draw the text at the top left corner (with support for rotation on center-point).
    *
    * @param text Contents of the String of text to render.
    * @param x Top left corner of the text. (scaled unit matching printer profile)
    * @param y Top left corner of the text. (scaled unit matching printer profile)
    * @param maxLineLength Width of the area the text is drawn in.
    * @param maxLines Height of the area the text is drawn in.
    * @param rotateDegrees Degrees to rotate text.  Can be 0, 90, 180, or 270 degrees.
    * @param fontSize Scaled text character height. (scaled unit matching printer profile)
    * @param color Color of the text to render.
    * @param resizeToFit	If true, the font size is adjusted to fit the given width and height.
    */
   @Override
   public void drawText(final String text, final int x, final int y,
                                       final int maxLineLength,
                                       final int maxLines, int rotateDegrees,
                                      float fontSize, final int color, boolean resizeToFit) throws IllegalArgumentException {
      drawText(text, x, y, maxLineLength, maxLines, rotateDegrees, TextAlignment.Left, TextAlignment.Top, fontSize, color, resizeToFit);
   }
   
   /**
    * Draw the text at the top left corner (with support for rotation on center-point) within a
    * bounded area.
    * @param text String of text to render.
    * @param left Top left corner of the text. (scaled unit matching printer profile)
    * @param top Top left corner of the text. (scaled unit matching printer profile)
    * @param maxLineLength Width of the area the text is drawn in.
    * @param maxLines Height of the area the text is drawn in.
    * @param rotateDegrees Degrees to rotate text.  Can be 0, 90, 180, or 270 degrees.
    * @param horizontalAlignment {@link TextAlignment}
    * @param verticalAlignment {@link TextAlignment}
    * @param fontSize Scaled text character height. (scaled unit matching printer profile)
    * @param color Color of the text to render.
    * @throws IllegalArgumentException If the W/H parameters fails to include the text size for text alignment.
    */
   @Override
   public void drawText(final String text, final int left,
                                       final int top,
                                       final int maxLineLength,
                                       final int maxLines, int rotateDegrees, TextAlignment horizontalAlignment, TextAlignment verticalAlignment,
                                      float fontSize, final int color) throws IllegalArgumentException  {
      drawText(text, left, top, maxLineLength, maxLines, rotateDegrees, horizontalAlignment, verticalAlignment, fontSize, color, false);
   }
   
   /**
    * Draw the text at the top left corner (with support for rotation on center-point) within a
    * bounded area.
    * @param text String of text to render.
    * @param left Top left corner of the text. (scaled unit matching printer profile)
    * @param top Top left corner of the text. (scaled unit matching printer profile)
    * @param maxW  Width of the area the text is drawn in.
    * @param maxH Height of the area the text is drawn in.
    * @param rotateDegrees Degrees to rotate text.  Can be 0, 90, 180, or 270 degrees.
    * @param horizontalAlignment {@link TextAlignment}
    * @param verticalAlignment {@link TextAlignment}
    * @param fontSize Scaled text character height. (scaled unit matching printer profile)
    * @param color Color of the text to render.
    * @param resizeToFit If true, the font size is adjusted to fit the given width and height.
    * @throws IllegalArgumentException If the W/H parameters fail to include the text size.
    */
   @Override
   public void drawText(final String text, final int left,
                                       final int top,
                                       final int maxW,
                                       final int maxH, int rotateDegrees, TextAlignment horizontalAlignment, TextAlignment verticalAlignment,
                                      float fontSize, final int color, boolean resizeToFit) throws IllegalArgumentException {
      //get font paint object
     Paint paint = ImageUtils.getPaint(paintFlags);
     
     // set font props
     paint.setColor(color);
     paint.setTypeface(userFont != null ? userFont : defaultFont);
     // Scaling happens before resizeToFit, so the fitted size is in scaled units.
     if(context != null) {
    	 fontSize = ImageUtils.scaleFontSize(context, fontSize);
     }
     
     //resize text
     if(resizeToFit) {
	      // The size must be on the paint before resizeText, which measures with it.
	      paint.setTextSize(fontSize);
	  	  fontSize = ImageUtils.resizeText(paint, maxW, maxH, text, fontSize);
     }

     paint.setTextSize(fontSize);
     
     //find actual size height and width
     final RectF textBoundingBox =  ImageUtils.getRotatedStringBounds(graphics, paint, text, left, top, rotateDegrees);
   
     
    //get new rotated rectangle size for text size plus the alignment parameters
    final RectF textBoundingBoxWithAlignment =  ImageUtils.getRotatedStringBounds(graphics, paint, text, left, top, maxW, maxH, rotateDegrees);
      
    //if the alignment param area is not large enough, throw exception
    if (!textBoundingBoxWithAlignment.contains(textBoundingBox)) {
    	// Thrown before anything is drawn, so a rejected call leaves the canvas unchanged.
    	throw new IllegalArgumentException("Width and/or height are not large enough for the specified text");
    }
    
    //draw the text to a bitmap the size of textBoundingBoxWithAlignment
    float width = textBoundingBoxWithAlignment.width();
    // At 90 or 270 degrees the rotated box's width equals maxH, and the swap restores the
    // unrotated area. For example, maxW 300 and maxH 50 at 90 degrees give a 50 by 300 box,
    // swapped back to 300 by 50. When maxW equals maxH the swap changes nothing.
    float height = textBoundingBoxWithAlignment.height();
    //if required, switch the width and height
    if (textBoundingBoxWithAlignment.width() == maxH) {
          width = height;
          height = textBoundingBoxWithAlignment.width();
    }
    // The backing bitmap is made at the unrotated size; rotation is applied only when it is drawn
    // onto the canvas.
    drawText(text, left, top, rotateDegrees, horizontalAlignment, verticalAlignment, paint, width, height);
   }
   
   /**
    * Helper method to draw the text to a bitmap and draw the bitmap on the canvas at the top left corner (with support for rotation on center-point) within a
    * bounded area.
    * @param text String of text to render.
    * @param left Top left corner of the text. (scaled unit matching printer profile)
    * @param top Top left corner of the text. (scaled unit matching printer profile)
    * @param rotateDegrees Degrees to rotate text.  Can be 0, 90, 180, or 270 degrees.
    * @param horizontalAlignment {@link TextAlignment}
    * @param verticalAlignment {@link TextAlignment}
    * @param paint The {@link Paint} object
    * @param maxWidth Width of the bitmap the text is drawn on.
    * @param maxHeight Height of the bitmap the text is drawn on.
    */
   private void drawText(final String text, final int left,
         final int top,
         final int rotateDegrees, TextAlignment horizontalAlignment, TextAlignment verticalAlignment,
         Paint paint, float maxWidth, float maxHeight) {
	   
	   //Create a bitmap for part of canvas the text/image should be drawn on
	   
	   Bitmap textBackingBitmap = null;
	   
	   try {
		   //calculation required font info
		   final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		   // Truncated to whole pixels, so an ascent of -30.6 and a bottom of 8.2 give 38.
		   final float lineHeight = (int)(Math.abs(fontMetrics.ascent) + fontMetrics.bottom);
		   
		   float textWidth = paint.measureText(text);
		   // Empty text throws StringIndexOutOfBoundsException here, before any bitmap is created.
		   float charWidth = paint.measureText(String.valueOf(text.charAt(0)));
		   
		   //get the necessary offset to apply based on the alignment parameter
		   int leftOffsetForAlign = ImageUtils.getHorizontalAlignmentOffset(horizontalAlignment, maxWidth, textWidth);
		   int topOffsetForAlign = ImageUtils.getVerticalAlignmentOffset(verticalAlignment, fontMetrics, maxHeight);


		   	// Both sizes are truncated to int, and a size below 1 makes createBitmap throw
		   	// IllegalArgumentException.
		   	textBackingBitmap = Bitmap.createBitmap((int) maxWidth, (int) maxHeight, Bitmap.Config.ARGB_8888);
		   	textBackingBitmap.setDensity(300);

			//make the canvas
			Canvas textBackingCanvas = new Canvas(textBackingBitmap);

		    //draw on the textBitmap canvas
			textBackingCanvas.drawText(text, leftOffsetForAlign, topOffsetForAlign, paint);
			
			//draw the bitmap on the canvas to keep the alignment and rotation
			float offsetX = left;
			float offsetY = top;
			  
			// Rotation pivots on the centre of the first character. For 180 and 270 degrees the
			// bitmap is shifted left by its width minus one character width. At 180 degrees with a
			// width of 300 and a character width of 20, it is drawn from left - 280 and rotates
			// onto left to left + 300.
			switch (rotateDegrees) {
			case 180:
			case 270:
				offsetX -= (textBackingBitmap.getWidth() - charWidth);
				break;
			}
			
			// save and restore keep the rotation from affecting later drawing on the canvas.
			graphics.save();
		    graphics.rotate(rotateDegrees, left + (charWidth / 2), top + (lineHeight / 2));
		    // A null paint draws the backing bitmap as it is, since color, font and flags were
		    // already applied when the text was drawn onto it.
		    graphics.drawBitmap(textBackingBitmap, (int) offsetX, (int) offsetY, null);	
		    graphics.restore();
			
	   }
	   finally {
		   if(textBackingBitmap != null) {
			   textBackingBitmap.recycle();
			   textBackingBitmap = null;
		   }
	   }
	}
   
   /**
    * Draws a line from the top left corner to the bottom right corner.
    * @param startPoint Corner of the line. (scaled unit matching printer profile)
    * @param endPoint Corner of the line. (scaled unit matching printer profile)
    * @param lineWidth Width of the line. Ignored when 0. (scaled unit matching printer profile)
    * @param lineColor Color of the line to render.
    */
   @Override
   public void drawLine(PointF startPoint, PointF endPoint, float lineWidth, int lineColor) {
      // Both endpoints are shifted by half the line width, so the stroke, which is centred on the
      // path, starts at the given coordinates. A horizontal line at y 10 with width 4 covers 10 to
      // 14 rather than 8 to 12.
      Paint toolPaint = ImageUtils.getPaint(null);

      //set tool props
      toolPaint.setColor(lineColor);
      toolPaint.setStyle(Paint.Style.STROKE);
      toolPaint.setStrokeWidth(lineWidth);

      //draw tool
      graphics.drawLine(startPoint.x + (lineWidth / 2), startPoint.y + (lineWidth / 2), endPoint.x + (lineWidth / 2), endPoint.y + (lineWidth / 2), toolPaint);
    }
    
    /**
     * Draws a rectangle from the top left corner to the bottom right corner. If a {@link Color} is not null, line/fill will be drawn accordingly.
     * @param x Top left corner of the rectangle. (scaled unit matching printer profile)
     * @param y Top left corner of the rectangle. (scaled unit matching printer profile)
     * @param maxWidth Width of the rectangle to render. (scaled unit matching printer profile)
     * @param maxHeight Height of the rectangle to render. (scaled unit matching printer profile)
     * @param lineWidth Width of the line. Ignored when 0. (scaled unit matching printer profile)
     * @param lineColor	{@link Color} of the line to render. NULL when Fill Only. Width ignored when NULL.
     * @param fillColor	{@link Color} of the interior to render. NULL when NO Fill.
     */
    @Override
    public void drawRectangle(int x, int y, int maxWidth, int maxHeight, float lineWidth, Integer lineColor, Integer fillColor) {
    	float offsetX = x;
    	float offsetY = y;
    	Paint toolPaint = ImageUtils.getPaint(null);

    	//offset properly when line is in color
    	if(lineColor != null) {
    		// Shifting by half the stroke keeps the outline's outer edge at x and y. With x 10 and
    		// line width 4, the path starts at 12 and the stroke covers 10 to 14. The size is not
    		// reduced, so with maxWidth 100 the outline reaches 114, which is x + maxWidth +
    		// lineWidth.
    		offsetX = x + (lineWidth / 2);
    		offsetY = y + (lineWidth / 2);
    	}
    	
    	RectF rect = new RectF(offsetX, offsetY, maxWidth + offsetX, maxHeight + offsetY);
        
    	//draw fill only
    	if(fillColor != null) {
    		// set tool props
            toolPaint.setColor(fillColor);
            // Fill is drawn before the outline so the stroke stays on top. With only a fill color,
            // the shape starts exactly at x and y.
            toolPaint.setStyle(Paint.Style.FILL);

    		//draw tool
            graphics.drawRect(rect, toolPaint);
    	}
    	
    	//draw line only
    	if(lineColor != null) {
    		// set tool props
            toolPaint.setColor(lineColor);
            toolPaint.setStyle(Paint.Style.STROKE);
            toolPaint.setStrokeWidth(lineWidth);

            //draw tool
            graphics.drawRect(rect, toolPaint);
    	}
    }
    
    /**
     * Draws a rounded rectangle from the top left corner to the bottom right corner. If a {@link Color} is not null, line/fill will be drawn accordingly.
     * @param x Top left corner of the rectangle. (scaled unit matching printer profile)
     * @param y Top left corner of the rectangle. (scaled unit matching printer profile)
     * @param maxWidth Width of the rectangle to render. (scaled unit matching printer profile)
     * @param maxHeight Height of the rectangle to render. (scaled unit matching printer profile)
     * @param cornerRadius Desired radius of corner bend.
     * @param lineWidth Width of the line. Ignored when 0. (scaled unit matching printer profile)
     * @param lineColor	{@link Color} of the line to render. NULL when Fill Only. Width ignored when NULL.
     * @param fillColor	{@link Color} of the interior to render. NULL when NO Fill.
     */
    @Override
    public void drawRoundedRectangle(int x, int y, int maxWidth, int maxHeight, float cornerRadius, float lineWidth, Integer lineColor, Integer fillColor) {
    	float offsetX = x;
    	float offsetY = y;
    	Paint toolPaint = ImageUtils.getPaint(null);

    	//offset properly when line is in color
    	if(lineColor != null) {
    		// Same half-stroke shift as in drawRectangle.
    		offsetX = x + (lineWidth / 2);
    		offsetY = y + (lineWidth / 2);
    	}
    	
    	RectF rect = new RectF(offsetX, offsetY, maxWidth + offsetX, maxHeight + offsetY);
        
    	//draw fill only
    	if(fillColor != null) {
    		// set tool props
            toolPaint.setColor(fillColor);
            toolPaint.setStyle(Paint.Style.FILL);

    		//draw tool
            graphics.drawRoundRect(rect, cornerRadius, cornerRadius, toolPaint);
    	}
    	
    	//draw line only
    	if(lineColor != null) {
    		// set tool props
            toolPaint.setColor(lineColor);
            toolPaint.setStyle(Paint.Style.STROKE);
            toolPaint.setStrokeWidth(lineWidth);

            //draw tool
            graphics.drawRoundRect(rect, cornerRadius, cornerRadius, toolPaint);
    	}
    }
    
    /**
     * Draws an ellipse from the top left corner to the bottom right corner. If a {@link Color} is not null, line/fill will be drawn accordingly.
     * @param x Top left corner of the rectangle. (scaled unit matching printer profile)
     * @param y Top left corner of the rectangle. (scaled unit matching printer profile)
     * @param maxWidth Width of the rectangle to render. (scaled unit matching printer profile)
     * @param maxHeight Height of the rectangle to render. (scaled unit matching printer profile)
     * @param lineWidth Width of the line. Ignored when 0. (scaled unit matching printer profile)
     * @param lineColor	{@link Color} of the line to render. NULL when Fill Only. Width ignored when NULL.
     * @param fillColor	{@link Color} of the interior to render. NULL when NO Fill.
     */
    @Override
    public void drawEllipse(int x, int y, int maxWidth, int maxHeight, int lineWidth, Integer lineColor, Integer fillColor) {
       float offsetX = x;
       float offsetY = y;
       Paint toolPaint = ImageUtils.getPaint(null);

       // if line color is not null, then set the offset to account for the line width.
       // The offset should be half of the line width to account for the line being drawn on the midpoint
       // to the ellipse so it can be displayed completely in the rectangle space.
       if (lineColor != null) {
          // lineWidth is an int here, so the halving truncates and a width of 5 shifts by 2, not
          // 2.5.
          offsetX = x + (lineWidth / 2);
          offsetY = y + (lineWidth / 2);
       }
       
       RectF rect = new RectF(offsetX, offsetY, maxWidth + offsetX, maxHeight + offsetY);
        
       if (fillColor != null) {
          // set tool props
          toolPaint.setColor(fillColor);
          toolPaint.setStyle(Paint.Style.FILL);

          // draw tool
          graphics.drawOval(rect, toolPaint);
       }
       
       if (lineColor != null) {
          // set tool props
          toolPaint.setColor(lineColor);
          toolPaint.setStyle(Paint.Style.STROKE);
          toolPaint.setStrokeWidth(lineWidth);

          // draw tool
          graphics.drawOval(rect, toolPaint);
       }
    }
    

    /**
  	 * Utility method used to extract image into red, green, and black planes.
  	 * @param imageData  The image byte array.
  	 * @param rThreshold    Red threshold (0-255) value.
  	 * @param gThreshold    Green threshold (0-255) value.
  	 * @param bThreshold    Black threshold (0-255) value.
  	 * @return an ExtractedImages object containing the red (rImageData),
   * green (gImageData) image planes and the black image plane (imageData).
  	 * @throws IllegalArgumentException
  	 * @throws IOException
  	 */
  	@Override
  	public ExtractedImages extractBlackImageData(byte[] imageData, int rThreshold, int gThreshold, int bThreshold) 
  	throws IllegalArgumentException, IOException {
  		if (imageData == null) throw new IllegalArgumentException("Invalid [imageData] value");

  		// This local shadows the canvas buffer field, so the finally block recycles only the
  		// decoded bitmap.
  		Bitmap image = null;
  		try
  		{
  			//thresholds
  			Utilities.throwExceptionForInvalidThreshold(rThreshold);
  			Utilities.throwExceptionForInvalidThreshold(gThreshold);
  			Utilities.throwExceptionForInvalidThreshold(bThreshold);
  	
  			//validate image data
  			ByteBuffer imgBuffer = ByteBuffer.wrap(imageData);
  			imgBuffer = imgBuffer.order(ByteOrder.LITTLE_ENDIAN);
  			// Offset 28 of a BMP header holds the bits-per-pixel field, stored little-endian,
  			// hence the byte order set above. Data shorter than 30 bytes throws
  			// IndexOutOfBoundsException here.
  			int bpp = imgBuffer.getShort(28); //byte 28-29 is the bits per pixel (bpp)
  			// Only 24-bit BMP data is accepted, and the thresholds have already been checked at
  			// this point.
  			if (bpp != 24) {
  				throw new IllegalArgumentException("Invalid image format.");
  			}

  			//convert image data to image
  			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
  			image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);	
  			image.setDensity(300);
  			ExtractionThresholds exData = new ExtractionThresholds(rThreshold, gThreshold, bThreshold);
  			return ImageUtils.extractMonoData(exData, image);
  		}
  		finally {
 			if (image != null) {
 				image.recycle();
 				image = null;
 			}
  		}
  	}
  	
  	/**
  	 * Utility method used to extract overlay data from an image.
  	 * @param imageData The image byte array.
  	 * @return The MONO black overlay data image byte array.
  	 * @throws IllegalArgumentException Invalid printer model, ZMotif Series 7 and ZC Series printers only.
  	 * @throws IOException Unrecoverable image decoding error occurs
  	 */
  	@Override
  	public byte[] extractHalfPanelImageData(byte[] imageData) throws IllegalArgumentException, IOException {
  		// Null and empty data are rejected before the model is checked.
  		if(imageData == null || imageData.length == 0) {
  			throw new IllegalArgumentException("Invalid [imageData] value");
  		}
  			
  			// Only ZXPSeries7, ZC100 and ZC300 pass. The model comes from the constructor or from
  			// setPrinterModel.
  			switch(printerModel) {
  			
  	    	case ZXPSeries7:
  	    	case ZC100:
  	    	case ZC300:
  	    		break;
  	    		
  	    	default:
  				throw new IllegalArgumentException("Invalid printer model, ZMotif Series 7 and ZC Series printers only.");
			}

  		return ImageUtils.extractHalfPanelImageData(imageData, MAX_ZXP7_HALF_PANEL_SIZE);
  	}
    
    /**
     * Rotate image.
     * @param imageData imageData The image byte array.
     * @param rotation {@link RotationType}
     * @return imageData The rotated image byte[].
     * @throws IOException
     */
    @Override
    public byte[] rotateImage(byte[] imageData, RotationType rotation) throws IOException {
    	return rotateImage(imageData, 0, 0, rotation);
    }
    
    /**
     * Rotate image.
     * @param imageData imageData The image byte array.
     * @param maxWidth Image output width. 0 to use original image width.
     * @param maxHeight Image output height. 0 to use original image height.
     * @param rotation {@link RotationType}
     * @return imageData The rotated image byte[].
     * @throws IOException
     */
    @Override
    public byte[] rotateImage(byte[] imageData, int maxWidth, int maxHeight, RotationType rotation) throws IOException {
    	Bitmap img = null, rotatedImg = null;
    	try {
    		img = ImageUtils.imageDataToImage(imageData);
    		img.setDensity(300);
    		// 0 keeps the source size, and other values are passed on unchanged.
    		if(maxWidth == 0) maxWidth = img.getWidth();
    		if(maxHeight == 0) maxHeight = img.getHeight();
    		rotatedImg = ImageUtils.rotateImage(img, maxWidth, maxHeight, rotation, ImageUtils.getPaint(null));
    		// The output encoding follows the print type set by initialize(), which is Color
    		// before that.
    		return ImageUtils.convertImageType(rotatedImg, printType);
    	}
        finally {
        	if(rotatedImg != null) {
        		rotatedImg.recycle();
        		rotatedImg = null;
        	}
        	if(img != null) {
        		img.recycle();
        		img = null;
        	}
        }
    } 
    
    /**
	 * Convert image data to a {@link Bitmap}.
	 * @param imageData Image data to convert
	 * @return The {@link Bitmap} created from the image data.
	 * @throws IllegalArgumentException When the [imageData] value is invalid.
	 * @throws IOException Thrown when reading from the image data fails.
	 */
    @Override
    public Bitmap imageDataToImage(byte[] imageData) throws IllegalArgumentException, IOException {
    	// Only null and empty input are rejected here; decoding errors come from ImageUtils.
    	if(imageData == null || imageData.length <= 0) throw new IllegalArgumentException("Invalid [imageData] value");
    	return ImageUtils.imageDataToImage(imageData);
    }
    
    /**
     * Convert a {@link Bitmap} to a byte array.
     * @param image The {@link Bitmap} to convert
     * @return The image data created from the {@link Bitmap}.
     * @throws IllegalArgumentException When the [image] value is null.
     * @throws IOException Thrown when reading from the image fails.
     */
    @Override
    public byte[] imageToImageData(Bitmap image) throws IllegalArgumentException, IOException {
    	 if(image == null) throw new IllegalArgumentException("Invalid [image] value");
    	 return ImageUtils.convertImageType(image, printType);
    }
    
    /**
     * Crop image. (does not change the canvas)
     * @param imageData The image byte array.
     * @param x Top left corner of the crop. (scaled unit matching printer profile)
     * @param y Top left corner of the crop. (scaled unit matching printer profile)
     * @param maxWidth Width of the crop. (scaled unit matching printer profile)
     * @param maxHeight Height of the crop. (scaled unit matching printer profile)
     * @return The cropped image byte[].
     * @throws IOException
     */
    @Override
    public byte[] cropImage(byte[] imageData, int x, int y, int maxWidth, int maxHeight) throws IOException {
    	// The canvas is not touched, and printType chooses the output encoding.
    	return ImageUtils.cropImage(imageData, x, y, maxWidth, maxHeight, printType);
   }
    
    /**
     * Convert the image to RGB.
     * @param imageData The image byte array
     * @return The converted image byte[].
     * @throws IOException
     */
    @Override
    public byte[] convertImageToRGB(byte[] imageData) throws IOException {
    	return ImageUtils.convertToRGB(imageData);
    }
    
    /**
     * Create a copy of this ZebraCardGraphics instance.
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the canvas, bitmap, fonts, context and adjustment
        // levels are shared with the copy rather than duplicated.
        return super.clone();
    }
}
