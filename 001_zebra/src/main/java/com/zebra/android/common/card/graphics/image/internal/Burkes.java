package com.zebra.android.common.card.graphics.image.internal;

/**
 * The Class Burkes. Burke Algorithm
 * 
 */
class Burkes {

	/** The Constant BURKES_DIV. */
	static final int BURKES_DIV = 32;

	/** The Constant BURKES_D0. */
	static final int BURKES_D0 = 8;
	
	/** The Constant BURKES_D1. */
	static final int BURKES_D1 = 4;
	/** The Constant BURKES_D2. */
	static final int BURKES_D2 = 2;
	/** The Constant BURKES_D3. */
	static final int BURKES_D3 = 1;
	
	/**
	 * Burkes this2.
	 *
	 * @param pixelBlkWht the pixel blk wht
	 * @param pixelIdeal the pixel ideal
	 * @param grid the grid
	 * @param ix the ix
	 * @param colMinusIx the col minus ix
	 * @return the long[]
	 */
	public static long[] burkesThis2(long pixelBlkWht, long pixelIdeal, long[] grid, long ix, long colMinusIx) {
		try {
			// Each pixel spans three grid cells: cell 0 holds grey, cell 1 collects positive error
			// and cell 2 negative error. A white result sends 255 - ideal to cell 2 through ix+1;
			// a black result sends ideal to cell 1.
			if (pixelBlkWht != 0) 
				grid = burkesThis1a(255 - pixelIdeal, grid, ix+1, (int)colMinusIx);
			else {
				burkesThis1a(pixelIdeal, grid, ix, (int)colMinusIx);			
				burkesThis1a(255, grid, ix, (int)colMinusIx);
				// colMinusIx counts the pixels to the right, so 0 means the last column and
				// nothing is written.
				if(colMinusIx != 0)
					grid[(int)(ix+4)] = 0xFF;
			} // of else
		} catch (Exception e) {
			e.printStackTrace();
		}
		return grid;
	}
	
	/**
	 * Burkes this1a.
	 *
	 * @param bErrorThis the b error this
	 * @param grid the grid
	 * @param ix the ix
	 * @param colLeft the col left
	 * @return the long[]
	 */
	private static long[] burkesThis1a(long bErrorThis, long[] grid, long ix, int colLeft) {
		
		try {			
			// colLeft 1 leaves only one pixel to the right, so ix+7, two pixels over, is skipped.
			// With integer division, an error of 100 gives 8*100/32 = 25 and 4*100/32 = 12.
			if ((colLeft != 0) && (colLeft != 1))
				grid[(int)(ix+7)] = Math.min(255, Math.max(0, 4 * bErrorThis/BURKES_DIV + grid[(int)(ix+7)]));			
			if (colLeft != 0)
				grid[(int)(ix+4)] = Math.min(255, Math.max(0, 8 * bErrorThis/BURKES_DIV + grid[(int)(ix+4)]));
			
		} catch (Exception ex) {
			ex.printStackTrace();		
		} 	
			return grid;
	} // of burkesThis1a()
	
	/**
	 * Burkes next2.
	 *
	 * @param pixelBlkWht the pixel blk wht
	 * @param pixelIdeal the pixel ideal
	 * @param grid the grid
	 * @param ix the ix
	 * @param col the col
	 * @param colRem the col rem
	 * @return the long[]
	 */
	public static long[] burkesNext2(long pixelBlkWht, long pixelIdeal, long[] grid, long ix, long col, 
		final int colRem) {
		
		try {
			if (pixelBlkWht != 0) 
				grid = burkesNext1a(255 - pixelIdeal, grid, ix+1, col, colRem);
			else {
				grid = burkesNext1a(pixelIdeal, grid, ix, col, colRem);
				grid = burkesNext1a(255, grid, ix, col, colRem);
			} // of else
		} catch (Exception e) {
			e.printStackTrace();		
		}
		return grid;
	}
	
	/**
	 * Burkes next1a.
	 *
	 * @param bError the b error
	 * @param grid the grid
	 * @param ix the ix
	 * @param col the col
	 * @param colRem the col rem
	 * @return the long[]
	 */
	private static long[] burkesNext1a(long bError, long[] grid, long ix, long col, int colRem) {
		
		try {
			// ix is the pixel below. col 0 has no left neighbour and col 1 only one, which guards
			// ix-5 and ix-2.
			if ((col != 0) && (col != 1))
				grid[(int)(ix-5)]  = Math.min(255, Math.max(0, 2 * bError/BURKES_DIV + grid[(int)(ix-5)]));			
			if (col != 0)
				grid[(int)(ix-2)]  = Math.min(255, Math.max(0, 4 * bError/BURKES_DIV + grid[(int)(ix-2)]));
			
			if ((colRem != 0) && (colRem != 1))
				grid[(int)(ix+7)] = Math.min(255, Math.max(0, 2 * bError/BURKES_DIV + grid[(int)(ix+7)]));			
			if (colRem != 0)
				grid[(int)(ix+4)] = Math.min(255, Math.max(0, 4 * bError/BURKES_DIV + grid[(int)(ix+4)]));

			// Each cell is clamped to 0..255, so accumulated error saturates instead of growing.
			// An index error is printed and the grid is returned with the writes made so far.
			grid[(int)(ix+1)]  = Math.min(255, Math.max(0, 8 * bError/BURKES_DIV + grid[(int)(ix+1)]));

		} catch (Exception e) {
			e.printStackTrace();		
		}
		return grid;
		
	} // of burkesNext1a()
}
