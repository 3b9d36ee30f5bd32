package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.internal.BarcodeFactoryHelper;

/**
 * <h1>BarcodeFactory</h1>
 * <p>
 * Use this factory class to create new barcodes.
 * </p>
 */
public class ZebraBarcodeFactory
{
    /**
     * Get a {@link Code39Util} instance. Use it to craft the Code39.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link Code39Util} The instance object.
     */
    public static Code39Util getCode39(ZebraGraphics zebraGraphics)
    {
        // Every getter here forwards straight to BarcodeFactoryHelper. This class adds no argument
        // checks, so a null graphics is handled however the helper handles it.
        return BarcodeFactoryHelper.getCode39(zebraGraphics);
    }

    /**
     * Get a {@link Code128Util} instance. Use it to craft the Code128.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link Code128Util} The instance object.
     */
    public static Code128Util getCode128(ZebraGraphics zebraGraphics)
    {
        return BarcodeFactoryHelper.getCode128(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeEANUtil} instance. Use it to craft the EAN8.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeEANUtil} The instance object.
     */
    public static CodeEANUtil getCodeEAN8(ZebraGraphics zebraGraphics)
    {
        // EAN8, EAN13, UPCA and UPCE all come back as CodeEANUtil. Which getter is called fixes
        // the symbology, not the returned type, so callers cannot tell them apart by type alone.
        return BarcodeFactoryHelper.getCodeEAN8(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeEANUtil} instance. Use it to craft the EAN13.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeEANUtil} The instance object.
     */
    public static CodeEANUtil getCodeEAN13(ZebraGraphics zebraGraphics)
    {
        // The return type is the same as getCodeEAN8. Only the helper method chosen here selects
        // EAN13 instead of EAN8.
        return BarcodeFactoryHelper.getCodeEAN13(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeEAN128Util} instance. Use it to craft the EAN128.
     * The difference between a regular Code128 and a EAN128 is simply the prependant Function 1 character (FNC1) starting the data message.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeEAN128Util} The instance object.
     */
    public static CodeEAN128Util getCodeEAN128(ZebraGraphics zebraGraphics)
    {
        // This is separate from getCode128 and returns its own util type, so moving a caller
        // between the two changes the type it receives.
        return BarcodeFactoryHelper.getCodeEAN128(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeEANUtil} instance. Use it to craft the UPCA.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeEANUtil} The instance object.
     */
    public static CodeEANUtil getCodeUPCA(ZebraGraphics zebraGraphics)
    {
        // UPCA also reuses CodeEANUtil. Keep each getter paired with the helper method of the same
        // name, since the type gives no hint of the mode.
        return BarcodeFactoryHelper.getCodeUPCA(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeEANUtil} instance. Use it to craft the UPCE.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeEANUtil} The instance object.
     */
    public static CodeEANUtil getCodeUPCE(ZebraGraphics zebraGraphics)
    {
        // As with UPCA, UPCE is selected only by which helper method this call reaches.
        return BarcodeFactoryHelper.getCodeUPCE(zebraGraphics);
    }
    
    /**
     * Get a {@link CodePDF417Util} instance. Use it to craft the PDF417.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodePDF417Util} The instance object.
     */
    public static CodePDF417Util getCodePDF417(ZebraGraphics zebraGraphics)
    {
        return BarcodeFactoryHelper.getCodePDF417(zebraGraphics);
    }

    /**
     * Get a {@link CodeInterleaved2Of5Util} instance. Use it to craft the Interleaved 2 of 5.
     *
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeInterleaved2Of5Util} The instance object.
     */
    public static CodeInterleaved2Of5Util getCodeInterleaved2Of5(ZebraGraphics zebraGraphics)
    {
        return BarcodeFactoryHelper.getCodeInterleaved2Of5(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeDataMatrixUtil} instance. Use it to craft the DataMatrix.
     * 
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeDataMatrixUtil} The instance object.
     */
    public static CodeDataMatrixUtil getCodeDataMatrix(ZebraGraphics zebraGraphics)
    {
        return BarcodeFactoryHelper.getCodeDataMatrix(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeCodabarUtil} instance. Use it to craft a Codabar barcode.
     * 
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeCodabarUtil} The instance object.
     */
    public static CodeCodabarUtil getCodeCodabar(ZebraGraphics zebraGraphics)
    {
        return BarcodeFactoryHelper.getCodeCodabar(zebraGraphics);
    }
    
    /**
     * Get a {@link CodeQRUtil} instance. Use it to craft the QR Code.
     * 
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodeQRUtil} The instance object.
     */
    public static CodeQRUtil getQRCode(ZebraGraphics zebraGraphics)
    {
        // This getter is named getQRCode rather than getCodeQR, unlike the other getters here.
        return BarcodeFactoryHelper.getQRCode(zebraGraphics);
    }
    
    /**
     * Get a {@link CodePostnetUtil} instance. Use it to craft a POSTNET barcode.
     * 
     * @param zebraGraphics
     *            The {@link com.zebra.sdk.common.card.graphics.ZebraGraphics} in use
     * @return {@link CodePostnetUtil} The instance object.
     */
    public static CodePostnetUtil getCodePostnet(ZebraGraphics zebraGraphics)
    {
        return BarcodeFactoryHelper.getCodePostnet(zebraGraphics);
    }
}
