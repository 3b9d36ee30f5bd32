package com.zebra.sdk.common.card.graphics.barcode.internal;

import com.zebra.android.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

/**
 * This is an internal class for the SDK and is subject to change.
 * <p>
 * Draws a barcode onto the graphics of a {@link com.zebra.sdk.common.card.graphics.ZebraCardGraphics}.
 * Subclasses set abstractBean to the barcode4j bean of their symbology. Sizes given here are in
 * pixels of the card image (300 dpi) and the font size in points; the bean works in millimetres, so
 * what is not given keeps the bean's own physical size.
 */
public abstract class BarcodeUtilA implements BarcodeUtil {

    /** The barcode4j bean that encodes and draws the symbology. */
    protected AbstractBarcodeBean abstractBean;

    /** Pixels of the card image per millimetre: card printers print at 300 dpi. */
    protected static final double PIXELS_PER_MM = 300 / 25.4;

    /** The width of the narrowest bar or of one module, in pixels; 0 keeps the bean's own. */
    protected double moduleWidth = 0;

    /** The height of the bars or of a two-dimensional symbol, in pixels; 0 keeps its own. */
    protected int height = 0;

    /** The quiet zone around the barcode, in pixels; below 0 keeps the bean's own. */
    protected int margin = -1;

    /** The character set of the data, where the symbology has one; null for its default. */
    protected String characterSet = null;

    /** The graphics of the card image. */
    private Graphics2D graphics = null;

    /** The print type of the card image. */
    private PrintType printType = PrintType.Color;

    /** The font of the human readable text, its size in points; null keeps the bean's own. */
    private Font font = null;

    /** Where the human readable text goes; null keeps the bean's own placement. */
    private HumanReadablePlacement placement = null;

    /**
     * Sets the graphics the barcode is drawn on.
     * @param graphics The graphics of the card image.
     * @param printType The print type of the card image.
     */
    protected void setGraphics(Graphics2D graphics, PrintType printType) {
        this.graphics = graphics;
        this.printType = printType;
    }

    @Override
    public void drawBarcode(String data, int x, int y, Rotation rotation) throws IllegalArgumentException {
        draw(data, x, y, 0, 0, rotation);
    }

    @Override
    public void drawBarcode(String data, int x, int y, int width, int height, Rotation rotation) throws IllegalArgumentException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("The barcode width and height must be greater than 0.");
        }
        draw(data, x, y, width, height, rotation);
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setModuleWidth(double moduleWidth) {
        this.moduleWidth = moduleWidth;
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    public float getTextSize() {
        return font != null ? font.getSize2D() : (float) (abstractBean.getFontSize() * 72 / 25.4);
    }

    @Override
    public void setTextSize(float textSize) {
        font = (font != null ? font : new Font(abstractBean.getFontName(), Font.PLAIN, 1)).deriveFont(textSize);
    }

    @Override
    public void setMessagePosition(HumanReadablePlacement placement) {
        this.placement = placement;
    }

    @Override
    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    @Override
    public void setMargin(int margin) {
        this.margin = margin;
    }

    @Override
    public int getMargin() {
        return margin >= 0 ? margin : (int) Math.round(abstractBean.getQuietZone() * PIXELS_PER_MM);
    }

    /**
     * Gets the print type of the card image the barcode is drawn on.
     * @return The print type.
     */
    protected PrintType getPrintType() {
        return printType;
    }

    /**
     * Copies the settings that were given onto the bean, in millimetres.
     */
    protected void configureBean() {
        if (moduleWidth > 0) {
            abstractBean.setModuleWidth(moduleWidth / PIXELS_PER_MM);
        }
        if (height > 0) {
            abstractBean.setBarHeight(height / PIXELS_PER_MM);
        }
        if (margin >= 0) {
            abstractBean.doQuietZone(margin > 0);
            abstractBean.setQuietZone(margin / PIXELS_PER_MM);
            abstractBean.setVerticalQuietZone(margin / PIXELS_PER_MM);
        }
        if (font != null) {
            abstractBean.setFontName(font.getName());
            abstractBean.setFontSize(font.getSize2D() * 25.4 / 72);
        }
        if (placement != null) {
            abstractBean.setMsgPosition(org.krysalis.barcode4j.HumanReadablePlacement.byName(placement.name().toLowerCase()));
        }
    }

    /**
     * Gets the size of the barcode, unturned, with its quiet zone.
     * @param data The data to encode.
     * @return The width and height in millimetres.
     */
    protected BarcodeDimension getDimension(String data) {
        configureBean();
        return abstractBean.calcDimensions(data);
    }

    /**
     * Sizes the bean's module width and bar height so that the barcode fills a box, keeping its
     * text as it is.
     * @param data The data to encode.
     * @param dimension The barcode's size now, in millimetres.
     * @param width The width of the unturned box, in millimetres.
     * @param height The height of the unturned box, in millimetres.
     * @return true once sized; false where the drawing is to be scaled to the box instead.
     */
    protected boolean fit(String data, BarcodeDimension dimension, double width, double height) {
        double barsWidth = width - (dimension.getWidthPlusQuiet() - dimension.getWidth());
        if (barsWidth <= 0) {
            // The quiet zones alone fill the box, so the drawing is scaled to it instead.
            return false;
        }
        abstractBean.setModuleWidth(abstractBean.getModuleWidth() * barsWidth / dimension.getWidth());
        abstractBean.setBarHeight(Math.max(1 / PIXELS_PER_MM, abstractBean.getBarHeight() + height - dimension.getHeightPlusQuiet()));
        return true;
    }

    /**
     * Draws the barcode at 0, 0 of the canvas, which turns it.
     * @param canvas The canvas, whose dimensions are established yet.
     * @param data The data to encode.
     */
    protected void paint(Java2DCanvasProvider canvas, String data) {
        abstractBean.generateBarcode(canvas, data);
    }

    private void draw(String data, int x, int y, int width, int height, Rotation rotation) throws IllegalArgumentException {
        if (data == null || data.isEmpty()) {
            throw new IllegalArgumentException("No barcode data given.");
        }

        int orientation = rotation == null ? 0 : rotation.getValue();
        BarcodeDimension dimension = getDimension(data);
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setColor(Color.BLACK);
            g.translate(x, y);
            boolean sideways = orientation % 180 != 0;
            if (width > 0 && !fit(data, dimension, (sideways ? height : width) / PIXELS_PER_MM, (sideways ? width : height) / PIXELS_PER_MM)) {
                // The barcode is drawn to fill the box: its own size is scaled to width x height.
                g.scale(width / dimension.getWidthPlusQuiet(orientation), height / dimension.getHeightPlusQuiet(orientation));
            } else {
                g.scale(PIXELS_PER_MM, PIXELS_PER_MM);
            }
            // The canvas turns its drawing counter-clockwise by the orientation, about the box.
            Java2DCanvasProvider canvas = new Java2DCanvasProvider(g, orientation);
            paint(canvas, data);
        } finally {
            g.dispose();
        }
    }
}
