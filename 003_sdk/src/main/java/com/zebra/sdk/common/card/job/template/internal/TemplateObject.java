package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

/**
 * A drawable object of a template print type (text, graphic, line, rectangle, ellipse, barcode).
 * Objects with an order id above 0 are drawn after the others, in order id order.
 */
public abstract class TemplateObject
{
    /**
     * Sets the print type of the print_type element that holds the object.
     * @param printType The print type.
     */
    public abstract void setPrintType(PrintType printType);

    /**
     * @return the order_id attribute, 0 when absent.
     */
    public abstract int getOrderId();

    /**
     * @return the font_id attribute of an object with text, 0 for the others.
     */
    public int getFontId()                            { return 0; }
}
