package com.zebra.sdk.common.card.graphics.utilities.internal;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Header fields are instance state set by each conversion. convertImage adds the palette size to
 * bfOffBits on every call, so each instance describes one conversion.
 */
public class BitmapUtility {
	private static final int BITMAPFILEHEADER_SIZE = 14;
	private static final int BITMAPINFOHEADER_SIZE = 40;
	
	// BitmapFileHeader
    private static byte[] bfType = {'B', 'M'};
    private int bfSize = 0;
    private static int bfReserved1 = 0;
    private static int bfReserved2 = 0;
    private int bfOffBits = (BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE);

    // BitmapInfoHeader
    private static int biSize = BITMAPINFOHEADER_SIZE;
    private int biWidth = 0;
    private int biHeight = 0;
    private static int biPlanes = 1;
    private int biBitCount = 1;
    private int biCompression = 0;
    private int biSizeImage = 0;
    /**
     * 300 dpi / 0.0254 m per inch ≈ 11811 pixels per meter.
     */
    private static int biXPelsPerMeter = 11811; 	// 300 DPI
    private static int biYPelsPerMeter = 11811;	// 300 DPI
    private int biClrUsed = 0;
    private int biClrImportant = 0;

    // Pixel data
    private byte[] bitmap;
    private int scanLineSize = 0;
    /**
     * Entries are B, G, R, reserved. Index 0 is black and index 1 is white.
     */
    private byte[] colorPalette = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xff,
    								(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff }; // Black & White Color Palette
    
    /**
     * Convert the original bitmap to 24bpp RGB bitmap
     * 
     * @param image The original image
     * @return RGB Bitmap byte data
     * @throws IOException
     */
    public byte[] convertTo24Bpp(Bitmap image, int imageWidth, int imageHeight) throws IOException {
    	return convertTo24Bpp(image, imageWidth, imageHeight, null);
    }
    
    /**
     * Convert the original bitmap to 24bpp RGB bitmap
     * 
     * @param image is the original bitmap image file
     * @param imageWidth is the width of the image
     * @param imageHeight is the height of the image
     * @param bitmapFilepath is the output filepath for a converted .bmp file
     * @return RGB Bitmap byte data
     * @throws IOException
     */
    public byte[] convertTo24Bpp(Bitmap image, int imageWidth, int imageHeight, String bitmapFilepath) throws IOException {
    	byte[] rgbBitmapData = null;
    	
    	ByteArrayOutputStream bmpFile = new ByteArrayOutputStream();
		try {
	    	final int BITS_IN_BYTE = 8;
	    	int BPP = 24;
	    	int BYTE_PADDING = 31;
	    	int BYTE_MASK = ~0x0000001f;
	    	
	    	// Create a bitmap file header without palette for the 24-BPP .bmp file
	        scanLineSize = ((((imageWidth * BPP) + BYTE_PADDING) & BYTE_MASK) / BITS_IN_BYTE);
	        biSizeImage = scanLineSize * imageHeight;
	        bfSize = bfOffBits + biSizeImage;
	        biWidth = imageWidth;
	        biHeight = imageHeight;
	        biBitCount = BPP;
	        // With no palette, bfOffBits stays at 54, right after the two headers.
	        colorPalette = null;

	        writeBitmapFileHeader(bmpFile);
	        writeBitmapInfoHeader(bmpFile);
	        writeColorPixelData(image, bmpFile);
	        rgbBitmapData = bmpFile.toByteArray();

	        // Save the RGB bitmap to a file if a path is given
	        if (bitmapFilepath != null && !bitmapFilepath.isEmpty()) {
	        	FileOutputStream bmpOutputStream = new FileOutputStream(bitmapFilepath);
	        	try {
	        		bmpOutputStream.write(rgbBitmapData);
	        	} finally {
	        		IOUtils.closeQuietly(bmpOutputStream);
	        	}
	        }
		} finally {
			// toByteArray was already taken, so closing here only releases the stream.
			IOUtils.closeQuietly(bmpFile);
		}
    	
    	return rgbBitmapData;
    }
    
    /**
     * Convert the original bitmap to 256 shades of gray image.
     * 
     * @param image is the original bitmap image data
     * @return 8bpp bitmap byte data
     * @throws IOException
     */
    public byte[] convertTo8Bpp(byte[] image, int imageWidth, int imageHeight) throws IOException {
    	return convertToBpp(8, image, imageWidth, imageHeight);
    }
    
