/*
 * Spreads the quantization error of one pixel to its neighbours with Burkes weights for the
 * error-diffusion loop in Diffusion. Each pixel takes three longs: a white placement adds to a
 * neighbour's offset-2 slot, a black placement adds to its offset-1 slot, and each sum is clamped
 * to 0..255.
 */
package com.zebra.sdk.common.card.graphics.image.internal;

/**
 * Calculates new pixel values using Burkes' error diffusion method.
 */
class Burkes {

    /**
     * Each share is weight times error divided by 32, using integer division: an error of 200
     * gives 50, 25 and 12 for weights 8, 4 and 2.
     */
    static final int BURKES_DIV = 32;
    static final int BURKES_D0 = 8;
    static final int BURKES_D1 = 4;
    static final int BURKES_D2 = 2;
    static final int BURKES_D3 = 1;

    public static long[] burkesThis2(long nBlk, long pW, long[] iData, long nColor, long W) {
        if (nBlk != 0) {
            iData = Burkes.burkesThis1a(0xff - pW, iData, nColor + 1, (int) W);
        } else {
            Burkes.burkesThis1a(pW, iData, nColor, (int) W);
            Burkes.burkesThis1a(0xff, iData, nColor, (int) W);

            if (W != 0) {
                iData[(int) (nColor + 4)] = 255;
            }
        }

        return iData;
    }

    private static long[] burkesThis1a(long pXw, long[] iData, long nCol, int W) {
        // Diffusion passes W as the number of pixels remaining to the right, so W != 1 guards the
        // pixel two to the right and W != 0 guards the pixel just to the right.
        if (W != 0 && W != 1) {
            iData[(int) (nCol + 7)] = Math.min(255, Math.max(0, ((BURKES_D1 * pXw) / BURKES_DIV + iData[(int) (nCol + 7)])));
        }

        if (W != 0) {
            iData[(int) (nCol + 4)] = Math.min(255, Math.max(0, ((BURKES_D0 * pXw) / BURKES_DIV + iData[(int) (nCol + 4)])));
        }

        return iData;
    }

    /**
     * nColor indexes this column in the next row, and Diffusion passes the column index as W, so
     * the left-hand writes at nCol-2 and nCol-5 need one or two columns on the left.
     */
    public static long[] burkesNext2(long nBlk, long pW, long[] iData, long nColor, long W, int L) {
        if (nBlk != 0) {
            iData = Burkes.burkesNext1a(0xff - pW, iData, nColor + 1, W, L);
        } else {
            Burkes.burkesNext1a(0xff, Burkes.burkesNext1a(pW, iData, nColor, W, L), nColor, W, L);
        }

        return iData;
    }

    private static long[] burkesNext1a(long pXw, long[] iData, long nCol, long W, int L) {
        if (W != 0 && W != 1) {
            iData[(int) (nCol - 5)] = Math.min(255, Math.max(0, ((BURKES_D2 * pXw) / BURKES_DIV + iData[(int) (nCol - 5)])));
        }

        if (W != 0) {
            iData[(int) (nCol - 2)] = Math.min(255, Math.max(0, ((BURKES_D1 * pXw) / BURKES_DIV + iData[(int) (nCol - 2)])));
        }

        if (L != 0 && L != 1) {
            iData[(int) (nCol + 7)] = Math.min(255, Math.max(0, ((BURKES_D2 * pXw) / BURKES_DIV + iData[(int) (nCol + 7)])));
        }

        if (L != 0) {
            iData[(int) (nCol + 4)] = Math.min(255, Math.max(0, ((BURKES_D1 * pXw) / BURKES_DIV + iData[(int) (nCol + 4)])));
        }

        iData[(int) (nCol + 1)] = Math.min(255, Math.max(0, ((BURKES_D0 * pXw) / BURKES_DIV + iData[(int) (nCol + 1)])));

        return iData;
    }
}
