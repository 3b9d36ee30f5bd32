/*
 * Turns an image into a black-and-white error-diffused picture. apply takes the pixel bytes after
 * the offset held at byte 10 of the BMP header, and errorDiffusion reduces each pixel to a
 * luminance, stretches the range, picks 0 or 255 and spreads the error with the Burkes helpers.
 * The result is written into a fresh colour image of the same size and then converted to mono.
 * Only print types whose value contains "mono" produce output; any other type returns null.
 */
package com.zebra.android.common.card.graphics.image.internal;

import android.graphics.Bitmap;

import com.zebra.android.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.android.common.card.graphics.utilities.internal.Utilities;
import com.zebra.sdk.common.card.enumerations.PrintType;

import java.io.IOException;

public class Diffusion extends Filter {

	int ALMOST_BLACK = 7;
	final int ALMOST_WHITE = 248;
	final int BIG_CHANGE = 64;

	@Override
	public byte[] apply(byte[] image, int width, int height, PrintType type)
			throws IOException {
		byte[] rets = null;
		// Threshold 0 means brightness passes the luminance through unchanged, and the region
		// covers the whole image.
		long[] pixdata = errorDiffusion(getPixelData(ImageUtils.convertToRGB(image)), 0, 0, width, height, 0, 0);
		byte[] diffuseImageData = getDiffusedImageData(width,height,pixdata);
		
		if (type.getValue().contains("mono")) {
			rets = ImageUtils.colorToMono(diffuseImageData, width, height);
		}
		
		return rets;
	}

	private byte[] getPixelData (byte[] img)
	{
		// Everything from the offset to the end of the array counts as pixel data, so the copy
		// length is the array length minus that offset.
		int offSet = img.length - img[10];
		byte[] rets = new byte[offSet];
		System.arraycopy( img, img[10], rets, 0, offSet );
		return rets;
	}
	
	private byte[] getDiffusedImageData(int width, int height, long[] pixdata) throws IOException{
		byte[] rets = null;
		Bitmap bImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Converting a blank bitmap of the same size yields a colour image buffer whose byte-10
		// offset tells insertPixelData where to write.
		rets = ImageUtils.convertImageType(bImage, PrintType.Color);
		insertPixelData(pixdata, rets);
		return rets;
	}
	
	private void insertPixelData (long[] pixelData, byte[] img)
	{
		byte startByte = img[10];
		for (int index=0;index<pixelData.length;index++)
		{
			int indexRet = index + startByte;
			// Only the low 8 bits of each grid entry are stored, one output byte per entry, so all
			// three channel bytes are copied, not only the first.
			img[indexRet] = (byte)(pixelData[index] & 0xFF);
		}
	}
	
