package com.zebra.sdk.common.card.graphics.barcode;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.graphics.barcode.internal.BarcodeFactoryHelper;

/**
 * Creates barcode utilities that draw onto a {@link ZebraGraphics} instance.
 */
public class ZebraBarcodeFactory {

    /**
     * Gets a {@link Code39Util} interface for the given
     * ZGI object.
     *
     * @param zGraphics The graphics handler to retrieve the barcode from
     * @return A new Code39Util instance.
     */
    public static Code39Util getCode39(ZebraGraphics zGraphics) {
        // Every factory method only delegates to BarcodeFactoryHelper. This class adds no checks
        // of its own, so a null graphics object is passed through unchanged.
        return BarcodeFactoryHelper.getCode39(zGraphics);
    }

    /**
     * Gets a {@link BarcodeUtil} interface for the given
     * ZGI object.
     *
     * @return A new BarcodeUtil instance.
     */
    public static BarcodeUtil getCode128(ZebraGraphics zgi) {
        // The Code 128 utility has no settings beyond BarcodeUtil, which is why it is returned as
        // the base interface.
        return BarcodeFactoryHelper.getCode128(zgi);
    }

    /**
     * Gets a {@link BarcodeUtil} interface for the given
     * ZGI object.
     *
     * @return A new BarcodeUtil instance.
     */
    public static BarcodeUtil getCodeEAN8(ZebraGraphics zgi) {
        return BarcodeFactoryHelper.getCodeEAN8(zgi);
    }

    /**
     * Gets a {@link BarcodeUtil} interface for the given
     * ZGI object.
     *
     * @return A new BarcodeUtil instance.
     */
    public static BarcodeUtil getCodeEAN13(ZebraGraphics zgi) {
        return BarcodeFactoryHelper.getCodeEAN13(zgi);
    }

    /**
     * Gets a {@link CodePDF417Util} interface for the given
     * ZGI object.
     *
     * @return A new CodePDF417Util instance.
     */
    public static CodePDF417Util getCodePDF417(ZebraGraphics zgi) {
        return BarcodeFactoryHelper.getCodePDF417(zgi);
    }

    /**
     * Gets a {@link CodeQRUtil} interface for the given
     * ZGI object.
     *
     * @return A new CodeQRUtil instance.
     */
    public static CodeQRUtil getQRCode(ZebraGraphics zgi) {
        return BarcodeFactoryHelper.getQRCode(zgi);
    }

}
