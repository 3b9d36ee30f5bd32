package com.zebra.sdk.common.card.utilities.internal;

import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * General purpose XML utility methods
 */
public class XmlUtils {

    /**
     * Formats XML document data
     * @param xml The XML document contents
     * @return A string containing the formatted XML document or the original XML if unable to format correctly
     */
    public static String format(String xml) {
        // Defaults are UTF-8, with the declaration written and pretty printing on.
        return format(xml, "UTF-8", true, true);
    }

    /**
     * Formats XML document data
     * @param xml The XML document contents
     * @param suppressDeclarationFlag Set whether to include the <?xml declaration?> element
     * @param trimText Set whether to pretty print the output
     * @return A string containing the formatted XML document or the original XML if unable to format correctly
     */
    public static String format(String xml, boolean suppressDeclarationFlag, boolean trimText) {
        return format(xml, "UTF-8", suppressDeclarationFlag, trimText);
    }

    /**
     * Formats XML document data
     * @param xml The XML document contents
     * @param encoding The encoding to use
     * @return A string containing the formatted XML document or the original XML if unable to format correctly
     */
    public static String format(String xml, String encoding) {
        return format(xml, encoding, true, true);
    }

    /**
     * Formats XML document data
     * @param xml The XML document contents
     * @param encoding The encoding to use
     * @param suppressDeclarationFlag Set whether to include the <?xml declaration?> element
     * @return A string containing the formatted XML document or the original XML if unable to format correctly
     */
    public static String format(String xml, String encoding, boolean suppressDeclarationFlag) {
        return format(xml, encoding, suppressDeclarationFlag, true);
    }
    
    /**
     * Formats XML document data
     * @param xml The XML document contents
     * @param encoding The encoding to use
     * @param suppressDeclarationFlag Set whether to include the <?xml declaration?> element
     * @param trimText Set whether to pretty print the output
     * @return A string containing the formatted XML document or the original XML if unable to format correctly
     */
    public static String format(String xml, String encoding, boolean suppressDeclarationFlag, boolean trimText) {
        StringWriter stringWriter = null;
        Document document = null;
        try {
            // Parse the XML text
            SAXReader reader = new SAXReader();
            // Set before read so external entities are not fetched while parsing.
            disableExternalEntities(reader);
            document = reader.read(new StringReader(xml));

            /* Write the XML to a string writer */
            stringWriter = new StringWriter();
            OutputFormat format = null;
            if (trimText) {
                format = OutputFormat.createPrettyPrint();
            } else {
                format = new OutputFormat();
                // Compact output: no line breaks are added between elements.
                format.setNewlines(false);
            }

            // Text content is never trimmed; trimText only chooses pretty or compact layout.
            format.setTrimText(false);

            // A true flag keeps the declaration in the output, and a false flag suppresses it.
            if (suppressDeclarationFlag) {
                if (trimText) {
                    format.setNewLineAfterDeclaration(false);
                }
                format.setSuppressDeclaration(false);
            } else {
                format.setSuppressDeclaration(true);
            }

            // Output is a String, so the encoding only names what the declaration says.
            format.setEncoding(encoding);
            XMLWriter writer = new XMLWriter(stringWriter, format);
            writer.write(document);

        } catch (Exception e) {
            // Any parse or write failure falls through to returning the input unchanged.
            Debug.print("XmlUtils::formatXml - Exception:" + Debug.stackTraceToString(e), Debug.DataLogType.Error);
            stringWriter = null;
        }

        /* If writing to string writer failed, return the original XML */
        if (stringWriter == null) {
            return xml;
        } else {
            return stringWriter.toString();
        }
    }

    /**
     * Determines if a string contains valid XML data
     *
     * NOTE: The method DOES NOT perform any additional validation checks
     *       outside of reading in as XML document!
     *
     *  DO NOT USE FOR VALIDATION!!
     *
     * @param xml   - Full XML string
     * @return      - True if read successfully as XML, false otherwise
     */
    public static boolean isValidXml(String xml)
    {
        boolean result = false;
        try
        {
            SAXReader reader = new SAXReader();
            // Only well-formedness is checked; no DTD or schema validation.
            reader.setValidation(false);
            disableExternalEntities(reader);
            // The string is parsed as characters, so any declared encoding is not applied.
            reader.read(new StringReader(xml));
            result = true;
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    /**
     * Turns off resolving of external entities where the underlying parser supports it
     */
    private static void disableExternalEntities(SAXReader reader)
    {
        // Each feature is set in its own try so that an unsupported one does not skip the other.
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (SAXException e)
        {
            // Feature not supported by this parser
        }
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            // Feature not supported by this parser
        }
    }
}
