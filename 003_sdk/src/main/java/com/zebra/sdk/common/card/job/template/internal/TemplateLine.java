/*
 * Binds a template line element through Simple XML: x1, y1, x2 and y2 are required attributes, so
 * parsing fails without them, while the others keep their field defaults. The print type is set
 * from the holder, not parsed.
 */
package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A line from x1, y1 to x2, y2.
 */
@Root(strict=false)
public class TemplateLine extends TemplateObject
{
    @Attribute(name="order_id", required=false) public int orderId;
    @Attribute public int x1;
    @Attribute public int y1;
    @Attribute public int x2;
    @Attribute public int y2;
    /**
     * Stays 1 when the attribute is absent.
     */
    @Attribute(required=false) public float thickness = 1;
    @Attribute(required=false) public String color;

    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    @Override
    public void setPrintType(PrintType printType)     { this.printType = printType; }
    @Override
    public int getOrderId()                           { return orderId; }
}
