package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.enumeration.internal.RotateFlipType;

import java.io.IOException;

/**
 * Handles the logic related to the image raster data and the image management.
 */
public class ImageRaster {
	
	/**
	 * Used to communicate with the printer.
	 */
	private ZXPPrn zxpPrn = null;
	
	public final ImageParams imageParams = new ImageParams();
	
	/**
	 * Max image width allowed.
	 */
	private static final int MAX_WIDTH = 1024;
	
	/**
	 * Max image height allowed.
	 */
	private static final int MAX_HEIGHT = 640;
	
	/**
	 * Default overlay pixel value.
	 */
	private static final byte DEFAULT_OVERLAY_PIXEL_VALUE = 100;
	
	/**
	 * Image graphics, this could be used from outside the class if the user set the card graphics.
	 */
	private ZebraGraphicsI graphics = null;
	
	/**
	 * Constructor of the ImageRaster class.
	 * @param prn - the ZXPPrn object used to talk to the printer.
	 */
	public ImageRaster(ZXPPrn prn) {
		this.zxpPrn = prn;
	}
	
	/**
	 * Gets the graphics currently in memory.
	 * @return - The graphics currently in memory.
	 */
	public ZebraGraphicsI getGraphics() {
		return graphics;
	}

	/**
	 * Sets the graphics in memory
	 * @param graphics - a ZebraGraphicsI object.
	 */
	public void setGraphics(ZebraGraphicsI graphics) {
		this.graphics = graphics;
	}
	
	/**
	 * Clean up the graphics in memory and set it to null.
	 */
	public void cleanUpGraphics() {
		// clear runs before close. The field is then set to null, so a second call does nothing
		// and a later resize throws until setGraphics is called again.
		if (graphics != null) {
			graphics.clear();
			graphics.close();
			graphics = null;
		}
	}
	
	/**
	 * Calculates half panel offset.
	 * @param ribbonDesc - Ribbon description.
	 * @param _left - Color image left position.
	 * @param _right - Color image right position.
	 * @return The half panel offset.
	 */
	private Integer calculateHalfPanelOffset(String ribbonDesc, Integer _left, Integer _right) {
		// The panel width is widthFactor * 12 pixels: 38 gives 456 and 25 gives 300. ribbonDesc
		// must be non-null because toLowerCase is called on it.
		int widthFactor = 38; // Default for COLOR, KO, and all other non third panel ribbons
		// For THIRD panel ribbons, adjust widthFactor
		if( ribbonDesc.toLowerCase().contains("third")) {
			widthFactor = 25;
		}
		
		// Compute offset
		int halfPanelOffset = 0;
		// A missing left or right edge means no color data was found, so the offset is 0. With
		// both edges at 0, the left edge shifts to 0 and the right edge to 456, which gives 567
		// for non-third ribbons.
		if( (_left != null) && (_right != null) ) {		
			// Number of pixels from data leftmost point to data rightmost point
			int imageDataLen = _right - _left;
			// Make sure the imageDataLen is EVEN
			if( (imageDataLen & 1) == 1 ) { //If Odd, increase it to EVEN
				imageDataLen += 1;
			}
			
			// Find how many pixels the resin panel is wider than the image data on the rightside 
			int panelIsWiderThanImageDataByNumPixels = (widthFactor * 12) - imageDataLen;
			
			int offset_to_data_left  = _left  - (panelIsWiderThanImageDataByNumPixels / 2);
			int offset_to_data_right = _right + (panelIsWiderThanImageDataByNumPixels / 2);
			
			// If offset_to_data_left is negative move right
			if( offset_to_data_left < 0 ) {
				// Shifting both edges right by the overshoot keeps the panel width and puts the
				// left edge at 0.
				offset_to_data_right = offset_to_data_right - offset_to_data_left;
				offset_to_data_left = 0;
			}
			
			// If offset_to_data_right is beyond full panel image width move left
			if( offset_to_data_right > (MAX_WIDTH - 1) ) {
				// The panel is pulled back left by the amount it passes pixel 1023, keeping its
				// width.
				offset_to_data_left = offset_to_data_left + (MAX_WIDTH - 1) - offset_to_data_right;
				offset_to_data_right = MAX_WIDTH - 1;
			}
			
			// Now compute the offset relative to the far right edge of the full panel image
			int offset_to_line_right = offset_to_data_left;
			
			// Number of pixels from end of image to end of visible panel
			int panelRightPos = (MAX_WIDTH - 1) - offset_to_data_right;
			
			// Number of pixels from end of image to end of panel (3 panels widthFactor = 25)
			int half_panel_right_position = (MAX_WIDTH-1) - widthFactor*12;
			
			// The limit is (MAX_WIDTH - 1) - widthFactor * 12, which is 567 for the default
			// widthFactor and 723 for third ribbons. Worked example with left 100, right 401 and
			// widthFactor 38: the length 301 becomes 302, the panel is 456 - 302 = 154 pixels
			// wider, the edges become 23 and 478, panelRightPos is 1023 - 478 = 545, and since 545
			// <= 567 the offset is 545.
			if( panelRightPos > half_panel_right_position ) {
				offset_to_line_right = half_panel_right_position;
			} else {
				offset_to_line_right = panelRightPos;
			}
			
			// now use this value
			halfPanelOffset = offset_to_line_right;
			
		} else { 
			// no color data found, so logo is on first print
			halfPanelOffset = 0; // no YMCKO offset needed
		}
		return halfPanelOffset;
	}
	
