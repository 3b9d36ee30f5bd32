package com.zebra.sdk.printer.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Internal use only.
 * <p>
 * Turns XML label data into CSV. Each child element of the root is one label; each child element
 * of a label is one field, named by its <code>name</code> attribute or else by its tag, holding
 * its text. So <code>&lt;labels&gt;&lt;label&gt;&lt;variable name="city"&gt;Oslo&lt;/variable&gt;&lt;/label&gt;&lt;/labels&gt;</code>
 * and <code>&lt;labels&gt;&lt;label&gt;&lt;city&gt;Oslo&lt;/city&gt;&lt;/label&gt;&lt;/labels&gt;</code>
 * both give the CSV <code>city</code> / <code>Oslo</code>. The first CSV row names the fields, in
 * the order they first appear; a label without a field gets an empty value.
 */
public class XmlToCsvConverter {

	/**
	 * @param xml the XML data
	 * @return the CSV data, UTF-8
	 * @throws IOException if the XML cannot be read
	 * @throws SAXException if it is not well-formed XML
	 * @throws ParserConfigurationException if no XML parser is available
	 */
	public static InputStream convert(InputStream xml) throws IOException, SAXException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Label data names no external entities or DTDs; none are fetched.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		Element root = factory.newDocumentBuilder().parse(xml).getDocumentElement();

		List<String> columns = new ArrayList<String>();
		List<Map<String, String>> labels = new ArrayList<Map<String, String>>();
		for (Element label : children(root)) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (Element field : children(label)) {
				String name = field.hasAttribute("name") ? field.getAttribute("name") : field.getTagName();
				if (!columns.contains(name)) {
					columns.add(name);
				}
				fields.put(name, field.getTextContent().trim());
			}
			labels.add(fields);
		}

		StringBuilder csv = new StringBuilder();
		appendRow(csv, columns);
		for (Map<String, String> fields : labels) {
			List<String> row = new ArrayList<String>();
			for (String column : columns) {
				row.add(fields.containsKey(column) ? fields.get(column) : "");
			}
			appendRow(csv, row);
		}
		return new ByteArrayInputStream(csv.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) n);
			}
		}
		return elements;
	}

	/** Quotes a value holding a comma, quote or line end, doubling its quotes (RFC 4180). */
	private static void appendRow(StringBuilder csv, List<String> values) {
		for (int i = 0; i < values.size(); i++) {
			String v = values.get(i);
			if (v.contains(",") || v.contains("\"") || v.contains("\n") || v.contains("\r")) {
				v = "\"" + v.replace("\"", "\"\"") + "\"";
			}
			csv.append(i > 0 ? "," : "").append(v);
		}
		csv.append("\r\n");
	}

	private XmlToCsvConverter() {
	}
}
