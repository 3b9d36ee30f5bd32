package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.MonoConversionType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.common.internal.Debug;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/** 
* This class is responsible for doing any image processing  
*/
public class ImageRaster {
	
	private ZXPPrn zxpPrn = null;         	/** zxpprn object pointer reference */
	public final ImageParams imageParams = new ImageParams();	/**image parameters */
	/**
	 * formatImage brings every image to 1024x640. The width also serves as the card width in the
	 * half-panel calculation.
	 */
	private final static int MAX_WIDTH = 1024;		/**graphics image matrix */
	private final static int MAX_HEIGHT = 640;
	/**
	 * This is the per-byte value of the default overlay buffer.
	 */
	private final static byte DEFAULT_OVERLAY_PIXEL_VALUE = 100;	/**Used for default overlay panel */
 	private ZebraGraphicsI graphics = null;	/**Used on images sent to printer */

	/** This structure is used for image data header strings */
	public class ImageParams
	{
		public float yOffset;
	}

	/**
	* internal class used for half panel analysis 
	*/
	class Chroma {
		/**
		 * null means no side compare mark; in that case calculateHalfPanelOffset returns 0.
		 */
		Integer left  = null;
		Integer right  = null;
	};
	
	/**
	 * internal class to hold panel info 
	 *
	 */
	 @SuppressWarnings("unused")
	 protected class PanelInfo
	 {
		 Raster.PanelTypes    panelType;
		 boolean             useAdjPrevMethod;
	 };

	/** 
	* method: ImageRaster
	* parameters: ZXPPrn zxpPrn
	* returns: none
	* note(s): constrain instance of ZXPPrn 
	* 
	* @param zxpPrn object ZXPPrn instance
	* @see ZXPPrn
	*/
   public ImageRaster(ZXPPrn zxpPrn)
   {	   
       this.zxpPrn = zxpPrn;
   }
   
   /** 
    * method: getGraphics
    * parameters: none
    * returns: zebraGraphicsI object pointer
    * note(s): 
    * 
    * @see ZebraGraphicsI
    */
	public ZebraGraphicsI getGraphics() {
		return graphics;
	}

   /** 
    * method:  setGraphics
    * parameters: ZebraGraphicsI graphics
    * returns; none
    * note(s): Sets the graphics instance object
    * 
    * @param graphics object ZebraGraphicsI instance
    * @see ZebraGraphicsI
    */
	public void setGraphics(ZebraGraphicsI graphics) {
		this.graphics = graphics;
	}
  
   /** 
   * method: cleanUpGraphics
   * parameters: none
   * returns: none
   * note(s): Disposes of graphics data when completed
   * 
   * @see ZebraGraphicsI
   */
	public void cleanUpGraphics()
	{
		// Close the graphics
		if(graphics != null)
		{
			// The object is cleared before it is closed. Nulling it makes resizeImage throw until
			// setGraphics is called again.
			graphics.clear();
			graphics.close();
			graphics = null;
		}
	}

   /** 
    * method: calculateHalfPanelOffset
    * parameters: String ribbonDescription, Integer left, Integer right
    * returns: Integer
    * note(s): registration offset for calculating half panel image
    *        
    * @param ribbonDescription  string reference to the ribbon type
    * @param left left edge of the image content
    * @param right right edge of the image content
    * 
    * @see Raster
    */
   private Integer calculateHalfPanelOffset(String ribbonDescription, Integer left, Integer right)
   {
       int panelWidth = 38;   // in px/12
       int diff = 0;
       int off1 = 0;
       int startPos = 0;
       int endPos = 0;

       // Panel width is kept in units of 12 pixels: 38*12 = 456 pixels by default, and 25*12 = 300
       // pixels when the description contains "third". A null description throws here.
       if( ribbonDescription.toLowerCase(Locale.US).contains("third") )
		   panelWidth = 25;

       if( left != null && right != null )
       {
           diff = (right) - (left);    // get diff of side compare marks
		   // panelWidth*12 is always even, so an even diff makes off1 even and lets it split into
		   // two equal halves.
		   if(((diff) & 1) == 1) diff++;//round up odd numbers 
	       // Example with the default 456-pixel panel: left=300 and right=500 give diff=200 and
	       // off1=256. That makes startPos=172 and endPos=628, and the returned offset is
	       // 1023-628=395.
	       off1 = (panelWidth * 12) - diff;                // remaining panel width, split on both sides
           startPos = (left) - off1 / 2;
           endPos = (right) + off1 / 2;

           // The window slides rather than shrinks. Moving it right by the overshoot keeps its
           // width while bringing startPos to 0.
           if( startPos < 0 )
           {
               endPos = endPos - startPos;       // Adjust for > 0
               startPos = 0;
           }
           
           // Same slide at the right edge: the window moves left so that it ends on the last
           // column, 1023.
           if( endPos > MAX_WIDTH - 1 )
           {
               startPos = startPos + MAX_WIDTH - 1 - endPos;           
               endPos = MAX_WIDTH - 1;
           }
           
           // The offset is the distance from the window's right end to the card's last column
           // (MAX_WIDTH - 1).
           diff = MAX_WIDTH - 1 - endPos;       // find diff from right edge of card
           
           // The largest offset a panel can take is 1023 less its width: 567 for a 456-pixel panel,
           // 723 for a 300-pixel one.
           if( diff > (MAX_WIDTH - 1 - (panelWidth * 12)) )
               diff = MAX_WIDTH - 1 - (panelWidth * 12);          // clamp to the maximum offset

       }
       else
       {
           diff = 0;    // no offset without side compare marks
       }
       
       return diff;
   }

