/*
 * Lists the files stored on a ZPL printer by sending a directory-listing command that answers in
 * XML, then parsing each OBJECT element into a PrinterFilePropertiesZpl entry. Both
 * retrieveFileNames variants send the same command over the connection held by FileUtilA and wait
 * with 3000 ms timeouts. They differ only in whether the parsed list is filtered by extension
 * before the names are extracted.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileUtilZpl extends FileUtilA {

    public FileUtilZpl(Connection connection) {
        super(connection);
    }

    @Override
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
        PrinterCommandImpl printerCommand = new PrinterCommandImpl(ZPLUtilities.PRINTER_GET_DIR_LISTING_XML);
        // Both timeouts are fixed at 3000 ms here rather than taken from the connection, and the
        // reply is decoded with the platform default charset.
        String dirListingXmlStr = new String(printerCommand.sendAndWaitForResponse(printerConnection, 3000, 3000));
        PrinterFilePropertiesList filePropertiesList = extractFilePropertiesFromDirResult(dirListingXmlStr);
        return filePropertiesList.getFileNamesFromProperties();
    }

    @Override
    public PrinterFilePropertiesList extractFilePropertiesFromDirResult(String dirListXml) throws ZebraIllegalArgumentException{
        PrinterFilePropertiesList printerFilePropertiesList = new PrinterFilePropertiesList();
        // The XML string is re-encoded with the platform default charset before parsing.
        InputStream inputStream = new ByteArrayInputStream(dirListXml.getBytes());
        // Parse, I/O and configuration errors are rethrown as ZebraIllegalArgumentException with
        // only the original message.
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the printer response
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);

            // getElementsByTagName searches the whole document in order, so OBJECT elements at any
            // depth are collected; a listing with none yields an empty list.
            NodeList nodeList = document.getElementsByTagName("OBJECT");
            for (int n = 0; n < nodeList.getLength(); n++) {
                Node node = nodeList.item(n);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    // Each entry takes MEMORY-LOCATION, the first child's text and TYPE; if either
                    // attribute or the child is absent, getNamedItem or getFirstChild returns null
                    // and a NullPointerException escapes instead of ZebraIllegalArgumentException.
                    PrinterFilePropertiesZpl zplFileProperties = new PrinterFilePropertiesZpl(
                            element.getAttributes().getNamedItem("MEMORY-LOCATION").getNodeValue(),
                            node.getFirstChild().getNodeValue(),
                            element.getAttributes().getNamedItem("TYPE").getNodeValue());
                    printerFilePropertiesList.add(zplFileProperties);
                }
            }
        } catch (SAXException saxException) {
            throw new ZebraIllegalArgumentException(saxException.getMessage());
        } catch (IOException ioException) {
            throw new ZebraIllegalArgumentException(ioException.getMessage());
        } catch (ParserConfigurationException parserConfigurationException) {
            throw new ZebraIllegalArgumentException(parserConfigurationException.getMessage());
        }
        return printerFilePropertiesList;
    }

    @Override
    public String[] retrieveFileNames(String[] extensions) throws ZebraIllegalArgumentException, ConnectionException{
        PrinterCommandImpl printerCommand = new PrinterCommandImpl(ZPLUtilities.PRINTER_GET_DIR_LISTING_XML);
        String dirListingXmlStr = new String(printerCommand.sendAndWaitForResponse(printerConnection, 3000, 3000));
        // The whole listing is parsed before filterByExtension narrows it, so a malformed entry
        // fails the call even if its extension would be filtered out.
        PrinterFilePropertiesList printerFilePropertiesList = extractFilePropertiesFromDirResult(dirListingXmlStr).filterByExtension(extensions);
        return printerFilePropertiesList.getFileNamesFromProperties();
    }
}
