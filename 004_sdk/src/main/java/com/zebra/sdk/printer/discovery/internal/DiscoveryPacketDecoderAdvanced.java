/*
 * Decodes a raw advanced discovery packet, a byte array whose fields sit at fixed offsets and
 * sizes, into a string-keyed map that is handed to DiscoveredPrinterNetwork. The public getter
 * first checks the array length, then getDiscoveryDataMap calls one private reader per field. Each
 * reader either indexes the shared rawDiscoveryPacket array directly or passes an offset and size
 * to PacketParsingUtil. Enum-valued fields are mapped through intToEnum or getEnumSetFromBitmask,
 * and the map stores sets as comma-joined strings, enums through toString and numbers through
 * String.valueOf. The array is the only state held, so each call re-reads it from scratch.
 */
package com.zebra.sdk.printer.discovery.internal;

import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;
import com.zebra.sdk.util.internal.PacketParsingUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The DiscoveryPacketDecoderAdvanced class takes in a byte array that is the raw values of the discovery protocol packet.
 * The packet is parsed based on location offset and size values.
 * <p>
 * A {@link DiscoveredPrinterNetwork} object is created containing all of the information contained in the discovery packet.
 */
public class DiscoveryPacketDecoderAdvanced
{

	/**
	 * Byte offsets from the start of the packet and field lengths in bytes. Each OFFSET plus its
	 * SIZE equals the next OFFSET, so the fields run back to back from offset 8 through offset
	 * 401; for example, 8 + 5 = 13 for the system name. Fields without a SIZE constant are single
	 * bytes read by direct indexing. Bytes 0 to 2 and 5 to 7 are not read by this class.
	 */
	private static final int 
		DISCOVERY_VERSION_OFFSET = 3,
		ADVANCED_PACKET_FORMAT_OFFSET = 4,
		COMPANY_ABBERVIATION_OFFSET = 8,
		COMPANY_ABBERVIATION_SIZE = 5,
		SYSTEM_NAME_OFFSET = 13, // hostname
		SYSTEM_NAME_SIZE = 63,
		PRODUCT_NAME_OFFSET = 76,
		PRODUCT_NAME_SIZE = 32,
		FW_VERSION_OFFSET = 108,
		FW_VERSION_SIZE = 16,
		LOCATION_OFFSET = 124,
		LOCATION_SIZE = 36,
		ERRORS_SEGMENT0_OFFSET = 160,
        ERRORS_SEGMENT0_SIZE = 4,
        ERRORS_SEGMENT1_OFFSET = 164,
        ERRORS_SEGMENT1_SIZE = 4,
        ERRORS_SEGMENT2_OFFSET = 168,
        ERRORS_SEGMENT2_SIZE = 4,
        WARNINGS_SEGMENT0_OFFSET = 172,
        WARNINGS_SEGMENT0_SIZE = 4,
        WARNINGS_SEGMENT1_OFFSET = 176,
        WARNINGS_SEGMENT1_SIZE = 4,
        WARNINGS_SEGMENT2_OFFSET = 180,
        WARNINGS_SEGMENT2_SIZE = 4,
		AVAILABLE_INTERFACES_BITFIELD_OFFSET = 184,
		AVAILABLE_INTERFACES_BITFIELD_SIZE = 4,
		DEVICE_UNIQUE_ID_OFFSET = 188,
		DEVICE_UNIQUE_ID_SIZE = 32,
		DNS_DOMAIN_OFFSET = 220,
		DNS_DOMAIN_SIZE = 100,
		ACTIVE_INTERFACE_OFFSET = 320,
		ACTIVE_INTERFACE_SIZE = 4,
		MAC_ADDRESS_OFFSET = 324,
		MAC_ADDRESS_SIZE = 6,
		IP_ACQUISITION_PROTO_OFFSET = 330,
		IP_ACQUISITION_PROTO_SIZE = 2,
		IP_ADDRESS_OFFSET = 332,
		IP_ADDRESS_SIZE = 4,
		SUBNET_MASK_OFFSET = 336,
		SUBNET_MASK_SIZE = 4,
		GATEWAY_MASK_OFFSET = 340,
		GATEWAY_MASK_SIZE = 4,
		PORT_OFFSET = 344,
		PORT_SIZE = 2,
		AVAILABLE_PROTOCOLS_OFFSET = 346,
		AVAILABLE_PROTOCOLS_SIZE = 2,
		PRIMARY_LANGUAGE_OFFSET = 348,
		PRIMARY_LANGUAGE_SIZE = 4,
		AVAILABLE_LANGUAGES_BITFIELD_OFFSET = 352,
		AVAILABLE_LANGUAGES_BITFIELD_SIZE = 4,
		AVAILABLE_SECONDARY_LANGUAGES_BITFIELD_OFFSET = 356,
		AVAILABLE_SECONDARY_LANGUAGES_BITFIELD_SIZE = 4,
		DOTS_PER_MM_OFFSET = 360,
		DOTS_PER_MM_SIZE = 2,
		DOTS_PER_DOT_ROW_OFFSET = 362,
		DOTS_PER_DOT_ROW_SIZE = 2, 
		LABEL_LENGTH_OFFSET = 364,
		LABEL_LENGTH_SIZE = 2,
		LABEL_WIDTH_OFFSET = 366,
		LABEL_WIDTH_SIZE = 2,
		DARKNESS_OFFSET = 368,
		DARKNESS_SIZE = 2, 
		MEDIA_TYPE_OFFSET = 370,
		MEDIA_TYPE_SIZE = 2,
		PRINT_METHOD_OFFSET = 372,
		PRINT_METHOD_SIZE = 2,
		PRINT_MODE_OFFSET = 374,
		PRINT_MODE_SIZE = 2,
		ODOMETER_TOTAL_OFFSET = 376,
		ODOMETER_TOTAL_SIZE = 4,
		ODOMETER_MARKER_ONE_OFFSET = 380,
		ODOMETER_MARKER_ONE_SIZE = 4,
		ODOMETER_MARKER_TWO_OFFSET = 384,
		ODOMETER_MARKER_TWO_SIZE = 4,
		NUM_OF_LABELS_IN_BATCH_OFFSET = 388,
		NUM_OF_LABELS_IN_BATCH_SIZE = 2,
		LABELS_QUEUED_OFFSET = 390,
		LABELS_QUEUED_SIZE = 2, 
		ZBI_ENABLED_OFFSET = 392,
		ZBI_ENABLED_SIZE = 1,
		ZBI_STATE_OFFSET = 393,
		ZBI_STATE_SIZE = 1,
		ZBI_MAJOR_VERSION_OFFSET = 394,
		ZBI_MINOR_VERSION_OFFSET = 395,
		PRINT_HEAD_WIDTH_OFFSET = 396,
		PRINT_HEAD_WIDTH_SIZE = 2,
		JSON_PORT_OFFSET = 398,
		JSON_PORT_SIZE = 2,
		LINK_OS_MAJOR_VER_OFFSET = 400,
		LINK_OS_MINOR_VER_OFFSET = 401;
				
