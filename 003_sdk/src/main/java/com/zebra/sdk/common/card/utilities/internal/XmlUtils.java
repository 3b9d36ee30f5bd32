/*
 * Parses XML text and writes it back out as a string, either pretty-printed or on one line, with
 * or without the XML declaration; it also checks whether text parses at all. Each format overload
 * fills in defaults (UTF-8, declaration on, newlines on) and delegates to the five-argument
 * format. Both parsing paths get their reader from newSecureReader, so external entities and DTD
 * loading are switched off wherever the parser supports it. A parse failure in format reaches the
 * caller as DocumentException, while isValidXml turns it into false.
 */
package com.zebra.sdk.common.card.utilities.internal;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlUtils {
    public static String format(String source) throws DocumentException, IOException {
        return format(source, "UTF-8", true, true);
    }
    
    public static String format(String source, boolean includeXmlDecl, boolean newlines) throws DocumentException, IOException {
        return format(source, "UTF-8", includeXmlDecl, newlines);
    }
    
    public static String format(String source, String encoding) throws DocumentException, IOException {
        return format(source, encoding, true, true);
    }
    
    public static String format(String source, String encoding, boolean includeXmlDecl) throws DocumentException, IOException {
        return format(source, encoding, includeXmlDecl, true);
    }
    
    public static String format(String source, String encoding, boolean includeXmlDecl, boolean newlines) throws DocumentException, IOException {
        OutputFormat of;
        Document document = null;
        XMLWriter writer = null;
        StringWriter stringWriter = null;
        
        // Parsing comes before any output settings are built, so malformed input throws here and
        // nothing is written.
        document = newSecureReader().read(new StringReader(source));
        stringWriter = new StringWriter();
        
        if (newlines) {
            of = OutputFormat.createPrettyPrint();
        } else {
            // Without newlines a plain OutputFormat is used and line breaks are turned off, so the
            // document is written on one line.
            of = new OutputFormat();
            of.setNewlines(false);
        }
        
        // Keep the whitespace of the actual XML text.
        of.setTrimText(false);
        
        if (includeXmlDecl) {
            if (newlines) {
                // The line break after the declaration is turned off only in pretty-print mode;
                // without newlines the default is left unchanged.
                of.setNewLineAfterDeclaration(false);
            }
            
            of.setSuppressDeclaration(false);
        } else {
            of.setSuppressDeclaration(true);
        }
        
        // The output is a Java String, so the encoding only names the charset in the declaration
        // and encodes no bytes here.
        of.setEncoding(encoding);
        writer = new XMLWriter(stringWriter, of);
        writer.write(document);
        
        return stringWriter.toString();
    }
    
    public static boolean isValidXml(String xml) {
        boolean valid = true;
        
        try {
            final SAXReader reader = newSecureReader();
            // With validation off, only well-formedness is checked, not conformance to a DTD or
            // schema.
            reader.setValidation(false);
            // Any failure gives false, including a null argument.
            reader.read(new StringReader(xml));
        } catch (Exception e) {
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Creates a reader that does not resolve external entities or load external DTDs.
     * Features the underlying parser does not support are skipped.
     */
    private static SAXReader newSecureReader() {
        SAXReader reader = new SAXReader();
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        for (String feature : features) {
            try {
                reader.setFeature(feature, false);
            } catch (SAXException e) {
                // parser does not support this feature
            }
        }
        return reader;
    }
}
