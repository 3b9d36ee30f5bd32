package com.zebra.sdk.common.card.job.template.internal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * One magnetic track (number 1 to 3) and its data, in format ascii by default.
 */
@Root(name="track", strict=false)
public class TemplateTrack
{
    @Text(required=false) public String value;
    @Attribute(name="number") public int trackNumber;
    @Attribute(required=false) public String field;
    @Attribute(required=false) public String format;
}