	/**
	 * Minimum size of the discovery packet.
	 */
	private static final int MIN_PACKET_SIZE = ZBI_MINOR_VERSION_OFFSET + 1;
	
	/*
	 * The raw discovery packet.
	 */
	private byte[] rawDiscoveryPacket = null;

    /**
     * The <code>DiscoveryPacketDecoderAdvanced</code> receives 
     * a byte[] that is the raw values of the discovery protocol packet.
     * 
     * @param rawDiscoveryPacket The discovery packet as raw bytes
     */
	public DiscoveryPacketDecoderAdvanced(byte[] rawDiscoveryPacket) {
		// Keeps the caller's array reference without copying or checking it. Nothing is parsed
		// until getDiscoveredPrinterNetworkAdvanced runs, so a null or short array fails only
		// then, and later changes the caller makes to the array show up in later decodes.
		this.rawDiscoveryPacket = rawDiscoveryPacket;
	}	
	
    /**
     * Creates an instance of {@link DiscoveredPrinterNetwork} containing the discovery data for the printer.
     * 
     * @return A DiscoveredPrinterNetwork object
     * @throws DiscoveryPacketDecodeException If the byte array received was too small.
     */
	public DiscoveredPrinterNetwork getDiscoveredPrinterNetworkAdvanced() throws DiscoveryPacketDecodeException {
		// MIN_PACKET_SIZE is 396, which covers offsets 0 through 395, the ZBI minor version byte,
		// so a 395-byte packet is rejected. Offsets 396 to 401 are not covered by this check; they
		// are read only when the version byte at offset 4 is at least 1 or 2. A null array throws
		// NullPointerException here rather than the decode exception.
		if (rawDiscoveryPacket.length < MIN_PACKET_SIZE) {
			throw new DiscoveryPacketDecodeException(
					"Unable to parse the supplied discovery packet due to an invalid discovery packet length");
		}
		
		// A fresh map is built on every call, so repeated calls re-read the current contents of
		// the array.
		return new DiscoveredPrinterNetwork(getDiscoveryDataMap());
	}			
	
