package com.zebra.sdk.common.card.job.template.internal;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The mag_data element of a side: coercivity (high or low), format (the encoding type, iso by
 * default), verify, and its tracks.
 */
@Root(name="mag_data", strict=false)
public class TemplateMagData
{
    @Attribute(required=false) public String coercivity;
    @Attribute(required=false) public String format;
    @Attribute(required=false) public String verify;
    @ElementList(entry="track", inline=true, required=false) public List<TemplateTrack> trackData = new ArrayList<TemplateTrack>();
}
