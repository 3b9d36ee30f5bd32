package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Internal use only.
 * <p>
 * Helpers for W3C DOM XML: reading parts of the XML a printer answers with, and writing it.
 */
public class XmlUtil {

	/**
	 * Writes an element and everything under it as indented XML text, without an XML declaration.
	 * @param element the element to write
	 * @return the XML text
	 * @throws TransformerException if the element cannot be written
	 */
	public static String xmlToString(Element element) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * @param xml the XML
	 * @param tag the element name, such as <code>OBJECT-DATA</code>
	 * @param name the value of the element's <code>NAME</code> attribute
	 * @return the first element <code>tag</code> named <code>name</code>
	 * @throws SAXException if the XML cannot be parsed
	 * @throws IOException if the XML cannot be read
	 * @throws ParserConfigurationException if no XML parser is available
	 * @throws ZebraIllegalArgumentException if no such element exists
	 */
	public static Node getDataAtNamedNode(InputStream xml, String tag, String name) throws SAXException, IOException, ParserConfigurationException, ZebraIllegalArgumentException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(xml);
		NodeList nodes = document.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (name.equals(element.getAttribute("NAME"))) {
				return element;
			}
		}
		throw new ZebraIllegalArgumentException("No " + tag + " named " + name + " in the printer's answer");
	}

	/**
	 * @param node a node, or null
	 * @param defaultValue given when the node is null
	 * @return the text the node holds
	 */
	public static String getTextContent(Node node, String defaultValue) {
		return node == null ? defaultValue : node.getTextContent();
	}

	private XmlUtil() {
	}
}
