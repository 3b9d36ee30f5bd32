package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A font of the template's fonts element, found by its id from the font_id of text and barcodes.
 * Size is in points; bold, italic and underline are "yes" or "true" when set.
 */
@Root(name="font", strict=false)
public class TemplateFont
{
    @Attribute public int id;
    @Attribute(required=false) public String name;
    @Attribute(required=false) public int size;
    @Attribute(required=false) public String bold;
    @Attribute(required=false) public String italic;
    @Attribute(required=false) public String underline;
}
