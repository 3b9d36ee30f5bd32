package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.TcpCardConnection;
import com.zebra.sdk.common.card.comm.internal.SnmpUtil;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZmotifPrinter;
import com.zebra.sdk.common.card.printer.ZxpPrinter;
import com.zebra.sdk.common.card.utilities.internal.Debug;
import com.zebra.sdk.common.card.utilities.internal.ReflectionUtil;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.v5152.internal.Connection_5152;
import com.zebra.sdk.zmotif.printer.internal.ZebraPrinterZmotif;
import com.zebra.sdk.zmotif.printer.internal.ZmotifPrinterImpl;
import com.zebra.sdk.zxp.printer.internal.ZebraPrinterZxp;
import com.zebra.sdk.zxp.printer.internal.ZxpPrinterImpl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Chooses the card printer class by asking the device for its manufacturer string. It only works
 * with connections whose simple class name is TcpCardConnection or UsbCardConnection.
 */
public class ZebraCardPrinterFactoryHelper {
    private static final String USB_GET_MANUFACTURER_METHOD_NAME = "getManufacturer";
    private static final String TCP_CARD_CONNECTION_CLASS_NAME = "TcpCardConnection";
    private static final String USB_CARD_CONNECTION_CLASS_NAME = "UsbCardConnection";

    /**
     * Get an instance of a Card Printer, ZXP or Zmotif, determined
     * by the printer type at the IP address or USB port specified in the
     * {@link Connection}.
     * 
     * @param connection The {@link TcpCardConnection} or {@link UsbCardConnection} to
     *                   use in connecting to the Card Printer.
     *                   
     * @return A {@link ZebraCardPrinter} implementation.
     * 
     * @throws ConnectionException
     */
    public ZebraCardPrinter getInstance(Connection connection) throws ConnectionException {     
        // Order matters: validate the connection class, detect the type over the open connection,
        // record the type on the connection, then build the printer from it.
        checkConnectionType(connection);

        PrinterType printerType = getPrinterType(connection);
        // getPrinterType returns null when the manufacturer string matches neither known phrase.
        if (printerType == null) {
            throw new ConnectionException("Unsupported printer type.");            
        }

        // The type is stored on the connection before the printer object is constructed from it.
        setConnectionPrinterType(connection, printerType);

        // Create the card printer instance
        ZebraCardPrinter ch = getPrinterInstance(connection, printerType);

        return ch;
    }

    /**
     * Get an instance of a Zmotif Card Printer, as a {@link ZmotifPrinter} using a
     * {@link TcpCardConnection} or {@link UsbCardConnection} to a physical Zmotif 
     * printer.
     * 
     * @param connection The TCP or USB connection to the physical Zmotif printer 
     *                   to get the Zmotif printer instance for.
     *                   
     * @return A {@link ZmotifPrinter } implementation.
     * 
     * @throws ConnectionException
     */
    public ZmotifPrinter getZxpZmotifPrinter(Connection connection) throws ConnectionException {     
        checkConnectionType(connection);

        PrinterType printerType = getPrinterType(connection);
        // A ZXP device or an unrecognised one (null) is refused here; only ZMOTIF passes.
        if (printerType != PrinterType.ZMOTIF) {
            Debug.print(String.format("Invalid printer type [%s] for ZmotifPrinter object", String.valueOf(printerType)), Debug.DataLogType.Error);
            throw new ConnectionException("Invalid printer type.");
        }

        setConnectionPrinterType(connection, printerType);

        // Create the card printer instance
        ZmotifPrinter ch = new ZmotifPrinterImpl(connection);

        return ch;
    }

    /**
     * Get an instance of a Zmotif Card Printer, as a {@link ZmotifPrinter} using a <code>ZebraCardPrinter</code> instance
     * of a physical Zmotif printer.
     * 
     * @param zebraCardPrinter A Zmotif <code>ZebraCardPrinter</code>.
     *                   
     * @return A {@link ZmotifPrinter} implementation.
     * 
     * @throws ConnectionException
     */
    public ZmotifPrinter createZxpZmotifPrinter(ZebraCardPrinter zebraCardPrinter) throws ConnectionException {     
        // Reuses the existing printer's connection. getPrinterType opens it again and queries the
        // device a second time rather than trusting the existing object's class.
        Connection connection = zebraCardPrinter.getConnection();
        checkConnectionType(connection);

        PrinterType printerType = getPrinterType(connection);
        if (printerType != PrinterType.ZMOTIF) {
            Debug.print(String.format("Invalid printer type [%s] for ZmotifPrinter object", String.valueOf(printerType)), Debug.DataLogType.Error);
            throw new ConnectionException("Invalid printer type.");
        }

        setConnectionPrinterType(connection, printerType);

        // Create the card printer instance
        ZmotifPrinter ch = new ZmotifPrinterImpl(zebraCardPrinter);

        return ch;
    }

    /**
     * Get an instance of a ZXP Card Printer, as a {@link ZxpPrinter}, using a 
     * {@link TcpCardConnection} or {@link UsbCardConnection} to a physical ZXP 
     * printer.
     * 
     * @param connection The TCP or USB connection to the physical ZXP printer 
     *                   to get the ZXP printer instance for.
     *                   
     * @return A {@link ZxpPrinter} implementation.
     * 
     * @throws ConnectionException
     */
    public ZxpPrinter getZxpS3Printer(Connection connection) throws ConnectionException {     
        checkConnectionType(connection);

        PrinterType printerType = getPrinterType(connection);
        // Only ZXP passes; ZMOTIF or an unrecognised device (null) is refused.
        if (printerType != PrinterType.ZXP) {
            Debug.print(String.format("Invalid printer type [%s] for ZxpPrinter object", String.valueOf(printerType)), Debug.DataLogType.Error);
            throw new ConnectionException("Invalid printer type.");
        }

        setConnectionPrinterType(connection, printerType);

        // Create the card printer instance
        ZxpPrinter ch = new ZxpPrinterImpl(connection);

        return ch;
    }

