/*
 * Turns a ZebraGraphics into barcode drawers. Each static factory casts it to ZebraCardGraphics
 * and takes two things from it: that object's Graphics2D, through graphics(), which rejects an
 * uninitialized one, and its print type. It hands both to one barcode implementation, which stores
 * that Graphics2D for all later drawing. EAN-8, EAN-13, UPC-A and UPC-E share one implementation
 * and differ only in the barcode4j bean passed in.
 */
package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.Code128Util;
import com.zebra.sdk.common.card.graphics.barcode.Code39Util;
import com.zebra.sdk.common.card.graphics.barcode.CodeCodabarUtil;
import com.zebra.sdk.common.card.graphics.barcode.CodeDataMatrixUtil;
import com.zebra.sdk.common.card.graphics.barcode.CodeEAN128Util;
import com.zebra.sdk.common.card.graphics.barcode.CodeEANUtil;
import com.zebra.sdk.common.card.graphics.barcode.CodeInterleaved2Of5Util;
import com.zebra.sdk.common.card.graphics.barcode.CodePDF417Util;
import com.zebra.sdk.common.card.graphics.barcode.CodePostnetUtil;
import com.zebra.sdk.common.card.graphics.barcode.CodeQRUtil;

import java.awt.Graphics2D;

import org.krysalis.barcode4j.impl.upcean.EAN13Bean;
import org.krysalis.barcode4j.impl.upcean.EAN8Bean;
import org.krysalis.barcode4j.impl.upcean.UPCABean;
import org.krysalis.barcode4j.impl.upcean.UPCEBean;

/**
 * This is an internal class for the SDK and is subject to change.
 * <p>
 * Creates the barcode utilities behind {@link com.zebra.sdk.common.card.graphics.barcode.ZebraBarcodeFactory}.
 * Each draws on the graphics the {@link ZebraCardGraphics} holds when it is created, so create it
 * after initialize.
 */
public class BarcodeFactoryHelper {

    /**
     * Arguments are evaluated left to right, so graphics() throws IllegalStateException for
     * uninitialized graphics before the print type is read; every factory below behaves the same
     * way.
     */
    public static Code39Util getCode39(ZebraGraphics zebraGraphics) {
        return new Code39Impl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static Code128Util getCode128(ZebraGraphics zebraGraphics) {
        return new Code128Impl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    /**
     * EAN-8, EAN-13, UPC-A and UPC-E all return CodeEANImpl, and the bean built here alone decides
     * the symbology, so another UPC/EAN variant needs only a factory with its own bean.
     */
    public static CodeEANUtil getCodeEAN8(ZebraGraphics zebraGraphics) {
        return new CodeEANImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType(), new EAN8Bean());
    }

    public static CodeEANUtil getCodeEAN13(ZebraGraphics zebraGraphics) {
        return new CodeEANImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType(), new EAN13Bean());
    }

    /**
     * EAN-128 has its own implementation rather than sharing CodeEANImpl, and it has no checksum
     * setter.
     */
    public static CodeEAN128Util getCodeEAN128(ZebraGraphics zebraGraphics) {
        return new CodeEAN128Impl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static CodeEANUtil getCodeUPCA(ZebraGraphics zebraGraphics) {
        return new CodeEANImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType(), new UPCABean());
    }

    public static CodeEANUtil getCodeUPCE(ZebraGraphics zebraGraphics) {
        return new CodeEANImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType(), new UPCEBean());
    }

    public static CodePDF417Util getCodePDF417(ZebraGraphics zebraGraphics) {
        return new CodePDF417Impl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static CodeInterleaved2Of5Util getCodeInterleaved2Of5(ZebraGraphics zebraGraphics) {
        return new CodeInterleaved2Of5Impl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static CodeDataMatrixUtil getCodeDataMatrix(ZebraGraphics zebraGraphics) {
        return new CodeDataMatrixImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static CodeCodabarUtil getCodeCodabar(ZebraGraphics zebraGraphics) {
        return new CodeCodabarImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static CodeQRUtil getQRCode(ZebraGraphics zebraGraphics) {
        return new QRCodeImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    public static CodePostnetUtil getCodePostnet(ZebraGraphics zebraGraphics) {
        return new CodePostnetImpl(graphics(zebraGraphics), card(zebraGraphics).getPrintType());
    }

    /**
     * Any ZebraGraphics of another class fails here with ClassCastException, before any barcode
     * object is made.
     */
    private static ZebraCardGraphics card(ZebraGraphics zebraGraphics) {
        // ZebraCardGraphics is the one ZebraGraphics; it hands out its Graphics2D.
        return (ZebraCardGraphics) zebraGraphics;
    }

    private static Graphics2D graphics(ZebraGraphics zebraGraphics) {
        Graphics2D graphics = card(zebraGraphics).getGraphics2D();
        // A null Graphics2D means initialize has not run; failing at creation keeps a drawer from
        // holding null and failing later inside drawBarcode.
        if (graphics == null) {
            throw new IllegalStateException("ZebraCardGraphics has not been initialized.");
        }
        return graphics;
    }
}
