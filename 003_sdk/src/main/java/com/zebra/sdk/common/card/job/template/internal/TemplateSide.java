package com.zebra.sdk.common.card.job.template.internal;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One card side: its print_type elements, each drawn into one image, and optional mag_data.
 * Empty settings are filled with their defaults when the job is built.
 */
@Root(name="side", strict=false)
public class TemplateSide
{
    @Attribute public String name;
    @Attribute(name="k_mode", required=false) public String kMode;
    @Attribute(required=false) public String orientation;
    @Attribute(required=false) public String rotation;
    @Attribute(required=false) public String sharpness;
    @ElementList(entry="print_type", inline=true, required=false) public List<TemplatePrintType> printTypes = new ArrayList<TemplatePrintType>();
    @Element(name="mag_data", required=false) public TemplateMagData magData;
}
