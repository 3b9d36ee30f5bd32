package com.zebra.sdk.common.card.commandline.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.printer.discovery.NetworkDiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.util.internal.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A handler for discovery events that will instead of showing interactive feedback, will either
 * return a simple printer list via IP, or an XML list or JSON array of all discovered data.
 */
public class CommandLineDiscoHandler implements DiscoveryHandler {

    private final List<DiscoveredPrinter> printers;
    private final boolean isXML;
    private final boolean isJson;
    /**
     * Counts finished discoveries. Results are printed only when this count equals
     * numberOfDiscoveriesOccuring exactly, so finishes past that count print nothing.
     */
    private int numberOfDiscoveriesFinished = 0;
    /**
     * Defaults to one discovery. Call the setter before any discovery finishes, or the equality
     * check compares against the wrong target.
     */
    private int numberOfDiscoveriesOccuring = 1;

    /**
     * Creates a new handler for handling the discovery requests.
     * @param isXML force the handler to print the response in XML format.
     * @param isJson force the handler to print the response in JSON format.
     */
    public CommandLineDiscoHandler(boolean isXML, boolean isJson, int numberOfDiscoveriesOccuring) {
        this.isXML = isXML;
        this.isJson = isJson;
        printers = new ArrayList<>();
    }

    /**
     * Sets the number of discoveries that are occurring.
     * @param numberOfDiscoveriesOccuring the number of discoveries to wait for before printing the results.
     */
    public void setNumberOfDiscoveriesOccuring(int numberOfDiscoveriesOccuring) {
        this.numberOfDiscoveriesOccuring = numberOfDiscoveriesOccuring;
    }

    @Override
    public void foundPrinter(DiscoveredPrinter printer) {
        Map<String, String> data = printer.getDiscoveryDataMap();
        // Case-sensitive substring test. Printers whose MODEL text does not contain "ZXP" are
        // dropped and appear in no output format.
        if (data.get("MODEL").contains("ZXP"))  {
            printers.add(printer);
        }
    }

    @Override
    public void discoveryFinished() {
        // Any failure here, including an invalid XML element name or a failed timeout restore, is
        // printed as its message and is not passed back to the discovery caller.
        try {
            numberOfDiscoveriesFinished++;
            if (numberOfDiscoveriesFinished == numberOfDiscoveriesOccuring) {
                // XML wins when both XML and JSON were requested.
                if (isXML) {
                    System.out.println(XmlUtil.xmlToString(createXMLDocument())); // Create XML string and output it
                } else if (isJson) {
                    System.out.println(getJsonDiscoData());
                } else {
                    System.out.println(getPrinterAddresses());
                }
            }
            // Runs after every finished discovery, not only the last one.
            resetDefaultTimeout();
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }
    }

    /**
     * Sets the timeout back to the default.
     */
    private void resetDefaultTimeout() throws IllegalArgumentException, DiscoveryException {
        // Parameters are read before the restore so that the other fields can be written back as
        // they were. Only the timeout takes its default value.
        DiscoveryConfiguration config = NetworkDiscoveryConfiguration.getParameters();
        NetworkDiscoveryConfiguration.restoreDefaultParameters();
        config.timeout = NetworkDiscoveryConfiguration.getParameters().timeout;
        NetworkDiscoveryConfiguration.setParameters(config);
    }

    /**
     * Captures the disco data into JSON that will be printed out to the screen.
     */
    protected String getJsonDiscoData() {
        List<Map<String, String>> printerData = new ArrayList<>();

        for (DiscoveredPrinter printer : printers) {
            Map<String, String> data = printer.getDiscoveryDataMap();
            printerData.add(data);
        }

        try {
            // INDENT_OUTPUT gives multi-line JSON. With no printers the result is "[]".
            return JacksonObjectMapperFactory.getInstance().enable(SerializationFeature.INDENT_OUTPUT).writeValueAsString(printerData);
        } catch (JsonProcessingException e) {
            // Serialization errors come back as plain text, so they print to stdout like a normal
            // result.
            return e.getLocalizedMessage();
        }
    }

    /**
     * Simply creates a new line delimited String containing all of the printer addresses
     */
    private String getPrinterAddresses() {
        StringBuilder builder = new StringBuilder();
        for (DiscoveredPrinter printer : printers) {
            // Each address ends with "\n" and println adds another, so the output ends with a
            // blank line. With no printers a single empty line prints.
            builder.append(printer.address).append("\n");
        }
        return builder.toString();
    }

    /**
     * Generates an XML element for the discovered printers.
     * @throws ParserConfigurationException in the case of error to configure document builder
     */
    private Element createXMLDocument() throws ParserConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("DISCOVERED_PRINTERS");

        for (DiscoveredPrinter printer : printers) {
            Element printerElement = doc.createElement("PRINTER");
            Map<String, String> data = printer.getDiscoveryDataMap();

            for (String key : data.keySet()) {
                // Keys are trimmed and used as element names. A key that is not a legal XML name
                // makes createElement throw a DOMException, which discoveryFinished catches and
                // prints.
                Element printerDataElement = doc.createElement(key.trim());
                printerDataElement.appendChild(doc.createTextNode(data.get(key)));
                printerElement.appendChild(printerDataElement);
            }
            rootElement.appendChild(printerElement);
        }

        return rootElement;
    }

    @Override
    public void discoveryError(String message) {
        // Errors are printed only. They do not count toward numberOfDiscoveriesFinished.
        System.out.println("Discovery Error: " + message);
    }
}