	/**
	 * Rasterizes the color panels of the selected image.
	 * @param imageNumber - The position in the array of images selected.
	 * @param side - Which side of the card it uses to print.
	 * @param printType - The Print type needed.
	 * @param jobData - The {@link ZxpJobVariables} data.
	 * @param halfPanelOffset - The half panel position for this overlay.
	 * @param cardError - The CardError used to display.
	 * @return The half panel offset calculate.
	 * @throws IOException If an error is encountered while printing.
	 * @throws ZebraCardException If an error is encountered while the print type.
	 */
	public Integer color(int imageNumber, CardSide side, int printType, ZxpJobVariables jobData, Integer halfPanelOffset, CardError cardError) throws IOException, ZebraCardException {
		boolean flipStatus = true;
		boolean lastSaveStatus = false;
		boolean toClipStatus = false;
		Chroma chromag = new Chroma();
		// Starting the edges at 0 instead of null makes calculateHalfPanelOffset compute an offset
		// rather than return 0. A null halfPanelOffset is returned unchanged.
		if( halfPanelOffset != null )	chromag.left = chromag.right = 0;
		
		// convert panel to color dyes
		byte panel[] = new byte[zxpPrn.grData.get(imageNumber).imageSize - zxpPrn.grData.get(imageNumber).imageData[10]];
		System.arraycopy(zxpPrn.grData.get(imageNumber).imageData, zxpPrn.grData.get(imageNumber).imageData[10], panel, 0, panel.length);
		if (!Raster.rasterize1(side, panel, printType, jobData.jobImageData, flipStatus, lastSaveStatus, toClipStatus, 0, 0, 0, chromag)) {
			throw new ZebraCardException(65535, String.format("%s side - color image processing error.",
					side.name()));
		}
		
		String ribbonDescription = jobData.jobSettings.get("media_info.ribbon.description");
		
		if( halfPanelOffset != null ) {
			// The offset is recomputed from the edges that rasterize1 left in chromag, so this
			// step must come after rasterize1.
			halfPanelOffset = calculateHalfPanelOffset(ribbonDescription, chromag.left, chromag.right);
		}
		
		Raster.PanelTypes panelType = Raster.PanelTypes.eO;
		// Half and third ribbons take the eO2 overlay panel. ribbonDescription must be non-null.
		if( (ribbonDescription.toLowerCase().contains("half_ymckoko")) || (ribbonDescription.toLowerCase().contains("third_ymckok")) ) {
			panelType = Raster.PanelTypes.eO2;
		}
		
		if (!Raster.rasterize2(side, panel, null, printType, jobData.jobImageData, panelType )) {
			throw new ZebraCardException(65535, String.format("%s side - color image processing error.",
					side.name()));
		}
		
		return halfPanelOffset;
	}
	
