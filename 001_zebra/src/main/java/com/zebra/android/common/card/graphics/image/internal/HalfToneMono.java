/*
 * Converts an image to a 1 bpp halftone. apply obtains 24-bit BMP bytes and copies the rows
 * top-down into a plain buffer. imageHalfTone turns each pixel into a darkness value and sets or
 * clears its bit against a repeating threshold cell, and BitmapUtility then wraps the packed bits
 * as a 1 bpp image. Only the MonochromeConversion overload is defined here; the inherited apply
 * taking a PrintType still returns null.
 */
package com.zebra.android.common.card.graphics.image.internal;

import com.zebra.android.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.graphics.enumerations.MonochromeConversion;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.utilities.internal.BitmapUtility;

import java.io.IOException;

public class HalfToneMono extends Filter {

	final int REGULAR = 8;
	final int FINE = 6;
	/**
	 * Each mask clears one bit, most significant first: BIT[0] = 127 clears 0x80 and BIT[2] = 223
	 * clears 0x20. ANDing with a mask gives a pixel a 0 bit, which is the black case, and ORing
	 * with its complement gives a 1 bit, which is the white case.
	 */
	static final int[] BIT = { 127, 191, 223, 239, 247, 251, 253, 254 };

	/**
	 * Threshold cells indexed by x % 8 and y % 8, or by % 6 for the smaller cell; a pixel turns
	 * black once its darkness reaches the cell value.
	 */
	static final int[][] dot_8x8_45 = { { 151, 167, 159, 135, 111, 95, 103, 127 },
			{ 223, 231, 239, 183, 39, 31, 23, 79 },
			{ 215, 255, 247, 175, 47, 7, 15, 87 },
			{ 191, 207, 199, 143, 71, 55, 63, 119 },
			{ 111, 95, 103, 127, 151, 167, 159, 135 },
			{ 39, 31, 23, 79, 223, 231, 239, 183 },
			{ 47, 7, 15, 87, 215, 255, 247, 175 },
			{ 71, 55, 63, 119, 191, 207, 199, 143 } };

	static final int[][] dot_6x6_45 = { { 140, 168, 154, 126, 112, 98 },
			{ 182, 252, 238, 84, 14, 28 }, { 196, 210, 224, 70, 56, 42 },
			{ 126, 112, 98, 140, 168, 154 }, { 84, 14, 28, 182, 252, 238 },
			{ 70, 56, 42, 196, 210, 224 } };

	PrinterModel model = PrinterModel.ZXPSeries8;

	public HalfToneMono(PrinterModel model) {
		this.model = model;
	}

	/**
	 * Half-tones an image into a 1 bpp BMP, with the 8x8 dots for HalfTone_8x8 and the 6x6 ones
	 * otherwise.
	 */
	public byte[] apply(byte[] image, int width, int height, MonochromeConversion type) throws IOException {
		byte[] rgb = ImageUtils.convertToRGB(image);
		int srcRow = ImageUtils.width24Bytes(width);
		// Each 1 bpp row is padded to a multiple of 4 bytes: width 100 gives (131 / 32) * 4 = 16
		// bytes.
		int desRow = ((width + 31) / 32) * 4;
		// The BMP's rows run bottom-up and the 1 bpp writer takes them top-down.
		byte[] src = new byte[srcRow * height];
		for (int y = 0; y < height; y++)
			System.arraycopy(rgb, rgb[10] + (height - 1 - y) * srcRow, src, y * srcRow, srcRow);
		byte[] desMono = new byte[desRow * height];
		imageHalfTone(src, srcRow, desMono, desRow, width, height, type);
		return new BitmapUtility().convertTo1Bpp(desMono, width, height);
	}

