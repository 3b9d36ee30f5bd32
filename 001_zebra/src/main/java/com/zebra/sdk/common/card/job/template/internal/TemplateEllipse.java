/*
 * Simple XML maps an ellipse shape of a template onto this class: position and size, optional
 * outline thickness, outline color and fill color, with a print type set outside parsing.
 */
package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class TemplateEllipse extends TemplateObject
{
    @Attribute(name="order_id", required=false) public int orderId; /* Template parsing. */
    /**
     * Unannotated names default to the field name, so the XML must use xOffset and yOffset here
     * rather than x and y. Being required, their absence makes parsing fail.
     */
    @Attribute public int xOffset;
    @Attribute public int yOffset;
    @Attribute public int width;
    @Attribute public int height;
    @Attribute(required=false) public int thickness;
    @Attribute(required=false) public String color;
    @Attribute(name="fill_color", required=false) public String fillColor;

    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    @Override
    public void setPrintType(PrintType printType)     { this.printType = printType; }
    @Override
    public int getOrderId()                           { return orderId; }
}
