package com.zebra.sdk.common.card.job.template.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The objects drawn into one image of a side: type is color, mono (monochrome), overlay, uv,
 * helper or inhibit. Every public List holds TemplateObjects, as TemplateHelperUtil walks them all.
 */
@Root(name="print_type", strict=false)
public class TemplatePrintType
{
    @Attribute(required=false) public String type;
    @Attribute(required=false) public String fill;
    @Attribute(required=false) public String preheat;

    @ElementList(entry="graphic", inline=true, required=false) public List<TemplateGraphic> graphics;
    @ElementList(entry="text", inline=true, required=false) public List<TemplateText> text;
    @ElementList(entry="line", inline=true, required=false) public List<TemplateLine> lines;
    @ElementList(entry="rectangle", inline=true, required=false) public List<TemplateRectangle> rectangles;
    @ElementList(entry="ellipse", inline=true, required=false) public List<TemplateEllipse> ellipses;
    @ElementList(entry="barcode", inline=true, required=false) public List<TemplateBarcode> barcodes;

    /**
     * printType is not read from XML; it is set from type when the job is built.
     */
    private PrintType printType = PrintType.Color;

    public PrintType getPrintType()                   { return printType; }
    public void setPrintType(PrintType printType)     { this.printType = printType; }
}
