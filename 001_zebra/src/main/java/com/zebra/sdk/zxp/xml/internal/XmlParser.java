package com.zebra.sdk.zxp.xml.internal;

import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zxp.common.internal.Debug;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Static utilities for parsing XML
 *
 */
public class XmlParser
{
  static String parentElement = "";
  static Map<String, Setting> settingsLut = new LinkedHashMap<String,Setting>();

  /** Creates a map of configuration fields to configuration XML nodes based on the PrinterConfiguration XML string.
   * @param configXml A String describing a PrinterConfiguration.xml document.
   * @return Map<String, Setting>, a map where String is parsed from XML element nodes and the Setting holds
   *                              the element's attributes.
   */
  public static Map<String, Setting> buildSettingsLutMap(String configXml)
  {
      // A new map is made on every call, so a map returned earlier is not changed by later calls.
      settingsLut = new LinkedHashMap<String,Setting>();

      try
      {
          Document doc = parseText(configXml);
          Element root = doc.getRootElement();

          // The root name must be set before the walk, because each key is cut using its length.
          parentElement = root.getName();

          settingsLutTreeWalk(root);
      } catch (Exception ex)
      {
          // Parse or walk errors are only logged. The caller gets an empty or partly filled map,
          // never null.
          Debug.print(Debug.stackTraceToString(ex), Debug.DataLogType.Error);
      }

      return settingsLut;
  }

