/*
 * Simple XML maps the template root onto this class: name, card type, thickness and delete are
 * required attributes, while hold, destination, fonts and sides come from the document. Copies,
 * card source and sender UUID sit in unannotated private fields that keep their defaults unless
 * set.
 */
package com.zebra.sdk.common.card.job.template.internal;

import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="template", strict=false)
public class Template
{
    private String _senderUUID = UUID.randomUUID().toString();
    private int _copies = 1;
    private int _cardSource = 1;

    @Attribute public String name;

    @Attribute(name="card_type") public int cardType;
    @Attribute(name="card_thickness") public int cardThickness;
    @Attribute public String delete;
    @Attribute(required=false) public String hold;
    @Attribute(name="destination", required=false) public String cardDestination;
    public int cardSource;

    /**
     * Copied from _senderUUID when the object is built, because field initializers run in order; a
     * later setUUID changes getUUID but not this field.
     */
    public String uuid = _senderUUID;

    @ElementList(name="fonts") public List<TemplateFont> fonts;
    @ElementList(name="sides") public List<TemplateSide> sides;

    public int getCopies()                    { return _copies; }
    public void setCopies(int copies)         { _copies = copies; }
    public String getUUID()                   { return _senderUUID; }
    public void setUUID(String uuid)          { _senderUUID = uuid; }
    public int getCardSource()                { return _cardSource; }
    public void setCardSource(int cardSource) { _cardSource = cardSource; }
}