	@SuppressWarnings("unused")
	private long[] errorDiffusion(byte[] inData, int xReg, int yReg,
			int widthReg, int heightReg, int thres, int contrast) {
		long xSrc, ySrc;
		long xDes, yDes, irow, grey;
		long COLOR_MIN = 0, COLOR_MAX = 255, sictemp = 0, lumin = 0, ind1 = 0;
		int xr = 0;
		long higherValue, lowerValue;
		long[] grid = Utilities.byteArrayToLongArray(inData);
		// Row stride in bytes for a 24-bit row of widthReg pixels; pixel (x, y) starts at y * iRow
		// + x * 3.
		long iRow = ImageUtils.width24Bytes(widthReg);

		higherValue = 0;
		// higherValue starts at 0 and lowerValue at 255, so the stretch maps
		// lowerValue..higherValue onto 0..255.
		lowerValue = 255;

		for (yDes = yReg; yDes < heightReg + yReg; yDes++) {
			for (xDes = xReg; xDes < widthReg + xReg; xDes++) {
				ySrc = yDes;
				xSrc = xDes;
				irow = ySrc * iRow + xSrc * 3;

				// First pass: the pixel's first byte becomes its luminance and the other two are
				// zeroed, because in the second pass those two bytes collect diffused error.
				grey = greyLum(grid, irow);
				lumin = brightness(grey, thres);
				lumin = ImageUtils.contrast(lumin, contrast);

				try {
					grid[(int) irow] = lumin;
					grid[(int) (irow + 1)] = 0;
					grid[(int) (irow + 2)] = 0;

					higherValue = Math.max(higherValue, lumin);
					lowerValue = Math.min(lowerValue, lumin);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} // of xDes
		} // of yDes

		for (yDes = yReg; yDes < heightReg + yReg; yDes++) {
			for (xDes = xReg; xDes < widthReg + xReg; xDes++) {
				ySrc = yDes;
				xSrc = xDes;
				irow = ySrc * iRow + xSrc * 3;

				// The stretch divides by the range, so it is skipped when every pixel had the same
				// luminance.
				if (lowerValue != higherValue) {
					grid[(int) irow] = pixelLinerize(grid[(int) irow],
							lowerValue, higherValue);
				} // of if

				// The second byte is added and the third subtracted because the Burkes helpers put
				// error from black choices into second bytes and error from white choices into
				// third bytes of pixels still to come.
				long pixelIdeal = pixelIdeal(grid, irow);
				// colLeft is false only in the last column, where there is no right neighbour to
				// compare with or diffuse into.
				boolean colLeft = (xSrc != (widthReg + xReg - 1));
				long pixelBlkWht = pixelBlkWht1(grid, irow, pixelIdeal, colLeft ? 1
						: 0);

				grid[(int) irow] = pixelBlkWht;
				grid[(int) (irow + 1)] = 0;

				// The last argument counts the columns to the right: with a width of 10, x = 8
				// gives 1.
				grid = Burkes
						.burkesThis2(pixelBlkWht, pixelIdeal, grid, irow,
								(widthReg + xReg - xSrc - 1));

				// Error is pushed down a row only when there is a row below.
				if (ySrc < heightReg + yReg - 1)
					grid = Burkes.burkesNext2(pixelBlkWht, pixelIdeal, grid,
							(ySrc + 1) * iRow + xSrc * 3, xSrc, colLeft ? 1
									: 0);

			} // of xDes
		} // of for yDes

		return grid;
	} // of errorDiffusion()

	/**
	 * Near-white and near-black pixels snap directly. Otherwise a jump of more than BIG_CHANGE
	 * against the next pixel's first byte decides: 200 beside 100 gives 255, and 100 beside 200
	 * gives 0. Anything else is thresholded at pixelIdeal above 127.
	 */
	private long pixelBlkWht1(long[] grid, long col, long pixelIdeal,
			int colLeft) {
		long pixelBlkWhtThis;

		/* Rule 1: set White and set Black */
		if (grid[(int) col] > ALMOST_WHITE)
			return 255;
		if (grid[(int) col] < ALMOST_BLACK)
			return 0;

		try {
			if (colLeft == 0) 
				pixelBlkWhtThis = (pixelIdeal > 0x7f) ? 255 : 0; 
			else {
				if ((grid[(int) col] > grid[(int) (col + 3)])
						&& ((grid[(int) col] - grid[(int) (col + 3)]) > BIG_CHANGE))
					pixelBlkWhtThis = 255;
				else if ((grid[(int) col] < grid[(int) (col + 3)])
						&& ((grid[(int) (col + 3)] - grid[(int) col]) > BIG_CHANGE))
					pixelBlkWhtThis = 0;
				else
					pixelBlkWhtThis = (pixelIdeal > 0x7f) ? 255 : 0;
			} // of else

		} catch (Exception e) {
			e.printStackTrace();
			pixelBlkWhtThis = (pixelIdeal > 0x7f) ? 255 : 0;
		}

		return pixelBlkWhtThis;
	} // of pixelBlkWht1()

	private long pixelIdeal(long[] grid, long col) {
		long ret = 0;

		try {
			ret = (grid[(int) col] + grid[(int) (col + 1)]
					- grid[(int) (col + 2)]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return (Math.min(255, Math.max(0, ret)));
	} // of pixelIdeal()

	/**
	 * Stretches lowerValue..upperValue onto 0..255, then averages that with a curve that lifts
	 * midtones. With range 0..200 and input 100, the stretch gives 127, the curve gives 255 - 128
	 * * 128 / 255 = 191, and the result is 63 + 95 = 158. Inputs above 248 or below 7 snap to 255
	 * or 0.
	 */
	private long pixelLinerize(long grid, long lowerValue, long upperValue) {
		long retPixel = grid;
		long temp1 = 0, temp2 = 0;

		try {

			long gr1;
			if (grid > ALMOST_WHITE)
				gr1 = 255;
			else if (grid < ALMOST_BLACK)
				gr1 = 0;
			else {
				retPixel = 255 * (grid - lowerValue)
						/ (upperValue - lowerValue);
				temp1 = retPixel;
				temp2 = 255 - (255 - retPixel) * (255 - retPixel) / 255;
				retPixel = (temp1 / 2) + (temp2 / 2);
				gr1 = retPixel;

			} // of else

			retPixel = Math.min(255, Math.max(0, gr1));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retPixel;
	}

	/**
	 * thres is clamped to -100..100 and scaled to a shift of 255 * thres / 100, so 20 adds 51; the
	 * sum is clamped to 0..255.
	 */
	private long brightness(long grey, int thres) {
		long retVal = 0;
		try {
			long temp1 = 255 & grey;

			long sict = Math.max(Math.min(100, thres), -100);
			if (sict != 0)
				retVal = temp1 + ((255 * sict) / 100);
			else
				retVal = temp1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Math.min(255, Math.max(0, retVal));

	} // of brightness()

	/**
	 * Weights 0.299, 0.587 and 0.114 are applied to the three bytes starting at irow, and the sum
	 * is truncated toward zero.
	 */
	private long greyLum(long[] grid, long irow) {

		long grey = 0;
		try {
			grey = (long)(0.299 * grid[(int)irow]
					+ 0.587 * grid[(int)(irow + 1)]
					+ 0.114 * grid[(int)(irow + 2)]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return grey;
	} // of greyLum()
	

}