    /**
     * The <code>getDiscoveryDataMap</code> method returns a 
     * map containing the decoded Discovery values.  The map can
     * then be used by a <code>DiscoveredPrinterNetwork</code> class to
     * populate its values.
     * 
     * @return A map of all supported discovery attributes.
     * @see DiscoveredPrinterNetwork
     */
	private HashMap<String, String> getDiscoveryDataMap() {
		HashMap<String, String> discoveryDataMap = new HashMap<String, String>();
		// Read once up front because this value decides below which version-specific keys are
		// added.
		int advancedDiscoveryPacketVer = getAdvancedDiscoveryVer();

		discoveryDataMap.put("PORT_NUMBER", String.valueOf(getPort()));
		discoveryDataMap.put("DISCOVERY_VER", String.valueOf(getDiscoveryVersion()));
		discoveryDataMap.put("ADVANCED_DISCOVERY_VER", String.valueOf(advancedDiscoveryPacketVer));
		// DNS_NAME here and SYSTEM_NAME further down both come from the same 63-byte system name
		// field, so the two keys always hold equal strings.
		discoveryDataMap.put("DNS_NAME", getSystemName());
		discoveryDataMap.put("ADDRESS", getIpAddress());
		discoveryDataMap.put("COMPANY_ABBREVIATION", getCompanyAbbreviation());
		discoveryDataMap.put("PRODUCT_NAME", getProductName());
        discoveryDataMap.put("FIRMWARE_VER", getFirmwareVersion());
        discoveryDataMap.put("HARDWARE_ADDRESS", getMacAddress());
        // Stored as the string true or false; it is false only when the acquisition protocol
        // decodes to STATIC.
        discoveryDataMap.put("USING_NET_PROTOCOL", getUsingNetProtocol() ? "true" : "false");
        discoveryDataMap.put("SUBNET_MASK", getSubnetMask());
        discoveryDataMap.put("GATEWAY", getGateway());
        discoveryDataMap.put("SYSTEM_NAME", getSystemName());
        discoveryDataMap.put("ZBI_ENABLED", getZbiEnabled() ? "true" : "false");
        discoveryDataMap.put("ODOMETER_TOTAL_LABEL_COUNT", String.valueOf(getOdometerTotalLabelCount()));
        discoveryDataMap.put("ODOMETER_MEDIAMARKER_COUNT_ONE", String.valueOf(getOdometerMarkerCountOne()));
        discoveryDataMap.put("ODOMETER_MEDIAMARKER_COUNT_TWO", String.valueOf(getOdometerMarkerCountTwo()));
        discoveryDataMap.put("NUMBER_LABELS_REMAIN_IN_BATCH", String.valueOf(getNumberOfLabelsRemainingInBatch()));
        discoveryDataMap.put("NUMBER_LABELS_QUEUED", String.valueOf(getNumberOfLabelsQueued()));
        discoveryDataMap.put("ZBI_MAJOR_VER", String.valueOf(getZbiMajorVersion()));
        discoveryDataMap.put("ZBI_MINOR_VER", String.valueOf(getZbiMinorVersion()));
        discoveryDataMap.put("DOTS_PER_MM", String.valueOf(getDotsPerMM()));
        discoveryDataMap.put("DOTS_PER_ROW", String.valueOf(getDotsPerDotRow()));
        discoveryDataMap.put("LABEL_LENGTH", String.valueOf(getLabelLength()));
        discoveryDataMap.put("LABEL_WIDTH", String.valueOf(getLabelWidth()));
        discoveryDataMap.put("DARKNESS", String.valueOf(getDarkness()));
        // getPortStatus decodes the error segments itself, so the error bitfields are parsed twice
        // per map: once here and once for the ERRORS key.
        discoveryDataMap.put("PORT_STATUS", getPortStatus().toString());
        discoveryDataMap.put("PRINT_MODE", getPrintMode().toString());
        discoveryDataMap.put("ZBI_STATE", getZbiState().toString());
        discoveryDataMap.put("PRINT_METHOD", getPrintMethod().toString());
        discoveryDataMap.put("PRINTER_MEDIA_TYPE", getMediaType().toString());
        discoveryDataMap.put("ACTIVE_NETWORK_INTERFACE", getCurrentlyActiveNetworkInterface().toString());
        discoveryDataMap.put("PRIMARY_LANGUAGE", getPrimaryLanguage().toString());
        discoveryDataMap.put("IP_ACQUISITION_PROTOCOL", getIpAcquisitionProtocol().toString());
        // Kept in a local because the same string is stored again under SERIAL_NUMBER at the end.
        String deviceUniqueID = getDeviceUniqueId();
        discoveryDataMap.put("DEVICE_UNIQUE_ID", deviceUniqueID);
        discoveryDataMap.put("DNS_DOMAIN", getDnsDomain());
        discoveryDataMap.put("LOCATION", getLocation());
        // Each set becomes a comma-joined string of its members' toString values, or an empty
        // string when the set is empty.
        discoveryDataMap.put("AVAILABLE_LANGUAGES", iterateSetAndStringConcatValues(getAvailableLanguages()));
        discoveryDataMap.put("AVAILABLE_NETWORK_PROTOCOLS", iterateSetAndStringConcatValues(getAvailableNetworkProtocols()));
        discoveryDataMap.put("SECONDARY_PRINTER_LANGUAGE", iterateSetAndStringConcatValues(getAvailableSecondaryLanguages()));
        discoveryDataMap.put("ERRORS", iterateSetAndStringConcatValues(getErrors()));
        discoveryDataMap.put("WARNINGS", iterateSetAndStringConcatValues(getWarnings()));
        discoveryDataMap.put("AVAILABLE_INTERFACES", iterateSetAndStringConcatValues(getAvailableInterfaces()));
        discoveryDataMap.put("SERIAL_NUMBER", deviceUniqueID);

        // Version 0 packets get no PRINT_HEAD_WIDTH key at all; version 1 and up add it from
        // offsets 396 to 397.
        if (advancedDiscoveryPacketVer >= 1) {
		    discoveryDataMap.put("PRINT_HEAD_WIDTH", String.valueOf(getPrintHeadWidth()));
        }

        // Version 2 and up also add the JSON port and the two Link-OS version bytes, so a version
        // 1 map lacks these three keys.
        if (advancedDiscoveryPacketVer >= 2) {
        	discoveryDataMap.put("JSON_PORT_NUMBER", String.valueOf(getJsonPort()));
        	discoveryDataMap.put("LINK_OS_MAJOR_VER", String.valueOf(getLinkOsMajorVer()));
        	discoveryDataMap.put("LINK_OS_MINOR_VER", String.valueOf(getLinkOsMinorVer()));
        }

        // Empty defaults for attributes that are not parsed from the advanced packet.
        discoveryDataMap.put("PRODUCT_NUMBER", "");
        discoveryDataMap.put("PORT_NAME", "");
        discoveryDataMap.put("DATE_CODE", "");

		return discoveryDataMap;
	}	

