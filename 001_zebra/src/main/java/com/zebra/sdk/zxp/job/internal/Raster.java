/*
 * Turns a 1024 x 640 sub-pixel card image into printer pulse data for the yellow, magenta, cyan,
 * black and overlay panels. For each panel, pixel bytes are mapped into density levels, either by
 * a LUTS table or by inversion times 64. enhance then sharpens, scales and biases those levels,
 * thermalSmear subtracts modelled head heat, and convertK dithers the result into eight pulse bit
 * planes that fill a 786432-byte ByteBuffer in the job's image data. All state is static and
 * shared. LUTS comes from readLuts using the names given to setLutsFilenames, and procParams comes
 * from readProcessParams, which must have run before any rasterize call; the wrinkle curve set by
 * rasterize1 is reused by rasterize2. rasterize1 renders black before yellow because rasterizeKr
 * can whiten barcode and text pixels in the host image that the colour panels read afterwards, and
 * for black, findBarcode and findTextRegions build masks so barcodes, text and the rest get
 * separate enhancement before merging.
 */
package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.zxp.common.internal.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;

public class Raster {
    /**
     * mIndex and cIndex serve both as byte offsets inside an RGB888 triple and as LUTS row
     * numbers. Yellow is read at offset cIndex through row 0, magenta at offset mIndex through row
     * mIndex, and cyan at offset 0 through row cIndex.
     */
    private static final int yIndex = 0;
    private static final int mIndex = 1;
    private static final int cIndex = 2;
    private static final int kdIndex = 3;

    /**
     * Four tables of 256 entries. Rows 0 to 2 are read as triples from the current LUTs file and
     * row 3 from the Kd file. The array stays null until the first readLuts call, and applyLUT
     * indexes a row with a pixel byte or with the wrinkle-curve value.
     */
    private static double[][] LUTS = null;
    /**
     * Taps per sharpening kernel, one for each entry of Rx and Cx below and of ProcessParams.kern.
     */
    private static final int N_KERN_COEFF = 13;
    /**
     * Number of records in procParams; PanelTypes values 0 to 16 index it directly.
     */
    private static final int N_PANEL_TYPES = 17;
    private static final int REGULAR = 8;
    /**
     * Fraction by which idle pixels lower the per-pulse level word that convertK writes for each
     * column. readProcessParams replaces it with a value from the end of the parameters file.
     */
    private static double DEFAULT_PARASITIC = 0.080000;
    /**
     * Defaults, each overwritten by readProcessParams. A byte under the dark threshold counts as
     * dark in wrinkleScore, and the size threshold is compared with that score in pixels. The
     * applied scale and x factor shape the curve that rasterize1 builds.
     */
    private static int DEFAULT_WRINKLE_DARK_THRESHOLD = 25;
    private static int DEFAULT_WRINKLE_SIZE_THRESHOLD = 250;
    private static double DEFAULT_WRINKLE_APPLIED_SCALE = 0.85000;
    private static double DEFAULT_WRINKLE_XFACTOR = 1.0000;
    /**
     * The radius gives the number of blurImage16 passes in unsharpMask16, rounded up, and the
     * amount is the gain on the difference from the blur.
     */
    private static double DEFAULT_PIXELBLEND_UNSHARP_RADIUS = 4.0000;
    private static double DEFAULT_PIXELBLEND_UNSHARP_AMOUNT = 3.0000;
    private static double pixelBlendUnsharpRadius = DEFAULT_PIXELBLEND_UNSHARP_RADIUS;
    private static double pixelBlendUnsharpAmount = DEFAULT_PIXELBLEND_UNSHARP_AMOUNT;
    private static double parasiticResistance = DEFAULT_PARASITIC;
    private static double wrinkleDarkThreshold = DEFAULT_WRINKLE_DARK_THRESHOLD;
    private static double wrinkleSizeThreshold = DEFAULT_WRINKLE_SIZE_THRESHOLD;
    private static double wrinkleAppliedScale = DEFAULT_WRINKLE_APPLIED_SCALE;
    private static double wrinkleXfactor = DEFAULT_WRINKLE_XFACTOR;
    /**
     * readLuts and readProcessParams load only while their flag is false, and they set it after a
     * complete read. setLutsFilenames clears the two LUT flags when a name changes; nothing in
     * this class clears readProcParams.
     */
    private static boolean readLuts = false;
    private static boolean readLutsKd = false;
    private static boolean readProcParams = false;
    /**
     * Passed as the mono flag wherever the source is an interleaved three-byte image.
     */
    private static final boolean NOT_MONO_PANEL = false;
    /**
     * Fixed false arguments that rasterize1 hands to rasterizeKr for its adjacent-pixel and
     * colour-binary options.
     */
    private static boolean DONT_USE_ADJ_PREV_METHOD = false;
    private static boolean DONT_PRINT_GRAY_SCALE = false;
    private static final int SUB_PIXEL = 32;
    private static final double SHARP_CLIP = 64000.0;
    private static final int KI = 32;
    private static final int N_PULSES = 8;
    private static final int HISTOSIZE = 16;
    /**
     * Grey levels for findDynamicThreshold. A box is analysed only when its centre is below
     * VERY_DARK, and levels VERY_DARK to NEAR_DARK-1 form its dark-grey band. VERY_DARK is also
     * the threshold it assigns.
     */
    private static final int NEAR_DARK = 64;
    private static final int VERY_DARK = 16;
    /**
     * Wrinkle curve for applyLUT, computed by rasterize1 and read again by rasterize2, so
     * rasterize1 must run first for the same image. For a byte v below xf_X1 the table index is
     * coeff_a*v*v + coeff_b*v + coeff_c, floored at xf_Y1.
     */
    private static float coeff_a;
    private static float coeff_b;
    private static float coeff_c;
    private static float xf_X1;
    private static float xf_Y1;
    private static boolean wrinkle_Mod = true;
    /**
     * Row and column offsets of the 13 taps, paired by index with ProcessParams.kern. They cover
     * the centre, the left, upper and lower neighbours, five pixels to the right, and the four
     * diagonals. enhance flattens each pair to Rx*1024 + Cx.
     */
    private static int[] Rx = {0, 0, -1, 1, 0, 0, 0, 0, 0, 1, -1, 1, -1};
    private static int[] Cx = {0, -1, 0, 0, 1, 2, 3, 4, 5, -1, -1, 1, 1};
    /**
     * Resource names are looked up as /resources/<name> on the class path, or else in a resources
     * folder beside the jar. Only the names set through setLutsFilenames and the name passed to
     * readProcessParams are read in this class.
     */
    protected static String DEFAULT_PARAMS_FILENAME = "ProcessParams.txt";
    protected static String DEFAULT_LUTS_FILENAME = "LUTS.txt";
    protected static String DEFAULT_LUTSKD_FILENAME = "LUTSKD.txt";
    protected static String LUTS_2_FILENAME = "LUTS2.txt";
    protected static String PQ_NORMAL_PROCESS_PARAMS_FILE_NAME = "ProcessParamsN.txt";
    protected static String PQ_NORMAL_LUTS_FILE_NAME = "LUTSN.txt";
    protected static String PQ_SLOW_PROCESS_PARAMS_FILE_NAME = "ProcessParamsQ.txt";
    protected static String PQ_SLOW_LUTS_FILE_NAME = "LUTSQ.txt";
    /**
     * Names of the table files last requested; empty until setLutsFilenames runs.
     */
    private static String currentLutsFilename = "";
    private static String currentLutsKdFilename = "";

    /**
     * Threshold mask tiled over the panel by convertK with y & 15 and x & 15. An entry m shifts a
     * pixel by iNoise*m/128 - iNoise before it is quantised.
     */
    private static final int mtmDefNoiseMaskTbl[][] =
         {{   1,    235,     59,     219,     15,     231,     55,     215,      2,      232,     56,    216,    12,    228,    52,    212},
          {   129,    65,    187,     123,    143,     79,    183,     119,    130,      66,    184,   120,    140,    76,    180,    116},
          {     33,    193,   17,     251,    47,     207,    31,     247,     34,     194,    18,    248,    44,   204,    28,     244},
          {    161,    97,    145,     81,   175,     111,   159,     95,     162,      98,    146,  82,    172,   108,   156,     92},
          {     9,    225,   49,     209,     5,    239,    63,     223,      10,      226,   50,    210,   6,    236,   60,     220},
          {    137,    73,    177,     113,    133,    69,   191,     127,    138,      74,    178,  114,   134,     70,    188,   124},
          {    41,     201,   25,    241,     37,    197,    21,    255,      42,      202,    26,    242,   38,    198,    22,     252},
          {   169,    105,  153,    89,    165,    101,   149,     85,   170,    106,    154,    90,  166,     102, 150,     86},
          {    3,      233,    57,    217,    13,    229,    53,    213,      0,      234,   58,    218,   14,    230,  54,     214},
          {   131,    67,    185,    121,   141,   77,    181,     117,    128,    64,    186,   122,  142,    78,    182,    118},
          {    35,    195,    19,     249,    45,    205,   29,     245,     32,     192,    16,   250,   46,    206,    30,     246},
          {   163,    99,    147,    83,  173,    109,    157,   93,      160,    96,    144,   80,  174,   110,  158,     94},
          {   11,     227,    51,    211,    7,     237,    61,    221,      8,      224,    48,   208,   4,    238,  62,     222},
          {   139,    75,    179,    115,    135,  71,     189,   125,    136,     72,   176,    112,  132,   68,  190,    126},
          {    43,    203,    27,    243,     39,  199,     23,   253,      40,     200,    24,    240,   36,  196,   20,      254},
          {   171,  107,   155,     91,   167,103,    151, 87,    168,     104,    152,  88,    164,   100,   148,  84}};

    /**
     * Masks for the eight pixels packed in one output byte, indexed by x % 8. imageHalfTone ANDs
     * the byte with an entry for one outcome and ORs it with the entry's complement for the other.
     */
    private static byte[] BIT =
         {(byte)0x7F, (byte)0xBF, (byte)0xDF, (byte)0xEF,
          (byte)0xF7, (byte)0xFB, (byte)0xFD, (byte)0xFE};

    /**
     * Ordered-dither thresholds indexed [x % 8][y % 8] by imageHalfTone and compared as unsigned
     * bytes with each pixel's darkness.
     */
    private static byte dot_8x8_45[][] =
        {{(byte)0x97, (byte)0xa7, (byte)0x9f, (byte)0x87, (byte)0x6f, (byte)0x5f, (byte)0x67, (byte)0x7f},
         {(byte)0xdf, (byte)0xe7, (byte)0xef, (byte)0xb7, (byte)0x27, (byte)0x1f, (byte)0x17, (byte)0x4f},
         {(byte)0xd7, (byte)0xff, (byte)0xf7, (byte)0xaf,  (byte)0x2f, (byte)0x07, (byte)0x0f, (byte)0x57},
         {(byte)0xbf, (byte)0xcf, (byte)0xc7, (byte)0x8f, (byte)0x47, (byte)0x37, (byte)0x3f, (byte)0x77},
         {(byte)0x6f, (byte)0x5f, (byte)0x67, (byte)0x7f, (byte)0x97, (byte)0xa7, (byte)0x9f, (byte)0x87},
         {(byte)0x27, (byte)0x1f, (byte)0x17, (byte)0x4f, (byte)0xdf, (byte)0xe7, (byte)0xef, (byte)0xb7},
         {(byte)0x2f, (byte)0x07, (byte)0x0f, (byte)0x57, (byte)0xd7, (byte)0xff, (byte)0xf7, (byte)0xaf},
         {(byte)0x47, (byte)0x37, (byte)0x3f, (byte)0x77, (byte)0xbf, (byte)0xcf, (byte)0xc7, (byte)0x8f}};

    /**
     * One record per panel type, filled by readProcessParams. enhance, thermalSmear and the
     * rasterize methods index it without checking for null, so it must be loaded before any panel
     * is rendered.
     */
    private static ProcessParams[] procParams = null;
    /**
     * Bar limits for findBarcode. A bar must be at least MinLength long and MinThickness thick,
     * with a length-to-thickness ratio of at least MinBarRatio. A group needs more than MinBars
     * bars, and a white gap of MaxWhiteBarWidth ends it. MaxBars sizes the bar array.
     */
    private static int MinLength = 30;
    private static int MinThickness = 1;
    private static int MinBars = 10;
    private static int MaxWhiteBarWidth = 50;
    private static double MinBarRatio = 3.50;
    private static int MaxBars = 1000;

    /**
     * Settings for the tile search in findBarcode. MAX_HIST is the number of run-length bins,
     * NROWH x NCOLH is the tile grid with tiles of 1024/NCOLH = 128 pixels, and NWHITE is the
     * strip width beyond a side that expandToColor needs uniform before that side stops growing.
     */
    private static int MAX_HIST = 30;
    private static int NCOLH = 8;
    private static int NROWH = 5;
    private static int NWHITE = 10;
    /**
     * Row and column steps for Direction values N = 0 to NW = 7 going clockwise, with rows growing
     * downward. N is (-1, 0), E is (0, +1) and SW is (+1, -1).
     */
    private static int[] RIndexTable = {-1, -1, 0, 1, 1, 1, 0, -1};
    private static int[] CIndexTable = { 0, 1, 1, 1, 0, -1, -1, -1};

    /**
     * A traced blob whose boundary pixels see an average brightest-neighbour grey above this level
     * is kept. At or below it, checkBoundaryForValidity erases the blob.
     */
    private static final int MIN_AVG_SURROUNDING_LEVEL = 60;
    /**
     * Set-bit counts for each pulse plane in the current column. convertK clears them at the start
     * of each column and set_pixel increments them.
     */
    private static int[] pulses = new int[N_PULSES];

    /**
     * Boundary pixels traced by contrast() for the current blob, and the sum of their brightest
     * surrounding greys.
     */
    private static int tracedCount = 0;
    private static int tracedSum = 0;

    /**
     * Box found by the last expandToColor call.
     */
    private static int expandedCMin = 0;
    private static int expandedCMax = 0;
    private static int expandedRMin = 0;
    private static int expandedRMax = 0;

    /**
     * R and C are one-element out parameters that receive the neighbour of (r, c) in direction
     * dir.
     */
    private static void advanceDir(int dir, int r, int c, int[] R, int[] C)
    {
        R[0] = r + RIndexTable[dir];
        C[0] = c + CIndexTable[dir];
    }