    /**
     * Convert the original bitmap to a black and white image.
     * 
     * @param image is the original bitmap image data
     * @return 1bpp bitmap byte data
     * @throws IOException 
     */
    public byte[] convertTo1Bpp(byte[] image, int imageWidth, int imageHeight) throws IOException {
    	return convertToBpp(1, image, imageWidth, imageHeight);
    }
    
    /**
     * Convert the original bitmap to the bit per pixel specified
     * 
     * @param bpp is the number of bits per pixel
     * @param image is the original bitmap image data
     * @return bitmap byte data
     * @throws IOException
     */
    private byte[] convertToBpp(int bpp, byte[] image, int imageWidth, int imageHeight) throws IOException {
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	
    	try {
	    	// Conversion to desired bpp
	    	convertImage(image, imageWidth, imageHeight, bpp);
	    	writeBitmapFileHeader(byteArrayOutputStream);
	        writeBitmapInfoHeader(byteArrayOutputStream);
	        writePixelArray(byteArrayOutputStream);
    	} finally {
    		IOUtils.closeQuietly(byteArrayOutputStream);
    	}
    	
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable here.
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * Set up the bitmap headers using the number of bits per pixel specified
     * 
     * @param image is the original pixel data
     * @param imageWidth is the image width
     * @param imageHeight is the image height
     * @param bitsPerPixel is bits per pixel
     */
    private void convertImage(byte[] image, int imageWidth, int imageHeight, int bitsPerPixel) {
    	int numberOfColors = 1 << bitsPerPixel; // 2 ^ number of bits per pixel is the number of colors
        bitmap = image;
        biWidth = imageWidth;
        biHeight = imageHeight;
        biBitCount = bitsPerPixel;
        biClrUsed = numberOfColors;
        biClrImportant = numberOfColors;
        // Same 4-byte row padding. Width 10 gives 4 bytes per row at 1 bpp and 12 bytes at 8 bpp.
        scanLineSize = ((((imageWidth * bitsPerPixel) + 31) / 32) * 4);
        
        if(biBitCount == 1) {
        	// At 1 bpp the palette is the default 8-byte black and white table.
        	bfSize = (BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE) + (4 * numberOfColors) + (((biWidth + 31) / 32) * 4 * biHeight);
        } else if(biBitCount == 8) {
        	bfSize = (BITMAPFILEHEADER_SIZE + BITMAPINFOHEADER_SIZE) + (4 * numberOfColors) + (scanLineSize * biHeight);
        	// Grayscale ramp: entry i is (i, i, i, 0xFF), 256 entries of 4 bytes, 1024 bytes in
        	// total.
        	colorPalette = new byte[4 * numberOfColors];
        	int ndx = 0;
        	for (int i = 0; i < numberOfColors; i++)
        	{
        		colorPalette[ndx] = (byte)(i & 0x000000FF);
        		colorPalette[ndx + 1] = (byte)(i & 0x000000FF);
        		colorPalette[ndx + 2] = (byte)(i & 0x000000FF);
        		colorPalette[ndx + 3] = (byte)(0x000000FF);
        		ndx += 4;
        	}
        }
        
        // The data offset includes the palette: 54 + 8 = 62 at 1 bpp, 54 + 1024 = 1078 at 8 bpp.
        bfOffBits += colorPalette.length;
    }
    
    /**
     * Write the 14 byte bitmap file header to the bmp file.
     * 
     * @param byteArrayOutputStream
     * @throws IOException 
     */
    private void writeBitmapFileHeader(ByteArrayOutputStream byteArrayOutputStream) throws IOException {
    	// 2 + 4 + 2 + 2 + 4 = 14 bytes, all little-endian.
    	byteArrayOutputStream.write(bfType);
    	byteArrayOutputStream.write(intToDWord(bfSize));
    	byteArrayOutputStream.write(intToWord(bfReserved1));
    	byteArrayOutputStream.write(intToWord(bfReserved2));
    	byteArrayOutputStream.write(intToDWord(bfOffBits));
    }
    
    /**
     * Write the 40 byte bitmap info header to the bmp file, followed by the color palette if any.
     * 
     * @param byteArrayOutputStream
     * @throws IOException 
     */
    private void writeBitmapInfoHeader(ByteArrayOutputStream byteArrayOutputStream) throws IOException {    	
    	// 3 dwords + 2 words + 6 dwords = 40 bytes. The palette follows directly, so bfOffBits
    	// must count it.
    	byteArrayOutputStream.write(intToDWord(biSize));
    	byteArrayOutputStream.write(intToDWord(biWidth));
    	byteArrayOutputStream.write(intToDWord(biHeight));
    	byteArrayOutputStream.write(intToWord(biPlanes));
    	byteArrayOutputStream.write(intToWord(biBitCount));
    	byteArrayOutputStream.write(intToDWord(biCompression));
    	byteArrayOutputStream.write(intToDWord(biSizeImage));
    	byteArrayOutputStream.write(intToDWord(biXPelsPerMeter)); 
    	byteArrayOutputStream.write(intToDWord(biYPelsPerMeter)); 
    	byteArrayOutputStream.write(intToDWord(biClrUsed));
    	byteArrayOutputStream.write(intToDWord(biClrImportant));
    	
    	if(colorPalette != null) {
    		byteArrayOutputStream.write(colorPalette);
    	}
    }
    
    /**
     * Write the pixel data to the .bmp file
     * 
     * @param originalImage is the original pixel data
     * @param byteArrayOutputStream is the bmp output stream
     * @throws IOException 
     */
    private void writeColorPixelData(Bitmap originalImage, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
    	int width = originalImage.getWidth();
    	int height = originalImage.getHeight();
    	int size = width * height;
    	int[] pixels = new int[size];
    	originalImage.getPixels(pixels, 0, width, 0, 0, width, height);
    	int x = 0, y = height;
    	int newPixelVal = 0;
    	byte[] rgb = new byte[3];
    	// Determine the padding needed for each scan line
    	int bytePaddingNeeded = (scanLineSize - (width * 3));
    	byte[] scanLinePadding = new byte[bytePaddingNeeded];
    	
    	// Set the padding bytes to all 0xFF for a white background
		for (int i = 0; i < bytePaddingNeeded; i++) {
			scanLinePadding[i] = (byte)0xFF;
		}
    	
    	// Create pixel data
    	while (y > 0) {
    		for (x = (y-1) * width; x < (y * width); x++) {
				newPixelVal = pixels[x];
				// Android packs ARGB with blue in the low byte, so this writes B, G, R and drops
				// alpha.
				rgb[0] = (byte)(newPixelVal & 0x000000FF);
				rgb[1] = (byte)((newPixelVal & 0x0000FF00) >> 8);
				rgb[2] = (byte)((newPixelVal & 0x00FF0000) >> 16);
				byteArrayOutputStream.write(rgb);
    		}
    		
    		if (bytePaddingNeeded > 0) {
    			byteArrayOutputStream.write(scanLinePadding);
    		}
    		
    		y--;
    	}
    }
    
    /**
     * Write the bmp pixel array row by row, starting with the last row.
     * 
     * @param byteArrayOutputStream
     */
    private void writePixelArray(ByteArrayOutputStream byteArrayOutputStream)  {
    	// bitmap must hold biHeight rows of scanLineSize bytes each, already padded and top-down.
    	// They are written in reverse order.
    	int j = biHeight;
        int endOfRowOffset = 0;
        int colorTable = 0;

        // each row is scanLineSize bytes long
        while (j > 0) {
        	endOfRowOffset = (j - 1) * scanLineSize;
			for (int i = endOfRowOffset; i < endOfRowOffset + scanLineSize; i++) {
				colorTable = (int) (bitmap[i] & 0xff);
				byteArrayOutputStream.write(colorTable);
			}

			j--;
        }
    }
    
    /**
     * convert 16 bit integer to a 2 byte array
     *
     * @param value is the 16 bit integer
     * @return byte array of size 2
     */
    private static byte[] intToWord(int value) {
    	byte[] byteArray = new byte[2];
    	
    	// Low byte first, as BMP headers are little-endian.
    	byteArray[0] = (byte) (value & 0x00FF); 
    	byteArray[1] = (byte) ((value >> 8) & 0x00FF); 
    	
    	return byteArray;
    }
    
    /**
     * convert 32 bit integer to a 4 byte array
     *
     * @param value is the 32 bit integer
     * @return byte array of size 4
     */
    private static byte[] intToDWord(int value) {
    	byte[] byteArray = new byte[4];
    	
    	byteArray[0] = (byte) (value & 0x00FF);
    	byteArray[1] = (byte) ((value >> 8) & 0x000000FF);
    	byteArray[2] = (byte) ((value >> 16) & 0x000000FF);
    	byteArray[3] = (byte) ((value >> 24) & 0x000000FF);
    	
    	return byteArray;
    }
}
