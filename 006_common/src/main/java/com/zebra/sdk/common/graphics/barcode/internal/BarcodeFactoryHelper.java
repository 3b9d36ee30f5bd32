package com.zebra.sdk.common.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.Code39Util;
import com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util;
import com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil;

/**
 * Each factory call builds a new instance with its own hint map, so settings made on one barcode
 * never reach another. Every implementation casts the graphics to ZebraCardGraphics in its
 * constructor, so other ZebraGraphics types throw ClassCastException here.
 */
public class BarcodeFactoryHelper {

    /**
     * Instantiates a new {@link Code39Util} object
     * @return returns a new Code 3 of 9 barcode instance
     */
    public static Code39Util getCode39(ZebraGraphics graphics) {
        return new Code39Impl(graphics);
    }

    /**
     * Instantiates a new {@link BarcodeUtil} object
     * @return returns a new Code128 barcode instance
     */
    public static BarcodeUtil getCode128(ZebraGraphics graphics) {
        return new Code128Impl(graphics);
    }

    /**
     * Instantiates a new {@link BarcodeUtil} object
     * @return returns a new EAN8 barcode instance
     */
    public static BarcodeUtil getCodeEAN8(ZebraGraphics graphics) {
        return new CodeEAN8Impl(graphics);
    }

    /**
     * Instantiates a new {@link BarcodeUtil} object
     * @return returns a new EAN13 barcode instance
     */
    public static BarcodeUtil getCodeEAN13(ZebraGraphics graphics) {
        return new CodeEAN13Impl(graphics);
    }

    /**
     * Instantiates a new {@link CodePDF417Util} object
     * @return returns a new PDF 417 barcode instance
     */
    public static CodePDF417Util getCodePDF417(ZebraGraphics graphics) {
        return new CodePDF417Impl(graphics);
    }

    /**
     * Instantiates a new {@link CodeQRUtil} object
     * @return returns a new QR barcode instance
     */
    public static CodeQRUtil getQRCode(ZebraGraphics graphics) {
        return new QRCodeImpl(graphics);
    }
}
