/*
 * Simple XML maps an image placed on a template side onto this class: the element text gives
 * value, attributes give field, format, opacity, size, position, rotation and delete. Every
 * attribute is optional, so missing numbers read as 0.
 */
package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict=false)
public class TemplateGraphic extends TemplateObject
{
    @Text(required=false) public String value;

    @Attribute(name="order_id", required=false) public int orderId;
    @Attribute(required=false) public String field;
    @Attribute(required=false) public String format;
    @Attribute(required=false) public int opacity;
    @Attribute(required=false) public int width;
    @Attribute(required=false) public int height;
    @Attribute(name="x", required=false) public int xOffset;
    @Attribute(name="y", required=false) public int yOffset;
    @Attribute(required=false) public int rotation;
    @Attribute(required=false) public String delete;

    /**
     * Never taken from XML; it starts as Color and only setPrintType changes it, as in the barcode
     * and ellipse classes.
     */
    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    @Override
    public void setPrintType(PrintType printType)     { this.printType = printType; }
    @Override
    public int getOrderId()                           { return orderId; }
}