   /** 
   * method: color
   * parameters: int Index, CardSide side, int ribbonType, JobVariables j, Integer halfPanelOffset, Error e
   * returns: Integer
   * note(s): Converts and renders a color image
   *        
   * @param Index Index into GraphicsDataItem
   * @param side Side of card being converted
   * @param ribbonType Type of ribbon to be used to render
   * @param j Job variables object reference
   * @param halfPanelOffset half panel offset, null when not used
   * @param e error object ref
   * 
   * @see Raster
   * @see JobVariables
   */
   public Integer color(int Index, CardSide side, int ribbonType, JobVariables j, Integer halfPanelOffset, com.zebra.sdk.common.card.comm.internal.Error e)
   {
       try
       {
           // Variable declarations
       	   boolean rc = false;
       	   boolean hasOverlay = true;
           boolean hasKp = false;
           boolean doMono = false;
           Chroma chroma = new Chroma();

           // The Chroma fields stay null unless a half-panel offset is requested. rasterize1
           // receives chroma, and its left and right are then read back as the side compare marks.
           if(halfPanelOffset != null )
           {
           chroma.left = 0;
           chroma.right = 0;
           }

           // Byte 10 of a BMP header holds the start of the pixel data. Only this one signed byte
           // is read, so the header must be shorter than 128 bytes. The pixel length is imageSize
           // minus that offset.
           byte[] data = new byte[zxpPrn.grData.get(Index).imageSize - zxpPrn.grData.get(Index).imageData[10]];
        
           // Strip header info
           System.arraycopy(zxpPrn.grData.get(Index).imageData,  zxpPrn.grData.get(Index).imageData[10], data, 0, data.length); 
       	   
           rc = Raster.rasterize1(side, data, ribbonType, j.jobImageData, hasOverlay, hasKp, doMono, 0, 0, 0, chroma);
       	   if(!rc)
       	   {
       		   e.ERRSET_DESC(65535, String.format("%s side - color image processing error.", side.name()));
       		   // Throwing e lands in this method's own handler, which only logs. The caller learns
       		   // of the failure through the description already set on e.
       		   throw e;
       	   }

           String ribbonDescription = j.jobSettings.get("ribbon_description");
           // The incoming offset only acts as a flag. When it is non-null it is replaced by the
           // offset computed from the marks.
           if( halfPanelOffset != null)
               halfPanelOffset = calculateHalfPanelOffset(ribbonDescription, chroma.left, chroma.right );
       	   
           Raster.PanelTypes panelType = Raster.PanelTypes.eO;
           // The match is made on the lower-cased description. Half and third ribbons use the eO2
           // overlay panel.
           if( ribbonDescription.toLowerCase(Locale.US).contains("half_ymckoko") || ribbonDescription.toLowerCase(Locale.US).contains("third_ymckok") )
               panelType = Raster.PanelTypes.eO2;           
           rc = Raster.rasterize2(side, data, null, ribbonType, j.jobImageData, panelType);    //at this time, pass null for unused overlay parameter
       	   if(!rc)
       	   {
       		   e.ERRSET_DESC(65535, String.format("%s side - color image processing error.", side.name()));
       		   throw e;
       	   }
       }
       catch (com.zebra.sdk.common.card.comm.internal.Error e1)
       {
    	   Debug.print(String.format(Locale.US, "Error:%d, Description:%s", e1.getID(), e1.getDesc()), Debug.DataLogType.Error);
       }
       catch (Exception e1) 
       {
    	   Debug.print(Debug.stackTraceToString(e1), Debug.DataLogType.Error);
    	   e.ERRSET_DESC(65535, e1.getMessage());
       }
       
       return halfPanelOffset;
   }
   
   /** 
   * 
   * method: convert8BppTo24Bpp
   * parameters: byte[] data, int width, int height
   * returns: byte[] a byte array
   * note(s): converts a 8bpp color array to 24bpp color array 
   * 
   * @param data source byte array of 8 bit per pixel data
   * @param width image width
   * @param height image height
   */
   
   private byte[] convert8BppTo24Bpp(byte[] data, int width, int height)
   {
   	// Each gray byte is repeated into all three channels. The source is read in order with no row
   	// padding, so data must hold at least width*height bytes. Example: 1024x640 gives 1,966,080
   	// output bytes.
   	byte[] bytes = new byte[height * width * 3];
   	int i = 0;
   	for(int row = 0; row < height; row++)
		for(int col = 0; col < width; col++)
		{
   		int index = 3 * (row * width + col);
   		bytes[index] = data[i];
   		bytes[index + 1] = data[i];
   		bytes[index + 2] = data[i++];
   		
   	}
   	return bytes;
   }
   
   /** 
   * method: convertToRGB
   * parameters: int index
   * returns: none
   * note(s): swaps the bgr colors to rgb 
   * 
   * @param index mapped address refers to GraphicsDataItem
   * 
   * @see GraphicsDataItem
   */
   private void convertToRGB(int index)
   {
   	byte[] bmpData = zxpPrn.grData.get(index).imageData;
   	int width = zxpPrn.grData.get(index).imageWidth;
   	int height = zxpPrn.grData.get(index).imageHeight;	
   	//
       // Strip out the image data from the bmp file, remove header info
       //
   	byte[] rgbData = new byte[bmpData.length - bmpData[10]];
       System.arraycopy(bmpData,  bmpData[10], rgbData, 0, rgbData.length);
       int pos = 0;
       // rowPad is the 4-byte-aligned stride minus the bytes the pixels use. Example at 24bpp:
       // width 1024 gives 3072-3072=0, and width 1023 gives 3072-3069=3.
       int rowPad = (((width * bmpData[28] + 31) / 32) * 4) - (width * 3);
       
       byte temp = 0;
       int trailing = 0;
       int leading = 0;
       for(int i = 0; i < height; i++)
       {
           for(int j = 0; j < width; j++)
           {
               temp = rgbData[pos];
               rgbData[pos] = rgbData[pos + 2];
               rgbData[pos + 2] = temp;
               pos += 3;
           }
           pos += rowPad;
       }
   	
       // The swapped pixels are written back in place, right after the header.
       System.arraycopy(rgbData, leading, bmpData, bmpData[10], rgbData.length);
   }
   
