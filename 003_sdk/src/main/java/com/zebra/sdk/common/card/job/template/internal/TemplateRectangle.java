/*
 * Binds a template rectangle element through Simple XML. Only width and height are required, and
 * an absent x or y leaves its offset at 0. The print type comes from the enclosing print_type
 * rather than from XML, and it stays Color until set.
 */
package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A rectangle, filled with fill_color when given, else outlined in color; a radius above 0 rounds
 * its corners.
 */
@Root(strict=false)
public class TemplateRectangle extends TemplateObject
{
    @Attribute(name="order_id", required=false) public int orderId;
    @Attribute(name="x", required=false) public int xOffset;
    @Attribute(name="y", required=false) public int yOffset;
    @Attribute public int width;
    @Attribute public int height;
    @Attribute(required=false) public float radius;
    /**
     * Stays 1 when the attribute is absent.
     */
    @Attribute(required=false) public float thickness = 1;
    @Attribute(required=false) public String color;
    @Attribute(name="fill_color", required=false) public String fillColor;

    /**
     * Has no annotation, so Simple XML neither reads nor writes it.
     */
    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    @Override
    public void setPrintType(PrintType printType)     { this.printType = printType; }
    @Override
    public int getOrderId()                           { return orderId; }
}
