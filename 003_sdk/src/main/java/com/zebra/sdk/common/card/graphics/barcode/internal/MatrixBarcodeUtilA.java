package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * This is an internal class for the SDK and is subject to change.
 * <p>
 * Draws a two-dimensional barcode that zxing encodes (QR, PDF417, DataMatrix): each module of the
 * matrix is a moduleWidth square (in pixels); a height, when given, sets the module size instead.
 */
public abstract class MatrixBarcodeUtilA extends BarcodeUtilA {

    /** The encoding hints of the symbology. */
    protected final Map<EncodeHintType, Object> encodingHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

    /** The matrix of the data last measured, which paint draws. */
    private BitMatrix matrix = null;

    /**
     * Creates the base with 4-pixel modules and no quiet zone.
     */
    protected MatrixBarcodeUtilA() {
        moduleWidth = 4;
        margin = 0;
    }

    /**
     * Encodes the data.
     * @param data The data.
     * @return The matrix, one bit per module, without a quiet zone.
     * @throws WriterException If the data cannot be encoded.
     */
    protected abstract BitMatrix encode(String data) throws WriterException;

    @Override
    protected BarcodeDimension getDimension(String data) {
        encodingHints.put(EncodeHintType.MARGIN, 0);
        if (characterSet != null) {
            encodingHints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        try {
            matrix = encode(data);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getLocalizedMessage(), e);
        }
        double module = module() / PIXELS_PER_MM;
        double margin = this.margin / PIXELS_PER_MM;
        return new BarcodeDimension(matrix.getWidth() * module, matrix.getHeight() * module,
                matrix.getWidth() * module + 2 * margin, matrix.getHeight() * module + 2 * margin, margin, margin);
    }

    @Override
    protected boolean fit(String data, BarcodeDimension dimension, double width, double height) {
        return false;
    }

    @Override
    protected void paint(Java2DCanvasProvider canvas, String data) {
        double module = module() / PIXELS_PER_MM;
        double margin = this.margin / PIXELS_PER_MM;
        canvas.establishDimensions(getDimension(data));
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    canvas.deviceFillRect(margin + x * module, margin + y * module, module, module);
                }
            }
        }
    }

    private double module() {
        // Whole pixels keep the modules sharp.
        return height > 0 ? Math.max(1, height / matrix.getHeight()) : Math.max(1, Math.round(moduleWidth));
    }
}