   /** 
   * method: formatImage
   * parameters: int index, Error e
   * returns: void
   * note(s): Adjusts an image by its side and type. Rotates and sizes image for printer.
   * 
   * @param index pointer to a GraphicsDataItem instance
   * @param e reference to the error object
   * @see JobVariables
   * 
   */
   public void formatImage(int index, com.zebra.sdk.common.card.comm.internal.Error e) throws ZebraCardException, com.zebra.sdk.common.card.comm.internal.Error 
   {
   		// Portrait images are turned landscape before the resize, so scaling to 1024x640 does not
   		// squeeze them.
   		if(zxpPrn.grData.get(index).imageHeight > zxpPrn.grData.get(index).imageWidth)// rotate only when height > width
   			rotate90FlipNone(index);
    
	    //size image if necessary
	     if (zxpPrn.grData.get(index).imageHeight != MAX_HEIGHT || zxpPrn.grData.get(index).imageWidth != MAX_WIDTH)
	     {
	     	// This needs setGraphics to have been called first. The recorded dimensions become the
	     	// target size, because the redrawn image is produced at that size.
	     	resizeImage(index, MAX_WIDTH, MAX_HEIGHT);
	     	zxpPrn.grData.get(index).imageWidth  = MAX_WIDTH;
	     	zxpPrn.grData.get(index).imageHeight = MAX_HEIGHT;
	     }

	     //test and rotate according to side and print type
	     CardSide side = zxpPrn.grData.get(index).side;

		//rotate image based on side 	
		if(side == CardSide.Front)
			rotate180FlipX(index);
		else
			rotate180FlipY(index);
	   	      	 
      // Only the front is swapped from BGR to RGB here. The back went through rotate180FlipY,
      // which reverses every row byte by byte and so has already turned each B,G,R triple into
      // R,G,B.
      if (zxpPrn.grData.get(index).printType == PrintType.Color && side == CardSide.Front)
      {
          convertToRGB(index);
      }
   }
   
   /** 
   * method: getMonoStartEndPos
   * parameters: CardSide side, byte[] data, int width, int height, JobVariables j, boolean isMono
   * returns: bool result
   * note(s): sets start and end positions for k print jobs
   * 
   * @param side CardSide enumerator reference 
   * @param data image data
   * @param width image width
   * @param height image height
   * @param j variable to hold additional job data
   * @param isMono (true/false) 
   * @see JobVariables
   */
   private boolean getMonoStartEndPos(CardSide side, byte[] data, int width, int height, JobVariables j, boolean isMono) throws ZebraCardException
   {
       boolean result = false;
       int monoWhiteByte = 0x00; 
       int startPos = 0, endPos = 1024;
       int xIn = 0;
       int matrixIndex = 0;
       int startIn = 0;
       int endIn = 0;
       byte[] matrixPtr = null;
       try
       {       
           if( isMono )
           {
               for( int j1 = 0; j1 < height; j1++)          // Y line count
               {
                   for( int k = 0; k < width; k++)
                   {
                	   // Pixels equal to monoWhiteByte (0) count as content. startIn and endIn end
                	   // up as the smallest and largest such column across all rows. Here data
                	   // holds one byte per pixel and needs at least width*height bytes.
                	   if( data[j1 * width + k] == monoWhiteByte )
                       {
                           if( !result )
                           {
                               startIn = k;
                               endIn = k;
                               result = true;
                           }
                           else
                           {
                               if( startIn > k )
                                   startIn = k;
                               if( endIn < k )
                                   endIn = k;
                           }
                       }
                   }
               }
           }
           else    
           {
           matrixPtr = new byte[width * height];    

           if( matrixPtr != null )
           {
               for(int j2 = 0; j2 < height; j2++)               // RGB to Mono color transform      
               {
                   for( int k = 0; k < width; k++)
                   {
                     // Three bytes per pixel. Only pure black (0,0,0) maps to 0, the value the
                     // scan below looks for.
                     if( data[ 3 * (j2 * width + k) ] == 0 && data[ 3 * (j2 * width + k) +1] == 0 && data[ 3 * (j2 * width + k) + 2] == 0 )
                       matrixPtr[matrixIndex] = 0;   // convert to black (mono black) from zero
                     else
                       matrixPtr[matrixIndex] = (byte)0xff;   // convert to white
                       
                       matrixIndex++;
                   }
               }
               
               for( int j2 = 0; j2 < height; j2++)          // Y line count
               {
                   for( int k = 0; k < width; k++)
                   {
                       if( matrixPtr[ j2 * width + k ] == monoWhiteByte )
                       {
                           if( !result )
                           {
                               startIn = k;
                               endIn = k;
                               result = true;
                           }
                           else
                           {
                               if( startIn > k )
                                   startIn = k;
                               if( endIn < k )
                                   endIn = k;
                           }
                       }
                   }
               }
           }
           }
       }
       catch( Exception ex )
       {
           throw new ZebraCardException(ex.getLocalizedMessage(), ex);
       }
       
       // With no matching pixel the defaults 0 and 1024 are stored, meaning the full width.
       if( result )
       {   
       	   startPos = startIn;
           endPos = endIn;
       }
       
       if( side == CardSide.Front )
       {
           j.jobImageData.frontMonoStartPos = startPos;
           j.jobImageData.frontMonoEndPos = endPos;
       }
       else
       {
           j.jobImageData.backMonoStartPos = startPos;
           j.jobImageData.backMonoEndPos = endPos;
       }
         
       return( result );
   }
   