	/**
	 * Converts image bytes to the format needed for printing.
	 * @param imageNumber - The position in the array of images selected.
	 * @param cardError - The CardError used to display.
	 * @throws ZebraCardException If an error is encountered while the print type.
	 */
	private void convertToRGB(int imageNumber, CardError cardError) throws ZebraCardException {
		try {
			byte imagedata[] = zxpPrn.grData.get(imageNumber).imageData;
			int width = zxpPrn.grData.get(imageNumber).imageWidth;
			int height = zxpPrn.grData.get(imageNumber).imageHeight;
			// Byte 10 of the BMP header is the low byte of the pixel-data offset. Because it is a
			// signed byte, an offset above 127 would be read as negative.
			byte rgb[] = new byte[imagedata.length - imagedata[10]];
			System.arraycopy(imagedata, imagedata[10], rgb, 0, rgb.length);
			int pos = 0;
			// This is the BMP row padding. Each stored row is rounded up to a multiple of 4 bytes,
			// using the bits-per-pixel value at header offset 28. For width 1024 at 24 bpp it is
			// 3072 - 3072 = 0, and for width 1023 it is 3072 - 3069 = 3.
			int pad = (4 * ((width * imagedata[28] + 31) / 32)) - (width * 3);//adjustment
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					// The first and third bytes of each 3-byte pixel are swapped (BGR to RGB), and
					// the middle byte stays in place.
					byte t = rgb[pos];
					rgb[pos] = rgb[pos + 2];
					rgb[pos + 2] = t;
					pos += 3;
				}
				pos += pad;
			}//for  row
			System.arraycopy(rgb, 0, imagedata, imagedata[10], rgb.length);
		} catch (Exception exc) {
			cardError.ERRSET_DESC(65535, exc.getLocalizedMessage());
		}//catch
	}
	
	/**
	 * Formats the image for printing if necessary.
	 * Notes: If the image is not the correct size/color scheme, this function
	 * will convert the sized version to the correct size/color scheme and
	 * store it in graphicsData.
	 * @param imageNumber - The position in the array of images selected.
	 * @param cardError - The CardError used to display.
	 * @throws ZebraCardException If an error is encountered.
	 */
	public void formatImage(int imageNumber, CardError cardError) throws ZebraCardException {
		// Portrait images are first turned to landscape, and the stored width and height are
		// swapped so the resize check below compares the right sides. The order matters: rotate,
		// then resize, then the 180-degree turn, then the color byte swap.
		if (zxpPrn.grData.get(imageNumber).imageHeight > zxpPrn.grData.get(imageNumber).imageWidth) {
			rotateImage(imageNumber, zxpPrn.grData.get(imageNumber).imageHeight, zxpPrn.grData.get(imageNumber).imageWidth, RotateFlipType.Rotate270FlipNone);
			int t = zxpPrn.grData.get(imageNumber).imageHeight;
			zxpPrn.grData.get(imageNumber).imageHeight = zxpPrn.grData.get(imageNumber).imageWidth;
			zxpPrn.grData.get(imageNumber).imageWidth = t;
		}

		//resize to 1024x640
		if (zxpPrn.grData.get(imageNumber).imageHeight != MAX_HEIGHT || zxpPrn.grData.get(imageNumber).imageWidth != MAX_WIDTH) {
			int width = MAX_WIDTH;
			int height = MAX_HEIGHT;
			resizeImage(imageNumber, width, height);
			zxpPrn.grData.get(imageNumber).imageWidth = width;
			zxpPrn.grData.get(imageNumber).imageHeight = height;
		}
		
		// the image is upside down, so turn it
		if (zxpPrn.grData.get(imageNumber).side == CardSide.Front)
			rotateImage(imageNumber, 0, 0, RotateFlipType.Rotate180FlipX);
		else
			rotateImage(imageNumber, 0, 0, RotateFlipType.Rotate180FlipY);
		
		//fix BMP order of rgb values from bgr
		if (zxpPrn.grData.get(imageNumber).printType == PrintType.Color)
			convertToRGB(imageNumber, cardError);
	}
	
	/**
	 * Gets the monochrome start and end position.
	 * @param side - Which side of the card it uses to get the position.
	 * @param imagedata - The image date receive.
	 * @param imagewidth - The image width.
	 * @param imageheight - The image height.
	 * @param jobData - The {@link ZxpJobVariables} data.
	 * @param bInvert - True or False.
	 * @return True if there is monochrome created, otherwise False.
	 * @throws ZebraCardException If an error is encountered.
	 */
	private boolean getMonoStartEndPos(CardSide side, byte[] imagedata, int imagewidth, int imageheight, ZxpJobVariables jobData, boolean bInvert) throws ZebraCardException {
		// start and end stay at 0 and MAX_WIDTH (1024) when no black pixel is found. When black
		// pixels are found, end is at most the last column index. Both values are written to
		// jobData in either case.
		boolean hasMono = false;
		int start = 0, end = MAX_WIDTH;
		byte newdata[] = null;

		try {
			// With bInvert set, the data holds one byte per pixel, and a byte of 0 counts as
			// black.
			if (bInvert) {
				// find start/end
				int pos = 0;
				for (int row = 0; row < imageheight; row++) {
					for (int col = 0; col < imagewidth; col++) {
						byte t = imagedata[row * imagewidth + col];
						if (t == 0) {
							if (!hasMono) {
								start = end = col;
								hasMono = true;
							} else {
								if (start > col) start = col;
								if (end < col) end = col;
							}
						}
					}
				}//for row
			} else {
				// convert to mono
				newdata = new byte[imagewidth * imageheight];
				int pos = 0;
				if (newdata != null) {
					for (int row = 0; row < imageheight; row++) {
						for (int col = 0; col < imagewidth; col++) {
							int t = (row * imagewidth + col) * 3;
							// In 24-bit data a pixel counts as black only when all three of its
							// bytes are 0. Every other pixel becomes -1 (0xFF).
							if ((imagedata[t] == 0) && (imagedata[t + 1] == 0) && (imagedata[t + 2] == 0))
								newdata[pos] = 0;
							else
								newdata[pos] = -1;
							pos++;
						}
					}
					
					// find start/end 
					for (int row = 0; row < imageheight; row++) {
						for (int col = 0; col < imagewidth; col++) {
							byte t = newdata[row * imagewidth + col];
							if (t == 0) {
								if (!hasMono) {
									start = end = col;
									hasMono = true;
								} else {
									if (start > col) start = col;
									if (end < col) end = col;
								}
							}
						}
					}//for row
				}//if
			}
		} catch (Exception exc) {
			// Exceptions from the scan, such as a short or null array, are rethrown as
			// ZebraCardException.
			throw new ZebraCardException(exc.getLocalizedMessage(), exc);
		}		
		if (side == CardSide.Front) {
			jobData.jobImageData.frontMonoStartPos = start;
			jobData.jobImageData.frontMonoEndPos = end;
		}
		else {
			jobData.jobImageData.backMonoStartPos = start;
			jobData.jobImageData.backMonoEndPos = end;
		}
		return hasMono;
	}
	
	/**
	 * Gets the panel type.
	 * @param printtype - The print type.
	 * @param ribbonDesc - The ribbon description.
	 * @param monotype - The monochrome conversion type (Diffusion, halftone,...).
	 * @param data - The panel information.
	 */
	private void getPanelType(PrintType printtype, String ribbonDesc, MonoConversionType monotype, PanelInfo data) {
		// The KDO test is case-sensitive, while mono and overlay lower-case the description for
		// the half and third checks. The ribbon lists below must match the whole description
		// exactly, including case.
		if( ribbonDesc.indexOf("KDO") == -1 ) {// Not a KDO ribbon
			
			switch( monotype ) {
				case Diffusion:
					if( (ribbonDesc.contentEquals("YMCKO")) || 
						(ribbonDesc.contentEquals("YMCKOK")) || 
						(ribbonDesc.contentEquals("HALF")) || 
						(ribbonDesc.contentEquals("KRO") ) || 
						(ribbonDesc.contentEquals( "HALF_YMCKOKO" )) || 
						(ribbonDesc.contentEquals("THIRD_YMCKOK") )
						) {
							data.panelType = Raster.PanelTypes.eKdiffm;
					} else {
							data.panelType = Raster.PanelTypes.eKdiff;
					}
					data.useAdjPrevMethod = true;
					break;
						
				case Halftone:
					if( (ribbonDesc.contentEquals("YMCKO")) || 
						(ribbonDesc.contentEquals("YMCKOK")) || 
						(ribbonDesc.contentEquals("HALF")) || 
						(ribbonDesc.contentEquals("KRO") ) || 
						(ribbonDesc.contentEquals( "HALF_YMCKOKO" )) || 
						(ribbonDesc.contentEquals("THIRD_YMCKOK") )
						) {
						data.panelType = Raster.PanelTypes.eKhalfm;
					} else {
						data.panelType = Raster.PanelTypes.eKhalf;
					}
					data.useAdjPrevMethod = true;
					break;
						
				case Barcode:
					if( (ribbonDesc.contentEquals("YMCKO")) || 
						(ribbonDesc.contentEquals("YMCKOK")) || 
						(ribbonDesc.contentEquals("HALF")) || 
						(ribbonDesc.contentEquals("KRO") ) || 
						(ribbonDesc.contentEquals( "HALF_YMCKOKO" )) || 
						(ribbonDesc.contentEquals("THIRD_YMCKOK") )
						) {
						data.panelType = Raster.PanelTypes.eKm;
					} else {
						data.panelType = Raster.PanelTypes.eK;
					}
					data.useAdjPrevMethod = false;
					break;
						
				case Text:
					if( (ribbonDesc.contentEquals("YMCKO")) || 
						(ribbonDesc.contentEquals("YMCKOK")) || 
						(ribbonDesc.contentEquals("HALF")) || 
						(ribbonDesc.contentEquals("KRO") ) || 
						(ribbonDesc.contentEquals( "HALF_YMCKOKO" )) || 
						(ribbonDesc.contentEquals("THIRD_YMCKOK") )
						) {
						data.panelType = Raster.PanelTypes.eKtm;
					} else {
						// On non-listed ribbons, only Text conversion has a separate white panel
						// type. It is chosen for MonoWhite and MonoWhiteHigh.
						if(printtype == PrintType.MonoWhite || printtype == PrintType.MonoWhiteHigh) {
								data.panelType = Raster.PanelTypes.eKtw;
					} else {
								data.panelType = Raster.PanelTypes.eKt;
					}
					}
					data.useAdjPrevMethod = false;
					break;

				// Any other conversion type is handled the same as Diffusion.
				default:
					if( (ribbonDesc.contentEquals("YMCKO")) || 
						(ribbonDesc.contentEquals("YMCKOK")) || 
						(ribbonDesc.contentEquals("HALF")) || 
						(ribbonDesc.contentEquals("KRO") ) || 
						(ribbonDesc.contentEquals( "HALF_YMCKOKO" )) || 
						(ribbonDesc.contentEquals("THIRD_YMCKOK") )
						) {
						data.panelType = Raster.PanelTypes.eKdiffm;
					} else {
						data.panelType = Raster.PanelTypes.eKdiff;
					}
					data.useAdjPrevMethod = true;
					break;
			}// switch
			
		} else {
			data.panelType = Raster.PanelTypes.eKd;
		}
	}
	
	/**
	 * Converts data to halftone monochrome.
	 * @param data - the information to convert.
	 * @param wid - width
	 * @param hgt - height
	 * @return the information in halftone monochrome.
	 * @throws ZebraCardException If an error is encountered.
	 */
	private byte[] grayDyeToHalfToneMono(byte[] data, int wid, int hgt) throws ZebraCardException  {
		// 8 bit gray to 24 bit gray
		byte result[] = Raster.convert8BppTo24Bpp(data, wid, hgt);
		
		// 24 bit gray to 1 bit mono halftone
		result = Raster.halfToneMono(result, wid, hgt);
		return result;
	}
	
	/**
	 * Loads the Image Parameter files.
	 * @param ribbonDesc - The ribbon description.
	 * @param optimizationEnabled - If optimization is enabled.
	 * @param optimizationMode - The optimization mode.
	 * @return True or False.
	 * @throws IOException If an I/O error occurs.
	 */
	public boolean loadImageParameterFiles( String ribbonDesc, boolean optimizationEnabled, PrintOptimizationMode optimizationMode) throws IOException {
		String processParamsFilename = Raster.DEFAULT_PARAMS_FILENAME;
		String lutsFilename = Raster.DEFAULT_LUTS_FILENAME;
		String lutsKdFilename = Raster.DEFAULT_LUTSKD_FILENAME;
		
		// Half and third ribbons always use the second LUT file with the default process
		// parameters, whatever the optimization settings say.
		if(( ribbonDesc.toLowerCase().contains("third_ymckok")) || ( ribbonDesc.toLowerCase().contains("half_ymckoko"))) {
			 lutsFilename = Raster.LUTS_2_FILENAME;
		} else {
			//Load different luts files based on print quality
			if( optimizationEnabled ) {
				if( optimizationMode == PrintOptimizationMode.Quality ) {
					processParamsFilename = Raster.PQ_SLOW_PROCESS_PARAMS_FILE_NAME;
					lutsFilename = Raster.PQ_SLOW_LUTS_FILE_NAME;
				} else if( optimizationMode == PrintOptimizationMode.Speed ) {
					processParamsFilename = Raster.PQ_NORMAL_PROCESS_PARAMS_FILE_NAME;
					lutsFilename = Raster.PQ_NORMAL_LUTS_FILE_NAME;
				}
			}
		}
		
		boolean result = true;
		Raster.setLutsFilenames( lutsFilename, lutsKdFilename );
		
		result = Raster.readLuts();
		// Process parameters are read only when the LUTs loaded. The result is false if either
		// step fails.
		if( result ) {
			result = Raster.readProcessParams( processParamsFilename );
		}
		return result;
	}
	
	/**
	 * Converts monochrome in image.
	 * @param imageNumber - The position in the array of images selected.
	 * @param side - Which side of the card it uses to get the position.
	 * @param printType - The print type selected (Color, Mono K, Gray dye,...).
	 * @param jobData - The {@link ZxpJobVariables} data.
	 * @param user_power_adjustments_k_resin - If it uses power adjustments.
	 * @param cardError - The CardError used to display.
	 * @throws IOException If an I/O error occurs.
	 * @throws ZebraCardException If an error is encountered.
	 */
	public void mono(int imageNumber, CardSide side, int printType,
			ZxpJobVariables jobData, int user_power_adjustments_k_resin, CardError cardError) throws IOException, ZebraCardException {
		int imagewidth = zxpPrn.grData.get(imageNumber).imageWidth;
		int imageheight = zxpPrn.grData.get(imageNumber).imageHeight;
		PrintType monoType = zxpPrn.grData.get(imageNumber).printType;
		String ribbonDesc = jobData.jobSettings.get("media_info.ribbon.description");
		
		PanelInfo panelData = null;
		Raster.PanelTypes panelType = Raster.PanelTypes.eKdiffm;
		boolean useAdjPrevPixelMethod = false;
		
		MonoConversionType monoOptimization = MonoConversionType.Diffusion;	
		int imgWidth = 1024;
		int imgHeight = 640;
		int imgDepth = 0;
		int imgFormat = 0;
		boolean invertData = false;
		boolean needBinarize = true;
		boolean useHighPowerMethod = false;
				
		byte pData[] = null, oneBpp[] = null;
		
		// if KDO, take it from KDO
		int isKdoFlag = 0;
		
		if( ribbonDesc.indexOf("KDO") != -1 ) {
			isKdoFlag = 1;
		}
		
		// Gray dye images are converted up front to halftone mono, unless the ribbon is KDO
		if (monoType == PrintType.GrayDye) {
			if (isKdoFlag == 0) {
				// setup for the fast processing of dye to halftone mode
				byte grayprep[] = new byte[zxpPrn.grData.get(imageNumber).imageSize - zxpPrn.grData.get(imageNumber).imageData[10]];
				System.arraycopy(zxpPrn.grData.get(imageNumber).imageData, zxpPrn.grData.get(imageNumber).imageData[10], grayprep, 0, grayprep.length);
				pData = grayDyeToHalfToneMono(grayprep, imagewidth, imageheight);
			} else {
				// for KDO dye copy the image data and throw it to the KDO API
				int grayLen = zxpPrn.grData.get(imageNumber).imageSize - zxpPrn.grData.get(imageNumber).imageData[10];
				oneBpp = new byte[grayLen];
				System.arraycopy(zxpPrn.grData.get(imageNumber).imageData, zxpPrn.grData.get(imageNumber).imageData[10], oneBpp, 0, grayLen);
			}
		} else { // Not Gray Dye
			// Copy the image data
			pData = new byte[zxpPrn.grData.get(imageNumber).imageSize - zxpPrn.grData.get(imageNumber).imageData[10]];
			System.arraycopy(zxpPrn.grData.get(imageNumber).imageData, zxpPrn.grData.get(imageNumber).imageData[10], pData, 0, pData.length);
		}
		
		if( isKdoFlag == 0 ) {
			// 24-bit data lengths are already in multiples of 4 so we can just directly
			// convert to 1-byte here.
			boolean convertFlag = true;
			oneBpp = Raster.convert1BppTo1Byte(pData, convertFlag);
		}
		
		// For KDO ribbons this branch is entered even when oneBpp is null or empty.
		if (((oneBpp != null) && (oneBpp.length > 0)) || (isKdoFlag != 0)) {
			if (side == CardSide.Front) {
				jobData.jobImageData.frontMonoStartPos = 0;
				jobData.jobImageData.frontMonoEndPos = MAX_WIDTH;
			}
			else {
				jobData.jobImageData.backMonoStartPos = 0;
				jobData.jobImageData.backMonoEndPos = MAX_WIDTH;
			}
			// The scan uses the fixed 1024x640 size, not the image's own size. It relies on
			// formatImage having already resized the image.
			getMonoStartEndPos(side, oneBpp, imgWidth, imgHeight, jobData, true);
			
			panelData = new PanelInfo();
			panelData.panelType = panelType;
			panelData.useAdjPrevMethod = useAdjPrevPixelMethod;
			MonoConversionType conversionType;
			
			if( side == CardSide.Front ) { 
				// valueOf throws IllegalArgumentException if the setting does not exactly match a
				// MonoConversionType name, and NullPointerException if the setting is missing.
				conversionType = MonoConversionType.valueOf(jobData.jobSettings.get( "image.front.monochrome_optimization"));
			} else {
				conversionType = MonoConversionType.valueOf(jobData.jobSettings.get( "image.back.monochrome_optimization"));
			}
			
			getPanelType(monoType, ribbonDesc, conversionType, panelData);

			// The adjustment is the caller's value plus the per-side setting. It is passed as the
			// scale with a bias of 0. parseInt throws NumberFormatException if the setting is
			// missing or not an integer.
			double adjustmentPercentage = user_power_adjustments_k_resin;
			// Get the "user_power_adjustments_k_resin" front or back depending on the current side you are processing.
			if( side == CardSide.Front ) { 
				adjustmentPercentage += Integer.parseInt( jobData.jobSettings.get( "imaging_parameters.user_power_adjustments.front.k-resin" ) );
			} else {
				adjustmentPercentage += Integer.parseInt( jobData.jobSettings.get( "imaging_parameters.user_power_adjustments.back.k-resin" ) );
			}
			
			this.setUserScaleBias( panelData.panelType, 0.0, adjustmentPercentage );
			
			if (isKdoFlag == 0) {
				if (!Raster.rasterizeKr(side, oneBpp, printType, jobData.jobImageData, invertData, needBinarize, panelData.panelType, useHighPowerMethod, imgFormat, 0, imgDepth, panelData.useAdjPrevMethod, false, null)) {
					throw new ZebraCardException(65535, String.format("%s side - mono image processing error.",
							side.name()));
				}
			} else {
				if (!Raster.rasterizeKd( side, oneBpp, printType, jobData.jobImageData, true)) {
					throw new ZebraCardException(65535, String.format("%s side - mono image processing error.",
							side.name()));
				}
			}
		}  else {
			cardError.ERRSET_DESC(65535, "Error converting monochrome image");
		}
	}
	
	/**
	 * Creates the image overlay.
	 * @param imageNumber - The position in the array of images selected.
	 * @param side - Which side of the card it creates the overlay.
	 * @param printType - The print type selected (Color, Mono K, Gray dye,...).
	 * @param jobData - The {@link ZxpJobVariables} data.
	 * @param cardError - The CardError used to display.
	 * @throws ZebraCardException If an error is encountered.
	 * @throws IOException If an I/O error occurs.
	 */
	public void overlay(int imageNumber, CardSide side, int printType,
			ZxpJobVariables jobData, CardError cardError) throws ZebraCardException, IOException {
		
		byte dataSource[] = null, oneBpp[] = null, overlay[] = null;
		
		dataSource = zxpPrn.grData.get(imageNumber).imageData;
		
		// Without image data, a full 1024x640, 24-bit overlay is filled with 100 in every byte.
		if( dataSource != null ) {
			byte panel[] = new byte[dataSource.length - dataSource[10]];
			System.arraycopy(dataSource, dataSource[10], panel, 0, panel.length);
			
			// same conversion as for the mono panel
			boolean convertFlag = true;
			// This is the same 1-bit to 1-byte step used for mono, and it is widened to 24 bits
			// because rasterizeO takes 24-bit data.
			oneBpp = Raster.convert1BppTo1Byte(panel, convertFlag);
			
			// convert 1 byte to 24bbp so we can use the library's rasterize
			overlay = Raster.convert8BppTo24Bpp(oneBpp, zxpPrn.grData.get(imageNumber).imageWidth, zxpPrn.grData.get(imageNumber).imageHeight);
		}else {
			// make up a full overlay filled with the default pixel value
			int bufferLen = MAX_WIDTH * MAX_HEIGHT * 3;
			overlay = new byte[bufferLen];
			for (int loopCount = 0; loopCount < bufferLen; loopCount++) {
				overlay[loopCount] = DEFAULT_OVERLAY_PIXEL_VALUE;
			}
		}
		
		if((overlay != null) && (overlay.length > 0))  {
			
			Raster.PanelTypes panelType = Raster.PanelTypes.eO; // Default, just overlay
			
			// Half and third panel ribbons use the eO2 overlay panel
			String ribbonDesc = jobData.jobSettings.get("media_info.ribbon.description");
			if( (ribbonDesc.toLowerCase().contains("half_ymckoko")) || (ribbonDesc.toLowerCase().contains("third_ymckok")) ) {
				panelType = Raster.PanelTypes.eO2;
			}
			
			if (!Raster.rasterizeO( side, jobData.jobImageData, overlay, printType, false, panelType )) {
				throw new ZebraCardException(65535, String.format("%s side - overlay image processing error.",
						side.name()));
			}
		} else {
			cardError.ERRSET_DESC(65535, "Error converting overlay image");
		}
	}
	
	/**
	 * Clean up the User Scale Biases.
	 */
	public void resetUserScaleBiases() {
		Raster.resetUserScaleBiases();
	}

	/**
	 * Resizes the image in the selected position of the array to the new size received.
	 * @param imageNumber - The position in the array of images selected.
	 * @param width - The new width of the image.
	 * @param height - The new height of the image.
	 * @throws ZebraCardException If an error is encountered.
	 */
	private void resizeImage(int imageNumber, int width, int height) throws ZebraCardException
	{
		try
		{
			// resizeImage throws here when no graphics object is set, instead of failing later.
			if (graphics == null)	{
				throw new ZebraCardException("ZebraCardGraphics has not been initialized.");
			}
			PrintType printType = getPrintTypeFromGraphicsData(imageNumber);
			
			graphics.initialize(0, 0, OrientationType.Landscape, printType, null);
			
			graphics.drawImage(zxpPrn.grData.get(imageNumber).imageData, 0, 0, 0, 0, RotationType.RotateNoneFlipNone);
			zxpPrn.grData.get(imageNumber).imageData = graphics.createImage().getImageData();
			zxpPrn.grData.get(imageNumber).imageSize = zxpPrn.grData.get(imageNumber).imageData.length;
		}
		catch(IOException e)
		{
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}
		finally
		{
			// The graphics are cleared on both success and failure, so no drawing from one image
			// carries over to the next.
			if (graphics != null)	{
				graphics.clear();
			}
		}
	}

	/**
	 * Translates a Print Type from GraphicsData content.
	 * @param imageNumber - The position in the array of images selected.
	 * @return The print type.
	 */
	protected PrintType getPrintTypeFromGraphicsData(int imageNumber)
	{
		PrintType printType = zxpPrn.grData.get(imageNumber).printType;
		
		// Overlay images are processed as MonoK, and any unlisted print type is treated as Color.
		switch(printType) {
			case Color:
				printType = PrintType.Color;
				break;
				
			case MonoK:
			case Overlay:
				printType = PrintType.MonoK;
				break;
				
			case GrayDye:
				printType = PrintType.GrayDye;
				break;
				
			default:
				printType = PrintType.Color;
				break;
		}
		
		return printType;
	}
	
	/**
	 * Rotates the image.
	 * @param imageNumber - The position in the array of images selected.
	 * @param width -  The new width of the image.
	 * @param height - The new height of the image.
	 * @param rotation - The way to rotate the image (flipx, flipy ...).
	 * @throws ZebraCardException If an error is encountered.
	 */
	private void rotateImage(int imageNumber, int width, int height, RotateFlipType rotation) throws ZebraCardException
	{
		try
		{
			PrintType printType = getPrintTypeFromGraphicsData(imageNumber);
			graphics.initialize(0, 0, OrientationType.Landscape, printType, null);
			
			zxpPrn.grData.get(imageNumber).imageData = graphics.rotateImage(zxpPrn.grData.get(imageNumber).imageData, width, height, RotationType.fromString(rotation.name()));
			zxpPrn.grData.get(imageNumber).imageSize = zxpPrn.grData.get(imageNumber).imageData.length;
		}
		catch(IOException e)
		{
			throw new ZebraCardException(e.getLocalizedMessage(), e);
		}
		
		finally
		{
			if (graphics != null)	{
				graphics.clear();
			}
		}
	}

	/**
	 * Handle the user scale bias information.
	 * @param panelType - The panel type information.
	 * @param bias - The new bias.
	 * @param scale - The new scale.
	 */
	public void setUserScaleBias(Raster.PanelTypes panelType, double bias, double scale) {
		// scale is given in thousandths. For example, a scale of 50 gives 0.05 and a bias of 100
		// gives 1.1.
		double userGammaValue = scale / 1000.0;
		double userBiasValue = 1.0f + (0.001f * bias);
		
		// for the K panel types, double the values
		if(  ( panelType == Raster.PanelTypes.eKdiff ) ||
			 ( panelType == Raster.PanelTypes.eKhalf ) ||
			 ( panelType == Raster.PanelTypes.eK ) ||
			 ( panelType == Raster.PanelTypes.eKt ) ||
			 ( panelType == Raster.PanelTypes.eKdiffm ) ||
			 ( panelType == Raster.PanelTypes.eKhalfm ) ||
			 ( panelType == Raster.PanelTypes.eKm ) ||
			 ( panelType == Raster.PanelTypes.eKtm ) ||
			 ( panelType == Raster.PanelTypes.eKd ) ||
			 ( panelType == Raster.PanelTypes.eKauto ) ||
			 ( panelType == Raster.PanelTypes.eKautom ) ||
			 ( panelType == Raster.PanelTypes.eKtw )
		   ) {
			
			if( scale != 0.0 ) {
				userGammaValue *= 2.0;
			}
			
			if( bias != 0.0 ) {
				userBiasValue = 1.0 + ((userBiasValue - 1.0) * 2.0);
			}
		}
		
		// Each auto type applies the same values to its three related panel types. Note the
		// argument order: bias first, then gamma.
		if (panelType == Raster.PanelTypes.eKautom)   {
			Raster.setUserScaleBias(Raster.PanelTypes.eKm.getValue(), userBiasValue, userGammaValue);
			Raster.setUserScaleBias(Raster.PanelTypes.eKtm.getValue(), userBiasValue, userGammaValue);
			Raster.setUserScaleBias(Raster.PanelTypes.eKpm.getValue(), userBiasValue, userGammaValue);
		} else if (panelType == Raster.PanelTypes.eKauto) {
			Raster.setUserScaleBias(Raster.PanelTypes.eK.getValue(), userBiasValue, userGammaValue);
			Raster.setUserScaleBias(Raster.PanelTypes.eKt.getValue(), userBiasValue, userGammaValue);
			Raster.setUserScaleBias(Raster.PanelTypes.eKp.getValue(), userBiasValue, userGammaValue);
		} else {
			Raster.setUserScaleBias(panelType.getValue(), userBiasValue, userGammaValue);
		}
	}
	
	public class ImageParams {		
		
		public float yOffset;
		
		public ImageParams() {			
	    }
	}
	
	/**
	 * Left and right positions of the color image data.
	 *
	 */
	class Chroma {
		Integer left;
		Integer right;
		
		Chroma() {
			left = null;
			right = null;
		}
	};
	
	/**
	 * The panel type and method information.
	 */
	protected class PanelInfo {
	    Raster.PanelTypes panelType;
	    boolean useAdjPrevMethod;
	}
}