    /**
     * Maps 0 to 16320 and 255 to 0 by (255 - byte)*64. Three-byte input is read at p*3 + pass and
     * one-byte input at p + pass. An out-of-range read is logged and stops the fill, so entries
     * not yet reached keep their old values.
     */
    private static void applyDefaultLUT(byte[] hostPanelSubPixelImageBytes, short[] lutPixels, int pass, boolean monoPanel)
    {
        try
        {
            for( int row=0 ; row<640 ; row++ )
            {
                for( int col=0 ; col<1024 ; col++ )
                {
                    int p = row*1024 + col;
                    int index=0;
                    if( !monoPanel )
                        index = p*3 + pass;
                    else
                        index = p + pass;
                    lutPixels[p] = (short)((255-(0xff&hostPanelSubPixelImageBytes[index]))*64);
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }

    /**
     * With wrinkle_Mod clear this is a plain lookup of the chosen channel byte in LUTS row NLUT.
     * With it set, bytes below xf_X1 are bent first. With the defaults, Y1 = 38.75 and X1 = 77.5,
     * so a byte of 0 reads entry 38, a byte of 77 reads entry 77, and bytes in between are lifted.
     */
    private static void applyLUT(byte[] hostPanelSubPixelImageBytes, short[] lutPixels, int pass, int NLUT, boolean monoPanel,
                    float coeff_a, float coeff_b, float coeff_c, float xf_Y1, float xf_X1, boolean wrinkle_Mod)
    {
        int i=0;
        float x=0;

        try
        {
            for( int j=0 ; j<640 ; j++ )
            {
                for (int k=0 ; k<1024 ; k++ )
                {
                    i = j*1024 + k;
                    int index;
                    if( !monoPanel )
                        index = i*3 + pass;
                    else
                        index = i + pass;

                    if( wrinkle_Mod )
                    {
                        // Because coeff_a = Y1/X1² and coeff_b = 1 - 2*Y1/X1, the curve starts at
                        // Y1 for a byte of 0 and reaches X1 at X1 with slope 1. The switch to the
                        // plain lookup therefore has no jump.
                        x = coeff_a*(0xff&hostPanelSubPixelImageBytes[index]);
                        x += coeff_b;
                        x = x*(0xff&hostPanelSubPixelImageBytes[index]);
                        x += coeff_c;

                        // The xf_Y1 floor keeps the index from dropping below the curve's start
                        // value; the (int) casts truncate, so 38.75 reads entry 38.
                        if( (0xff&hostPanelSubPixelImageBytes[index]) < xf_X1 )
                        {
                            if( x > xf_Y1 )
                                lutPixels[i] = (short)LUTS[NLUT][(int)x];
                            else
                                lutPixels[i] = (short)LUTS[NLUT][(int)xf_Y1];
                        }
                        else
                            lutPixels[i] = (short)LUTS[NLUT][(0xff&hostPanelSubPixelImageBytes[index])];
                    }
                    else
                        lutPixels[i] =(short)LUTS[NLUT][(0xff&hostPanelSubPixelImageBytes[index])];
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }

    /**
     * One pass of a 3 x 3 blur with weights 1 2 1 / 2 4 2 / 1 2 1, divided by 16, over the 1024 x
     * 640 panel; border pixels are copied unchanged. The sum is formed in int, so even 16 times
     * 32767 cannot overflow before the divide.
     */
    private static void blurImage16(short[] image, short[] output)
    {
        int width = 0;
        int height = 0;

        height = 640;
        width = 1024;

        for( int i=0 ; i<height ; i++ )
        {
            for( int j=0 ; j<width ; j++ )
            {
                if(i>0 && j>0 && i<height-1 && j<width-1)
                {
                    output[i*width+j] = (short) ( ( image[(i-1)*width+j-1]
                            + image[(i-1)*width+j]*2
                            + image[(i-1)*width+j+1]
                            + image[i*width+j-1]*2
                            + image[i*width+j]*4
                            + image[i*width+j+1]*2
                            + image[(i+1)*width+j-1]
                            + image[(i+1)*width+j]*2
                            + image[(i+1)*width+j+1]) / 16 );
                }
                else
                {
                    output[i*width+j] = image[i*width+j];
                }
            }
        }
    }

    /**
     * Traces the boundary of the blob containing (r, c). From each boundary pixel it turns to the
     * opposite direction, steps one clockwise, and keeps rotating clockwise until a neighbour is
     * set. Each boundary pixel passes through contrast, which marks it in mask and adds its
     * brightest unset neighbour to tracedSum. image must have a cleared one-pixel border so that
     * neighbour reads stay in range.
     */
    private static void checkBoundary(boolean[] image, int r, int c, byte[] gray, int height, int width, boolean[] mask, byte[] buf, boolean showPixel)
    {
        int count = 0;
        int start_dir = -1;
        int dir = Direction.Dir_N.getValue();
        int start_r = -1;
        int start_c = -1;
        int[] R = new int[1];
        int[] C = new int[1];
        int r0 = 0;
        int c0 = 0;
        int r1 = r;
        int c1 = c;
        int not_found = 0;
        int first = 1;
        int contrast_ = 0;
        int sum = 0;
        tracedCount = 0;
        tracedSum = 0;

        // The start direction N, reversed to S and stepped clockwise, gives SW, the first
        // neighbour probed.
        dir = oppositeDir(dir);
        dir = clockwiseDir(dir);
        R[0] = r0;
        C[0] = c0;
        advanceDir(dir, r1, c1, R, C);
        int r2 = R[0];
        int c2 = C[0];

        // The trace ends on returning to the first hit pixel from the same direction, or after
        // nine misses in a row, which only happens when no neighbour of the current pixel is set.
        while((c2 != start_c || r2 != start_r || start_dir != dir) && not_found < 9)
        {

            if(image[r2*width+c2] == true)
            {
                if(first != 0)
                {
                    first = 0;
                    start_r = r2;
                    start_c = c2;
                    start_dir = dir;
                }
                contrast(r2, c2, gray, image, height, width, mask, buf, showPixel, contrast_, sum);
                // Each hit adds the misses before it minus 3, and the total decides below whether
                // the blob is tested at all; a negative total leaves the blob untouched.
                count = count + not_found - 3;
                not_found = 0;
                r1 = r2;
                c1 = c2;
                dir = oppositeDir(dir);
                dir = clockwiseDir(dir);
            }
            else
            {
                dir = clockwiseDir(dir);
                ++not_found;
            }

            r0 = r2;
            c0 = c2;
            R[0] = r0;
            C[0] = c0;
            advanceDir(dir, r1, c1, R, C);
            r2 = R[0];
            c2 = C[0];
        }

        if( not_found == 9 )  // blob of one pixel
            contrast( r, c, gray, image, height, width, mask, buf, showPixel, contrast_, sum);
        // The totals are read back from the statics, because contrast works on its own copies of
        // count and sum.
        contrast_ = tracedCount;
        sum = tracedSum;
        if( count >= 0 )
            checkBoundaryForValidity( r, c, gray, image, height, width, mask, buf, showPixel, contrast_, sum);
        return;
    }

    /**
     * The blob is kept when the mean of its boundary's brightest-neighbour greys exceeds
     * MIN_AVG_SURROUNDING_LEVEL; 12 boundary pixels summing 900 give 75, for example, and stay.
     * Otherwise the whole 8-connected blob is cleared from image. count is at least 1, because
     * every trace calls contrast at least once.
     */
    private static void checkBoundaryForValidity(int r, int c, byte[] gray, boolean[] image,
                                                 int height, int width, boolean[] mask, byte[] buf, boolean showPixel, int count, int sum)
    {
        if( sum / count > MIN_AVG_SURROUNDING_LEVEL )
        {
            return;
        }

        // Simplified flood fill.
        class MPOINT
        {
            int r = 0;
            int c = 0;

            MPOINT copy()
            {
                MPOINT m = new MPOINT();
                m.r = r;
                m.c = c;
                return m;
            }
        }
        // Used as a stack, since removeLast takes the newest point. Each pixel is cleared before
        // it is pushed, so it enters the stack only once, and the cleared border of image stops
        // the fill at the frame.
        LinkedList q = new LinkedList();
        MPOINT P = new MPOINT();

        P.r = r;
        P.c = c;
        q.addLast(P);
        image[P.r*width+P.c] = false;

        while( !q.isEmpty())
        {
            P = (MPOINT) q.removeLast();
            // P walks its eight neighbours in place (E, SE, S, SW, W, NW, N and finally NE), and
            // copies go on the stack.
            P.c =  P.c + 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.r =  P.r + 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.c =  P.c - 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.c =  P.c - 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.r =  P.r - 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.r =  P.r - 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.c =  P.c + 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
            P.c =  P.c + 1;
            if( image[P.r*width+P.c] == true )
            {
                q.addLast(P.copy());
                image[P.r*width+P.c] = false;
            }
        }
    }

    /**
     * True when every pixel of the inclusive box [c0..c1] x [r0..r1] equals color. Pixels outside
     * the 1024 x 640 frame are skipped, so a box lying wholly off the image counts as matching.
     */
    private static boolean checkRectAllColor(boolean[] b, int c0, int c1, int r0, int r1, boolean color)
    {
        for( int c = c0 ; c <= c1 ; c++ )
        {
            for( int r = r0 ; r <= r1 ; r++ )
            {
                if( r >= 0 && r < 640 && c >= 0 && c < 1024 )
                {
                    if( b[r*1024 + c] != color )
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Comparisons use value & 0xff, so a byte of 0xF0 reads as 240 rather than -16.
     */
    private static byte clamp(int min, byte value, int max)
    {
        if((value & 0xff) <= min)
        {
            return (byte)min;
        }
        else if((value & 0xff) <= max)
        {
            return value;
        }
        else
        {
            return (byte)max;
        }
    }

    /**
     * Wraps NW (7) back to N (0).
     */
    private static int clockwiseDir(int dir)
    {
        if( dir == Direction.Dir_NW.getValue() )
        {
            return Direction.Dir_N.getValue();
        }
        else
        {
            return dir + 1;
        }
    }

    /**
     * Values above 256 are taken as 16-bit two's complement, so 65526 becomes -10. A positive c
     * uses gamma (255 - 1.8c)/255 on 255*(g/255.5)^gamma; c = 50 gives gamma 0.647, which lifts
     * grey 128 to about 163. A negative c uses gamma 255/(255 + 2.55c) with a ceiling of 230, and
     * -100 gives 0. Zero returns the byte unchanged.
     */
    private static byte contrast(byte src, int contrast)
    {
        double gamma = 0.0;
        int g = 0;
        int grayLevel = 0;

        try
        {
            grayLevel = src&0xff;
            if(contrast > 256)
            {
                contrast |= 0xffff0000;
            }
            grayLevel = clamp(0, (byte)grayLevel, 255) & 0xff;
            if(contrast == 0)
            {
                g = grayLevel;
            }
            else if(contrast > 0)
            {
                contrast = contrast * 180 / 100;
                gamma = (255 - contrast) / 255.0;
                g = (int)(255 * Math.pow(grayLevel / 255.5, gamma));
            }
            else
            {
                contrast = contrast * 255 / 100;
                gamma = 255 / (double)(255 + contrast);
                if(contrast == -255)  // requested contrast of -100
                {
                    g = (int)0;
                }
                else
                {
                    g = (int)((float)230*Math.pow(grayLevel / 255.1, gamma));
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
        return (byte)g;
    }

    /**
     * Takes the brightest grey among unset pixels in the 8-neighbourhood of boundary pixel (r0,
     * c0) and at the four pixels two steps away along the axes. It marks the pixel in mask and
     * adds the maximum to tracedCount and tracedSum. The border grey is -1, which reads here as
     * 255, so blobs touching the frame see full brightness.
     */
    private static void contrast(int r0, int c0, byte[] gray, boolean[] image, int height, int width, boolean[] mask, byte[] buf, boolean showPixel, int count, int sum)
    {
        int maxIntensity = 0;
        int di;

        di = (r0 + 1)*width + (c0 + 1);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 0)*width + (c0 + 1);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 - 1)*width + (c0 + 1);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 1)*width + (c0 + 0);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 - 1)*width + (c0 + 0);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 1)*width + (c0 - 1);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 0)*width + (c0 - 1);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 - 1)*width + (c0 - 1);
        if( image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }

        // These reads are bounds-checked because two steps can leave the one-pixel padding.
        di = (r0 - 2)*width + (c0 + 0);
        if( ((r0 - 2) >= 0) && image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 2)*width + (c0 + 0);
        if( ((r0 + 2) < height) && image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 0)*width + (c0 + 2);
        if( ((c0 + 2) < width) && image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        di = (r0 + 0)*width + (c0 - 2);
        if( ((c0 - 2) >= 0) && image[di] == false && (gray[di] & 0xff) > maxIntensity )
        {
            maxIntensity = gray[di] & 0xff;
        }
        mask[r0*width + c0] = true;

        if(showPixel && buf != null)
        {
            // Shifting by one row and one column maps padded coordinates back to the 1022-wide
            // unpadded image. buf holds three bytes per pixel, and the pixel is marked with 0xFF,
            // 0, 0.
            buf[((r0 - 1)*(width - 2) + (c0 - 1))*3] = -1;
            buf[((r0 - 1)*(width - 2) + (c0 - 1))*3 + 1] = 0;
            buf[((r0 - 1)*(width - 2) + (c0 - 1))*3 + 2] = 0;
        }
        ++count;
        sum = sum + maxIntensity;
        ++tracedCount;
        tracedSum = tracedSum + maxIntensity;
    }

    /**
     * Bits are taken most significant first. A set bit becomes 0x00 and a clear bit 0xFF, or the
     * reverse when invertColors is true; 0xA0 gives 00 FF 00 FF FF FF FF FF without inversion. The
     * output is 8 times the input length, and any exception returns null.
     */
    protected static byte[] convert1BppTo1Byte(byte[] oneBppImageBytes, boolean invertColors)
    {
        byte[] bigEndian1ByteImageBytes = new byte[oneBppImageBytes.length * 8];

        try
        {
            for (int i = 0, b = 0; b < oneBppImageBytes.length; i += 8, b++)
            {
                if( !invertColors )
                {
                     bigEndian1ByteImageBytes[i + 0] = (byte)((oneBppImageBytes[b] & 0x80) == 0x80 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 1] = (byte)((oneBppImageBytes[b] & 0x40) == 0x40 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 2] = (byte)((oneBppImageBytes[b] & 0x20) == 0x20 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 3] = (byte)((oneBppImageBytes[b] & 0x10) == 0x10 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 4] = (byte)((oneBppImageBytes[b] & 0x08) == 0x08 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 5] = (byte)((oneBppImageBytes[b] & 0x04) == 0x04 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 6] = (byte)((oneBppImageBytes[b] & 0x02) == 0x02 ? 0x00 : 0xFF);
                     bigEndian1ByteImageBytes[i + 7] = (byte)((oneBppImageBytes[b] & 0x01) == 0x01 ? 0x00 : 0xFF);
                }
                else
                {
                    bigEndian1ByteImageBytes[i + 0] = (byte)((oneBppImageBytes[b] & 0x80) == 0x80 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 1] = (byte)((oneBppImageBytes[b] & 0x40) == 0x40 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 2] = (byte)((oneBppImageBytes[b] & 0x20) == 0x20 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 3] = (byte)((oneBppImageBytes[b] & 0x10) == 0x10 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 4] = (byte)((oneBppImageBytes[b] & 0x08) == 0x08 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 5] = (byte)((oneBppImageBytes[b] & 0x04) == 0x04 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 6] = (byte)((oneBppImageBytes[b] & 0x02) == 0x02 ? 0xFF : 0x00);
                    bigEndian1ByteImageBytes[i + 7] = (byte)((oneBppImageBytes[b] & 0x01) == 0x01 ? 0xFF : 0x00);
                }
            }
        }
        catch( Exception e )
        {
            bigEndian1ByteImageBytes = null;
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return bigEndian1ByteImageBytes;
    }

    // Dithers the panel values into pulse data and stores it in the panel's ByteBuffer

    private static boolean convertK(CardSide cardSide, short []ksub, ZxpJobVariables.JobImageData jobImageData,
                RibbonPanel ribbonPanel, int iNoise, int leftColumn)
    {
        boolean converted = false;
        int column = 0;
        int row = 0;
        int y = 0;
        int x = 0;
        int value = 0;
        int err = 0;

        float chroma = 0.0f;
        byte[] ribbonPixelDataBytes = null;

        try
        {
            // The scratch array takes the capacity of the panel buffer that the rasterize method
            // allocated just before this call.
            switch (ribbonPanel)
            {
                case Yellow:
                    if( cardSide == CardSide.Front)
                        ribbonPixelDataBytes = new byte[jobImageData.frontYData.capacity()];
                    else
                        ribbonPixelDataBytes = new byte[jobImageData.backYData.capacity()];
                    break;
                case Magenta:
                    if( cardSide == CardSide.Front)
                        ribbonPixelDataBytes = new byte[jobImageData.frontMData.capacity()];
                    else
                        ribbonPixelDataBytes = new byte[jobImageData.backMData.capacity()];
                    break;
                case Cyan:
                    if( cardSide == CardSide.Front)
                        ribbonPixelDataBytes = new byte[jobImageData.frontCData.capacity()];
                    else
                        ribbonPixelDataBytes = new byte[jobImageData.backCData.capacity()];
                    break;
                case Black:
                    if( cardSide == CardSide.Front)
                        ribbonPixelDataBytes = new byte[jobImageData.frontKData.capacity()];
                    else
                        ribbonPixelDataBytes = new byte[jobImageData.backKData.capacity()];
                    break;
                case Overlay:
                    if( cardSide == CardSide.Front)
                        ribbonPixelDataBytes = new byte[jobImageData.frontOData.capacity()];
                    else
                        ribbonPixelDataBytes = new byte[jobImageData.backOData.capacity()];
                    break;
                default:
                    ribbonPixelDataBytes = new byte[0];
                    break;
            }

            // Columns are dithered one at a time from top to bottom. Pulse counts restart for each
            // column because each column's level words depend only on its own pixels.
            for (x = 0; x <= 1023; x++)
            {
                for (int i = 0; i < pulses.length; i++)
                    pulses[i] = 0;

                for (y = 0; y <= 639; y++)
                {
                    // For a mask entry m the offset is iNoise*m/128 - iNoise, so m = 0 gives
                    // -iNoise and m = 128 gives 0.
                    int noise_level = (iNoise * mtmDefNoiseMaskTbl[y & 0x0f][x & 0x0f]/128-iNoise);
                    value = (short)(ksub[(y*1024) + x] + noise_level);

                    // Clipping to 0..16319 keeps the level in 0..127, since (16319 + 64)/128 =
                    // 127. A value of 8000 rounds to 8064/128 = 63.
                    if (value >= 16319)
                        value = 16319;
                    if (value < 0)
                        value = 0;
                    short colorQuantize = (short)((value + 64)/128);
                    // Error diffusion in scan order: 7/16 goes to the next row in this column, and
                    // 3/16, 5/16 and 1/16 go to the rows above, level and below in the next
                    // column. ksub changes in place. For 8000, the error 8000 - 63*128 = -64 sends
                    // -28, -12, -20 and -4. The first and last rows and the last column send
                    // nothing.
                    if ((y < 639) && (x < 1023) && (y > 0))
                    {
                        err = (value - (colorQuantize*128));
                        ksub[(x+0) + (y+1)*1024] = (short)(ksub[(x + 0) + (y + 1)*1024] + ((err*7) / 16));
                        ksub[(x+1) + (y-1)*1024] = (short)(ksub[(x + 1) + (y - 1)*1024] + ((err*3) / 16));
                        ksub[(x+1) + (y+0)*1024] = (short)(ksub[(x + 1) + (y + 0)*1024] + ((err*5) / 16));
                        ksub[(x+1) + (y+1)*1024] = (short)(ksub[(x + 1) + (y + 1)*1024] + ((err*1) / 16));
                    }
                    // leftColumn is added to y to place the bit on the print line, and the level's
                    // bits choose the pulse planes.
                    converted = set_pixel(ribbonPixelDataBytes, leftColumn, y, x, (short)colorQuantize, pulses);
                    if (!converted)
                        break;
                    else converted = true;
                }
                if (!converted)
                    break;

                // Each pulse gets a big-endian level word, 1 - (idle
                // pixels/640)*parasiticResistance scaled by 65535, written at the start of its
                // 48-word block. With 320 of 640 pixels pulsed and 0.08, this is 0.96*65535 =
                // 62913.
                for (int p = 0; p < N_PULSES; p++)
                {
                    chroma = (1.0f - ((640-pulses[p])*1.0f / 640)*(float)parasiticResistance);
                    row = (int)(chroma*65535.0f);
                    row = row & 0xffff;
                    // Columns are stored reversed, so image column x goes to block 1023 - x. Each
                    // column spans 8 pulses x 48 words x 2 bytes = 768 bytes, and 1024 columns
                    // fill 786432 bytes.
                    column = 2*((((1024 -1) - x)*N_PULSES + p) * 48);
                    ribbonPixelDataBytes[column] = (byte)((row>>8) & 0xff);
                    ribbonPixelDataBytes[column + 1] = (byte)(row & 0xff);
                }
                converted = true;
            }

            // put copies the whole scratch array and advances the buffer's position past it.
            switch (ribbonPanel)
            {
                case Yellow:
                    if( cardSide == CardSide.Front)
                        jobImageData.frontYData.put(ribbonPixelDataBytes);
                    else
                        jobImageData.backYData.put(ribbonPixelDataBytes);
                    break;
                case Magenta:
                    if( cardSide == CardSide.Front)
                        jobImageData.frontMData.put(ribbonPixelDataBytes);
                    else
                        jobImageData.backMData.put(ribbonPixelDataBytes);
                    break;
                case Cyan:
                    if( cardSide == CardSide.Front)
                        jobImageData.frontCData.put(ribbonPixelDataBytes);
                    else
                        jobImageData.backCData.put(ribbonPixelDataBytes);
                    break;
                case Black:
                    if( cardSide == CardSide.Front)
                        jobImageData.frontKData.put(ribbonPixelDataBytes);
                    else
                        jobImageData.backKData.put(ribbonPixelDataBytes);
                    break;
                case Overlay:
                    if( cardSide == CardSide.Front)
                        jobImageData.frontOData.put(ribbonPixelDataBytes);
                    else
                        jobImageData.backOData.put(ribbonPixelDataBytes);
                    break;
                default:
                    break;
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return converted;
    }

    /**
     * Scores a square of a binary image for straight-edged runs. Along rows from r0+2, at each
     * colour change, bin n counts runs of n + 1 pixels if the same vertical edge also appears one
     * and two rows above. Columns from c0+2 do the same for horizontal edges continuing two
     * columns left and also count every run. Diagonal staircase edges count as nulls.
     */
    private static int doHistogram(boolean[] image, int r0, int c0, int h, int w, int[] histo)
    {
        int max = 0;
        int nStr = 0;
        int color = 0;
        int nulls = 0;

        for(int i = 0; i < MAX_HIST; ++i)
        {
            histo[i] = 0;
        }

        for(int r = r0 + 2; r < r0 + h; ++r)
        {
            nStr = 0;
            color = (image[r*1024 + c0] ? 1 : 0);
            for(int c = c0 + 1; c < c0 + w; ++c)
            {
                if(color != (image[r*1024 + c] ? 1 : 0))
                {
                    if((color == (image[(r - 1)*1024 + (c - 1)] ? 1 : 0))
                            && (color != (image[(r - 1)*1024 + c] ? 1 : 0))
                            && (color == (image[(r - 2)*1024 + (c - 1)] ? 1 : 0))
                            && (color != (image[(r - 2)*1024 + c] ? 1 : 0)))
                    {
                        if(nStr < MAX_HIST)
                            ++histo[nStr];
                    }
                    nStr = 0;
                    color = (image[r*1024 + c] ? 1 : 0);
                }
                else
                   ++nStr;
            }
        }

        for(int c = c0 + 2; c < c0 + w; ++c)
        {
            nStr = 0;
            color = (image[r0*1024 + c] ? 1 : 0);
            for(int r = r0 + 1; r < r0 + h; ++r)
            {
                if(color != (image[r*1024 + c] ? 1 : 0))
                {
                    if(color == (image[(r - 1)*1024 + (c - 1)] ? 1 : 0)
                            && (color != (image[r*1024 + c - 1] ? 1 : 0))
                            && (color == (image[(r - 1)*1024 + (c - 2)] ? 1 : 0))
                            && (color != (image[r*1024 + c - 2] ? 1 : 0)))
                    {
                        if(nStr < MAX_HIST)
                            ++histo[nStr];
                    }
                    if(nStr < MAX_HIST)
                        ++histo[nStr];
                    nStr = 0;
                    color = (image[r*1024 + c] ? 1 : 0);
                }
                else
                    ++nStr;
            }
        }

        for(int c = c0 + 2; c < c0 + w - 3; ++c)
        {
            for(int r = r0 + 2; r < r0 + h - 2; ++r)
            {
                if(image[r*1024 + c] != image[r*1024 + c + 1]
                && image[(r - 1)*1024 + c - 1] != image[(r - 1)*1024 + c]
                && image[(r - 2)*1024 + c - 2] != image[(r - 2)*1024 + c - 1]
                && image[r*1024 + c] == image[(r - 1)*1024 + c - 1]
                && image[r*1024 + c] == image[(r - 2)*1024 + c - 2])
                {
                    ++nulls;
                }
                if(image[r*1024 + c] != image[r*1024 + c + 1]
                && image[(r - 1)*1024 + c + 1] != image[(r - 1)*1024 + c + 2]
                && image[(r - 2)*1024 + c + 2] != image[(r - 2)*1024 + c + 3]
                && image[r*1024 + c] == image[(r + 1)*1024 + c + 1]
                && image[r*1024 + c] == image[(r + 2)*1024 + c + 2])
                {
                    ++nulls;
                }
            }
        }

        // The score is the biggest bin among runs of 2 to 10 pixels. A square with 200 or more
        // single-pixel runs, or with 8 or more diagonal edges, scores 0.
        if(histo[0] < 200 && nulls < 8)
        {
            for(int i = 1; i < 10; ++i)
            {
                if(histo[i] > max)
                    max = histo[i];
            }
        }

        return max;
    }

    // Sharpens, scales and biases a panel
    private static void enhance(short[] lutPixels, short[] output, PanelTypes type)
    {
        double value = 0.0;
        double[] rr = new double[N_KERN_COEFF];  // nonzero kernel weights
        int row = 0;
        int col = 0;
        int p = 0;
        int ii = 0;
        int n0 = 0;
        int r = 0;
        int c = 0;

        try
        {
            int []cr = new int[N_KERN_COEFF];
            // The gain is scale*userScale. The bias adds the user bias in 16383 units, times scale
            // only, plus the file bias times 64; scale 1, userBias 0.1 and bias 2 give 1638.3 +
            // 128 = 1766.3.
            double scale = procParams[type.getValue()].scale * procParams[type.getValue()].userScale;
            double bias = procParams[type.getValue()].scale*procParams[type.getValue()].userBias*16383.0 + procParams[type.getValue()].bias*64.0;
            double sharpen = procParams[type.getValue()].sharp;

            // compact version of Kernel
            double t = 0;
            int ik = 0;
            // Keeps only nonzero taps, with flat offsets Rx*1024 + Cx and weights premultiplied by
            // sharpen, so that interior pixels loop over ik taps instead of 13.
            for (ii = 0; ii < N_KERN_COEFF; ii++)
            {
                if (!(t == procParams[type.getValue()].kern[ii]))
                {
                    cr[ik] = (Rx[ii]*1024) + Cx[ii];
                    rr[ik++] = sharpen*procParams[type.getValue()].kern[ii];
                }
            }

            for( row=0 ; row<640 ; row++ )
            {
                for (col=0;col<1024;col++)
                {
                    p = row*1024 + col;
                    value = 0.0;
                    // Rows 1..638 and columns 1..1018 keep every tap in range, since the taps
                    // reach one row up and down, one column left and five columns right. Other
                    // pixels run all 13 taps and treat off-image samples as 0.
                    if (!(((row < 1) || (row > 638)) || ((col < 1) || (col > 1018))))
                    {
                        for (ii = 0; ii < ik; ii++)
                        {
                            value = value + rr[ii]*lutPixels[cr[ii] + p];
                        }
                    }
                    else
                    {   // corner or edge pixel
                        for (ii = 0; ii < N_KERN_COEFF; ii++)
                        {
                            r = (int) (row + Rx[ii]);
                            c = (int) (col + Cx[ii]);
                            short s;
                            if (((r < 0) || (r > 639)) || ((c < 0) || (c > 1023)))
                                s = 0;
                            else
                                s = lutPixels[r*1024 + c];
                            value = value + s*procParams[type.getValue()].kern[ii]*sharpen;
                        }
                    }
                    // The sharpening term is clipped to ±64000, added to the original, scaled and
                    // biased, and then saturated to ±32767 for the short output. An original of
                    // 8000 with a term of 1000, scale 1 and bias 0 gives 9000.
                    if (value > SHARP_CLIP)
                        value = SHARP_CLIP;
                    else if (value < -SHARP_CLIP)
                        value = -SHARP_CLIP;
                    value = (value + lutPixels[p])*scale + bias;  // add the original
                    n0 = (int) value;
                    if (n0 >= 32767)
                        n0 = 32767;  // Clip => No Overflow
                    if (n0 <= -32767)
                        n0 = -32767;
                    output[p] = (short) n0;
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }
    
    /**
     * Grows a box, starting as the single centre pixel of the h x h square at (r0, c0), in the
     * order top, bottom, left, right. Each side moves outward until the strip made of that side
     * plus NWHITE more rows or columns is entirely color. Three rounds let the top and bottom be
     * rechecked after the sides widen, and growth stops at the frame because off-image pixels
     * match.
     */
    private static void expandToColor(boolean[] image, int r0, int c0, int h, int s0, int s1, int s2, int s3, boolean color)
    {
        int i = 0;
        int c_min = c0 + h/2;
        int c_max = c0 + h/2;
        int r_min = r0 + h/2;
        int r_max = r0 + h/2;

        for(i = 0; i < 3; ++i)
        {
            while(!checkRectAllColor(image, c_min, c_max, r_min - NWHITE, r_min, color))
                --r_min;
            while(!checkRectAllColor(image, c_min, c_max, r_max, r_max + NWHITE, color))
                ++r_max;
            while(!checkRectAllColor(image, c_min - NWHITE, c_min, r_min, r_max, color))
                --c_min;
            while(!checkRectAllColor(image, c_max, c_max + NWHITE, r_min, r_max, color))
                ++c_max;
        }
        expandedCMin = c_min;
        expandedCMax = c_max;
        expandedRMin = r_min;
        expandedRMax = r_max;
    }

    /**
     * Clears image and then marks barcode areas in it. orig holds dark pixels: grey below 128, or
     * all three bytes below 128 for three-byte input. A vertical pass and a horizontal pass search
     * for groups of bars, mark each group in image and clear its extent from orig so that later
     * passes skip it. A tile pass then marks high-scoring rectangles; with showPixel, the three
     * kinds set byte 0, 1 or 2 of gray to 0x80.
     */
    private static void findBarcode(byte[] gray, boolean is_gray, boolean[] image, boolean showPixel)
    {
        int max_s = 0;
        int max_l = 0;
        int r0 = 0;
        int c0 = 0;
        int i 	= 0;
        int height = 640;
        int width = 1024;
        int slen = 0;
        int r3 = 0;
        int c3 = 0;
        int h0 = 0;
        int l0 = 0;
        int r = 0;
        int c = 0;
        int lr = 0;
        int lr1 = 0;
        int lr2 = 0;
        int lc0 = 0;
        int lc1 = 0;
        // region extents, read back after each expandToColor call
        int c_min0 = 0;
        int c_max0 = 0;
        int r_min0 = 0;
        int r_max0 = 0;
        int c_min1 = 0;
        int c_max1 = 0;
        int r_min1 = 0;
        int r_max1 = 0;
        int threshold = 128;
        BAR []bar = new BAR[MaxBars];

        int found = 0;
        int[][][] histo_t = new int[NROWH][NCOLH][MAX_HIST];

        int[] histoTemp = new int[MAX_HIST];
        boolean[] orig = new boolean[width*height];

        for(r = 0; r < height; ++r) // 2D
        {
            for(c = 0; c < width; ++c)
            {
                image[r*width+c] = false;
            }
        }

        // One-byte grey input cannot take the three-byte marking, so showPixel is cleared.
        if(is_gray)
        {
            showPixel = false;
            for(r = 0; r < height; ++r) // 2D
            {
                for(c = 0; c < width; ++c)
                {
                    orig[r*width+c] = ((gray[r*width + c] & 0xff) < threshold);
                }
            }
        }
        else  // RGB
        {
            for(r = 0; r < height; ++r) // 2D
            {
                for(c = 0; c < width; ++c)
                {
                    orig[r*width+c] = ((gray[(r*width +  c)*3 + 0] & 0xff) < threshold) &&
                                    ((gray[(r*width +  c)*3 + 1] & 0xff) < threshold) &&
                                    ((gray[(r*width +  c)*3 + 2] & 0xff) < threshold);
                }
            }
        }

        for( c = 1 ; c < width - 1; ++c )
        {
            for( r0 = 1 ; r0 < height - 1 ; ++r0 )
            {
                found = 0;

                l0 = 0;
                max_s = width;
                max_l = -1;

                slen = 0;

                // A group can start only at a dark pixel whose upper, upper-left and left
                // neighbours are all white.
                if( orig[r0*width+c] == true  // black pixel
                        && orig[(r0-1)*width+c] == false // top neighbor is white
                        && orig[(r0-1)*width+c-1] == false
                        && orig[r0*width+c-1] == false )
                {
                    lr1 = r0;
                    lr2 = r0;

                    do
                    {
                        // Each probe uses the middle row of the previous bar's span at column c +
                        // slen, just past the last bar and its gap.
                        lr = (lr2 + lr1)/2;

                        findVerticalBar(lr, c+slen, height, width, orig, lc0, lc1, lr1, lr2);

                        // A run qualifies when it is at least MinLength long and MinThickness
                        // thick, its ratio reaches MinBarRatio, and, after the first bar, its top
                        // or bottom lines up within one pixel with the group's extent.
                        if( (lc0>=MinLength) && (lc1>=MinThickness)
                                && ((double)lc0/(double)lc1)>=MinBarRatio
                                && (l0==0 || Math.abs(lr1 - max_s) <= 1 || Math.abs(lr2 - max_l) <= 1) )
                        {
                            bar[l0].Left = c+slen;
                            bar[l0].Top = lr1;
                            bar[l0].Bottom = lr2;
                            bar[l0].Right = c + slen + lc1 - 1;

                            if( l0==0 )
                            {
                                c0 = c + slen;
                            }
                            c3 = c + slen + lc1 - 1;

                            if(lr1 < max_s)
                                max_s = lr1;
                            if(lr2 > max_l)
                                max_l = lr2;
                            // Counts white pixels to the right along the bar's middle row, up to
                            // MaxWhiteBarWidth; a gap of that length ends the group.
                            for( i=0 ; i<MaxWhiteBarWidth && (c+slen+lc1+1+i)<width && orig[(lr1+lr2)/2*width+c+slen+lc1+1+i]==false; i++) ;
                            if( i==MaxWhiteBarWidth || i==width )
                                found = 1;

                            slen += lc1 + 1 + i;
                            bar[l0].Space = c + slen - 1;
                            l0++;
                        }
                        else
                            found = 1;
                    } while( found==0 );

                    // Only groups of more than MinBars bars are kept. Each bar is painted through
                    // the gap that follows it, except the last bar, which stops at its right edge.
                    if( l0>MinBars )
                    {

                        for( i=0 ; i<l0 ; i++ )
                        {
                            int end;
                            if( i==l0-1 )
                                end = bar[i].Right;
                            else
                                end = bar[i].Space;

                            if( showPixel == true )
                            {
                                for( int x=bar[i].Left ; x<=end ; x++ )
                                {
                                    for( int y=bar[i].Top ; y<=bar[i].Bottom ; y++ )
                                        gray[(y*width + x)*3 + 0] = -128;
                                }
                            }
                            for( int x=bar[i].Left ; x<=end ; x++ )
                            {
                                for( int y=bar[i].Top ; y<=bar[i].Bottom ; y++ )
                                    image[y*width + x] = true;
                            }
                        }

                        // The group's rectangle is clamped to the frame and then removed from
                        // orig.
                        if(c0 < 0)
                            c0 = 0;
                        if(c0 >= width)
                            c0 = width - 1;
                        if(c3 < 0)
                            c3 = 0;
                        if(c3 >= width)
                            c3 = width - 1;
                        if(max_s < 0)
                            max_s = 0;
                        if(max_s >= height)
                            max_s = height - 1;
                        if(max_l < 0)
                            max_l = 0;
                        if(max_l >= height)
                            max_l = height - 1;

                        for(int x = c0; x <= c3; ++x) // 2D
                        {
                            for(int y = max_s; y <= max_l; ++y)
                            {
                                orig[y*width+x] = false;
                            }
                        }
                    }
                }
            }
        }

        // The same search turned by 90 degrees: bars are horizontal runs stacked downward, and
        // max_s and max_l track their left and right ends.
        for( c = 1 ; c < width - 1 ; ++c )
        {
            for( r0 = 1 ; r0 < height - 1 ; ++r0 )
            {
                found = 0;

                l0 = 0;
                max_s = width;
                max_l = -1;

                slen = 0;

                if( orig[r0*width+c] == true  // black pixel
                        && orig[(r0-1)*width+c] == false // top neighbor is white
                        && orig[(r0-1)*width+c-1] == false
                        && orig[r0*width+c-1] == false )
                {
                    lr1 = c;
                    lr2 = c;

                    do
                    {
                        lr = (lr2 + lr1)/2;
                        findHorizontalBar(r0+slen, lr, height, width, orig, lc0, lc1, lr1, lr2);

                        if( (lc1>=MinLength) && (lc0>=MinThickness)
                                && ((double)lc1/(double)lc0)>=MinBarRatio
                                && (l0==0 || Math.abs(lr1 - max_s) <= 1 || Math.abs(lr2 - max_l) <= 1) )
                        {
                            bar[l0].Left = lr1;
                            bar[l0].Top = r0+slen;
                            bar[l0].Bottom = r0+slen+lc0 - 1;
                            bar[l0].Right = lr2;

                            if( l0==0 )
                            {
                                h0 = r0 + slen;
                            }
                            r3 = r0 + slen + lc0 - 1;

                            if(lr1 < max_s)
                                max_s = lr1;
                            if(lr2 > max_l)
                                max_l = lr2;
                            for( i=0 ; i<MaxWhiteBarWidth && (r0+slen+lc0+1+i)<height && orig[(r0+slen+lc0+1+i)*width+(lr1+lr2)/2]==false; i++) ;
                            if( i==MaxWhiteBarWidth || i==height )
                                found = 1;
                            slen += lc0 + 1 + i;
                            bar[l0].Space = r0+slen-1;
                            l0++;
                        }
                        else
                            found = 1;
                    } while( found==0 );

                    if( l0>MinBars )
                    {
                        for( i=0 ; i<l0 ; i++ )
                        {
                            int end;
                            if( i==l0-1 )
                                end = bar[i].Bottom;
                            else
                                end = bar[i].Space;

                            if( showPixel == true )
                            {
                                for( int x=bar[i].Left ; x<=bar[i].Right ; x++ )
                                {
                                    for( int y=bar[i].Top ; y<=end ; y++ )
                                        gray[(y*width + x)*3 + 1] = -128;
                                }
                            }
                            for( int x=bar[i].Left ; x<=bar[i].Right ; x++ )
                            {
                                for( int y=bar[i].Top ; y<=end ; y++ )
                                    image[y*width + x] = true;
                            }
                        }

                        if(max_s < 0)
                            max_s = 0;
                        if(max_s >= width)
                            max_s = width - 1;
                        if(max_l < 0)
                            max_l = 0;
                        if(max_l >= width)
                            max_l = width - 1;
                        if(h0 < 0)
                            h0 = 0;
                        if(h0 >= height)
                            h0 = height - 1;
                        if(r3 < 0)
                            r3 = 0;
                        if(r3 >= height)
                            r3 = height - 1;
                        for(int x = max_s; x <= max_l; ++x) // 2D
                        {
                            for(int y = h0; y <= r3; ++y)
                            {
                                orig[y*width+x] = false;
                            }
                        }
                    }
                }
            }
        }

        // Tiles are 128 pixels square, so rows rr*128 and columns cc*128 give 5 x 8 tiles covering
        // 640 x 1024.
        int delt = width/NCOLH;
        for(int rr = 0; rr < NROWH; ++rr)
        {
            for(int cc = 0; cc < NCOLH; ++cc)
            {
                int nn = doHistogram(orig, rr*width/NCOLH, cc*width/NCOLH, width/NCOLH, width/NCOLH, histo_t[rr][cc]);
                // A tile scoring over 400 starts a search over 3 x 3 positions offset by half a
                // tile (±64 pixels), keeping the best one that lies inside the frame.
                if(nn > 400)
                {
                    int nMax = 0;
                    int cMax = 0;
                    int rMax = 0;
                    int j = 0;

                    for( i=rr*delt-delt/2 ; i<=rr*delt+delt/2 ; i+=delt/2 )
                    {
                        for( j=cc*delt-delt/2 ; j<=cc*delt+delt/2 ; j+=delt/2 )
                        {
                            if(i >= 0 && j >= 0 && i + delt <= height && j + delt <= width)
                            {
                                nn = doHistogram(orig, i, j, delt, delt, histoTemp);
                                if(nn > nMax)
                                {
                                    nMax = nn;
                                    rMax = i;
                                    cMax = j;
                                }
                            }
                        }
                    }

                    // Expands from the best position once to white and once to black, keeps the
                    // box with the shorter diagonal, and pulls it in by one pixel on each side.
                    expandToColor(orig, rMax, cMax, delt, c_min0, c_max0, r_min0, r_max0, false);
                    c_min0 = expandedCMin;
                    c_max0 = expandedCMax;
                    r_min0 = expandedRMin;
                    r_max0 = expandedRMax;
                    expandToColor(orig, rMax, cMax, delt, c_min1, c_max1, r_min1, r_max1, true);
                    c_min1 = expandedCMin;
                    c_max1 = expandedCMax;
                    r_min1 = expandedRMin;
                    r_max1 = expandedRMax;

                    int right;
                    int left;
                    int top;
                    int bottom;

                    if(sqr(c_max0-c_min0) + sqr(r_min0-r_max0) < sqr(c_max1-c_min1) + sqr(r_min1-r_max1))
                    {
                        right = c_max0-1;
                        left = c_min0+1;
                        top = r_min0+1;
                        bottom = r_max0-1;
                    }
                    else
                    {
                        right = c_max1-1;
                        left = c_min1+1;
                        top = r_min1+1;
                        bottom = r_max1-1;
                    }

                    // A box reaching the frame ends this tile row, because break leaves only the
                    // cc loop and scanning resumes with the next rr.
                    if(top == 0 || left == 0 || right == width-1 || bottom == height-1)
                        break;

                    // Each of the box's four corner tiles, clamped inside the frame, must also
                    // score at least 300; otherwise the rest of this tile row is skipped.
                    i = top;
                    j = left;
                    if(i < 0)
                        i = 0;
                    if(i > height-1-delt)
                        i = height-1-delt;
                    if(j < 0)
                        j = 0;
                    if(j > width-1-delt)
                        j = width-1-delt;
                    nn = doHistogram(orig, i, j, delt, delt, histo_t[rr][cc]);
                    if(nn < 300)
                        break;

                    i = top;
                    j = right-delt;
                    if(i < 0)
                        i = 0;
                    if(i > height-1-delt)
                        i = height-1-delt;
                    if(j < 0)
                        j = 0;
                    if(j > width-1-delt)
                        j = width-1-delt;
                    nn = doHistogram(orig, i, j, delt, delt, histo_t[rr][cc]);
                    if(nn < 300)
                        break;

                    i = bottom-delt;
                    j = left;
                    if(i < 0)
                        i = 0;
                    if(i > height-1-delt)
                        i = height-1-delt;
                    if(j < 0)
                        j = 0;
                    if(j > width-1-delt)
                        j = width-1-delt;
                    nn = doHistogram(orig, i, j, delt, delt, histo_t[rr][cc]);
                    if(nn < 300)
                        break;

                    i = bottom-delt;
                    j = right-delt;
                    if(i < 0)
                        i = 0;
                    if(i > height-1-delt)
                        i = height-1-delt;
                    if(j < 0)
                        j = 0;
                    if(j > width-1-delt)
                        j = width-1-delt;
                    nn = doHistogram(orig, i, j, delt, delt, histo_t[rr][cc]);
                    if(nn < 300)
                        break;

                    if(left < 0)
                        left = 0;
                    if(left >= width)
                        left = width - 1;
                    if(right < 0)
                        right = 0;
                    if(right >= width)
                        right = width - 1;
                    if(top < 0)
                        top = 0;
                    if(top >= height)
                        top = height - 1;
                    if(bottom < 0)
                        bottom = 0;
                    if(bottom >= height)
                        bottom = height - 1;

                    // The accepted box moves from orig to image, so later tiles no longer see it.
                    if( showPixel == true )
                    {
                        for( c=left ; c<=right ; c++ )
                        {
                            for( r=top ; r<=bottom ; r++ )
                                gray[(r*width + c)*3 + 2] = -128;
                        }
                    }
                    for( c=left ; c<=right ; c++ )
                    {
                        for( r=top ; r<=bottom ; r++ )
                        {
                            orig[r*width + c] = false;
                            image[r*width + c] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a column span of strongly coloured content in chroma.left and chroma.right, and
     * leaves chroma alone when either field is null. Each column takes the peak over all rows of
     * |0.492(b - y)| + |0.877(r - y)|, with bytes 0, 1 and 2 as r, g and b and y as their
     * 0.299/0.587/0.114 mix. Both returns give true.
     */
    private static boolean findChroma(byte[] gray, ImageRaster.Chroma chroma)
    {
        if (chroma.left == null || chroma.right == null)
            return true;

        chroma.left = 0;
        chroma.right = 0;

        float[] t = new float[1024];
        float r, g, b, y;

        // Compute chroma intensity.
        for (int i = 0; i < 1024; i++)
        {
            t[i] = 0f;
            for (int k = 0; k < 640; k++)
            {
                int pos = k*1024 + i;
                r = gray[pos*3 + 0] & 0xff;
                g = gray[pos*3 + 1] & 0xff;
                b = gray[pos*3 + 2] & 0xff;
                y = r*0.299f + g*0.587f + b*0.114f;
                float chroma_intn = Math.abs(0.492f*(b - y)) + Math.abs(0.877f*(r - y));
                if (chroma_intn > t[i])
                    t[i] = chroma_intn;
            }
        }

        // Smooth chroma intensity.
        for (int c = 0; c < 100; c++)
        {
            float x0 = t[0];
            float x1 = t[1];
            // t[0] and t[1023] never change. x0 and x1 hold unsmoothed values, so each of the 100
            // passes uses its old neighbours.
            for (int i = 1; i < 1024 - 1; i++)
            {
                float x2 = t[i + 1];
                t[i] = (x0 + 2f*x1 + x2) / 4f;
                x0 = x1;
                x1 = x2;
            }
        }

        int l = 0;
        int h = 1024 - 1;
        final int TRESHOLD = 10;
        // Drops the weaker end each step until the span is at most 513 columns and both ends reach
        // 10. A profile that stays below 10 everywhere ends with l equal to h.
        while (h - l > 1024/2 || h - l > 0 && (t[h] < TRESHOLD || t[l] < TRESHOLD))
        {
            if (t[h] > t[l])
                l++;
            else
                h--;
        }

        chroma.left = l;
        chroma.right = h;
        return true;
    }

    /**
     * Sets a threshold for the centre pixel of every 16 x 16 box, covering rows 8..632 and columns
     * 8..1016. A centre at or above VERY_DARK gets 0, so it can never count as dark, while a
     * near-black centre gets VERY_DARK or 0 from the box histogram. The final loops copy the
     * nearest computed row, column or corner value outward to the edges.
     */
    private static void findDynamicThreshold(byte[] sub_pixel, byte[] orig, byte[] thresholds)
    {
        final int W = 1024;
        final int H = 640;
        final int BOX_SIZE  = 16;
        final int HOFFSET  = (BOX_SIZE/2);
        final double LOG_OF_2 = Math.log(2.0);

        int iEntropy = 0;
        int iNullHisto = 0;
        int iLightHisto = 0;
        int iMostLightHisto = 0;
        int iLightDarkHisto = 0;
        int iLightHistoSum = 0;
        float fDivider = 0.0f;
        int i = 0;
        int j = 0;
        int row = 0;

        int hist[] = new int[256];
        float fEntropy;

        for (i=0; i<(H-BOX_SIZE+1); i++)
        {
            for (j=0; j<(W-BOX_SIZE+1); j++)
            {
                fEntropy = 0.0f;
                if ((orig[(i+HOFFSET)*W + j + HOFFSET] & 0xff) < VERY_DARK)
                {
                    fDivider = 0.0f;
                    histogramRegion(orig, i, j, BOX_SIZE, hist);

                    iLightDarkHisto=-1;
                    iLightHisto=-1;
                    iMostLightHisto=-1;
                    // iNullHisto and iMostLightHisto are the most frequent level in 0..15 and its
                    // count, and iLightHisto is the next highest count in that band.
                    // iLightDarkHisto is the top count in 16..63, and iLightHistoSum is what
                    // remains of the 0..15 band without those two levels.
                    for (iEntropy=0; iEntropy<BOX_SIZE; iEntropy++)
                        if (hist[iEntropy]>iMostLightHisto)
                        {
                            iNullHisto = iEntropy;
                            iMostLightHisto = hist[iEntropy];
                        }
                    for (iEntropy=0; iEntropy<BOX_SIZE; iEntropy++)
                        if (iEntropy!=iNullHisto && hist[iEntropy]>iLightHisto)
                            iLightHisto = hist[iEntropy];
                    for (iEntropy=BOX_SIZE; iEntropy<(NEAR_DARK); iEntropy++)
                        if (hist[iEntropy]>iLightDarkHisto)
                            iLightDarkHisto = hist[iEntropy];
                    iLightHistoSum = 0;
                    for (iEntropy=0; iEntropy<BOX_SIZE; iEntropy++)
                        iLightHistoSum += hist[iEntropy];
                    iLightHistoSum -= (iMostLightHisto + iLightHisto);
                    // Entropy in bits over levels 0..39, times 15 and clipped to 0..255. A box of
                    // 256 pixels all at level 0 has entropy 0 and nothing left outside its top two
                    // levels, so the test below fails and the centre gets VERY_DARK.
                    for (iEntropy=0; iEntropy<40; iEntropy++)
                    {
                        fDivider += (float)hist[iEntropy];
                    }
                    if (fDivider > 0.0f)
                    {
                        for (iEntropy=0; iEntropy<40; iEntropy++)
                        {
                            if (hist[iEntropy] > 0)
                            {
                                /* Calculate Entropy in bits */
                                float fp = hist[iEntropy] / fDivider;
                                fEntropy = (float)(fEntropy + fp*Math.log(fp));
                            }
                        }
                        fEntropy = (float)(-fEntropy / LOG_OF_2);
                    }
                    else
                        fEntropy = 0.0f;
                    fEntropy *= 15.0f;

                    if (fEntropy > 255.0f)
                        fEntropy = 255.0f;

                    if (fEntropy < 0.0f)
                        fEntropy = 0.0f;

                    // The threshold is 0, leaving the centre unmarked, when at most 160 pixels are
                    // 255 and either the box is varied or the dark band spreads beyond its two
                    // main levels. Varied means entropy of at least 50 with the main dark level no
                    // more than 5 times the 16..63 peak.
                    if ((!(fEntropy < 50.0f) && iMostLightHisto <= iLightDarkHisto*5
                            || iLightHistoSum >= iMostLightHisto + iLightHisto)
                            && hist[255] <= 160)
                    {
                        thresholds[(i+HOFFSET)*W + j + HOFFSET] = 0;
                    }
                    else
                    {
                        thresholds[(i+HOFFSET)*W + j + HOFFSET] = VERY_DARK;
                    }
                }
                else
                {
                    thresholds[(i+HOFFSET)*W + j + HOFFSET] = 0;
                }
            }
        }
        // Rows 0..7 copy row 8, rows 633..639 copy row 632, columns 0..7 and 1017..1023 copy
        // columns 8 and 1016, and each corner block copies its nearest computed corner. Values
        // under 2 become 2, so edge pixels of grey 0 or 1 still count as dark.
        for (i=0; i<HOFFSET; i++)
        {
            for (j=HOFFSET; j<W-HOFFSET+1; j++)
            {
                row = HOFFSET*W + j;
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[i*W + j] = b;
            }
        }
        for (i=H-HOFFSET+1; i<H; i++)
        {
            for (j=HOFFSET; j<W-HOFFSET+1; j++)
            {
                row = (H-HOFFSET)*W + j;
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[i*W + j] = b;
            }
        }
        for (i=0; i<HOFFSET; i++)
        {
            for (j=HOFFSET; j<H-HOFFSET+1; j++)
            {
                row = j*W + HOFFSET;
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[j*W + i] = b;
            }
        }
        for (i=W-HOFFSET+1; i<W; i++)
        {
            for (j=HOFFSET; j<H-HOFFSET+1; j++)
            {
                row = j*W + (W-HOFFSET);
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[j*W + i] = b;
            }
        }
        for (i=0; i<HOFFSET; i++)
        {
            for (j=0; j<HOFFSET; j++)
            {
                row = HOFFSET*W + HOFFSET;
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[i*W + j] = b;
            }
        }
        for (i=0; i<HOFFSET-1; i++)
        {
            for (j=0; j<HOFFSET; j++)
            {
                row = (H-HOFFSET)*W + HOFFSET;
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[(i+H-HOFFSET+1)*W + j] = b;
            }
        }
        for (i=0; i<HOFFSET; i++)
        {
            for (j=0; j<HOFFSET-1; j++)
            {
                row = HOFFSET*W + (W-HOFFSET);
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[i*W + j + W-HOFFSET+1] = b;
            }
        }
        for (i=0; i<HOFFSET-1; i++)
        {
            for (j=0; j<HOFFSET-1; j++)
            {
                row = (H-HOFFSET)*W + (W-HOFFSET);
                byte b = thresholds[row];
                if (b < 2)
                    b = 2;
                thresholds[(i+H-HOFFSET+1)*W + j + W-HOFFSET+1] = b;
            }
        }
    }

    /**
     * Steps down rows from r_0 while the span c1 - c0 exceeds MinLength, keeping the last span in
     * ol and oh. From the second row on, a span that differs from the previous one sets c_min and
     * c_max to 0 and returns.
     */
    private static void findHorizontalBar(int r_0, int c, int height, int width, boolean[]image, int c_min, int c_max, int ol, int oh)
    {
        int k = 0;
        int c0 = 0;
        int c1 = 0;
        int l = 0;

        if(r_0 >= height)
            return;

        do
        {
            findHorizontalWidth(r_0+k, c, height, width, image, c0, c1);
            if(k > 0 && c1-c0 > 0)
            {
                if(c0 != ol || c1 != oh)
                {
                    c_min = 0;
                    c_max = 0;
                    return;
                }
            }
            l = c1-c0;
            if(l > MinLength)
            {
                ++k;
                ol = c0;
                oh = c1;
            }
        }
        while(r_0+k < height && l > MinLength);
    }

    /**
     * l_min walks left while the pixel to its left is set, stopping at column 0. l_max walks right
     * while the next pixel is set, stopping at width - 1.
     */
    private static void findHorizontalWidth(int r, int c, int height, int width, boolean[] image, int l1, int l2)
    {
        int l_min;
        int l_max = c;
        for( l_min=c ; l_min>=1 && image[r*width + l_min-1]==true ; l_min-- ) ;

        for( ; l_max<width-1 && image[r*width + l_max+1]==true ; l_max++ ) ;
    }

    /**
     * Converts three-byte input to 0.299/0.587/0.114 luma and uses one-byte input as it is. It
     * thresholds the grey against findDynamicThreshold's map into orig. removeLowContrastText then
     * erases low-contrast blobs from orig and writes the result, grown in places, into modified.
     * Both output arrays need 1024 x 640 entries.
     */
    private static void findTextRegions(byte[] sub_pixel, boolean isMono, boolean[] orig, boolean[] modified, boolean showPixel)
    {
        final int W = 1024;
        final int H = 640;

        
        // One-byte input cannot take the three-byte marking at the end.
        if (isMono) showPixel = false;

        int i = 0;
        int r = 0;
        int c = 0;

        byte[] grey = sub_pixel;
        if (!isMono)
        {
            grey = new byte[W * H];
            for (r = 0; r<H; r++)
            {
                for (c = 0; c < W; c++)
                {
                    i = r*W+c;
                    grey[i] = (byte)((0.299f*(sub_pixel[i*3 + 0] & 0xff) + 0.587f*(sub_pixel[i*3 + 1] & 0xff) + 0.114f*(sub_pixel[i*3 + 2] & 0xff)));
                }
            }
        }

        byte[] t = new byte[W*H];  // thresholds
        findDynamicThreshold(sub_pixel, grey, t);

        for(r = 0; r < H; ++r)
        {
            for(c = 0; c < W; ++c)
            {
                // A threshold of 0 excludes the pixel, 16 admits greys 0..15, and the edge value 2
                // admits greys 0 and 1.
                orig[r*W+c] = ((grey[r*W+c] & 0xff) < (t[r*W+c] & 0xff));
            }
        }

        removeLowContrastText(grey, orig, modified, sub_pixel, showPixel);

        if (showPixel)
        {
            for(r = 0; r < H; ++r) 
            {
                for(c = 0; c < W; ++c)
                {
                    if(modified[r*W+c])
                    {
                        sub_pixel[(r*1024 + c)*3 + 2] = -64;
                    }
                }
            }
        }
    }

    /**
     * The same walk as findHorizontalBar but across columns from c_0, comparing the vertical spans
     * r0..r1 with ol and oh.
     */
    private static void findVerticalBar(int r, int c_0, int height, int width, boolean[] image, int c_min, int c_max, int ol, int oh)
    {
        int k = 0;
        int r0 = 0;
        int r1 = 0;
        int l = 0;

        if(c_0 >= width)
            return;

        do
        {
            findVerticalHeight(r, c_0+k, height, width, image, r0, r1);
            if(k > 0 && r1-r0 > 0)
            {
                if(r0 != ol || r1 != oh)
                {
                    c_min = 0;
                    c_max = 0;
                    return;
                }
            }
            l = r1-r0;
            if(l > MinLength)
            {
                ++k;
                ol = r0;
                oh = r1;
            }
        }
        while(c_0+k < width && l > MinLength);
    }

    /**
     * r3 walks up while the pixel above is set, stopping at row 0. r4 walks down while the pixel
     * below is set, stopping at height - 1.
     */
    private static void findVerticalHeight(int r, int c, int height, int width, boolean[] image, int r1, int r2)
    {
        int r3, r4;
        for( r3=r ; r3>=1 && image[(r3-1)*width + c]==true ; r3-- ) ;

        for( r4=r ; r4<height-1 && image[(r4+1)*width + c]==true ; r4++ ) ;
    }

    /**
     * Converts 8 bits per pixel gray data to 24 bits per pixel by repeating each gray byte into all
     * three channels. The source has no row padding, so data holds at least width*height bytes.
     */
    static byte[] convert8BppTo24Bpp(byte[] data, int width, int height)
    {
        byte[] bytes = new byte[height * width * 3];
        int i = 0;
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++)
            {
                int index = 3 * (row * width + col);
                bytes[index] = data[i];
                bytes[index + 1] = data[i];
                bytes[index + 2] = data[i++];
            }
        return bytes;
    }

    /**
     * Output rows take widthMonoBytes(width) bytes and source rows width24Bytes(width), so a width
     * of 1024 gives 128 bytes out and 3072 bytes in per row. A negative height allocates |height|
     * rows but processes none. Exceptions from this method are wrapped, with their message, into
     * the checked card exception it declares.
     */
    protected static byte[] halfToneMono(byte[] sbpxlRGB24, int width, int height) throws ZebraCardException
    {
        byte[] pbSubPxl1BPPk = null;
        int w24 = 0;
        int wMono = 0;

        try
        {
            wMono = widthMonoBytes(width);
            w24 = width24Bytes(width);
            pbSubPxl1BPPk = new byte[wMono * Math.abs(height)];
            imageHalfTone(sbpxlRGB24, w24, pbSubPxl1BPPk, wMono, width, height);
        }
        catch (Exception e)
        {
            throw new ZebraCardException(e.getLocalizedMessage(), e);
        }

        return pbSubPxl1BPPk;
    }

    /**
     * Counts grey levels, read unsigned, over the box_size square with top-left corner (r, c) of a
     * 1024-wide byte image into hist[0..255].
     */
    private static void histogramRegion(byte[] image, int r, int c, int box_size, int[] hist)
    {
        int l = 0;
        int i = 0;
        int j = 0;

        for (l=0; l<256; l++)
        {
            hist[l] = 0;
        }

        for (i=r; i<r+box_size; i++)
        {
            for (j=c; j<c+box_size; j++)
            {
                int ii = (i*1024) + j;
                ++hist[image[ii] & 0xff];
            }
        }
    }

    /**
     * Ordered-dithers a three-byte image whose rows are w24 bytes into packed 1 bpp rows of wMono
     * bytes. Darkness is (11*(255 - b0) + 59*(255 - b1) + 30*(255 - b2))/100, so mid grey 128 in
     * all three bytes gives 127. step is never changed, so every row runs left to right.
     */
    private static void imageHalfTone(byte[] image888, int w24, byte[] image1bpp, int wMono, int width, int height)
    {
        int x;
        int y;
        int cyan;
        int mag;
        int yel;

        int start, end, step, contrast_, xstart, ystart;

        contrast_ = 0;
        step = 1;
        xstart = 0;
        ystart = 0;

        try
        {
            for(y = 0; y < height; ++y)
            {
                if(step == 1)
                {
                    start = 0;
                    end = width;
                }
                else
                {
                    start = width - 1;
                    end = -1;
                }
                int index;
                for(x = start; x != end; x = x + step)
                {
                    int ic;
                    index = (y + ystart)*w24 + (x + xstart)*3;
                    // contrast is called with 0, which returns each byte unchanged.
                    cyan = ((contrast(image888[index], contrast_) & 0xFF)^0xFF)*11;
                    mag = ((contrast(image888[index + 1], contrast_) & 0xFF)^0xFF)*59;
                    yel = ((contrast(image888[index + 2], contrast_) & 0xFF)^0xFF)*30;
                    ic = cyan + mag + yel;
                    ic = ic / 100;

                    // Full darkness takes the same AND branch as a pixel at or above its dither
                    // threshold, and zero darkness the same OR branch as a pixel below it.
                    if(ic == 255)
                        image1bpp[(y + ystart)*wMono + (x + xstart)/8] &= BIT[(x + xstart)%8];
                    else
                    {
                        if(ic == 0)
                            image1bpp[(y + ystart)*wMono + (x + xstart)/8] |= ~BIT[(x + xstart)%8];
                        else
                        {
                            if(ic >= (dot_8x8_45[x%8][y%8] & 0xFF))
                                image1bpp[(y + ystart)*wMono + (x + xstart)/8] &= BIT[(x + xstart)%8];
                            else
                                image1bpp[(y + ystart)*wMono + (x + xstart)/8] |= ~BIT[(x + xstart)%8];
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return;
    }

    /**
     * Adds four steps round the compass, so SW (5) becomes NE (1).
     */
    private static int oppositeDir(int dir)
    {
        dir += 4;
        if( dir > Direction.Dir_NW.getValue() )
        {
            dir -= 8;
        }
        return dir;
    }

    /**
     * Renders black through rasterizeKr as eKautom, unless cmykOverlayPrintRequested, then renders
     * yellow and finds the chroma span. Black goes first because, with monoJob set, it whitens
     * barcode and text pixels in hostPanelSubPixelRGB888Image, and yellow here and magenta and
     * cyan in rasterize2 read that image afterwards. This call also fixes the wrinkle curve that
     * rasterize2 uses. Returns whether yellow converted; earlier failures are logged and give
     * false.
     */
    protected static boolean rasterize1(CardSide side, byte[] hostPanelSubPixelRGB888Image,
                    int physicalColumNumForFirstHostColumn, 
                    ZxpJobVariables.JobImageData jobImageData,
                    boolean cmykOverlayPrintRequested, boolean monoPanel, boolean monoJob, int monoJobIgnoreThreshold,
                    int monoJobDitherSoftThreshold, int monoJobPrintThreshold, ImageRaster.Chroma chroma)
    {
        boolean converted = false;
        try
        {
            // Tables load here on first use, but procParams does not, so readProcessParams must
            // already have run.
            if( !readLuts() )
                return false;

            // Three 1024 x 640 planes for the LUT output, the enhanced values and the smeared
            // values, reused through the pipeline.
            short[] lutPixels = new short[655360];
            short[] enhanced = new short[655360];
            short[] smearC = new short[655360];
            // 1024 columns x 8 pulses x 48 words x 2 bytes, the layout that convertK and set_pixel
            // write.
            int numBytes = 786432;
           
            if( side == CardSide.Front )
            {
                jobImageData.frontYData = ByteBuffer.allocate(numBytes);
                jobImageData.frontYDataLen = numBytes;
            }
            else
            {
                jobImageData.backYData = ByteBuffer.allocate(numBytes);
                jobImageData.backYDataLen = numBytes;
            }

            // K Panel
            if( !cmykOverlayPrintRequested && !rasterizeKr(side, hostPanelSubPixelRGB888Image, physicalColumNumForFirstHostColumn, jobImageData, 
                                monoPanel, NOT_MONO_PANEL, PanelTypes.eKautom, 
                                monoJob, monoJobIgnoreThreshold,
                                monoJobDitherSoftThreshold, monoJobPrintThreshold,
                                DONT_USE_ADJ_PREV_METHOD, DONT_PRINT_GRAY_SCALE, null) )
                throw new Exception("rasterizeKr failed.");

            // Y Panel
            int wrinkleScore = (int)wrinkleScore(hostPanelSubPixelRGB888Image);
            // A dark square of at least 8 x 8 blocks (256 pixels) beats the default threshold of
            // 250. With the default scale 0.85 and x factor 1, Y1 = 255*0.15 + 0.5 = 38.75, X1 =
            // 77.5, coeff_a = 38.75/77.5², about 0.00645, coeff_b = 0 and coeff_c = 38.75.
            if (wrinkleScore > wrinkleSizeThreshold)
            {
                xf_Y1 = (float)(255.0*(1.0 - wrinkleAppliedScale) + 0.5);
                xf_X1 = (float)(2.0*wrinkleXfactor*xf_Y1);

                coeff_a = xf_Y1/(xf_X1*xf_X1);
                coeff_b = 1.0f - 2.0f*(xf_Y1 / xf_X1);
                coeff_c = xf_Y1;
                wrinkle_Mod = true;
            }
            else
            {
                // Identity coefficients; with wrinkle_Mod false, applyLUT skips the curve in any
                // case.
                xf_Y1 = 0.0f;
                xf_X1 = 0.0f;

                coeff_a = 0.0f;
                coeff_b = 1.0f;
                coeff_c = 0.0f;
                wrinkle_Mod = false;
            }
            applyLUT(hostPanelSubPixelRGB888Image, lutPixels, cIndex, 0, NOT_MONO_PANEL, coeff_a, coeff_b, coeff_c, xf_Y1, xf_X1, wrinkle_Mod);
            enhance(lutPixels, enhanced, PanelTypes.eY);
            thermalSmear(enhanced, smearC, procParams[PanelTypes.eY.getValue()].hgf, procParams[PanelTypes.eY.getValue()].hlf,
                            procParams[PanelTypes.eY.getValue()].sgf, procParams[PanelTypes.eY.getValue()].slf, procParams[PanelTypes.eY.getValue()].spread);
            converted = convertK(side, smearC, jobImageData, RibbonPanel.Yellow, (int)procParams[PanelTypes.eY.getValue()].noise, physicalColumNumForFirstHostColumn);
            if (!converted)
                throw new Exception();

            // The span is measured on the host image after black may have whitened parts of it.
            if( !findChroma(hostPanelSubPixelRGB888Image, chroma) )
                throw new Exception();
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return converted;
    }

    /**
     * Renders magenta and cyan when an RGB image is given, using the wrinkle curve last set by
     * rasterize1. It then renders the overlay, read one byte per pixel, when an overlay image is
     * given. A failed magenta or cyan conversion is logged and returns false. A failed overlay
     * only drops that side's overlay buffer and length, and the method still returns true.
     */
    protected static boolean rasterize2(CardSide side, byte[] hostPanelSubPixelRGB888Image, byte[] hostPanelSubPixel1bppOverlayImage, 
                                        int physicalColumNumForFirstHostColumn, ZxpJobVariables.JobImageData jobImageData, PanelTypes panelType)
    {
        boolean converted = false;
        try
        {
            if (!readLuts())
                return false;

            short[] lutPixels = new short[655360];
            short[] enhanced = new short[655360];
            short[] smearC = new short[655360];

            int numBytes = 786432;
            // Without an RGB image, the magenta and cyan buffers are left as they were.
            if( hostPanelSubPixelRGB888Image != null )
            {
                if( side == CardSide.Front )
                {
                    jobImageData.frontMData = ByteBuffer.allocate(numBytes);
                    jobImageData.frontMDataLen = numBytes;
                
                    jobImageData.frontCData = ByteBuffer.allocate(numBytes);
                    jobImageData.frontCDataLen = numBytes;
                }
                else
                {
                    jobImageData.backMData = ByteBuffer.allocate(numBytes);
                    jobImageData.backMDataLen = numBytes;
                
                    jobImageData.backCData = ByteBuffer.allocate(numBytes);
                    jobImageData.backCDataLen = numBytes;
                }

                // M Panel
                applyLUT(hostPanelSubPixelRGB888Image, lutPixels, mIndex, mIndex, NOT_MONO_PANEL, coeff_a, coeff_b, coeff_c, xf_Y1, xf_X1, wrinkle_Mod);
                // Each colour is converted before the next starts, because the three working
                // planes are overwritten by the next panel.
                enhance(lutPixels, enhanced, PanelTypes.eM);
                thermalSmear(enhanced, smearC, procParams[PanelTypes.eM.getValue()].hgf, procParams[PanelTypes.eM.getValue()].hlf,
                                procParams[PanelTypes.eM.getValue()].sgf, procParams[PanelTypes.eM.getValue()].slf, procParams[PanelTypes.eM.getValue()].spread);
                if (!convertK(side, smearC, jobImageData, RibbonPanel.Magenta, (int)procParams[PanelTypes.eM.getValue()].noise, physicalColumNumForFirstHostColumn))
                    throw new Exception("convertK failed.");

                // C Panel
                applyLUT(hostPanelSubPixelRGB888Image, lutPixels, 0, cIndex, NOT_MONO_PANEL, coeff_a, coeff_b, coeff_c, xf_Y1, xf_X1, wrinkle_Mod);
                enhance(lutPixels, enhanced, PanelTypes.eC);
                thermalSmear(enhanced, smearC, procParams[PanelTypes.eC.getValue()].hgf, procParams[PanelTypes.eC.getValue()].hlf,
                                procParams[PanelTypes.eC.getValue()].sgf, procParams[PanelTypes.eC.getValue()].slf, procParams[PanelTypes.eC.getValue()].spread);
                if (!convertK(side, smearC, jobImageData, RibbonPanel.Cyan, (int)procParams[PanelTypes.eC.getValue()].noise, physicalColumNumForFirstHostColumn))
                    throw new Exception("convertK failed.");
            }

            // O Panel
            if( hostPanelSubPixel1bppOverlayImage != null )
            {
                // rasterizeO is told the overlay holds one byte per pixel.
                converted = rasterizeO(side, jobImageData, hostPanelSubPixel1bppOverlayImage, physicalColumNumForFirstHostColumn, true, panelType);
                if (!converted)
                {
                    if (side == CardSide.Front )
                    {
                        jobImageData.frontOData = null;
                        jobImageData.frontODataLen = 0;
                    }
                    else
                    {
                        jobImageData.backOData = null;
                        jobImageData.backODataLen = 0;
                    }
                    converted = false;
                }
            }
            converted = true;
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return converted;
    }

    /**
     * Returns false without touching jobImageData.
     */
    protected static boolean rasterizeKd(CardSide side, byte[] hostPanelSubPixelRGB888Image, int physicalColumNumForFirstHostColumn,
                                            ZxpJobVariables.JobImageData jobImageData, boolean kdOverlayPrintRequested)
    {
        return false;
    }

    /**
     * Renders the black panel. Pure black pixels beside pure white are eroded to a grey set by the
     * parameters, and applyDefaultLUT turns the grey into 0..16320 density. Fixed panel types are
     * enhanced directly or through an adjacency pattern. eKauto and eKautom use masks to split
     * barcodes, text and the rest, redraw the rest as a tilted screen of 4 x 3 cells, and merge
     * the three. The result is previewed if asked, smeared and converted into the side's K buffer.
     */
    protected static boolean rasterizeKr(CardSide side, byte[] hostPanelSubPixelImage, int physicalColumNumForFirstHostColumn,
                              ZxpJobVariables.JobImageData jobImageData,
                              boolean unused, boolean monoPanel, PanelTypes panelType, boolean blackEnhanceEnabled,
                              int monoJobIgnoreThreshold, int monoJobDitherSoftThreshold, int monoJobPrintThreshold,
                              boolean useAdjacentWithPrevious, boolean useColorBinaryConversion, byte[] kPreview)
    {
        boolean converted = false;
        int maskSize = 655360;
        int erode2 = 0;

        try
        {
            int erode = 0;
            boolean mask[] = null;
            boolean mask2[] = null;
            boolean mask3[] = null;

            // mask marks barcodes, mask2 the dark text pixels that survive the contrast check, and
            // mask3 those pixels plus their growth. Only the automatic types build the masks, and
            // every later mask read sits behind the same type test.
            if (panelType == PanelTypes.eKauto || panelType == PanelTypes.eKautom)
            {
                mask = new boolean[maskSize];
                findBarcode(hostPanelSubPixelImage, monoPanel, mask, false);
                mask2 = new boolean[maskSize];
                mask3 = new boolean[maskSize];
                findTextRegions(hostPanelSubPixelImage, monoPanel, mask2, mask3, false);
            }

            // eKauto and eKautom (17 and 18) lie past procParams' 17 entries, so they are mapped
            // to concrete types here and again before smearing. erode applies inside barcodes and
            // erode2 everywhere else.
            if (panelType == PanelTypes.eKauto)
            {
                erode = (int) procParams[PanelTypes.eK.getValue()].erosion;
                erode2 = (int) procParams[PanelTypes.eKt.getValue()].erosion;
            }
            else if (panelType == PanelTypes.eKautom)
            {
                erode = (int) procParams[PanelTypes.eKm.getValue()].erosion;
                erode2 = (int) procParams[PanelTypes.eKtm.getValue()].erosion;
            }
            else erode = (int) procParams[panelType.getValue()].erosion;

            if (!readLuts())
                return false;

            short monoValues[] = new short[maskSize];
            short lbaDarkPixel[] = new short[maskSize];
            short kPixelsFile2[] = new short[maskSize];
            short kPixelsPattern[] = new short[maskSize];
            short kPixelsFile3[] = new short[maskSize];
            short kBarcodeEnhanced[] = new short[maskSize];
            short kTextEnhanced[] = new short[maskSize];
            short kPixelThermallySmeared[] = new short[maskSize];
            byte grey[] = new byte[maskSize];
            int numBytes = 786432;

            if (side == CardSide.Front )
            {
                jobImageData.frontKData = ByteBuffer.allocate(numBytes);
                jobImageData.frontKDataLen = numBytes;
            }
            else
            {
                jobImageData.backKData = ByteBuffer.allocate(numBytes);
                jobImageData.backKDataLen = numBytes;
            }

            int i = 0;
            for (int r = 0; r < 640; r++) // 2D
            {
                for (int c = 0; c < 1024; c++)
                {
                    i = (r*1024) + c;
                    // Three-byte input becomes luma; one-byte input is copied.
                    if (monoPanel)
                    {
                         grey[i] = hostPanelSubPixelImage[i];
                    }
                    else
                    {
                        grey[i] = (byte) ((0.299f*(hostPanelSubPixelImage[i*3 + 0] & 0xff) +
                                        0.587f*(hostPanelSubPixelImage[i*3 + 1] & 0xff) +
                                        0.114f*(hostPanelSubPixelImage[i*3 + 2] & 0xff) ));
                    }
                }
            }

            // Horizontal erosion: where a byte of 0 meets one of 255 (stored as -1), the black
            // byte takes the erosion grey. An erosion of 64 then gives (255 - 64)*64 = 12224
            // instead of 16320.
            int n = 0;
            for (int r = 0; r < 640; r++)
            {
                for (int c = 0; c < (1024 - 1); c++)
                {
                    n = (r*1024) + c;
                    byte bl = 0;
                    byte wh = (byte) 255;

                    if ((grey[n] == bl) && (grey[n + 1] == wh))
                    {
                        if ((panelType == PanelTypes.eKauto) || (panelType == PanelTypes.eKautom))
                        {
                            if (mask[n])
                            {
                                grey[n] = (byte) erode;
                            }
                            else
                            {
                                grey[n] = (byte) erode2;
                            }
                        }
                        else
                        {
                            grey[n] = (byte) erode;
                        }
                    }
                    else if ((grey[n] == wh) && (grey[n + 1] == bl))
                    {
                        if ((panelType == PanelTypes.eKauto) || (panelType == PanelTypes.eKautom))
                        {
                            if (mask[n + 1])
                            {
                                grey[n + 1] = (byte) erode;
                            }
                            else
                            {
                                grey[n + 1] = (byte) erode2;
                            }
                        }
                        else
                        {
                            grey[n + 1] = (byte) erode;
                        }
                    }
                }
            }
            applyDefaultLUT(grey, monoValues, 0, true);

            if ((panelType != PanelTypes.eKauto) && (panelType != PanelTypes.eKautom))
            {
                // Solid pixels (16320) start at 16383 and lose 2000 when both vertical neighbours
                // are solid, 4000 when the next pixel is solid, and 4000 more when either of the
                // next two is. Inside a solid area this leaves 6383, and every other pixel becomes
                // 0.
                if (useAdjacentWithPrevious)
                {
                    int c2, c3, r2, r3;
                    for (int r = 0; r < 640; r++)
                    {
                        for (int c = 0; c < 1024; c++)
                        {
                            int n0 = r*1024 + c;
                            if (monoValues[n0] == 16320)
                            {
                                int rr = 16383;

                                if (c < (1024 - 1))
                                    c2 = monoValues[r*1024 + c + 1];
                                else
                                    c2 = 0;

                                if (c < (1024 - 2))
                                    c3 = monoValues[r*1024 + c + 2];
                                else
                                    c3 = 0;

                                if (r < (640 - 1))
                                    r2 = monoValues[(r + 1)*1024 + c];
                                else
                                    r2 = 0;

                                if (r > 0)
                                    r3 = monoValues[(r - 1)*1024 + c];
                                else
                                    r3 = 0;

                                if (r2 == 16320 && r3 == 16320)  // above and below
                                    rr = rr - 2000;

                                if (c2 == 16320)  // adjacent
                                    rr = rr - 4000;

                                if (c2 == 16320 || c3 == 16320)  // either of the next two
                                    rr = rr - 4000;

                                kPixelsPattern[n0] = (short) rr;
                            }
                            else
                            {
                                kPixelsPattern[n0] = 0;
                            }
                        }
                    }
                    enhance(kPixelsPattern, kPixelsFile3, panelType);
                }
                else
                {
                    enhance(monoValues, kPixelsFile3, panelType);
                }
            }
            else
            {
                // Barcode pixels move to lbaDarkPixel. Text-area pixels go to kPixelsFile2 and
                // leave monoValues when they are core text or when their 7 x 7 neighbourhood
                // outside the text area has a 0, touches the frame margin or has no such pixel.
                // Other pixels leave monoValues unless useColorBinaryConversion is set, and with
                // blackEnhanceEnabled barcode and text-area pixels become 255 in all three host
                // bytes.
                for (int r = 0; r < 640; r++)
                {
                    for (int c = 0; c < 1024; c++)
                    {
                        n = (r*1024) + c;
                        if (mask[n])
                        {
                            lbaDarkPixel[n] = monoValues[n];
                            kPixelsFile2[n] = 0;
                            monoValues[n] = 0;
                            if (blackEnhanceEnabled)
                            {
                                hostPanelSubPixelImage[n*3 + 0] = (byte) 255;
                                hostPanelSubPixelImage[n*3 + 1] = (byte) 255;
                                hostPanelSubPixelImage[n*3 + 2] = (byte) 255;
                            }
                        }
                        else if (mask3[n])
                        {
                            kPixelsFile2[n] = monoValues[n];
                            lbaDarkPixel[n] = 0;
                            if (mask2[n])
                            {
                                monoValues[n] = 0;
                            }
                            else
                            {
                                int minVal = 1000000;
                                if (r > 3 && c > 3 && r < (640 - 4) && c < (1024 - 4) )
                                {
                                    for (int jj = (r - 3); jj <= (r + 3); jj++)
                                    {
                                        for (int ii = (c - 3); ii <= (c + 3); ii++)
                                        {
                                            int nn = (jj*1024) + ii;
                                            if (!mask3[nn])
                                            {
                                                if (monoValues[nn] < minVal)
                                                {
                                                    minVal = monoValues[nn];
                                                }
                                            }
                                        }
                                    }
                                }
                                else minVal = 0;
                                if (minVal == 1000000)
                                    monoValues[n] = 0;
                                else if (minVal == 0)
                                    monoValues[n] = 0;
                            }
                            if (blackEnhanceEnabled)
                            {
                                hostPanelSubPixelImage[n*3 + 0] = (byte)255;
                                hostPanelSubPixelImage[n*3 + 1] = (byte)255;
                                hostPanelSubPixelImage[n*3 + 2] = (byte)255;
                            }
                        }
                        else
                        {
                            kPixelsFile2[n] = 0;
                            lbaDarkPixel[n] = 0;
                            if (!useColorBinaryConversion)
                                monoValues[n] = 0;
                        }
                    }
                }
                // The remaining plane is sharpened with the radius and amount from the parameters
                // file and clipped to 0..16383.
                unsharpMask16(monoValues, pixelBlendUnsharpRadius, pixelBlendUnsharpAmount);

                PanelTypes pt1 = PanelTypes.eK;
                PanelTypes ptText = PanelTypes.eKt;
                PanelTypes pt2 = PanelTypes.eKp;
                // The automatic mono type uses the m variants for the barcode, text and screen
                // parameters.
                if (panelType == PanelTypes.eKautom) 
                {
                    pt1 = PanelTypes.eKm;
                    ptText = PanelTypes.eKtm;
                    pt2 = PanelTypes.eKpm;
                }
                enhance(lbaDarkPixel, kBarcodeEnhanced, pt1);
                enhance(kPixelsFile2, kTextEnhanced, ptText);

                for (int jj = 0; jj < 640; jj++)  
                {
                    for (int ii = 0; ii < 1024; ii++)
                    {
                        kPixelsPattern[(jj*1024) + ii] = 0;
                    }
                }

                // Cells step 3 rows and 4 columns. c/4 - 3*(c/12) shifts successive cells down by
                // 0, 1 or 2 rows in turn, and r/3 - 4*(r/12) shifts successive cell rows right by
                // 0 to 3 columns. -r/12 and -c/12 pull back one row or column every 12. The limits
                // 698 and 1117 overshoot the frame so shifted cells still reach its far edges, and
                // the check drops blocks that would leave it.
                for (int r = 1; (r < 698 ); r+=3)
                {
                    for (int c = 1; (c < 1117); c+=4) // 2D
                    {
                        int jj = r + c/4 - c/12*3 - r/12;
                        int ii = c + r/3 - r/12*4 - c/12;
                        if ( (jj+1) < 640 && (ii+2) < 1024 )
                        {
                            int count = 0;
                            for (int ii2 = ii-1; ii2 <= ii+2; ii2++)
                            {
                                for (int jj2 = jj-1; jj2 <= jj+1; jj2++) // 2D
                                {
                                    count += monoValues[(jj2*1024) + ii2];
                                }
                            }
                            // Mean density of the cell's 12 pixels, columns ii-1..ii+2 and rows
                            // jj-1..jj+1, which are the same pixels written below.
                            double sum = count / 12.0;
                            int n0 = jj*1024 + ii;
                            double rr0 = 0;
                            double rr1 = 0;
                            double rr2 = 0;
                            double rr3 = 0;
                            double rr4 = 0;
                            double rr5 = 0;
                            double rr6 = 0;
                            double rr7 = 0;
                            double rr8 = 0;
                            double rr9 = 0;
                            double rr10 = 0;
                            double rr11 = 0;

                            // A cell averaging over 256 becomes a dot that grows with density.
                            // base is mean*3*12500/16384, and each position gets base minus its
                            // own offset, clipped to 0..12500; the centre is fixed at 16000 and
                            // four positions stay 0. A mean of 8192 gives base 18750: centre
                            // 16000, left and right 12500, above 6250, the rest 0.
                            if (sum > 256.0)
                            {
                                double scale = 12500.0;
                                int base = (int)(sum/16384.0*scale*3.0);

                                rr0 = base - 2.5 * scale;
                                rr1 = base - 1.0 * scale;
                                rr2 = base - 2.0 * scale;
                                rr3 = 0.0;
                                rr4 = base - 0.5 * scale;
                                rr5 = 16000.0;
                                rr6 = base - 0.0 * scale;
                                rr7 = base - 3.0 * scale;
                                rr8 = 0.0;
                                rr9 = base - 1.5 * scale;
                                rr10 = 0.0;
                                rr11 = 0.0;

                                if (rr5 < scale)
                                    rr5 = scale;
                                if (rr8 < 0.0)
                                    rr8 = 0.0;
                                if (rr8 > scale)
                                    rr8 = scale;
                                if (rr9 < 0.0)
                                    rr9 = 0.0;
                                if (rr9 > scale)
                                    rr9 = scale;
                                if (rr10 < 0.0)
                                    rr10 = 0.0;
                                if (rr10 > scale)
                                    rr10 = scale;
                                if (rr11 < 0.0)
                                    rr11 = 0.0;
                                if (rr11 > scale)
                                    rr11 = scale;
                                if (rr4 < 0.0)
                                    rr4 = 0.0;
                                if (rr4 > scale)
                                    rr4 = scale;
                                if (rr5 < 0.0)
                                    rr5 = 0.0;
                                if (rr6 < 0.0)
                                    rr6 = 0.0;
                                if (rr6 > scale)
                                    rr6 = scale;
                                if (rr7 < 0.0)
                                    rr7 = 0.0;
                                if (rr7 > scale)
                                    rr7 = scale;
                                if (rr0 < 0.0)
                                    rr0 = 0.0;
                                if (rr0 > scale)
                                    rr0 = scale;
                                if (rr1 < 0.0)
                                    rr1 = 0.0;
                                if (rr1 > scale)
                                    rr1 = scale;
                                if (rr2 < 0.0)
                                    rr2 = 0.0;
                                if (rr2 > scale)
                                    rr2 = scale;
                                if (rr3 < 0.0)
                                    rr3 = 0.0;
                                if (rr3 > scale)
                                    rr3 = scale;
                            }
                            kPixelsPattern[n0 - 1024 - 1] = (short)rr0;
                            kPixelsPattern[n0 - 1024 + 0] = (short)rr1;
                            kPixelsPattern[n0 - 1024 + 1] = (short)rr2;
                            kPixelsPattern[n0 - 1024 + 2] = (short)rr3;
                            kPixelsPattern[n0 + 0 - 1] = (short)rr4;
                            kPixelsPattern[n0 + 0 + 0] = (short)rr5;
                            kPixelsPattern[n0 + 0 + 1] = (short)rr6;
                            kPixelsPattern[n0 + 0 + 2] = (short)rr7;
                            kPixelsPattern[n0 + 1024 - 1] = (short)rr8;
                            kPixelsPattern[n0 + 1024 + 0] = (short)rr9;
                            kPixelsPattern[n0 + 1024 + 1] = (short)rr10;
                            kPixelsPattern[n0 + 1024 + 2] = (short)rr11;
                        }
                    }
                }

                // The screen is enhanced with the screen parameters into the output plane.
                enhance(kPixelsPattern, kPixelsFile3, pt2);

                // Barcode pixels take the larger of the screen and barcode planes, and core text
                // takes the text plane. The text-area fringe blends 30% screen with 70% text, so
                // 10000 and 4000 give 5800.
                for (int jj = 0; jj < 640; jj++)  
                {
                    for (int ii = 0; ii < 1024; ii++)
                    {
                        n = jj * 1024 + ii;
                        if (mask[n])
                        {
                            if (kPixelsFile3[n] < kBarcodeEnhanced[n])
                            {
                                kPixelsFile3[n] = kBarcodeEnhanced[n];
                            }
                        }
                        else if (mask2[n])
                        {
                            kPixelsFile3[n] = kTextEnhanced[n];
                        }
                        else if (mask3[n])
                        {
                            kPixelsFile3[n] = (short)(kPixelsFile3[n]*0.3f + kTextEnhanced[n]*0.7f);
                        }
                    }
                }
                // Smearing, noise and conversion use the barcode type's parameters from here on.
                panelType = pt1;
            }

            // The preview is flipped top to bottom and shows 255 - level*255/20000, clipped, in
            // all three bytes; a level of 10000 shows as 128.
            if (kPreview != null)
            {
                for (int jj = 0; jj < 640; jj++)      
                {
                    for (int ii = 0; ii < 1024; ii++)
                    {
                        int nii = (jj*1024) + ii;
                        int jp = (((640 -1) - jj)*1024) + ii;
                        int ip = jp*3;
                        int val = (255 - ((kPixelsFile3[nii]*255) / 20000 ));
                        if (val>255) val=255;
                        else if (val<0) val=0;
                        kPreview[ip+2] = kPreview[ip+1] = kPreview[ip] = (byte)val;
                    }
                }
            }
            thermalSmear(kPixelsFile3, kPixelThermallySmeared, procParams[panelType.getValue()].hgf, procParams[panelType.getValue()].hlf,
                            procParams[panelType.getValue()].sgf, procParams[panelType.getValue()].slf, procParams[panelType.getValue()].spread);
            converted = convertK(side, kPixelThermallySmeared, jobImageData, RibbonPanel.Black, (int)procParams[panelType.getValue()].noise, physicalColumNumForFirstHostColumn);
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return converted;
    }

    /**
     * Inverts the overlay bytes to 0..16320 with applyDefaultLUT, reading one byte per pixel when
     * monoPanel is set and channel 0 of a triple otherwise. It then enhances them with ppeO's
     * parameters, smears them and converts them into the side's O buffer.
     */
    static boolean rasterizeO(CardSide side, ZxpJobVariables.JobImageData jobImageData, byte[] hostPanelSubPixel1bppOverlayImage, 
                              int physicalColumNumForFirstHostColumn, boolean monoPanel, PanelTypes ppeO)
    {
        boolean converted = false;

        try
        {
            if (!readLuts())
                return false;

            short[] lutPixels = new short[655360];
            short[] enhanced = new short[655360];
            short[] smearC = new short[655360];

            int numBytes = 786432;
            if (side == CardSide.Front )
            {
                jobImageData.frontOData = ByteBuffer.allocate(numBytes);
                jobImageData.frontODataLen = numBytes;
            }
            else
            {
                jobImageData.backOData = ByteBuffer.allocate(numBytes);
                jobImageData.backODataLen = numBytes;
            }

            // O Panel
            applyDefaultLUT(hostPanelSubPixel1bppOverlayImage, lutPixels, 0, monoPanel);
            enhance(lutPixels, enhanced, ppeO);
            thermalSmear(enhanced, smearC, procParams[ppeO.getValue()].hgf, procParams[ppeO.getValue()].hlf,
                            procParams[ppeO.getValue()].sgf, procParams[ppeO.getValue()].slf, procParams[ppeO.getValue()].spread);
            converted = convertK(side, smearC, jobImageData, RibbonPanel.Overlay, (int)procParams[ppeO.getValue()].noise, physicalColumNumForFirstHostColumn);
        }
        catch (Exception e)
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return converted;
    }

    /**
     * Loads the colour tables into rows 0 to 2 of a newly allocated LUTS, and the Kd table into
     * row 3. Each table is loaded once, from the class path or else from the resources folder
     * beside the jar. Its flag is set only after a full read, so a failed table is retried on the
     * next call. Returns false when a file is missing or has more than 256 entries per row.
     */
    protected static boolean readLuts()
    {
        InputStream stream = null;
        Scanner scanner = null;

        try
        {
            int c = 0;

            if( !readLuts )
            {
                LUTS = new double[4][256];

                stream = ImageRaster.class.getResourceAsStream(String.format(Locale.US, "/resources/%s", Raster.currentLutsFilename));
                if( stream == null )
                {
                    String jarFilePath = FileUtils.getJarFilePath(Raster.class);
                    String filePath = jarFilePath + File.separator + "resources" + File.separator + Raster.currentLutsFilename;
                    stream = new FileInputStream(filePath);
                }

                scanner = new Scanner(stream);
                scanner.useLocale(Locale.US);
                // hasNextDouble guards only the first value of each triple, so a trailing partial
                // triple throws and fails the load.
                while (scanner.hasNextDouble())
                {
                    LUTS[0][c] = scanner.nextDouble();
                    LUTS[1][c] = scanner.nextDouble();
                    LUTS[2][c] = scanner.nextDouble();
                    ++c;
                }
                scanner.close();
                scanner = null;

                stream.close();
                stream = null;

                readLuts = true;
            }

            if ( !readLutsKd )
            {
                stream = ImageRaster.class.getResourceAsStream(String.format(Locale.US, "/resources/%s", Raster.currentLutsKdFilename));
                if( stream == null )
                {
                    String jarFilePath = FileUtils.getJarFilePath(Raster.class);
                    String filePath = jarFilePath + File.separator + "resources" + File.separator + Raster.currentLutsKdFilename;
                    stream = new FileInputStream(filePath);
                }

                scanner = new Scanner(stream);
                scanner.useLocale(Locale.US);
                c = 0;
                while( scanner.hasNextDouble() )
                {
                    LUTS[3][c] = scanner.nextDouble();
                    ++c;
                }
                readLutsKd = true;
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
            return false;
        }
        finally
        {
            if( scanner != null )
            {
                scanner.close();
                scanner = null;
            }

            if( stream != null )
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
                }
                stream = null;
            }
        }

        return true;
    }

    /**
     * Loads once; later calls return true without reading, whatever name they pass. Tokens that
     * are not numbers are skipped, so labels may sit between values. In order, the file holds 17
     * records of scale, bias, sharp, noise, erosion, hgf, hlf, sgf, slf and spread, then 17
     * kernels of 13 weights in Rx/Cx order, then seven global values.
     */
    protected static boolean readProcessParams(String filename)
    {
        int c = 0;
        InputStream stream = null;
        Scanner scanner = null;

        try
        {
            if( !readProcParams )
            {
                procParams = new ProcessParams[N_PANEL_TYPES];
                // New records start with userScale 1 and userBias 0, discarding earlier user
                // settings.
                Raster.resetUserScaleBiases();

                stream = ImageRaster.class.getResourceAsStream(String.format(Locale.US, "/resources/%s", filename));
                if( stream == null )
                {
                    String jarFilePath = FileUtils.getJarFilePath(Raster.class);
                    String filePath = jarFilePath + File.separator + "resources" + File.separator + filename;
                    stream = new FileInputStream(filePath);
                }

                scanner = new Scanner(stream);
                scanner.useLocale(Locale.US);

                while (scanner.hasNext() && c < N_PANEL_TYPES)
                {
                    if( procParams[c] == null )
                        procParams[c] = new ProcessParams();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].scale = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].bias = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].sharp = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].noise = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].erosion = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].hgf = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].hlf = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].sgf = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].slf = scanner.nextDouble();

                    while( !scanner.hasNextDouble() )
                        scanner.next();
                    procParams[c].spread = scanner.nextDouble();

                    ++c;
                }

                c = 0;
                while( scanner.hasNext() && c < N_PANEL_TYPES )
                {
                    if( procParams[c] == null )
                        procParams[c] = new ProcessParams();
                    for (int i = 0; i < N_KERN_COEFF; i++)
                    {
                        while( !scanner.hasNextDouble() )
                            scanner.next();
                        procParams[c].kern[i] = scanner.nextDouble();
                    }
                    ++c;
                }

                // Parasitic resistance, wrinkle dark and size thresholds, applied scale, x factor,
                // and unsharp radius and amount, in that order. A file that ends early throws
                // here, and the method returns false with the flag unset.
                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.parasiticResistance = scanner.nextDouble();

                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.wrinkleDarkThreshold = scanner.nextDouble();

                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.wrinkleSizeThreshold = scanner.nextDouble();

                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.wrinkleAppliedScale = scanner.nextDouble();

                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.wrinkleXfactor = scanner.nextDouble();

                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.pixelBlendUnsharpRadius = scanner.nextDouble();

                while( !scanner.hasNextDouble() )
                    scanner.next();
                Raster.pixelBlendUnsharpAmount = scanner.nextDouble();

                readProcParams = true;
            }
        }
        catch (Exception e)
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
            return false;
        }
        finally
        {
            if( scanner != null )
            {
                scanner.close();
                scanner = null;
            }

            if( stream != null )
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
                }
                stream = null;
            }
        }

        return true;
    }

    /**
     * Works on copies padded by one pixel, with border grey -1 and border mask false, so tracing
     * and flood fill stay inside the arrays. Blobs are traced from their bottom edge, scanning
     * column by column from the bottom, and blobs with dark surroundings are erased. The result
     * goes back to orig, a grown version goes to modified, and v is the three-byte image marked
     * when showPixel is set.
     */
    private static void removeLowContrastText(byte[] t, boolean[] orig, boolean[] modified, byte[] v, boolean showPixel)
    {
        final int W = 1024;
        final int H = 640;
        final int WW = W + 2;
        final int HH = H + 2;

        byte[] t_b = new byte[WW*HH];
        boolean[] orig_b = new boolean[WW*HH];
        boolean[] checked = new boolean[WW*HH];

        for(int r = 0; r < HH; ++r)
        {
            for(int c = 0; c < WW; ++c)
            {
                if(r == 0 || c == 0 || r == HH - 1 || c == WW - 1)
                {
                    t_b[r*WW + c] = -1;
                    orig_b[r*WW + c] = false;
                }
                else
                {
                    t_b[r*WW + c] = t[(r - 1)*W + c - 1];
                    orig_b[r*WW + c] = orig[(r - 1)*W + c - 1];
                }
                checked[r*WW+c] = false;
            }
        }

        int c = 0;
        int r = 0;

        for(c = 1; c < WW - 1; ++c)
        {
            for(r = HH - 1; r > 0; --r)
            {
                // A trace starts at a set pixel whose lower neighbour is clear and which no
                // earlier trace has marked in checked.
                if(orig_b[r*WW + c] && !orig_b[(r + 1)*WW + c] && !checked[r*WW + c])
                {
                    checkBoundary(orig_b, r, c, t_b, HH, WW, checked, v, showPixel);
                }
            }
        }

        for(r = 0; r < H; ++r)
        {
            for(c = 0; c < W; ++c)
            {
                // orig receives the filtered mask before any growth, so only modified includes the
                // growth.
                orig[r*W + c] = orig_b[(r + 1)*WW + c + 1];
            }
        }

        for(c = 1; c < WW - 1; ++c)
        {
            for(r = HH - 1; r > 0; --r)
            {
                if(checked[r*WW + c] && orig_b[r*WW + c])
                {
                    int ll = 0;
                    int cc_max = 0;
                    int i = 0;

                    int cc_min = c - 1;
                    cc_max = c + 1;
                    int rr_min = r - 1;
                    int rr_max = r + 1;
                    byte pp = 0;
                    // pp is the brightest grey in the 3 x 3 around a traced pixel that is still
                    // set. The bytes compare signed, so greys 128..255 read as negative and never
                    // raise pp, and only a neighbour grey of 41..127 triggers the 5 x 5 growth.
                    for(ll = cc_min; ll <= cc_max; ++ll)
                    {
                        for(i = rr_min; i <= rr_max; ++i)
                        {
                            if(t_b[i*WW + ll] > pp)
                                pp = t_b[i*WW + ll];
                        }
                    }
                    if(pp > 40)
                    {
                        cc_min = c - 2;
                        if(cc_min < 0)
                            cc_min = 0;
                        cc_max = c + 2;
                        if(cc_max >= WW)
                            cc_max = WW - 1;
                        rr_min = r - 2;
                        if(rr_min < 0)
                            rr_min = 0;
                        rr_max = r + 2;
                        if(rr_max >= HH)
                            rr_max = HH - 1;
                        for(ll = cc_min; ll <= cc_max; ++ll)
                        {
                            for(i = rr_min; i <= rr_max; ++i)
                            {
                                orig_b[i*WW + ll] = true;
                            }
                        }
                    }
                }
            }
        }

        for(r = 0; r < H; ++r)
        {
            for(c = 0; c < W; ++c)
            {
                modified[r*W + c] = orig_b[(r + 1)*WW + c + 1];
            }
        }
    }

    /**
     * Creates any missing record and sets userScale to 1 and userBias to 0 in all 17. Does nothing
     * before procParams exists.
     */
    protected static void resetUserScaleBiases()
    {
        try
        {
            if( procParams != null )
            {
                for( int c=0 ; c<N_PANEL_TYPES ; c++ )
                {
                    if( procParams[c] == null )
                        procParams[c] = new ProcessParams();
                    
                    procParams[c].userBias = 0;
                    procParams[c].userScale = 1.0;
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }

    /**
     * Sets one pixel's bit in up to eight pulse blocks of image column bX. Block order follows
     * pixel bits 0x02, 0x08, none, 0x20, 0x40, 0x10, 0x04 and 0x01. The third block has no test,
     * so it is set for every pixel and its count reaches 640 per column. Each set bit increments
     * its pulse count.
     */
    private static boolean set_pixel(byte[]row, int hX, int sX, int bX,  short pixel, int[] pulses)
    {
        boolean set = false;

        int olr_odr = 0;
        int p = 0;

        try
        {
            olr_odr = sX + hX;
            int index = olr_odr & 15;
            int ndx = (1024 -1 - bX);
            int offset = 0;
            // Line positions below 288 use the even words from 12 up, one per 16 positions, and
            // later positions use the odd words from 1 up. For position 40 in image column 0, the
            // word is 1023*384 + (40/16)*2 + 12 = 392848, the byte offset is 785696, and the mask
            // is 1 << (15 - 8).
            if( olr_odr < (256+32) )
                offset = 2*(ndx*8*48 + (((olr_odr)/16)*2)+ (16 - 4));
            else
                offset = 2*(ndx*8*48 + (((olr_odr - 256 - 32)/16)*2) + 1);
            p = (1 << (15-index));
            int w = offset;
            // Reading the big-endian word, ORing in the bit and writing it back keeps the bits of
            // the other 15 positions that share the word.
            if( ((pixel & 0x02) == (0x02)) )
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w+1] = (byte)(value & 0xFF);
                ++pulses[0];
            }
            // Each following pulse block lies 48 words (96 bytes) further on.
            w += 96;
            if( ((pixel & 0x08) == (0x08)) )
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[1];
            }
            w += 96;
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[2];
            }
            w += 96;
            if( ((pixel & 0x20) == (0x20)))
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[3];
            }
            w += 96;
            if( ((pixel & 0x40) == (0x40)) )
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[4];
            }
            w += 96;
            if( ((pixel & 0x10) == (0x10)) )
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[5];
            }
            w += 96;
            if( ((pixel & 0x04) == (0x04)) )
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[6];
            }
            w += 96;
            if( ((pixel & 0x01) == (0x01)) )
            {
                short value = (short)(row[w] & 0xFF);
                value = (short)((value << 8) | (row[w + 1] & 0xFF));
                value = (short)(value | p);
                row[w] = (byte)((value >> 8) & 0xFF);
                row[w + 1] = (byte)(value & 0xFF);
                ++pulses[7];
            }
            set = true;
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return set;
    }

    /**
     * A changed name clears that table's loaded flag, so the next readLuts reloads it, while an
     * unchanged name keeps the cached table. A null name throws NullPointerException from equals.
     */
    protected static void setLutsFilenames(String lutsFilename, String lutsKdFilename)
    {
        if( !lutsFilename.equals(Raster.currentLutsFilename) )
        {
            Raster.readLuts = false;
            Raster.currentLutsFilename = lutsFilename;
        }

        if( !lutsKdFilename.equals(Raster.currentLutsKdFilename) )
        {
            Raster.readLutsKd = false;
            Raster.currentLutsKdFilename = lutsKdFilename;
        }
    }

    /**
     * Stores a gain and offset for one panel-type index, which enhance applies as scale*userScale
     * and scale*userBias*16383. A bad index or a missing procParams is only logged.
     */
    protected static void setUserScaleBias(int panelType, double scale, double bias)
    {
        try
        {
            procParams[panelType].userBias = bias;
            procParams[panelType].userScale = scale;
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }

    private static int sqr(int x)
    {
        return x*x;
    }

    /**
     * Compensates each column for heat left by the columns processed before it. There are 138
     * thermal nodes: nodes 16..122 each cover 6 rows (107*6 = 642 rows) and the rest act as
     * margins. Columns run from 1022 down to 0, and 1023 is copied. Each node moves toward its
     * mean input by an, passes flow into a second store that decays by slack, and shares heat with
     * its neighbours by spread.
     */
    private static void thermalSmear(short[] sb, short[] output, double hgf, double hlf, double sgf, double slf, double spread)
    {
        try
        {
            int tall;
            short tshort;
            float xprev;
            float yprev;

            // Parameters are in 1/65536 units; for example, hgf 4096 gives an = 6*4096/131072 =
            // 0.1875.
            float an = (float)hgf*6.0f/131072.0f;
            float plonk = (float)hlf/65536.0f;
            float ubrac = 32.0f*(float)sgf/65536.0f;
            float slack = (float)slf/65536.0f;

            float[] xt = new float[138];
            float[] yt = new float[138];

            for( int p=0 ; p < 138 ; p++ )
            {
                yt[p] = 0.0f;
                xt[p] = 0.0f;
            }
            // last column is passed through unchanged
            int column = 1023;
            for (int j=0; j<640; j++)
            {
                output[(j*1024) + column] = sb[(j*1024) + column];
            }

            for (int i=1022; i>=0; i--)
            {
                for (int p=0; p<138; p++)
                {
                    xprev = xt[p];
                    yprev = yt[p];
                    tall = 0;
                    // Nodes 0..15 and 123..137 get no input and only exchange heat with their
                    // neighbours.
                    if ((p>=16)&&(p<123))
                    {
                        for (int p2=0; p2<6; p2++)
                        {
                            int p3 = ((p-16)*6) + p2;
                            if (p3 < 640)
                                tshort = sb[(p3*1024) + i];
                            else
                                tshort = 0;
                            tall = tall + tshort;
                            if (p3 < 640)
                            {
                                // Compensation uses the node's heat before this column's update.
                                // An input of 9000 against heat 1500 gives 7500, and heat above
                                // the input gives 0.
                                int hd = tshort - (int)xprev;
                                if ( hd >= 0)
                                {
                                    output[(p3*1024) + i] = (short) hd;
                                }
                                else
                                    output[(p3*1024) + i] = (0);
                            }
                        }
                    }
                    else
                        tall = 0;
                    // tall sums the node's six rows, with rows past 639 counted as 0.
                    float diff = tall/6.0f - xprev;
                    float yDecay = yprev*slack;
                    float xNew = xprev + diff*an;
                    float flow = (xNew - yprev*0.03125f)*plonk;  // 0.03125 = 2^-5
                    float yNew = yDecay + flow*ubrac;
                    xt[p] = xNew - flow;
                    yt[p] = yNew;
                }
                // Each interior node becomes spread*(left + right) + (1 - 2*spread)*self, using
                // the left value from before this pass; nodes 0 and 137 are not updated.
                xprev = xt[0];
                for (int p=1; p<(138-1); p++)
                {
                    float smeared = (xprev + xt[p+1])*(float)spread + xt[p]*(1.0f - 2.0f*(float)spread);
                    xprev = xt[p];
                    xt[p] = smeared;
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }
    }

    /**
     * Blurs a copy ceil(radius) times, since the loop test is k < radius1 on a double, and then
     * sets each pixel to image + fraction*(image - blur), clipped to 0..16383. Radius 4 gives four
     * passes, and 10000 over a blur of 9000 with fraction 3 becomes 13000. With a radius of 0 the
     * blur stays zero, so each pixel becomes (1 + fraction) times itself.
     */
    private static void unsharpMask16(short[] image, double radius1, double fraction1)
    {
        int width = 0;
        int height = 0;

        height = 640;
        width = 1024;

        int size = height*width;
        short temp[] = new short[size];
        short image2[] = new short[size];

        for(int k=0; k < radius1; k++)
        {
            if( k == 0 )
            {
                blurImage16(image, temp);
            }
            else
            {
                System.arraycopy(temp, 0, image2, 0, size);
                blurImage16(image2, temp);
            }
        }

        for( int i=0 ; i<height ; i++ )
        {
            for( int j=0 ; j<width ; j++ )
            {
                int k = i*width+j;
                int newval = image[k] + (int)(fraction1*(image[k]-temp[k]));
                if( newval<0 )
                    image[k] = 0;
                else if( newval > 16383 )
                    image[k] = 16383;
                else
                    image[k] = (short)newval;
            }
        }
    }

    /**
     * 3*w + 3 with the low two bits cleared rounds 3*w up to a multiple of 4, so 5 pixels give 16
     * bytes and 1024 pixels give 3072.
     */
    private static int width24Bytes(int w)
    {
        return (3*w+3)&~3;
    }

    /**
     * (w + 31)/8 with the low two bits cleared: 1024 pixels give 131 & ~3 = 128 bytes, and 1 pixel
     * gives 4.
     */
    private static int widthMonoBytes(int w)
    {
        return ((w+31)/8)&~3;
    }

    /**
     * Cuts each of the three channels into 20 x 32 blocks of 32 x 32 pixels, where c steps block
     * rows and r steps block columns. A block is dark when at least 512 of its bytes are under
     * wrinkleDarkThreshold. From each dark block outside the last block row and column, a square
     * grows down and right. The score is the largest side times 32, so one isolated dark block
     * scores 32 and a 2 x 2 patch scores 64.
     */
    private static double wrinkleScore(byte[] rasterData)
    {
        int c = 0, r = 0, i = 0, j = 0, k = 0, n = 0, R = 0, C = 0;
        int device_Rows = 640;
        int device_Cols = 1024;
        int length = 0;
        int row_Offset = 0;
        int col_Offset = 0;
        int wrinkle_threshold = (int)wrinkleDarkThreshold;
        int wViewSize = 32;
        int wViewCount_R = device_Rows/wViewSize;
        int wViewCount_C = device_Cols/wViewSize;
        boolean[] wViewMap = new boolean[wViewCount_R*wViewCount_C];
        int nMax = 0;

        try
        {
            for (n = 0; n < 3; n++)
            {
                for (c = 0; c < wViewCount_R; c++)
                {
                    for (r = 0; r < wViewCount_C; r++)
                    {
                        int w = 0;
                        for (i = c*wViewSize; i < (c + 1)*wViewSize; i++)
                        {
                            R = i;
                            for (j = r*wViewSize; j < (r + 1)*wViewSize; j++)
                            {
                                C = j;
                                if ((rasterData[((R - row_Offset)*1024 + (C - col_Offset))*3 + n] & 0xff) < wrinkle_threshold)
                                    w++;
                            }
                        }
                        wViewMap[c*wViewCount_C + r] = w >= ((wViewSize*wViewSize)/2);
                    }
                }

                for (c = 0; c < wViewCount_R - 1; c++)
                {
                    for (r = 0; r < wViewCount_C - 1; r++)
                    {
                        if (wViewMap[c*wViewCount_C + r])
                        {
                            length = 0;
                            // Each round checks the new column r + length for rows c..c+length and
                            // the new row c + length for columns r..r+length. A failed ring leaves
                            // the side at length, and a complete ring stopped by the grid edge
                            // adds one more.
                            do
                            {
                                ++length;
                                for (k = 0; k < (length + 1); k++)
                                {
                                    if (!wViewMap[(c + k)*wViewCount_C + (r + length)] || !wViewMap[(c + length)*wViewCount_C + (r + k)])
                                        break;
                                }
                            }
                            while (k == (length + 1) && (r + length) < (wViewCount_C - 1) && (c + length) < (wViewCount_R - 1) );

                            if (k == (length + 1) )
                                ++length;
                            if (length > nMax)
                                nMax = length;
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
        }

        return ( (double)(nMax*wViewSize) );
    }

    /**
     * Selects which of the job's per-side panel buffers convertK sizes its scratch array from and
     * fills.
     */
    private enum RibbonPanel
    {
        Yellow, Magenta, Cyan, Black,
        Overlay
    }

    /**
     * Neighbour directions numbered clockwise from north, used as indices into RIndexTable and
     * CIndexTable.
     */
    private enum Direction
    {
        Dir_N(0),
        Dir_NE(1),
        Dir_E(2),
        Dir_SE(3),
        Dir_S(4),
        Dir_SW(5),
        Dir_W(6),
        Dir_NW(7);

        private final int value;

        Direction(int dirValue)
        {
            value = dirValue;
        }

        int getValue()
        {
            return value;
        }
    }

    /**
     * Values 0 to 16 index procParams. eKauto and eKautom (17 and 18) only switch rasterizeKr into
     * its mask-based mode and are replaced by concrete types before any lookup.
     */
    public enum PanelTypes
    {
        eY(0),
        eM(1),
        eC(2),
        eKd(3),
        eK(4),
        eKdiff(5),
        eKhalf(6),
        eKp(7),
        eKtw(8),
        eO(9),
        eO2(10),
        eKt(11),
        eKm(12),
        eKdiffm(13),
        eKhalfm(14),
        eKpm(15),
        eKtm(16),
        eKauto(17),
        eKautom(18);

        private final int value;

        PanelTypes(int panelType)
        {
            value = panelType;
        }

        int getValue()
        {
            return value;
        }
    }

    /**
     * Inclusive box of one found bar, plus Space, the last row or column of the gap after it,
     * which findBarcode uses to paint bars together with their gaps.
     */
    private static class BAR
    {
        BAR()
        {
            Left = 0;
            Right = 0;
            Top = 0;
            Bottom = 0;
            Space = 0;
        }
        int Left;
        int Right;
        int Top;
        int Bottom;
        int Space;
    }

    /**
     * Settings for one panel type. scale, bias, sharp and the 13 kern weights drive enhance, noise
     * and erosion are used by convertK and rasterizeKr, and hgf, hlf, sgf, slf and spread drive
     * thermalSmear. The constructor zeroes userScale, so resetUserScaleBiases must set it to 1
     * before enhance gives any output.
     */
    private static class ProcessParams
    {
        ProcessParams()
        {
            scale = 0.;
            bias = 0.;
            userScale = 0.;
            userBias = 0.;
            sharp = 0.;
            noise = 0.;
            erosion = 0.;
            hgf = 0.;
            hlf = 0.;
            sgf = 0.;
            slf = 0.;
            spread = 0.;
            kern = new double[N_KERN_COEFF];
        }
        double scale;
        double bias;
        double userScale;
        double userBias;
        double sharp;
        double noise;
        double erosion;
        double hgf, hlf, sgf, slf, spread;
        double[]kern;
    }
}
