package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.common.card.comm.internal.DeviceStream;
import com.zebra.sdk.common.card.comm.internal.SnmpUtil;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraPrinterZmotif;
import com.zebra.sdk.common.card.printer.ZebraPrinterZxp;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.zmotif.printer.internal.ZmotifPrinterImpl;
import com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter;
import com.zebra.sdk.zxp.printer.internal.ZxpPrinterImpl;
import com.zebra.sdk.zxp.printer.internal.ZxpZebraPrinter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * A factory class for the card printers. Not exposed in terms of API<br/>
 * This class represents a class-layer part of its internal API. <br/>
 * Methods with the same name may be overridden within child classes <br/>
 */
public class ZebraCardPrinterFactoryHelper {
	/**
	 * This map is cleared and then filled by SnmpUtil on every TCP type lookup. On a reused
	 * helper, only keys from the current device ID are present.
	 */
	private final Map<String, String> connectionAttributes = new LinkedHashMap<String, String>();
	/**
	 * A USB connection is recognised by its simple class name, not with instanceof, so a subclass
	 * with another name is not treated as USB.
	 */
	private static final String USB_CONNECTION_CLASS_NAME = "UsbConnection";
	/** The Android flavour's USB connection, told the same way. */
	private static final String USB_CARD_CONNECTION_CLASS_NAME = "UsbCardConnection";
	
    /**
     * Creates an instance of ZebraCardPrinter implementation, based on the given Connection object.
     * @param connection A Connection object
     * @return ZebraCardPrinter implementation object
     * @throws ConnectionException if type cannot be determined
     */
    public ZebraCardPrinter getInstance(Connection connection) throws ConnectionException {
        ZebraCardPrinter toRet;
        // The connection is converted first, so type detection and the returned printer both use
        // the printing channel of a MultichannelTcpConnection.
        connection = convertConnectionType(connection);
        // The result is null when the manufacturer string matches neither pattern.
        // getPrinterInstance then takes its else branch and builds a Zmotif printer.
        PrinterType printerType = getPrinterType(connection);
        toRet = getPrinterInstance(connection, printerType);

        return toRet;
    }
    
    /**
     * Creates an instance of ZmotifZebraPrinter implementation, based on the given Connection object.
     * Throws an exception if printer type is not Zmotif.
     * @param connection A Connection object
     * @return ZmotifZebraPrinter implementation object
     * @throws ConnectionException
     */
    public ZebraPrinterZmotif getZxpZmotifPrinter(Connection connection) throws ConnectionException {
	    connection = convertConnectionType(connection);
		throwExecptionOnInvalidPrinterType(connection, PrinterType.ZMOTIF);
		return new ZmotifPrinterImpl(connection);
    }
    
    /**
     * Creates an instance of ZmotifZebraPrinter implementation, based on the given ZebraCardPrinter object.
     * Throws an exception if printer type is not Zmotif.
     * @param zebraCardPrinter A ZebraCardPrinter object
     * @return ZmotifZebraPrinter implementation object
     * @throws ConnectionException
     */
    public ZebraPrinterZmotif createZxpZmotifPrinter(ZebraCardPrinter zebraCardPrinter) throws ConnectionException {
        // A printer built by getInstance already holds the converted connection, so no conversion
        // is done here. The type is read again from the device.
        throwExecptionOnInvalidPrinterType(zebraCardPrinter.getConnection(), PrinterType.ZMOTIF);
        return new ZmotifPrinterImpl(zebraCardPrinter);
    }
    
    /**
     * Creates an instance of ZebraPrinterZxp implementation, based on the given Connection object.
     * Throws an exception if printer type is not Zxp.
     * @param connection A Connection object
     * @return ZebraCardPrinter implementation object
     * @throws ConnectionException
     */
    public ZebraPrinterZxp getZxpS3Printer(Connection connection) throws ConnectionException {
	    connection = convertConnectionType(connection);
		throwExecptionOnInvalidPrinterType(connection, PrinterType.ZXP);
		return new ZxpPrinterImpl(connection);
    }
    
    /**
     * Creates an instance of ZebraPrinterZxp implementation, based on the given ZebraCardPrinter object.
     * Throws an exception if printer type is not Zxp.
     * @param zebraCardPrinter A ZebraCardPrinter object
     * @return ZebraCardPrinter implementation object
     * @throws ConnectionException
     */
    public ZebraPrinterZxp createZxpS3Printer(ZebraCardPrinter zebraCardPrinter) throws ConnectionException {
    	throwExecptionOnInvalidPrinterType(zebraCardPrinter.getConnection(), PrinterType.ZXP);
    	return new ZxpPrinterImpl(zebraCardPrinter);
    }
    
    /**
     * Instantiate appropriate ZebraCardPrinter implementation instance.
     * @param connection A Connection object
     * @param printerType A PrinterType enum value
     * @return ZebraCardPrinter implementation object
     * @throws ConnectionException in case of an error occurring while setting the connection timeout
     */
    private ZebraCardPrinter getPrinterInstance(Connection connection, PrinterType printerType) throws ConnectionException {
        ZebraCardPrinterA zebraCardPrinter;

        if (printerType == PrinterType.ZXP) {
            ((ConnectionI)connection).setMaxTimeoutForRead(DeviceStream.ZXP_MAX_READ_TIMEOUT_MS);
            zebraCardPrinter = new ZxpZebraPrinter(connection);
        } else {
            ((ConnectionI)connection).setMaxTimeoutForRead(DeviceStream.ZMOTIF_MAX_READ_TIMEOUT_MS);
            zebraCardPrinter = new ZmotifZebraPrinter(connection);
        }

        return zebraCardPrinter;
    }

