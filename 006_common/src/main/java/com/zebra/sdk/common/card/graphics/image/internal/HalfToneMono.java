package com.zebra.sdk.common.card.graphics.image.internal;

import android.graphics.Bitmap;

import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * HalfTone monochome filter class for converting the image to monochrome images.
 */
public class HalfToneMono extends Filter {
    final int REGULAR = 8;
    final int FINE = 6;

    /**
     * Each mask has one bit cleared, most significant first, so pixel x uses BIT[x % 8]. AND
     * clears that pixel's bit, OR with ~BIT sets it.
     */
    static final int[] BIT = {	0x7f,0xbf,0xdf,0xef,
                                0xf7,0xfb,0xfd,0xfe};
    /**
     * Threshold matrix indexed [x % 8][y % 8]. A pixel's bit is cleared when gray >= its cell.
     */
    static final int[][] dot_8x8_45 = {
    { 151, 167, 159, 135, 111,  95, 103, 127}, 
        { 223, 231, 239, 183,  39,  31,  23,  79},
        { 215, 255, 247, 175,  47,   7,  15,  87},
        { 191, 207, 199, 143,  71,  55,  63, 119},
        { 111,  95, 103, 127, 151, 167, 159, 135},
        {  39,  31,  23,  79, 223, 231, 239, 183},
        {  47,   7,  15,  87, 215, 255, 247, 175},
        {  71,  55,  63, 119, 191, 207, 199, 143}
    };

    /**
     * Threshold matrix indexed [x % 6][y % 6]. Its cells are multiples of 14, from 14 to 252.
     */
    static final int[][] dot_6x6_45 = {
        {140,	168,	154,	126,	112,	98},
        {182,	252,	238,	84,	14,	28},
        {196,	210,	224,	70,	56,	42},
        {126,	112,	98,	140,	168,	154},
        {84,	14,	28,	182,	252,	238},
        {70,	56,	42,	196,	210,	224}
    };
	
    /**
     * apply HalfTone monochrome filter to the image file data for Mono images
     * @param img_raw the byte array containing the image file data
     * @param halfToneType HalfTone_8x8 uses the 8x8 dot pattern, any other type uses the 6x6 dot pattern
     * @return byte[] the bytes array containing the image file content in BMP format after
     * applying Mono filter
     */
    @Override
    public byte[] apply(byte[] img_raw, MonochromeConversion halfToneType) throws IOException {
        byte[] outputBytes = null;
        Bitmap monoBmp = null;

        try  {
            int width;
            int height;

            int imageDataOffset;
            int computedWidth;
            int widthInBytes;
  
            byte[] filteredBMP;
            byte[] postFilterImageData;
            byte[] convertedOutput;

            // read width and height from the BMP info header
            width = ByteBuffer.wrap(img_raw).order(ByteOrder.LITTLE_ENDIAN).getInt(18);
            height = Math.abs(ByteBuffer.wrap(img_raw).order(ByteOrder.LITTLE_ENDIAN).getInt(22));

            // get width of the image is bytes
            widthInBytes = ImageUtils.widthMonoBytes(width); // half tone image width is 8 times less than RGB width
            // Row stride of the RGB data, passed to imageHalfTone as wBytes to find the start of
            // each row.
            computedWidth = ImageUtils.width24Bytes(width);

            // convert the image to RGB BMP image data
            filteredBMP = ImageUtils.convertToRGB(img_raw);
			
            // get the offset of the image data
            imageDataOffset = ByteBuffer.wrap(filteredBMP).order(ByteOrder.LITTLE_ENDIAN).getInt(10);
            postFilterImageData = new byte[filteredBMP.length - imageDataOffset];
            System.arraycopy(filteredBMP, imageDataOffset, postFilterImageData,0, postFilterImageData.length);

            // One bit per pixel, widthInBytes bytes per row. Math.abs keeps the size positive for
            // top-down images.
            convertedOutput = new byte[widthInBytes * Math.abs(height)];
            // Every bit starts at 1. The half-tone loop clears or sets each pixel's bit, and bits
            // past the last pixel of a row stay 1.
            Arrays.fill(convertedOutput, (byte) 0xFF); 
               
            imageHalfTone(postFilterImageData,computedWidth,convertedOutput, widthInBytes,width,height,halfToneType);

            // This bitmap only supplies a MonoK header and layout. Its pixels are overwritten by
            // the copy below, so outputBytes must have room for convertedOutput after its data
            // offset.
            monoBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            outputBytes = ImageUtils.convertImageType(monoBmp, PrintType.MonoK);

            // copy the filtered image bytes to the buffer.
            System.arraycopy(convertedOutput, 0, outputBytes,
                    ByteBuffer.wrap(outputBytes).order(ByteOrder.LITTLE_ENDIAN).getInt(10),
                    convertedOutput.length);
        }
        finally {
            // Recycling in finally frees the bitmap's native pixel memory even when conversion
            // throws.
            if(monoBmp != null) {
                monoBmp.recycle();
                monoBmp = null;
            }
        }

        return outputBytes;
    }
	
