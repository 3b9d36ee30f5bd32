/*
 * Binds a template XML document to plain public fields through Simple XML annotations: root
 * attributes plus font and side lists.
 */
package com.zebra.sdk.common.card.job.template.internal;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict false, XML elements or attributes that match no field are ignored while reading.
 */
@Root(name = "template", strict = false)
public class Template {
	@Attribute
	public String name;
	@Attribute(name = "card_type")
	public int cardType;
	@Attribute(name = "card_thickness")
	public int cardThickness;
	@Attribute
	public String delete;
	@ElementList(name = "fonts")
	public List<TemplateFont> fonts;
	@ElementList(name = "sides")
	public List<TemplateSide> sides;
	/**
	 * Not required, so a missing attribute leaves this field, like cardSource, null.
	 */
	@Attribute(name = "destination", required = false)
	public String cardDestination;
	@Attribute(name = "source", required = false)
	public String cardSource;
}