    /**
     * Determines printer type (PrinterType) for the given Connection object.
     * @param connection A Connection object
     * @return The appropriate PrinterType enum value
     * @throws ConnectionException if unable to determine printer type.
     */
    protected PrinterType getPrinterType(Connection connection) throws ConnectionException {
        PrinterType toRet = null;
        String connectionClassName = connection.getClass().getSimpleName();

        // Anonymous Connection classes have an empty simple name and are rejected here.
        if (!StringUtils.isNullOrEmpty(connectionClassName)) {
            String manufacturer = "";
            manufacturer = getManufacturer(connection, connectionClassName);
            // The manufacturer is null for connections that are neither TcpConnection nor named
            // UsbConnection, and for a TCP device ID without an MFG key.
            if(manufacturer != null) {
	            // Matching is a case-insensitive substring test. A manufacturer that matches
	            // neither pattern leaves the result null instead of throwing.
	            if (manufacturer.toLowerCase().contains("zebra digital card printer")) {
	                toRet = PrinterType.ZMOTIF;
	            } else if (manufacturer.toLowerCase().contains("zebra card printer")) {
	                toRet = PrinterType.ZXP;
	            }
            }else {
            	throw new ConnectionException("Unable to determine printer type");
            }
        }else {
        	throw new ConnectionException("Unable to determine printer type");
        }
        
        return toRet;
    }

    /**
     * Get the printer manufacturer
     * 
     * @param connection
     *            A Connection object
     * @param connectionClassName
     * 			  class name e.g TCP or Bluetooth, etc
     * @return manufacturer
     * @throws ConnectionException 
     */
    private String getManufacturer(Connection connection, String connectionClassName) throws ConnectionException {
		String manufacturer = null;
		if (connection instanceof TcpConnection) {
			String connectionName = connection.getSimpleConnectionName();
			// The simple connection name is used as the SNMP target, so this lookup needs network
			// access to the device in addition to the printer connection.
			String iEEE1284DeviceId = getIEEE1284DeviceId(connectionName);
			connectionAttributes.clear();
			SnmpUtil.addDeviceIdArtributesToMap(connectionAttributes, iEEE1284DeviceId);
			// MFG is the manufacturer key of an IEEE 1284 device ID string.
			manufacturer = connectionAttributes.get("MFG");
		} else if (connectionClassName.equals(USB_CONNECTION_CLASS_NAME) || connectionClassName.equals(USB_CARD_CONNECTION_CLASS_NAME)) {
			manufacturer = ((ConnectionI) connection).getManufacturer();
		}
		return manufacturer;

    }
    
    /**
     * Get the token that identifies the device over TCP
     * @param connectionName the address of the device
     * @return the IEEE 1284 device id read over SNMP
     * @throws ConnectionException 
     */
    protected String getIEEE1284DeviceId(String connectionName) throws ConnectionException {
		String iEEE1284DeviceId = "";
		String iEEE1284DeviceIdOID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";
		String snmpReadCommunityName = "public";
		try {
			SnmpUtil m = new SnmpUtil(snmpReadCommunityName, 2, 1500);
			iEEE1284DeviceId = m.get(connectionName, iEEE1284DeviceIdOID);
		} catch (IOException e1) {
			// Only the localized message is carried over. The original IOException is not attached
			// as the cause.
			throw new ConnectionException(e1.getLocalizedMessage());
		}
		
		return iEEE1284DeviceId;
    }

	/**
     * Detects if the given connection is {@link MultichannelTcpConnection}.
     * If that's true returns its printing channel.
     * Otherwise returns the given connection object.
     * @param connection A Connection object
     * @return The given connection object or a printing channel 
     * connection object if the type was {@link MultichannelTcpConnection}
     */
    private Connection convertConnectionType(Connection connection) {
        Connection toRet = connection;
        if (connection instanceof MultichannelTcpConnection) {
            // The printing channel replaces the multichannel connection. Callers of getInstance,
            // getZxpZmotifPrinter and getZxpS3Printer never see the original object.
            toRet = ((MultichannelTcpConnection)connection).getPrintingChannel();
        }

        return toRet;
    }

    /**
     * Checks the printer type of the given printer and throws
     * a connection exception if the printer's type is not the type
     * that was expected.
     * @param connection A Connection object
     * @param expectedType The expected printer type
     * @throws ConnectionException
     */
    private void throwExecptionOnInvalidPrinterType(Connection connection, PrinterType expectedType) throws ConnectionException {
        PrinterType type = getPrinterType(connection);
        // An unrecognised type (null) is rejected as well. This differs from getInstance, which
        // falls back to Zmotif.
        boolean isInvalid = type == null || type != expectedType;
        if (isInvalid) {
            throw new ConnectionException("Invalid printer type");
        }
    }
}
