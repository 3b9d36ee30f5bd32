/*
 * Binds a template text element through Simple XML. The element body becomes value, and every
 * attribute is optional, so absent ints read as 0 and absent strings as null. It overrides
 * getFontId so that lookups can find its TemplateFont by id. The print type is set from the
 * enclosing print_type rather than parsed.
 */
package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Text drawn at x, y, or in a width x height box when both are given: alignment left, center or
 * right, vertical_alignment top, center or bottom, shrink_to_fit "yes" or "true".
 */
@Root(strict=false)
public class TemplateText extends TemplateObject
{
    @Text(required=false) public String value;

    @Attribute(name="order_id", required=false) public int orderId;
    @Attribute(required=false) public String field;
    /**
     * This is 0 when the attribute is absent, which is the same value the base getFontId returns
     * for objects without text.
     */
    @Attribute(name="font_id", required=false) public int fontId;
    @Attribute(name="x", required=false) public int xOffset;
    @Attribute(name="y", required=false) public int yOffset;
    @Attribute(required=false) public int width;
    @Attribute(required=false) public int height;
    @Attribute(required=false) public int angle;
    @Attribute(required=false) public String color;
    @Attribute(required=false) public String alignment;
    @Attribute(name="vertical_alignment", required=false) public String verticalAlignment;
    @Attribute(name="shrink_to_fit", required=false) public String shrinkToFit;

    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    @Override
    public void setPrintType(PrintType printType)     { this.printType = printType; }
    @Override
    public int getOrderId()                           { return orderId; }
    @Override
    public int getFontId()                            { return fontId; }
}