   /** 
   * method: getPanelType
   * parameters: PrintType printType,String ribbonDescription, MonoConversionType monoType, ImageRaster.PanelInfo panelInfo
   * returns: none
   * note(s): sets the panel information for this print job
   * 
   * @param printType PrintType enumerator reference 
   * @param ribbonDescription string identifier
   * @param monoType mono conversion type enumerator
   * @param panelInfo panelInfo object reference
   * @see PrintType
   * @see MonoConversionType
   * @see PanelInfo   
   */
  private void getPanelType(PrintType printType, String ribbonDescription, MonoConversionType monoType, ImageRaster.PanelInfo panelInfo)
  {
	   // The "KDO" match is case-sensitive and overrides the monochrome optimization.
	   // useAdjPrevMethod is then left as passed in.
	   if( ribbonDescription.indexOf("KDO") != -1 )
	       panelInfo.panelType = Raster.PanelTypes.eKd;       // KDO panel requested?
	   else    
	   {
	   switch( monoType )
	   {
	       case Diffusion:
	           // contentEquals is an exact, case-sensitive match, unlike the lower-cased contains
	           // checks elsewhere. The listed ribbons get the "m" panel variants.
	           if( ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || 
	               ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || 
	               ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") )
	               panelInfo.panelType = Raster.PanelTypes.eKdiffm;   
	           else
	            // Diffusion requested
	               panelInfo.panelType = Raster.PanelTypes.eKdiff;   
	           
	           panelInfo.useAdjPrevMethod = true;
	           break;

	       case Halftone:           
	           if( ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || 
	               ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || 
	               ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") )
	               panelInfo.panelType = Raster.PanelTypes.eKhalfm;   
	           else
	           // Half Tone requested
	               panelInfo.panelType = Raster.PanelTypes.eKhalf;   

	           panelInfo.useAdjPrevMethod = true;
	           break;
	           
	       case Barcode:            
	           if( ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || 
	               ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || 
	               ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") )
	               panelInfo.panelType = Raster.PanelTypes.eKm;         // Mono requested, Diffusion is not allowed
	           else
	               panelInfo.panelType = Raster.PanelTypes.eK;   
	           
	           panelInfo.useAdjPrevMethod = false; 
	           break;

	       case Text:            
	           if( ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || 
	               ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || 
	               ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") )
	               panelInfo.panelType = Raster.PanelTypes.eKtm;        // Mono requested, Diffusion is not allowed
	           else
		       if( printType == PrintType.MonoWhite || printType == PrintType.MonoWhiteHigh )
		           panelInfo.panelType = Raster.PanelTypes.eKtw;           // Mono White Text print job, use mono white path (no RGB mix)
		       else
	               panelInfo.panelType = Raster.PanelTypes.eKt; 
	           
	           panelInfo.useAdjPrevMethod = false; 
	           break;
	           
	       // Any other conversion type is handled like Diffusion.
	       default:    
	           if( ribbonDescription.contentEquals("YMCKO") || ribbonDescription.contentEquals("YMCKOK") || 
	               ribbonDescription.contentEquals("HALF") || ribbonDescription.contentEquals("KRO") || 
	               ribbonDescription.contentEquals("HALF_YMCKOKO") || ribbonDescription.contentEquals("THIRD_YMCKOK") )
	               panelInfo.panelType = Raster.PanelTypes.eKdiffm;   
	           else
	            // Diffusion requested
	               panelInfo.panelType = Raster.PanelTypes.eKdiff;   
	           
	           panelInfo.useAdjPrevMethod = true;
	           break;
	   }
	   }
  }

   /** 
   * method: grayDyeToHalfToneMono
   * parameters: byte[] data, int width, int height
   * returns: byte [] data
   * note(s): Converts a grayscale image to a half-toned mono image
   * 
   * @param data grayscale image byte array
   * @param width image width
   * @param height image height
   * 
   * @return byte array containing converted half tone image data
   * @see Raster
   */
   private byte[] grayDyeToHalfToneMono(byte[] data, int width, int height) throws ZebraCardException
   {
   	// Convert the grayscale image to a half-toned mono image, convert to 24bit
   	byte[] rasterData = convert8BppTo24Bpp(data, width, height);
   	rasterData = Raster.halfToneMono(rasterData, width, height);
		
   	return rasterData;
   }
   
   /** 
   * method: loadImageParameterFiles
   * parameters: String ribbonDescription, boolean quality, PrintOptimizationMode mode
   * returns: bool result 
   * note(s): Loads the stream luts parameters files
   * 
   * @param ribbonDescription string reference to the ribbon type
   * @param quality true to select files by the print optimization mode
   * @param mode print optimization mode
   * @return boolean 
   */
  public boolean loadImageParameterFiles(String ribbonDescription, boolean quality, PrintOptimizationMode mode)
  {
      boolean rc = false;
      String paramFile = Raster.DEFAULT_PARAMS_FILENAME;
      String lutsFile = Raster.DEFAULT_LUTS_FILENAME;
      String lutsKdFile = Raster.DEFAULT_LUTSKD_FILENAME;

      // Half and third ribbons take precedence over quality and change only the LUT file; process
      // parameters stay at the default.
      if( ribbonDescription.toLowerCase(Locale.US).contains("third_ymckok") || ribbonDescription.toLowerCase(Locale.US).contains("half_ymckoko") )
          lutsFile = Raster.LUTS_2_FILENAME;
      else if( quality )
      {
	          // With quality set and a mode other than Quality or Speed, the defaults are kept.
	          if( mode == PrintOptimizationMode.Quality )
	          {
	              paramFile = Raster.PQ_SLOW_PROCESS_PARAMS_FILE_NAME;
	              lutsFile = Raster.PQ_SLOW_LUTS_FILE_NAME;
	          }
	          else if( mode == PrintOptimizationMode.Speed )
	          {
	              paramFile = Raster.PQ_NORMAL_PROCESS_PARAMS_FILE_NAME;
	              lutsFile = Raster.PQ_NORMAL_LUTS_FILE_NAME;
	          }                                                            
      }
      
	   // Set the corresponding luts file names
	   Raster.setLutsFilenames(lutsFile, lutsKdFile);

	   // Read luts   
       rc = Raster.readLuts();
	               
	   // Process parameters are read only if the LUTs loaded.
	   if (rc) 
	   { 
	       // Read process parameters
		   rc = Raster.readProcessParams(paramFile);
	   }
	   
      return(rc);
  }


   /** 
   * method: mono
   * parameters: int Index, CardSide side, int ribbonType, JobVariables j, int userPower, Error e
   * returns: void
   * note(s): Converts and renders a mono image
   * 
   * @param Index int index into GraphicsDataItem
   * @param side CardSide enumerator reference
   * @param ribbonType int value used to determine type of printer ribbon 
   * @param j variable to hold additional job data
   * @param userPower user power adjustment
   * @param e error object
   * @return void
   * @see JobVariables
   */
   public void mono(int Index, CardSide side, int ribbonType, JobVariables j, int userPower, com.zebra.sdk.common.card.comm.internal.Error e)
   {
       boolean doMono = false; 
       int width = zxpPrn.grData.get(Index).imageWidth;
       int height = zxpPrn.grData.get(Index).imageHeight;
       byte[] rasterData = null; 
       byte[] data = null;
       int rc = 0;
       
	   PrintType printType = zxpPrn.grData.get(Index).printType;
	   String ribbonDescription = j.jobSettings.get("ribbon_description");
	   boolean hasKp = true;
	   Raster.PanelTypes panelType = Raster.PanelTypes.eKdiffm;
	   boolean useAdjPrevMethod = false;       
       int Kdo = 0;

       try
       {
           // This match is case-sensitive. With Kdo set, GrayDye data skips convert1BppTo1Byte and
           // is handed raw to rasterizeKd.
           if( ribbonDescription.indexOf("KDO") != -1 )
               Kdo = 1;       // KDO panel requested?
               
           if( printType == PrintType.GrayDye )
           {
           	   int dataLength = zxpPrn.grData.get(Index).imageSize - zxpPrn.grData.get(Index).imageData[10]; 
	           
           	if( Kdo == 0 )
           	{
           	   data = new byte[dataLength];
               
               // Strip out image data from the BMP file, remove headers
               System.arraycopy(zxpPrn.grData.get(Index).imageData, zxpPrn.grData.get(Index).imageData[10], data, 0, data.length);

               rasterData = grayDyeToHalfToneMono(data, width, height);  
           	}
           	else
           	{
                data = new byte[zxpPrn.grData.get(Index).imageSize - zxpPrn.grData.get(Index).imageData[10]];               
                
                // Strip out image data from the BMP file, remove headers
                System.arraycopy(zxpPrn.grData.get(Index).imageData, zxpPrn.grData.get(Index).imageData[10], data, 0, data.length);
           	}
           }
           else
           {
           	   rasterData = new byte[zxpPrn.grData.get(Index).imageSize - zxpPrn.grData.get(Index).imageData[10]];
               
               // Strip out image data from the BMP file, remove headers
               System.arraycopy(zxpPrn.grData.get(Index).imageData, zxpPrn.grData.get(Index).imageData[10], rasterData, 0, rasterData.length);
           }
           
           byte[] m3b = null;
           
           if( Kdo == 0 )       // use zebra lookup table only
               m3b = Raster.convert1BppTo1Byte(rasterData, true);
           else 
               m3b = data;
           

           // && binds tighter than ||, so with Kdo set this branch runs whatever m3b holds.
           if( m3b != null && m3b.length > 0 || (Kdo != 0) )
           {
               if( side == CardSide.Front )
               {
                   // The positions are reset to the full width before the scan narrows them.
                   j.jobImageData.frontMonoStartPos = 0;
                   j.jobImageData.frontMonoEndPos = 1024;
               }
               else
               {
                   j.jobImageData.backMonoStartPos = 0;
                   j.jobImageData.backMonoEndPos = 1024;
               }

               // The scan uses the fixed card size, because formatImage has sized every image to
               // 1024x640.
               getMonoStartEndPos(side, m3b, MAX_WIDTH, MAX_HEIGHT, j, true );

               PanelInfo panelInfo = new PanelInfo();
               panelInfo.panelType = panelType;
               panelInfo.useAdjPrevMethod = useAdjPrevMethod;

               MonoConversionType monoType = MonoConversionType.Diffusion;                         // Default
               
               // valueOf needs the setting to be an exact enum constant name. A missing or unknown
               // value throws, and the generic catch then sets e.
               if( side == CardSide.Front )
                   monoType = MonoConversionType.valueOf( j.jobSettings.get( "image.front.monochrome_optimization" ) );
               else
                    monoType = MonoConversionType.valueOf( j.jobSettings.get( "image.back.monochrome_optimization" ) );

               getPanelType(printType, ribbonDescription, monoType, panelInfo );           
               
               // Power is userPower plus the per-side k-resin setting, and bias is passed as 0. A
               // non-numeric setting also lands in the generic catch.
               double p = 0, b = userPower;        // Bias always set to zero - not used for now 
               if( side == CardSide.Front )
                   p = b + Integer.parseInt( j.jobSettings.get("imaging_parameters.user_power_adjustments.front.k-resin") );       // Front Mono Power Adjust
               else
                   p = b + Integer.parseInt( j.jobSettings.get("imaging_parameters.user_power_adjustments.back.k-resin") );       // Back Mono Power Adjust
               
               setUserScaleBias( panelInfo.panelType, 0.0, p );
               // Mono Black
               if( Kdo == 0 )
               {
                   if (!Raster.rasterizeKr(side, m3b, ribbonType, j.jobImageData, doMono, hasKp, panelInfo.panelType, false, 0, 0, 0, panelInfo.useAdjPrevMethod, false, null ) )
                   {
                       e.ERRSET_DESC(65535, String.format("%s side - mono image processing error.", side.name()));
                       throw e;
                   }
               }
               else
               {
                   if (!Raster.rasterizeKd(side, m3b, ribbonType, j, hasKp ))
                   {
                       e.ERRSET_DESC(65535, String.format("%s side - mono image processing error.", side.name()));
                       throw e;
                   }
               }

           }
           else if( m3b == null || m3b.length == 0 )
               Debug.print( "ImageRaster::mono - convert1BppTo1Byte failed", Debug.DataLogType.Error );
       }
       catch (com.zebra.sdk.common.card.comm.internal.Error e1)
       {
    	   Debug.print(String.format(Locale.US, "Error:%d, Description:%s", e1.getID(), e1.getDesc()), Debug.DataLogType.Error);
       }
       catch (Exception e1)
       {
    	   Debug.print(Debug.stackTraceToString(e1), Debug.DataLogType.Error);
    	   e.ERRSET_DESC(65535, e1.getMessage());
       }
   }
   
   /** 
   * method: overlay
   * parameters: int Index, CardSide side, int ribbonType, JobVariables j, Error e
   * returns: void
   * note(s): Prepares and renders overlay image data
   * 
   * @param Index int index into GraphicsDataItem
   * @param side CardSide enumerator reference
   * @param ribbonType int value used to determine type of printer ribbon 
   * @param j variable to hold additional job data
   * @param e error object
   * @return void
   */
   public void overlay(int Index, CardSide side, int ribbonType, JobVariables j, com.zebra.sdk.common.card.comm.internal.Error e)
   {
       byte[] data = null;
       byte[] m3b = null;
       byte[] rasterData = null;
      
       String ribbonDescription = "";
       
       try
       {
           // get data
       	   if( zxpPrn.grData.get(Index).imageData == null )
           {
               // Default overlay: 1024*640 = 655,360 bytes, each set to
               // DEFAULT_OVERLAY_PIXEL_VALUE. It is already one byte per pixel, so it skips
               // convert1BppTo1Byte.
               int sx = MAX_WIDTH * MAX_HEIGHT/8;      // Create default overlay buffer
               
               data = new byte[sx * 8];
               
               for(int i = 0,k = DEFAULT_OVERLAY_PIXEL_VALUE; i < data.length; i++)
                   data[i] = (byte)k;

               m3b = data;
           	}
           else
           {
           	   int dataLength = zxpPrn.grData.get(Index).imageSize - zxpPrn.grData.get(Index).imageData[10];
           	   data = new byte[dataLength];
               
               // Strip out image data from the BMP file, remove headers
               System.arraycopy(zxpPrn.grData.get(Index).imageData, zxpPrn.grData.get(Index).imageData[10], data, 0, data.length);
           	   
               // A supplied overlay BMP is expanded to one byte per pixel before rasterizing.
               m3b = Raster.convert1BppTo1Byte(data, true);
           }
             
           if( m3b != null && m3b.length > 0 )
           {
               rasterData = m3b;
               // Raster/Convert to mapped data
               Raster.PanelTypes panelType = Raster.PanelTypes.eO;
               ribbonDescription = j.jobSettings.get("ribbon_description");
               if( ribbonDescription.toLowerCase(Locale.US).contains("half_ymckoko") || ribbonDescription.toLowerCase(Locale.US).contains("third_ymckok") )
                   panelType = Raster.PanelTypes.eO2;       
               
               // The overlay goes in the third argument with the color slot null, the mirror image
               // of the call in color().
               if (!Raster.rasterize2(side, null, rasterData, ribbonType, j.jobImageData, panelType))
               {
                   e.ERRSET_DESC(65535, String.format("%s side - overlay image processing error.", side.name()));
                   throw e;                 
               }              
           }
       }
       catch (com.zebra.sdk.common.card.comm.internal.Error e1)
       {
    	   Debug.print(String.format(Locale.US, "Error:%d, Description:%s", e1.getID(), e1.getDesc()), Debug.DataLogType.Error);
       }
       catch (Exception e1)
       {
    	   Debug.print(Debug.stackTraceToString(e1), Debug.DataLogType.Error);
    	   e.ERRSET_DESC(65535, e1.getMessage());
       }
   }
  
   public void resetUserScaleBiases()
   {
	   Raster.resetUserScaleBiases();
   }
   
   /**
    * This method changes the dimensions of the image data, then
    * generates a new image from the new dimensions
    * 
    * @param index mapped address refers to GraphicsDataItem
    * @param newWidth an int containing the width of the new image
    * @param newHeight an int containing the height of the new image
    * 
    * @see GraphicsDataItem
    */
	private void resizeImage(int index, int newWidth, int newHeight) throws ZebraCardException 
	{	
		// graphics is cleared in finally whether or not drawing succeeds, but it is not closed, so
		// it can be reused. cleanUpGraphics does the closing.
		try 
		{
			if (graphics == null)
				throw new ZebraCardException("ZebraCardGraphics has not been initialized.");

			//initialize the zebra graphics object
			PrintType printType = getPrintTypeFromGraphicsData(index);
			
			graphics.setPrinterModel(PrinterModel.ZXPSeries3);
			graphics.initialize(0, 0, OrientationType.Landscape, printType, null);  

			graphics.drawImage(zxpPrn.grData.get(index).imageData, 0, 0, newWidth, newHeight, RotationType.RotateNoneFlipNone);
			// imageSize is updated to the new buffer, so later header stripping uses the right
			// length.
			zxpPrn.grData.get(index).imageData = graphics.createImage().getImageData();
			zxpPrn.grData.get(index).imageSize = zxpPrn.grData.get(index).imageData.length;
			
		} catch (IOException e) {
			
			throw new ZebraCardException(e.getLocalizedMessage(), e);	//wrap the exception
			
		} finally {
			
			//clear this zebra graphics object
			if(graphics != null)
				graphics.clear();
		}	
	}
	
	/**
	 * This method chooses the PrintType to use with the graphics data item
	 * 
	 * @param index mapped address refers to GraphicsDataItem
	 * 
	 * @see GraphicsDataItem
	 */
	protected PrintType getPrintTypeFromGraphicsData(int index)
	{
		PrintType printType = zxpPrn.grData.get(index).printType;
		
		// Overlay maps to MonoK, so the flips treat overlay as mono data. Every type not listed
		// falls back to Color.
		switch(printType)
		{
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
	* method: rotate90FlipNone
	* parameters: int Index
	* returns: none
	* note(s): Rotate a color, mono and overlay image by 90 degrees. Update image data header.
	* 
	* @param Index index into GraphicsDataItem
	*/
	private void rotate90FlipNone(int Index) throws ZebraCardException
	{	
		try
		{
			byte[] bmpData = zxpPrn.grData.get(Index).imageData;      //pointer to start of image data
			int width = zxpPrn.grData.get(Index).imageWidth;
			int	height = zxpPrn.grData.get(Index).imageHeight;
			byte[] image = new byte[bmpData.length - bmpData[10]];		//data without the header
			System.arraycopy(bmpData, bmpData[10], image, 0, image.length);
			float cos = (float) Math.cos(Math.toRadians(-90.0));
			float sin = (float) Math.sin(Math.toRadians(-90.0));
			int x0 = 0;
			int y0 = -(width - 1);

			//dimensions of the rotated image
			int newWidth = height;
			int newHeight = width;

			//set new image parameters
			byte newPixSize = bmpData[28];			//8bit, 24bit or 1bpp
			// This is the stride padded to 32 bits, in bytes. Example: width 640 at 1bpp gives 80,
			// and width 1023 at 24bpp gives 3072.
			int sourceScanline = ((width * newPixSize + 31) & ~31) / 8;		//source scanline byte length
			int targetScanline = ((newWidth * newPixSize + 31) & ~31) / 8;		//new scanline byte length
			byte[] targetImage = new byte[targetScanline * newHeight];		//create empty image byte array

			//mono images start out white
			if(newPixSize == 1)
				Arrays.fill(targetImage, (byte) 0xff);

			// Inverse mapping: each target pixel is traced back to a source pixel, so every target
			// pixel is visited exactly once.
			for(int y = 0; y < newHeight; y++)
			{
				for(int x = 0; x < newWidth; x++)
				{
					// reverse transformation
					int targetX = (int) ((x + x0) * cos + (y + y0) * sin);
					int targetY = (int) ((y + y0) * cos - (x + x0) * sin);

					if( targetX >= 0 && targetX < width && targetY >= 0 && targetY < height )
					{
						switch(newPixSize)
						{
							case 1:
							{
								// Single-bit copy: test the source bit, then clear and set only
								// the target bit, so the other pixels in the same byte are kept.
								int pixelValue = (image[sourceScanline * targetY + targetX / 8] & 0x80 >> targetX % 8) > 0 ? 0x80 >> x % 8 : 0x00;

								//copy modified bit into the destination row as byte
								targetImage[targetScanline * y + x / 8] &= ~(0x80 >> x % 8);
								targetImage[targetScanline * y + x / 8] |= pixelValue;
								break;
							}
							case 8:
								targetImage[targetScanline * y + x] = image[sourceScanline * targetY + targetX];
								break;
							case 24:
							{
								//copy pixel r,g,b data
								int sourceIndex = sourceScanline * targetY + targetX * 3;
								int index = targetScanline * y + x * 3;
								targetImage[index] = image[sourceIndex];
								targetImage[index + 2] = image[sourceIndex + 2];
								targetImage[index + 1] = image[sourceIndex + 1];
								break;
							}
							default:
								break;
						}
					}
					else
					{
						switch(newPixSize)
						{
							case 24:
							{
								//fill out-of-bounds pixel with white 
								int targetIndex = targetScanline * y + x * 3;
								targetImage[targetIndex] = (byte)0x0ff;
								targetImage[targetIndex + 1] = (byte)0x0ff;
								targetImage[targetIndex + 2] = (byte)0x0ff;
								break;
							}
							default:
								break;
						}
					}
				}
			}

            //add header offset to data
			byte[] tmpImageData = new byte[targetImage.length + bmpData[10]];
			// The header is copied unchanged, and the rotated pixels go at the same pixel offset.
			System.arraycopy(bmpData, 0, tmpImageData, 0, bmpData[10]);
			System.arraycopy(targetImage, 0, tmpImageData, (int)tmpImageData[10], targetImage.length);
						
			byte[] temp = new byte[4];

			//swap width and height in the header
			System.arraycopy(bmpData, 18, temp, 0, 4);
			// The width (offset 18) and height (offset 22) 4-byte header fields are swapped
			// through temp.
			System.arraycopy(bmpData, 22, tmpImageData, 18, 4);
			System.arraycopy(temp, 0, tmpImageData, 22, 4);
			zxpPrn.grData.get(Index).imageData = tmpImageData;		//update grData array with new image data
			zxpPrn.grData.get(Index).imageSize = tmpImageData.length;		//update size with size of tmpImageData
			zxpPrn.grData.get(Index).imageWidth = newWidth;
			zxpPrn.grData.get(Index).imageHeight = newHeight;
		}
		catch (Exception ex)
		{
			throw new ZebraCardException(ex.getLocalizedMessage(), ex);
		}
	}
	
	/** 
	* method: rotate180FlipX
	* parameters: int Index
	* returns: none
	* note(s): Flip pixel data on the x axis.
	*          
	* @param Index index into GraphicsDataItem
	*/
	private void rotate180FlipX(int Index) throws ZebraCardException
	{
		try
		{
		byte[] bmpData = zxpPrn.grData.get(Index).imageData;		//pointer to start of image data
		int width = zxpPrn.grData.get(Index).imageWidth;
		int height = zxpPrn.grData.get(Index).imageHeight;

		int x = 0, y = 0;
		int targetY = 0;
		int targetIndex = 0;
		int sourceIndex = 0;		
		byte[] image = new byte[bmpData.length - bmpData[10]];		//data without the header
		
		//set new image parameters
		System.arraycopy(bmpData, bmpData[10], image, 0, image.length);
		int newPixSize = bmpData[28];
		// The stride is padded to 4 bytes. Example: width 1024 gives 3072 bytes at 24bpp and 128
		// at 1bpp.
		int scanLine = ((width * newPixSize + 31) / 32) * 4;		//scanline padded to 4 bytes
		byte[] targetImage = new byte[scanLine * height];		//create empty image byte array
		
        PrintType printType = getPrintTypeFromGraphicsData(Index);

        // For color the loop counts bytes of the padded row rather than pixels, so every byte is
        // copied, padding included.
        if( printType == PrintType.Color )
            width = scanLine;

		for(y = 0; y < height; ++y) 
		{
			// This reverses row order: target row y takes source row height-1-y.
			targetY = height - y - 1;
			
			for(x = 0; x < width; ++x)
				{			
					//copy w/ flip y data
					if( printType == PrintType.Color )
	                {
	                    targetIndex = y * scanLine + x;
	                    sourceIndex = targetY * scanLine + x;
	                    targetImage[targetIndex] = image[sourceIndex];
	                }
	                else if( printType.getValue().contains("mono") )       // Mono/Overlay flip x
	                {
	                    targetIndex = y * scanLine + x / 8;
	                    sourceIndex = targetY * scanLine + x / 8;
	                    targetImage[targetIndex] = image[sourceIndex];    //doesn't use reverseByte() method
	                }				
				}
		}
																			
		//push target image data into graphics data array, after the BMP header
		System.arraycopy(targetImage, 0, bmpData, bmpData[10], targetImage.length);
		}
		catch (Exception ex)
		{
			throw new ZebraCardException(ex.getLocalizedMessage(), ex);
		}	
	}
	
	/** 
	* method: rotate180FlipY
	* parameters: int Index
	* returns: none
	* note(s): Flip pixel data on the y axis.
	*          
	* @param Index index into GraphicsDataItem
	*/
	private void rotate180FlipY(int Index) throws ZebraCardException
	{
		try
		{
		byte[] bmpData = zxpPrn.grData.get(Index).imageData;		//pointer to start of image data
		int width = zxpPrn.grData.get(Index).imageWidth;
		int height = zxpPrn.grData.get(Index).imageHeight;	
		int x = 0, y = 0;
		int targetIndex = 0;
		byte[] image = new byte[bmpData.length - bmpData[10]];		//data without the header
		System.arraycopy(bmpData, bmpData[10], image, 0, image.length);
		
		// set new image parameters
		int newPixSize = bmpData[28];
		int scanLine = ((width * newPixSize + 31) / 32) * 4;		//scanline padded to 4 bytes
		byte[] targetImage = new byte[scanLine * height];		//create empty image byte array		
		PrintType printType = getPrintTypeFromGraphicsData(Index);
	
		//reverse transformation
		for( y = 0; y < height; y++)
		{
			// Walking each padded row backwards mirrors it horizontally, padding bytes included.
			// For 24bpp this also reverses the channel order inside each pixel; for mono,
			// reverseByte finishes the mirror at bit level.
			for( x = scanLine - 1; x >= 0; x--)
			{
				//copy color data
				if( printType == PrintType.Color )
					
					targetImage[targetIndex++] = image[ y * scanLine + x];
				    
				//copy mono data with the bit order reversed
				else if( printType.getValue().contains("mono") )
				    targetImage[targetIndex++] = reverseByte(image[y * scanLine + x]);
			}
		}

		//push target image data into graphics data array, after the BMP header
		System.arraycopy(targetImage, 0, bmpData, bmpData[10], targetImage.length);
		}
		catch (Exception ex)
		{
			throw new ZebraCardException(ex.getLocalizedMessage(), ex);
		}	
	}

	/** 
	* method: reverseByte
	* parameters: int x
	* returns: byte reversedByte
	* note(s): Reverse the bit-order of a byte.
	*          
	* @param x containing an unsigned byte value
	*/
	private byte reverseByte(int x)
	{
		byte reversedByte;
		// Bit reversal by multiply, mask and modulo: the multiply makes five copies of the byte,
		// the mask keeps one bit from each position, and % 1023 folds them together in reversed
		// order. Example: 0x01 becomes 0x80 and 0x0F becomes 0xF0. Masking with 0xFF first lets a
		// negative byte argument work.
		long result = (((x & 0xFF) * 0x0202020202L) & 0x010884422010L) % 1023;
		reversedByte = (byte) result;
		return reversedByte;
	}

	
	public void setUserScaleBias( Raster.PanelTypes panelType, double b, double p )
	{
		// Example: p=10 gives userPower 0.01, and b=5 gives userBias 1.005.
		double userBias = 1.0 + b * 0.001f;
		double userPower = p / 1000.0f;
		
        // For K panels, nonzero adjustments are doubled: the example becomes power 0.02 and bias
        // 1.010.
        if( panelType == Raster.PanelTypes.eKdiff || panelType == Raster.PanelTypes.eKhalf || panelType == Raster.PanelTypes.eK ||
            panelType == Raster.PanelTypes.eKt || panelType == Raster.PanelTypes.eKdiffm || panelType == Raster.PanelTypes.eKhalfm ||
            panelType == Raster.PanelTypes.eKm || panelType == Raster.PanelTypes.eKtm || panelType == Raster.PanelTypes.eKd ||
            panelType == Raster.PanelTypes.eKauto || panelType == Raster.PanelTypes.eKautom || panelType == Raster.PanelTypes.eKtw )
        {
            // Double up the power adjust and the bias adjust for K panels
            if( p != 0.0 )
                userPower *= 2.0;
            
            if( b != 0.0 )
                userBias = 1.0 + (userBias - 1.0) * 2.0;            
        }
        
        // The auto modes stand for several panel types, so the same values are set on each.
        if( panelType == Raster.PanelTypes.eKautom )     // Auto mono diff/halftone mode?
        {
        	Raster.setUserScaleBias( Raster.PanelTypes.eKm.getValue(), userBias, userPower );
        	Raster.setUserScaleBias( Raster.PanelTypes.eKtm.getValue(), userBias, userPower );
        	Raster.setUserScaleBias( Raster.PanelTypes.eKpm.getValue(), userBias, userPower );
        }
        else if( panelType == Raster.PanelTypes.eKauto )
        {
        	Raster.setUserScaleBias( Raster.PanelTypes.eK.getValue(), userBias, userPower );
        	Raster.setUserScaleBias( Raster.PanelTypes.eKt.getValue(), userBias, userPower );
        	Raster.setUserScaleBias( Raster.PanelTypes.eKp.getValue(), userBias, userPower );
        }
        else
        {
        	Raster.setUserScaleBias( panelType.getValue(), userBias, userPower );
        }
	}
}
