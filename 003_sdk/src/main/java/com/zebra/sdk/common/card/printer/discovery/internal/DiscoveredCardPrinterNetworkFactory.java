package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.comm.internal.SnmpUtil;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.utilities.internal.ZxpUtils;
import com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Factory for creating DiscoveredCardPrinterNetwork objects
 */
public class DiscoveredCardPrinterNetworkFactory {

	// Sleep interval between SNMP "getZXPDeviceStatus" calls
	private static final int ZXP_SNMP_DELAY = 250; 
	private static final int ZXP_SNMP_MAX_ATTEMPTS = 20;

	// ZXP Extended Printer Status OID
	private static final String ZXP_EXTENDED_STATUS_OID = "1.3.6.1.4.1.10642.8.1.1.44.1";

	// Minimum valid status string length
	private static final int ZXP_EXTENDED_STATUS_OID_MIN_LENGTH = 371;

	public static List<DiscoveredCardPrinterNetwork> getDiscoveredNetworkPrinters(PrinterType printerTypeBeingDiscovered, 
			String ipAddrAndPort, String discoveryDataValue) throws Exception {

		List<DiscoveredCardPrinterNetwork> discoveries = new ArrayList<DiscoveredCardPrinterNetwork>();

		// A null type or empty data is rejected as a decode error instead of returning an empty
		// list.
		if (printerTypeBeingDiscovered == null || discoveryDataValue == null || discoveryDataValue.isEmpty()) {
			throw new DiscoveryPacketDecodeException("Unable to parse the supplied discovery packet due to an invalid discovery packet length");
		}
		HashMap<String, String> dataMap = null;
		String ipAddr = ipAddrAndPort.substring(0, ipAddrAndPort.indexOf("/"));
		String port = ipAddrAndPort.substring(ipAddrAndPort.indexOf("/") + 1);

		if (printerTypeBeingDiscovered == PrinterType.ZMOTIF) {
			// A Zmotif reply of 16 characters or fewer yields no map and so an empty result list.
			if (discoveryDataValue.length() > 16) {
				dataMap = createMapFromXmlData(discoveryDataValue);
			}
		} else if (printerTypeBeingDiscovered == PrinterType.ZXP) {
			// The ZXP map is built from the broadcast reply with colons removed, plus the extended
			// status fetched separately.
			String[] info = new String[2];
			info[0] = new String(discoveryDataValue.replace(":", ""));
			info[1] = new String(getZxpDeviceStatusInfo(ipAddr));
			dataMap = ZxpUtils.createZxpMapFromBinaryData(info);
		}

		if (dataMap != null) {
			// These are put after parsing so they replace any ADDRESS or PORT_NUMBER taken from
			// the reply.
			dataMap.put("ADDRESS", ipAddr);
			// Port 161 is the SNMP port the reply came from, so connections use 9100 instead; any
			// other port is kept.
			dataMap.put("PORT_NUMBER", port.equals("161") ? "9100" : port);
			DiscoveredCardPrinterNetwork discoPrinter = new DiscoveredCardPrinterNetwork(dataMap);
			discoveries.add(discoPrinter);
		}
		return discoveries;
	}

	/**
	 * The base discovery (broadcast) does not return a valid context unique to 
	 * ZXP models when conducting a auto detect.
	 * This function supplements missing data required for other SDK functions such as 
	 * get setting and model lookups. 
	 * Polls until a status of at least the minimum valid length is received.
	 * @param addr
	 * 			The IP address being supplemented with the extended status.
	 * @return The Extended status with "0x" prefixes and colons removed.
	 * @throws Exception 
	 */
	private static String getZxpDeviceStatusInfo(String addr) throws Exception {
		String retVal = "";
		int attempts = 0;
		// The query repeats, 250 ms apart, until the reply reaches 371 characters or the attempt
		// limit is reached; the last reply is then used as is.
		do {
			Sleeper.sleep(ZXP_SNMP_DELAY);
			retVal = new SnmpUtil("public", 2, 1500).get(addr, ZXP_EXTENDED_STATUS_OID);
		} while (retVal.length() < ZXP_EXTENDED_STATUS_OID_MIN_LENGTH && ++attempts < ZXP_SNMP_MAX_ATTEMPTS);
		return retVal.replace("0x", "").replace(":", "");
	}

	/**
	 * Translates a basic XML data block into values in a HashMap.
	 * @param discoveryDataValue The XML data to be parsed
	 * @return Tag and Value pairs from the salient XML nodes
	 * @throws DocumentException Input data was not properly formed
	 */
	private static HashMap<String, String> createMapFromXmlData (String discoveryDataValue) throws DocumentException {
		// LinkedHashMap keeps tags in document order; with several Printer elements, a repeated
		// tag keeps the last value.
		HashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		Document doc = null;
		// external entities and DTDs are not resolved for data received from the network
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		doc = reader.read(new StringReader(discoveryDataValue));
		List printers = doc.selectNodes("//Printers/Printer");
		if (!printers.isEmpty()) {
			for (Iterator iter = printers.iterator(); iter.hasNext();) {
				Element printer = (Element) iter.next();
				Iterator pIter = printer.elementIterator();
				while (pIter.hasNext()) {
					Element leaf = (Element) pIter.next();
					String tag = leaf.getName();
					String data = leaf.getTextTrim();
					// Locale.US keeps upper-casing independent of the default locale, so keys
					// match lookups such as "MODEL".
					dataMap.put(tag.toUpperCase(Locale.US), data);
				}
			}		
		}
		return dataMap;
	}
}