    /**
     * Returns false only when the decoded acquisition protocol is STATIC; every other decoded
     * value counts as true.
     */
    private boolean getUsingNetProtocol() {
    	return getIpAcquisitionProtocol() != IPAquisitionProtocol.STATIC;
	}
	
    /**
     * Joins with a bare comma and no spaces, adding the separator only when another element
     * follows, so a two-error set gives "Media Out,Head Open" with no trailing comma. Order
     * follows the set's iterator, which for the EnumSet built by getErrors is declaration order.
     */
    private String iterateSetAndStringConcatValues(Set<?> s) {
		StringBuilder sb = new StringBuilder();
		Iterator<?> i = s.iterator();
		while (i.hasNext()){
			sb.append(i.next().toString());
			if(i.hasNext()){
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Each 4-byte segment is matched only against constants tagged with the same segment number.
	 * With the shown constants only segment 2 can yield entries; a segment 2 value of 5 sets bits
	 * 1 and 4 and gives {MEDIA_OUT, HEAD_OPEN}. Segments 0 and 1 never add anything, because
	 * NONE's bit value is 0 and no constant uses segment 1.
	 */
	private Set<PrinterError> getErrors() {
        int segment0Value = PacketParsingUtil.parseInteger(rawDiscoveryPacket, ERRORS_SEGMENT0_OFFSET, ERRORS_SEGMENT0_SIZE);
        int segment1Value = PacketParsingUtil.parseInteger(rawDiscoveryPacket, ERRORS_SEGMENT1_OFFSET, ERRORS_SEGMENT1_SIZE);
        int segment2Value = PacketParsingUtil.parseInteger(rawDiscoveryPacket, ERRORS_SEGMENT2_OFFSET, ERRORS_SEGMENT2_SIZE);
        // Since these values are in segments, create separate enum sets and combine them into one.
        Set<PrinterError> retVal = PrinterError.getEnumSetFromBitmask(0, segment0Value);
        retVal.addAll(PrinterError.getEnumSetFromBitmask(1, segment1Value));
        retVal.addAll(PrinterError.getEnumSetFromBitmask(2, segment2Value));
		return retVal;
	}	

	/**
	 * Built the same way as getErrors, but PrinterWarning's only constant has bit value 0, so
	 * every segment yields an empty set and the WARNINGS key is always an empty string.
	 */
	private Set<PrinterWarning> getWarnings() {

        int segment0Value = PacketParsingUtil.parseInteger(rawDiscoveryPacket, WARNINGS_SEGMENT0_OFFSET, WARNINGS_SEGMENT0_SIZE);
        int segment1Value = PacketParsingUtil.parseInteger(rawDiscoveryPacket, WARNINGS_SEGMENT1_OFFSET, WARNINGS_SEGMENT1_SIZE);
        int segment2Value = PacketParsingUtil.parseInteger(rawDiscoveryPacket, WARNINGS_SEGMENT2_OFFSET, WARNINGS_SEGMENT2_SIZE);
        Set<PrinterWarning> warningSet = PrinterWarning.getEnumSetFromBitmask(0, segment0Value);
        warningSet.addAll(PrinterWarning.getEnumSetFromBitmask(1, segment1Value));
        warningSet.addAll(PrinterWarning.getEnumSetFromBitmask(2, segment2Value));

		return warningSet;
	}

	/**
	 * The checks run in a fixed priority, so when several errors are set the first match wins:
	 * {MEDIA_OUT, HEAD_OPEN} gives DOOR_OPEN, and {MEDIA_OUT, PAPER_FEED_ERROR} gives PAPER_OUT.
	 */
	private PrinterPortStatus getPortStatus() {
        Set<PrinterError> errorSet = getErrors();

        if (errorSet.contains(PrinterError.HEAD_OPEN)) {
            return PrinterPortStatus.DOOR_OPEN;
        } else if (errorSet.contains(PrinterError.MEDIA_OUT)) {
            return PrinterPortStatus.PAPER_OUT;
        } else if (errorSet.contains(PrinterError.PAPER_FEED_ERROR)) {
            return PrinterPortStatus.PAPER_JAMMED;
        } else if (errorSet.size() == 0) {
            return PrinterPortStatus.ONLINE;
        }

        return PrinterPortStatus.PRINTER_ERROR;
	}

	private ZbiState getZbiState() {
        int zbiStateValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, ZBI_STATE_OFFSET, ZBI_STATE_SIZE);
        return ZbiState.intToEnum(zbiStateValue);
	}	

	/**
	 * Returns the raw Java byte, which is signed, so a stored value of 200 comes back as -56. The
	 * major version getter below behaves the same way.
	 */
	private int getZbiMinorVersion(){
		return rawDiscoveryPacket[ZBI_MINOR_VERSION_OFFSET];
	}	

	private int getZbiMajorVersion() {
		return rawDiscoveryPacket[ZBI_MAJOR_VERSION_OFFSET];
	}	

	private boolean getZbiEnabled() {
        return PacketParsingUtil.parseBoolean(rawDiscoveryPacket, ZBI_ENABLED_OFFSET, ZBI_ENABLED_SIZE);
	}	

	private int getNumberOfLabelsQueued() {
        return PacketParsingUtil.parseInteger(rawDiscoveryPacket, LABELS_QUEUED_OFFSET, LABELS_QUEUED_SIZE);
	}	

	private int getNumberOfLabelsRemainingInBatch() {
        return PacketParsingUtil.parseInteger(rawDiscoveryPacket, NUM_OF_LABELS_IN_BATCH_OFFSET, NUM_OF_LABELS_IN_BATCH_SIZE);
	}	

	private int getOdometerMarkerCountTwo() {
        return PacketParsingUtil.parseInteger(rawDiscoveryPacket, ODOMETER_MARKER_TWO_OFFSET, ODOMETER_MARKER_TWO_SIZE);
	}	

	private int getOdometerMarkerCountOne() {
        return PacketParsingUtil.parseInteger(rawDiscoveryPacket, ODOMETER_MARKER_ONE_OFFSET, ODOMETER_MARKER_ONE_SIZE);
	}	

	private int getOdometerTotalLabelCount() {
        return PacketParsingUtil.parseInteger(rawDiscoveryPacket, ODOMETER_TOTAL_OFFSET, ODOMETER_TOTAL_SIZE);
	}	

	private PrintMode getPrintMode() {
		int printModeValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, PRINT_MODE_OFFSET, PRINT_MODE_SIZE);
		return PrintMode.intToEnum(printModeValue);
	}

	private PrintMethod getPrintMethod() {
		int printMethodValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, PRINT_METHOD_OFFSET, PRINT_METHOD_SIZE);
		return PrintMethod.intToEnum(printMethodValue);
	}