    /**
     * Convert image to half tone monochrome pixels
     * @param rawData the byte array containing the image data in raw RGB format
     * @param wBytes the image width in bytes
     * @param outData the bytes array receiving the monochrome pixel data
     * @param outwBytes the out image width in bytes
     * @param w image width
     * @param h image height 
     * @param zoomRatio half tone type selecting the dot pattern
     */    
    public void imageHalfTone(byte[] rawData, int wBytes, byte[] outData, int outwBytes,int w, int h, MonochromeConversion zoomRatio) {
        int e1,e2,e3, dir,startX, endX;
        int x1,y1;
        // role, rsF and reF never change in this method, so every row runs left to right and x1,
        // y1 equal x, y.
        int role = 1;
        int rsF = 0;
        int reF = 0;
        int imgWidth,imgHeight;
        imgWidth = w;
        imgHeight = h;
        long gray,rs,re,rm;

        try {
            for(int y = 0; y < imgHeight; y++) {
                if( role==1 ){ 
                    startX = 0;	dir = 1; endX = imgWidth; 
                }else{ startX = imgWidth-1; dir = -1; endX = -1; }

                for( int x = startX; x != endX; x+=dir ) {

                    x1 = x+rsF; y1 = y+reF;
                    // Each pixel takes 3 bytes in B, G, R order, so +0 is blue, +1 green and +2
                    // red.
                    long pixelIndex = y1 * wBytes + x1*3;
                    
                    // grey = 0.11 Blue + 0.59 Green + 0.30 Red
                    rs = rawData[(int) pixelIndex+0];
                    rs = rs & 0xff;
                    e1 = (int) contrast(rs, 0);
                    rs = e1 ^ 0xff;
                    
                    re = rawData[(int) pixelIndex+1];
                    re = re & 0xff;
                    e2 = (int) contrast(re, 0);
                    re = e2 ^ 0xff;
                    
                    rm = rawData[(int) pixelIndex+2];
                    rm = rm & 0xff;
                    e3 = (int) contrast(rm, 0);
                    rm = e3 ^ 0xff;
                                        
                    // The weights add up to 100. For example, 100, 100 and 100 give gray 100.
                    gray = (11 * rs + 59 * re + 30 * rm) / 100;

                    // The two extreme values skip the dot pattern and always clear or always set
                    // the bit.
                    if(gray == 255) {
                        outData[y1 * outwBytes + (x1/8)] =(byte) (outData[y1 * outwBytes + (x1/8)] & BIT[(x1%8)]);
                    }
                    else if(gray == 0) {
                        outData[y1 * outwBytes + (x1/8)] =(byte) (outData[y1 * outwBytes + (x1/8)] | (~BIT[(x1%8)]));
                    }
                    else {
                        // Check for zoom ratio
                        if( zoomRatio==MonochromeConversion.HalfTone_8x8 ) {
                            if (gray >= dot_8x8_45[x%8][y%8]) {
                                outData[y1 * outwBytes + (x1/8)] =(byte) (outData[y1 * outwBytes + (x1/8)] & BIT[(x1%8)]);
                            } else {
                                outData[y1 * outwBytes + (x1/8)] =(byte) (outData[y1 * outwBytes + (x1/8)] | (~BIT[(x1%8)]));
                            }
                        }
                        else {
                            if (gray >= dot_6x6_45[x%6][y%6]) {
                                outData[y1 * outwBytes + (x1/8)] =(byte) (outData[y1 * outwBytes + (x1/8)] & BIT[(x1%8)]);
                            } else {
                                outData[y1 * outwBytes + (x1/8)] =(byte) (outData[y1 * outwBytes + (x1/8)] | (~BIT[(x1%8)]));
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // Any exception, such as an index out of range, is printed and swallowed. Pixels not
            // yet reached keep the 0xFF fill.
            e.printStackTrace();
        }
    }

	
   private long contrast(long grey, int ce) {
        int e;
        // A ce above 256 gets its upper 16 bits set, which turns it negative.
        if (ce > 256) {
            ce |= 0xFFFF0000;
        }
        grey = (grey & 0xFF);
        grey = ImageUtils.clamp(0, grey, 255);
        e = 0; 
		
        // A ce of 0, the only value apply's path passes, returns grey unchanged.
        if (ce == 0) {
            e = (int) grey;
        } else if (ce > 0) {
            // With ce = 50 the exponent is (255 - 90) / 255 ≈ 0.647, which brightens mid tones.
            e = (int) (255.0 * Math.pow(grey / 255.5, (255 - (ce * 180 / 100)) / 255.0));
        } else {
            int scaledCe = ce * 255 / 100;
            // -100 scales to -255, so scaledCe + 255 would be 0 and the exponent infinite. That
            // case maps straight to 0.
            if( ce==-100 ) {
                e = 0;
            }
            else {
                e = (int) (230.0 * Math.pow(grey / 255.10, 255.0 / (scaledCe + 255)));
            }
        }
		
        int convertedEndValue =(int) e;
        // The value is masked to one byte, so 200 comes back as 200.
        return convertedEndValue & 0xFF;
    }
	
    
}