  /**
   * Parses the XML text without resolving external entities or DTDs.
   * @param text The XML text
   * @return The parsed document
   * @throws DocumentException if the text is not well-formed XML
   */
  private static Document parseText(String text) throws DocumentException
  {
      SAXReader reader = new SAXReader();
      // Any external entity or DTD resolves to empty input, so parsing never fetches or depends on
      // it.
      reader.setEntityResolver(new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId) {
              return new InputSource(new StringReader(""));
          }
      });
      return reader.read(new StringReader(text));
  }

  /**
   *  Method to walk a configuration XML document from the root node through all children and collect each element's attributes.
   * @param xmlElement The current XML element
   */
  private static void settingsLutTreeWalk(Element xmlElement) {
      // Text and other non-element nodes are counted here but skipped below.
      for (int i = 0, size = xmlElement.nodeCount(); i < size; i++)
        {
            Node node = xmlElement.node(i);
            if (node instanceof Element)
            {
                String xmlNodeHeirarchy = node.getUniquePath();

                Setting setting = new Setting();
                parseConfigXmlNodeAttributes(node, setting);

                /* Turn the path of the document into a key with only the fields following the parent element,
                 * e.g. /PrinterXML/Printer/Features/photoCard becomes Printer.Features.photoCard
                 * Only elements with text, or with no content at all, are added.
                 */
                String key = xmlNodeHeirarchy.substring(parentElement.length() + 2/*trim the '//'*/,
                        xmlNodeHeirarchy.length()).replace("/", ".");

                boolean isEmptyNode = ((Element)node).getText().trim().isEmpty();
                // A key is stored only for an element with non-blank direct text, or with no
                // content at all. An element holding only child elements or whitespace gives no
                // key, but its children are still walked.
                if (!isEmptyNode || !node.hasContent()) {
                    settingsLut.put(key, setting);
                }

                // Recursion comes after the put, so the LinkedHashMap keeps parents before their
                // children in document order.
                settingsLutTreeWalk((Element) node);
            }
        }
    }

    /**
     *  Method to parse an XML "node" to assign its attributes to the setting object.
     * @param settingsNode The XML element whose attributes are read
     * @param setting The setting that receives the attributes
     */
    private static void parseConfigXmlNodeAttributes(Node settingsNode, Setting setting) {
        // Min and max are kept apart until all attributes are read, so a complete pair replaces
        // any "range" attribute wherever it appears.
        String minString = null;
        String maxString = null;
        int attributeCount = ((Element) settingsNode).attributeCount();
        if (attributeCount > 0) {
            for (int count = 0; count < attributeCount; count++) {
                Attribute attr = ((Element) settingsNode).attribute(count);
                String attrName = attr.getName();

                if (attrName.equalsIgnoreCase("min")) {
                    minString = attr.getText();
                } else if (attrName.equalsIgnoreCase("max")) {
                    maxString = attr.getText();
                } else if (attrName.equalsIgnoreCase("access")) {
                    setting.setAccess(attr.getText());
                } else if (attrName.equalsIgnoreCase("type")) {
                    setting.setType(attr.getText());
                } else if (attrName.equalsIgnoreCase("range")) {
                    setting.setRange(attr.getText());
                } else if (attrName.equalsIgnoreCase("archive")) {
                    setting.setArchive("true".equals(attr.getText()));
                }

            }

            // build the range string from min-max attributes
            if (minString != null && maxString != null) {
                // For example, min="0" and max="255" give "0-255". Locale.US keeps the format
                // independent of the default locale.
                setting.setRange(String.format(Locale.US, "%s-%s", minString, maxString));
            }
        }
    }

  /**
   * Creates a map of configuration fields to configuration XML nodes based on the JobSettings XML string.
   * @param configXml A String describing a JobSettings XML document.
   * @return Map<String, Setting>, a map where String is parsed from XML element nodes and the Setting holds
   *                              the element's text value and attributes.
   */
  public static Map<String, Setting> buildJobControlSettingsMap(String configXml)
  {
      // This local map leaves the static settingsLut untouched, but parentElement is still shared.
      Map<String, Setting> settingsLut = new LinkedHashMap<String,Setting>();
      try
      {
          Document doc = parseText(configXml);
          Element root = doc.getRootElement();

          parentElement = root.getName();

          jobSettingsTreeWalk(root, settingsLut);

      } catch (Exception ex)
      {
          // Errors are only logged, and whatever was collected before the failure is returned.
          Debug.print(Debug.stackTraceToString(ex), Debug.DataLogType.Error);
      }

      return settingsLut;
  }

    /**
     *  Method to parse a jobSettings document and give its nodes and values from the root node to all children.
     * @param xmlElement The current XML element
     * @param settingsLut The lookup table we're filling in.
     */
    private static void jobSettingsTreeWalk(Element xmlElement, Map<String, Setting> settingsLut) {
        for (int i = 0, size = xmlElement.nodeCount(); i < size; i++)
        {
            Node node = xmlElement.node(i);
            if (node instanceof Element)
            {
                String xmlNodeHeirarchy = node.getUniquePath();
                // The offset removes the leading slash, the root name and the slash after it. With
                // root "JobSettings" (11 characters), 13 characters are cut, so
                // "/JobSettings/Job/copies" becomes "Job.copies".
                String key = xmlNodeHeirarchy.substring(parentElement.length() + 2/*trim the '//'*/,
                        xmlNodeHeirarchy.length()).replace("/", ".");

                String value = ((Element)node).getText().trim();
                boolean isEmptyNode = value.isEmpty();
                // The same rule as the configuration walk: store only elements with text or no
                // content at all.
                if (!isEmptyNode || !node.hasContent()) {
                    Setting setting = new Setting();
                    setting.setValue(value);
                    // Attributes are applied after the value is set.
                    parseJobSettingsNodeAttributes(node, setting);
                    settingsLut.put(key, setting);
                }
                jobSettingsTreeWalk((Element) node, settingsLut);
            }
        }
    }

    /**
     *  Method to parse an XML "node" to assign its attributes to the setting object.
     * @param settingsNode The XML element whose attributes are read
     * @param setting The setting that receives the attributes
     */
    private static void parseJobSettingsNodeAttributes(Node settingsNode, Setting setting) {
        int attributeCount = ((Element) settingsNode).attributeCount();
        if (attributeCount > 0) {
            for (int count = 0; count < attributeCount; count++) {
                Attribute attr = ((Element) settingsNode).attribute(count);
                String attrName = attr.getName();

                if (attrName.equalsIgnoreCase("access")) {
                    setting.setAccess(attr.getText());
                } else if (attrName.equalsIgnoreCase("type")) {
                    setting.setType(attr.getText());
                } else if (attrName.equalsIgnoreCase("range")) {
                    setting.setRange(attr.getText());
                } else if (attrName.equalsIgnoreCase("archive")) {
                    setting.setArchive("true".equals(attr.getText()));
                }
            }
        }
    }
}