	private void imageHalfTone(byte[] srcImg, int srcRow, byte[] desMono,
			int desRow, int width, int height, MonochromeConversion type) {
		int desX, srcX, x, srcY, desY, y;
		int xstart, sict, col, col_increment, eol;
		long pix, srcAddr0, colr1, colr2;
		long ydcol1;
		int srcColr0;
		long colin, colout;
		int colout1, colout2;
		col_increment = 1;
		srcX = 0;
		srcY = 0;
		sict = 0;
		desX = 0;
		colout1 = 0;
		desY = 0;
		colout2 = 0;
		srcColr0 = 0;
		colout = 0;
		ydcol1 = 0;
		colin = 0;

		try {
			for (y = 0; y < height; y++) {
				if (col_increment == 1) {
					xstart = 0;
					eol = width;
				} else {
					xstart = width - 1;
					eol = -1;
				}

				for (x = xstart; x != eol; x += col_increment) {

					desX = x;
					desY = y;
					// srcX and srcY stay 0, so pixel (x, y) is read at y * srcRow + x * 3 and
					// written to bit x % 8 of byte y * desRow + x / 8.
					srcAddr0 = (desY * srcRow + desX * 3);
					pix = srcAddr0;
					colin = contrast(srcImg[(int) pix], sict);
					// With sict at 0, contrast only masks the byte to 0..255; XOR with 255 inverts
					// it, so a higher value means darker.
					colr1 = (colin) ^ 255;
					colr1 *= 11;

					colin = contrast(srcImg[(int) pix + 1], sict);
					colr2 = (colin) ^ 255;
					colr2 *= 59;

					colout = contrast(srcImg[(int) pix + 2], sict);
					colout = colout ^ 255;
					colout *= 30;
					// The weights 11, 59 and 30 sum to 100, which keeps darkness within 0..255; in
					// BMP blue, green, red byte order this is the usual luma weighting. All three
					// bytes at 0 give 255, and all three at 255 give 0.
					colout = (int) ((colr1 + colr2 + colout) / 100);
					/* black pixel */
					if (colout == 255) {
						// Example: x = 10 lands in byte 1 of the row, and BIT[2] clears its 0x20
						// bit.
						desMono[(int) ((desY + srcY) * desRow + (desX + srcX) / 8)] &= BIT[((desX + srcX) % 8)];

					} else if (colout == 0) { /* white pixel */
						desMono[(int) ((desY + srcY) * desRow + (desX + srcX) / 8)] |= ~BIT[(desX + srcX) % 8];

					} else {

						if (type == MonochromeConversion.HalfTone_8x8) {
							// Example: darkness 128 at x = 0 stays white against the cell value
							// 151 when y = 0, but turns black against 127 when y = 7.
							if (colout >= dot_8x8_45[x % 8][y % 8])/* quantize */
								desMono[(desY + srcY) * desRow + (desX + srcX)
										/ 8] &= BIT[(desX + srcX) % 8];
							else
								desMono[(desY + srcY) * desRow + (desX + srcX)
										/ 8] |= ~BIT[(desX + srcX) % 8];

						} else {
							if (colout >= dot_6x6_45[x % 6][y % 6])/* quantize */
								desMono[(desY + srcY) * desRow + (desX + srcX)
										/ 8] &= BIT[(desX + srcX) % 8];
							else
								desMono[(desY + srcY) * desRow + (desX + srcX)
										/ 8] |= ~BIT[(desX + srcX) % 8];

						}
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the whole pass, and pixels not yet reached keep the zero bits the
			// buffer started with.
			ex.printStackTrace();
		}
	} // of imageHalfTone()

	/**
	 * A positive sict applies a power with exponent (255 - 1.8 * sict) / 255, so 50 gives about
	 * 0.65 and brightens. A negative sict scales to at most 230 with exponent 255 / (255 + 2.55 *
	 * sict), so -50 gives about 2 and darkens, and -100 gives 0. At 0, the masked and clamped
	 * input is returned as is.
	 */
	private long contrast(long in, int sict) {
		long outval = 0;
		double outval1;
		int sict1;
		long ctmp;

		try {

			ctmp = in & 255;

			if (sict > 256) {
				sict = sict | 0xFFFF0000;
			}
			outval = ImageUtils.clamp(0, ctmp, 255);
			if (sict > 0) {
				sict1 = (sict * 180) / 100;
				outval = (int) (255 * Math.pow(outval / 255.5, (255 - sict1) / 255.0));
			} else if (sict < 0) {
				sict1 = (sict * 255) / 100;
				if (sict == -100)
					outval1 = 0;
				else
					outval1 = 230 * Math.pow(outval / 255.1, 255.0 / (sict1 + 255));
				outval = (int) (outval1);
			}
		} catch (Exception ex) {

		}

		// Not narrowed to a byte: 128..255 would come back as -128..-1 and light greys get no dots.
		return outval;
	}

}
