package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.comm.snmp.internal.Snmp;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.common.card.utilities.internal.ZxpUtils;
import com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException;
import com.zebra.sdk.settings.internal.SettingType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Turns a discovery reply into DiscoveredCardPrinterNetwork entries. ZXP replies are completed
 * with an SNMP status query to the same address.
 */
public class DiscoveredCardPrinterNetworkFactory {

	private static final int ZXP_SNMP_DELAY = 250;
	private static final int ZXP_SNMP_MAX_ATTEMPTS = 20;
	
	//SNMP Query strings and delay
	private static final String ZXP_EXTENDED_STATUS_OID = "1.3.6.1.4.1.10642.8.1.1.44.1";
	private static final int    ZXP_EXTENDED_STATUS_OID_MIN_LENGTH = 371;

	/**
	 * Create a list of all available discovered network printers based on the given printer 
	 * type, address and port on which it was discovered, and the data packet returned. 
	 *
	 * @param printerType The card printer type (ZXP or Zmotif)
	 * @param addressPort The address and port on which the card printer was discovered
	 * @param dataPacket The data packet containing the discovery information
	 * @return List<DiscoveredCardPrinterNetwork> representing the list of all available discovered card printers
	 *
	 * @throws DiscoveryPacketDecodeException If the printer type is missing or the data packet is empty
	 */
	public static List<DiscoveredCardPrinterNetwork> getDiscoveredNetworkPrinters(PrinterType printerType, String addressPort, String dataPacket)
			throws DiscoveryPacketDecodeException 
	{
		List<DiscoveredCardPrinterNetwork> discoveredPrinters = new ArrayList<DiscoveredCardPrinterNetwork>();

		// addressPort is not checked here; it must contain '/' or the substring below throws.
		if ((printerType == null) || (dataPacket == null) || (dataPacket.isEmpty()))	{
			throw new DiscoveryPacketDecodeException("Unable to parse the supplied discovery packet due to an invalid discovery packet length");
		}
		
		// The PrinterId contains the IP address and port as a single string.  Parse these 
		// two values out so that each detection can be created appropriately.
		String address	  	  = addressPort.substring(0, addressPort.indexOf("/"));
		// E.g. "host/161" gives address "host" and port "161".
		String portNumber 	  = addressPort.substring(addressPort.indexOf("/") + 1);

		HashMap<String, String> discoveredPrinterMap = null;
		
		if (printerType == PrinterType.ZMOTIF) {
			// Packets of 16 characters or fewer produce no map, so an empty list is returned.
			if (dataPacket.length() > 16) {
				discoveredPrinterMap = createMapFromXmlData(dataPacket);
			}
		}
		else if (printerType == PrinterType.ZXP) {
			String[] binaryData = new String[2];
			binaryData[0] = new String(dataPacket.replace(":", ""));
			// Blocks while polling the printer over SNMP until a full-length status reply arrives.
			binaryData[1] = new String(getZxpDeviceStatusInfo(address));			
			discoveredPrinterMap = ZxpUtils.createZxpMapFromBinaryData(binaryData);
		}

		if (discoveredPrinterMap != null) {
			discoveredPrinterMap.put("ADDRESS", 	  address);
			// A reply from port 161, the SNMP port, is stored as 9100, so getConnection never
			// opens TCP to 161.
			discoveredPrinterMap.put("PORT_NUMBER",    portNumber.equals("161") ? "9100" : portNumber);

			DiscoveredCardPrinterNetwork dpn = new DiscoveredCardPrinterNetwork(discoveredPrinterMap);
			discoveredPrinters.add(dpn);
		}

		return discoveredPrinters;
	}
	
	/**
	 * Retrieve the ZXP Device Status Information by polling the given IP address.
	 * Polling is repeated until the response reaches the minimum expected length
	 * or the attempt limit is reached;
	 * if the query fails, whatever data is held at that point is returned.
	 *
	 * @param address The IPv4 address
	 * @return data The device status data
	 */
	private static String getZxpDeviceStatusInfo(String address) {
		
		String    data		   = "";
		int       attempts     = 0;
		
		while (true) {
			Utilities.wait(ZXP_SNMP_DELAY);

			Snmp aZxpSnmp = new Snmp("public", "public", SettingType.STRING);

			try {
				data = aZxpSnmp.get(address, ZXP_EXTENDED_STATUS_OID);
				// Shorter replies are dropped and the query repeats after another 250 ms wait,
				// up to ZXP_SNMP_MAX_ATTEMPTS attempts; the last reply is then used as is.
				if (data.length() < ZXP_EXTENDED_STATUS_OID_MIN_LENGTH && ++attempts < ZXP_SNMP_MAX_ATTEMPTS)
					continue;

				data	 = data.replace("0x", "");
				data     = data.replace(":", "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// After an exception, this returns the last reply received: either a short, unstripped
			// reply or an empty string.
			return data;
		}
	}
	
	 /**
     * Creates a map from the supplied document response.
     *
     * @param discoveredPrinterData	  XML data (string) returned by the printer device
     *
     * @return HashMap<String, String> representing the key value pairs of the supplied document
     */
	private static HashMap<String, String> createMapFromXmlData(String discoveredPrinterData) {
		String key;
		String value;

		HashMap<String, String> discoveredPrinterMap = new LinkedHashMap<String, String>();

		try {
			// The data comes from the network, so external entities and DTDs are not resolved
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(new StringReader(discoveredPrinterData));
			
			// Parent nodes, each containing the settings of one printer
			List<Node> printerRoot = document.selectNodes("//Printers/Printer");

			if (!printerRoot.isEmpty()) {
				for (Iterator<Node> iter		= printerRoot.iterator(); iter.hasNext();) {
					Element settingElement  = (Element) iter.next();

					Iterator<Element> it = settingElement.elementIterator();
					while (it.hasNext()) {
						Element subSetElement = it.next();
						key   = subSetElement.getName();
						value = subSetElement.getTextTrim();

						// Locale.US keeps the upper-casing the same under every default locale.
						// With several Printer elements, later values overwrite earlier ones under
						// the same key.
						discoveredPrinterMap.put(key.toUpperCase(Locale.US), value);
					}
				}
			}
		} catch (Exception ex) {
			// A parse failure returns whatever entries were added, possibly none; the result is
			// never null.
			ex.printStackTrace();
		}

		return discoveredPrinterMap;
	}
}