    /**
     * Get an instance of a ZXP Card Printer, as a {@link ZxpPrinter}, using a <code>ZebraCardPrinter</code> 
     * instance of a physical ZXP printer.
     * 
     * @param zebraCardPrinter A ZXP <code>ZebraCardPrinter</code>.
     *                   
     * @return A {@link ZxpPrinter} implementation.
     * 
     * @throws ConnectionException
     */
    public ZxpPrinter createZxpS3Printer(ZebraCardPrinter zebraCardPrinter) throws ConnectionException {     
        Connection connection = zebraCardPrinter.getConnection();
        checkConnectionType(connection);

        PrinterType printerType = getPrinterType(connection);
        if (printerType != PrinterType.ZXP) {
            Debug.print(String.format("Invalid printer type [%s] for ZxpPrinter object", String.valueOf(printerType)), Debug.DataLogType.Error);
            throw new ConnectionException("Invalid printer type.");
        }

        setConnectionPrinterType(connection, printerType);

        // Create the card printer instance
        ZxpPrinter ch = new ZxpPrinterImpl(zebraCardPrinter);

        return ch;
    }

    /**
     * The connection must be a Connection_5152; otherwise the cast throws ClassCastException.
     */
    protected void setConnectionPrinterType(Connection connection, PrinterType printerType) {
        ((Connection_5152)connection).setPrinterType(printerType);        
    }

    protected void checkConnectionType(Connection connection) throws ConnectionException {
        String className = ReflectionUtil.getSimpleName(connection);
        // The match is by simple class name, ignoring case. A subclass or wrapper with a different
        // name is refused even if it behaves the same.
        if (StringUtils.isNullOrEmpty(className) || (!className.equalsIgnoreCase(TCP_CARD_CONNECTION_CLASS_NAME) && !className.equalsIgnoreCase(USB_CARD_CONNECTION_CLASS_NAME))) {
            throw new ConnectionException("Invalid Connection type, use UsbCardConnection or TcpCardConnection.");
        }
    }

    private ZebraCardPrinter getPrinterInstance(Connection c, PrinterType printerType) {
        //if ZXP use ZXP printer driver else Zmotif
        ZebraCardPrinterA ch;
        // getPrinterType yields only ZXP, ZMOTIF or null, and callers reject null first, so the
        // else branch receives ZMOTIF.
        if (printerType == PrinterType.ZXP) {
            ch = new ZebraPrinterZxp(c);
        } else {
            ch = new ZebraPrinterZmotif(c);
        }
        return ch;
    }

    protected PrinterType getPrinterType(Connection con) throws ConnectionException {
        PrinterType printerType = null;
        String manufacturer = "";

        // The connection is opened here and left open for the printer that is built from it
        // afterwards.
        con.open();

        try {

            String className = con.getClass().getSimpleName();
            if(StringUtils.isNullOrEmpty(className)) {
                throw new ConnectionException("Unable to determine connection class.");
            }
            // TCP devices report the manufacturer through an SNMP query. USB devices report it
            // through a getManufacturer method found by reflection, because no common interface
            // exposes it.
            if(className.equalsIgnoreCase(TCP_CARD_CONNECTION_CLASS_NAME)){
                manufacturer = getIEEE1284DeviceId(con);
            }else if(className.equalsIgnoreCase(USB_CARD_CONNECTION_CLASS_NAME)){
                Method method = ReflectionUtil.getMethod(con, USB_GET_MANUFACTURER_METHOD_NAME, null);
                if(method == null){
                    throw new ConnectionException("Invalid Connection type.");
                }
                manufacturer = (String)ReflectionUtil.invokeMethod(method, con, (Object[])null);
            }else {
                throw new ConnectionException("Unknown connection class.");
            }

            // Matching is a lower-case substring test with Locale.US, so the default locale cannot
            // change the result. For example, "ZEBRA Digital Card Printer X" gives ZMOTIF, "Zebra
            // Card Printer Y" gives ZXP, and an empty string gives null.
            if(manufacturer.toLowerCase(Locale.US).contains("zebra digital card printer")) {
                printerType=PrinterType.ZMOTIF;
            } else if(manufacturer.toLowerCase(Locale.US).contains("zebra card printer")) {
                printerType=PrinterType.ZXP;
            }

        } catch (IOException e) {
            Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
            throw new ConnectionException(e.getLocalizedMessage());
        }

        return printerType;

    }

    protected String getIEEE1284DeviceId(Connection connection) throws IOException{
        String version = "";
        final String OID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";

        // Requires a TcpCardConnection; getPrinterType calls this only after checking the class
        // name.
        String address = ((TcpCardConnection)connection).getAddress();
       
        // Reads the value for the fixed OID from the printer's address with the "public"
        // community. The returned string is used as the manufacturer text for matching.
        SnmpUtil snmp = new SnmpUtil("public", 2, 1500);
        String result = snmp.get(address, OID);
        version = result; 
        Debug.print("getIEEE1284DeviceId:" + version, Debug.DataLogType.Debug);
        return version;
    }


}
