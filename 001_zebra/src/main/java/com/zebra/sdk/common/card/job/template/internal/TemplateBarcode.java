/*
 * Simple XML maps one barcode element of a template onto this class. The element text becomes
 * value, code is the only required attribute, and the other optional attributes carry position,
 * rotation, font and symbology settings. It extends TemplateObject, overriding the print-type
 * setter and the order and font id getters that callers use to place and style the barcode.
 */
package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class TemplateBarcode extends TemplateObject
{
    @Text(required=false) public String value;

    @Attribute(name="code") public String code;
    /**
     * Optional int attributes stay 0 when absent, so an order_id of 0 cannot be told apart from a
     * missing one; the same holds for font_id, x, y and rotation.
     */
    @Attribute(name="order_id", required=false) public int orderId; /* Template parsing. */
    @Attribute(name="field", required=false) public String field; /* Template parsing. */
    @Attribute(name="font_id", required=false) public int fontId;
    @Attribute(name="x", required=false) public int xOffset;
    @Attribute(name="y", required=false) public int yOffset;
    @Attribute(name="rotation", required=false) public int rotation;
    /**
     * Size and symbology options are kept as unparsed strings that stay null when absent, so a
     * caller can tell a missing setting from an empty one and parse only what applies to the
     * chosen code.
     */
    @Attribute(name="bar_height", required=false) public String barHeight;
    @Attribute(name="height", required=false) public String height;
    @Attribute(name="multiplier", required=false) public String multiplier;
    @Attribute(name="quiet_zone_width", required=false) public String quietZoneWidth;
    @Attribute(name="ratio", required=false) public String ratio;
    @Attribute(name="add_checksum", required=false) public String addChecksum;
    @Attribute(name="display_checksum", required=false) public String displayChecksum;
    @Attribute(name="show_text", required=false) public String showText;
    @Attribute(name="supplement_code", required=false) public String supplementCode;
    @Attribute(name="columns", required=false) public String columns;
    @Attribute(name="aspect_ratio", required=false) public String aspectRatio;
    @Attribute(name="correction_level", required=false) public String correctionLevel;
    @Attribute(name="error_correction_level", required=false) public String errorCorrectionLevel;
    @Attribute(name="encoding_name", required=false) public String encodingName;
    @Attribute(name="width", required=false) public String width;
    @Attribute(name="version", required=false) public String version;
    @Attribute(name="min_rows", required=false) public String minRows;
    @Attribute(name="rows", required=false) public String rows;
    @Attribute(name="min_columns", required=false) public String minColumns;
    @Attribute(name="compact", required=false) public String compact;
    @Attribute(name="compaction_mode", required=false) public String compactionMode;

    /**
     * Not read from XML; it stays Color until setPrintType changes it.
     */
    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    @Override
    public void setPrintType(PrintType printType)     { this.printType = printType; }
    @Override
    public int getOrderId()                           { return orderId; }
    @Override
    public int getFontId()                            { return fontId; }

}