	private PrinterMediaType getMediaType() {
        int mediaTypeValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, MEDIA_TYPE_OFFSET, MEDIA_TYPE_SIZE);
        return PrinterMediaType.intToEnum(mediaTypeValue);

	}	

	/**
	 * The 2-byte value is narrowed to short, so values above 32767 wrap to negative; for example,
	 * 40000 becomes -25536. The label width, label length, dots-per-row and dots-per-mm getters
	 * below cast the same way.
	 */
	private short getDarkness() {
        return (short) PacketParsingUtil.parseInteger(rawDiscoveryPacket, DARKNESS_OFFSET, DARKNESS_SIZE);
	}	

	private short getLabelWidth() {
        return (short) PacketParsingUtil.parseInteger(rawDiscoveryPacket, LABEL_WIDTH_OFFSET, LABEL_WIDTH_SIZE);
	}	

	private short getLabelLength() {
        return (short) PacketParsingUtil.parseInteger(rawDiscoveryPacket, LABEL_LENGTH_OFFSET, LABEL_LENGTH_SIZE);
	}	

	private short getDotsPerDotRow() {
        return (short) PacketParsingUtil.parseInteger(rawDiscoveryPacket, DOTS_PER_DOT_ROW_OFFSET, DOTS_PER_DOT_ROW_SIZE);
	}	

	private short getDotsPerMM() {
        return (short) PacketParsingUtil.parseInteger(rawDiscoveryPacket, DOTS_PER_MM_OFFSET, DOTS_PER_MM_SIZE);
	}	

	/**
	 * Unlike the primary language, the three language and protocol fields are bitmasks, so each
	 * can name several members at once.
	 */
	private Set<SecondaryPrinterLanguage> getAvailableSecondaryLanguages() {
        int secondaryLanguagesValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, AVAILABLE_SECONDARY_LANGUAGES_BITFIELD_OFFSET, AVAILABLE_SECONDARY_LANGUAGES_BITFIELD_SIZE);
        return SecondaryPrinterLanguage.getEnumSetFromBitmask(secondaryLanguagesValue);
	}	

	private Set<NetworkProtocol> getAvailableNetworkProtocols() {
        int networkProtocolValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, AVAILABLE_PROTOCOLS_OFFSET, AVAILABLE_PROTOCOLS_SIZE);
        return NetworkProtocol.getEnumSetFromBitmask(networkProtocolValue);
	}

	private Set<DiscoveredPrinterLanguage> getAvailableLanguages() {
        int availableLanguagesValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, AVAILABLE_LANGUAGES_BITFIELD_OFFSET, AVAILABLE_LANGUAGES_BITFIELD_SIZE);
        return DiscoveredPrinterLanguage.getEnumSetFromBitmask(availableLanguagesValue);
	}

	/**
	 * Uses the same 4-byte width as the available-languages bitfield, but is mapped as one value
	 * through intToEnum rather than as a set of bits.
	 */
	private DiscoveredPrinterLanguage getPrimaryLanguage() {
        int primaryLanguageValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, PRIMARY_LANGUAGE_OFFSET, PRIMARY_LANGUAGE_SIZE);       
        return DiscoveredPrinterLanguage.intToEnum(primaryLanguageValue);
	}	

	private int getPort() {
		return PacketParsingUtil.parseInteger(rawDiscoveryPacket, PORT_OFFSET, PORT_SIZE);
	}	

	/**
	 * The subnet mask and gateway below go through the same parseAddress call, each on its own
	 * 4-byte field.
	 */
	private String getIpAddress() {
        return PacketParsingUtil.parseAddress(rawDiscoveryPacket, IP_ADDRESS_OFFSET, IP_ADDRESS_SIZE);
	}	

	private IPAquisitionProtocol getIpAcquisitionProtocol() {
		int ipAcquisitionProtocolInput = PacketParsingUtil.parseInteger(rawDiscoveryPacket, IP_ACQUISITION_PROTO_OFFSET, IP_ACQUISITION_PROTO_SIZE);       
        return IPAquisitionProtocol.intToEnum(ipAcquisitionProtocolInput);
	}	

	/**
	 * The 6-byte hardware address is formatted by parseGeneralByte rather than read as text like
	 * the name fields.
	 */
	private String getMacAddress() {
		return PacketParsingUtil.parseGeneralByte(rawDiscoveryPacket, MAC_ADDRESS_OFFSET, MAC_ADDRESS_SIZE);
	}	

	/**
	 * The active interface is read as one 4-byte integer and mapped to a single value, whereas
	 * getAvailableInterfaces treats its own 4-byte field as a bitmask.
	 */
	private PrinterInterface getCurrentlyActiveNetworkInterface() {
		return parseNetworkInterface(rawDiscoveryPacket, ACTIVE_INTERFACE_OFFSET, ACTIVE_INTERFACE_SIZE);
	}	

	private String getDnsDomain() {
		return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, DNS_DOMAIN_OFFSET, DNS_DOMAIN_SIZE);
	}

    private String getDeviceUniqueId() {
        return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, DEVICE_UNIQUE_ID_OFFSET, DEVICE_UNIQUE_ID_SIZE);
    }	
	
	private Set<PrinterInterface> getAvailableInterfaces() {
        int availableInterfacesValue = PacketParsingUtil.parseInteger(rawDiscoveryPacket, AVAILABLE_INTERFACES_BITFIELD_OFFSET, AVAILABLE_INTERFACES_BITFIELD_SIZE);
        return PrinterInterface.getEnumSetFromBitmask(availableInterfacesValue);
	}

	private String getLocation() {
		return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, LOCATION_OFFSET, LOCATION_SIZE);
	}

	private String getFirmwareVersion() {
		return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, FW_VERSION_OFFSET, FW_VERSION_SIZE);
	}

	private String getProductName() {
		return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, PRODUCT_NAME_OFFSET, PRODUCT_NAME_SIZE);
	}

	private String getSystemName() {
		return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, SYSTEM_NAME_OFFSET, SYSTEM_NAME_SIZE);
	}	

	private String getCompanyAbbreviation() {
		return PacketParsingUtil.parseGeneralString(rawDiscoveryPacket, COMPANY_ABBERVIATION_OFFSET, COMPANY_ABBERVIATION_SIZE);
	}
	
	private String getSubnetMask() {
		return PacketParsingUtil.parseAddress(rawDiscoveryPacket, SUBNET_MASK_OFFSET, SUBNET_MASK_SIZE);
	}	

	private String getGateway() {
		return PacketParsingUtil.parseAddress(rawDiscoveryPacket, GATEWAY_MASK_OFFSET, GATEWAY_MASK_SIZE);
	}
	
	/**
	 * Unlike the ZBI version getters, the single-byte version fields from here on pass the byte
	 * through byte2int.
	 */
	private int getDiscoveryVersion(){
		return PacketParsingUtil.byte2int(rawDiscoveryPacket[DISCOVERY_VERSION_OFFSET]);
	}	

	/**
	 * This field, the JSON port and the Link-OS bytes lie at offsets 396 and up, beyond
	 * MIN_PACKET_SIZE, and are reached only through the version checks in getDiscoveryDataMap.
	 */
	private int getPrintHeadWidth() {
		return PacketParsingUtil.parseInteger(rawDiscoveryPacket, PRINT_HEAD_WIDTH_OFFSET, PRINT_HEAD_WIDTH_SIZE);
	}

	private int getJsonPort() {
		return PacketParsingUtil.parseInteger(rawDiscoveryPacket, JSON_PORT_OFFSET, JSON_PORT_SIZE);
	}

	private int getLinkOsMajorVer(){
		return PacketParsingUtil.byte2int(rawDiscoveryPacket[LINK_OS_MAJOR_VER_OFFSET]);
	}

	private int getLinkOsMinorVer(){
		return PacketParsingUtil.byte2int(rawDiscoveryPacket[LINK_OS_MINOR_VER_OFFSET]);
	}
	
	/**
	 * Reads the byte at offset 4; a value of 1 or more enables the print head width, and 2 or more
	 * also enables the JSON and Link-OS fields.
	 */
	private int getAdvancedDiscoveryVer(){
		return PacketParsingUtil.byte2int(rawDiscoveryPacket[ADVANCED_PACKET_FORMAT_OFFSET]);
	}	
	
	/**
	 * Takes the buffer as a parameter instead of using the field, although its only caller passes
	 * rawDiscoveryPacket.
	 */
	private PrinterInterface parseNetworkInterface(byte[] buffer, int offset, int size) {
		return PrinterInterface.intToEnum(PacketParsingUtil.parseInteger(buffer, offset, size));
	}

}
