package com.zebra.sdk.util.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Internal use only.
 * <p>
 * Reads parts of the XML a printer answers with.
 */
public class XmlUtil {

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
