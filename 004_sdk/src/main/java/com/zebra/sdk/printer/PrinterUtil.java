package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.internal.GraphicsConversionUtilCpcl;
import com.zebra.sdk.printer.internal.GraphicsConversionUtilZpl;
import com.zebra.sdk.printer.internal.GraphicsConvertionUtil;
import com.zebra.sdk.util.internal.StreamHelper;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * A utility class offering various methods to interact with Zebra Technologies
 * printers. Each method takes a connection string, opens a connection to the
 * printer, performs its operation and closes the connection again.
 */
public class PrinterUtil {

    // ====================================================
    // File and data writing methods
    // ====================================================

    /**
     * Writes the string passed in to the printer, encoded as UTF8.
     *
     * @param toPrint The text to be printed.
     * @param connection The connection string to use.
     * @throws ConnectionException if an error occurs while communicating
     * with the printer.
     * @throws IOException if data cannot be written to the printer.
     */
    public static void sendContents(String connection, String toPrint) throws ConnectionException, IOException {
        // "UTF8" is the Java charset alias for UTF-8, so the text is encoded as UTF-8 bytes before
        // it is sent.
        sendContents(connection, toPrint, "UTF8");
    }

    /**
     * Writes the contents of the string passed in to the printer.
     *
     * @param toPrint The text to be printed.
     * @param connection The connection string to use.
     * @param encoding The encoding to use when converting the text to bytes. Passed
     * directly to getBytes(), see it for possible values.
     * @throws ConnectionException if an error occurs while communicating
     * with the printer.
     * @throws IOException if data cannot be written to the printer.
     * @throws UnsupportedEncodingException if the encoding requested is
     * not supported.
     *
     */
    public static void sendContents(String connection, String toPrint, String encoding) throws ConnectionException, IOException {
        // The whole string is encoded into one byte array up front. An unknown encoding name makes
        // getBytes throw UnsupportedEncodingException, which is an IOException, before any
        // connection is built. A null toPrint fails here as well, also before any connection is
        // built.
        sendContents(connection, new ByteArrayInputStream(toPrint.getBytes(encoding)));
    }

    /**
     * Writes the contents of the InputStream passed in to the printer.
     *
     * @param file The InputStream to read the data from. The data is sent
     * directly to the printer without transformation.
     * @param connection The connection string to use.
     * @throws ConnectionException if an error occurs while communicating
     * with the printer.
     * @throws IOException if data cannot be read or written to the printer.
     */
    public static void sendContents(String connection, InputStream file) throws ConnectionException, IOException {
        // The encoding argument has no effect on stream data. The bytes go out exactly as read,
        // and "UTF8" only fills the parameter slot.
        sendContents(connection, file, "UTF8");
    }

    /**
     * Writes the contents of the InputStream passed in to the printer.
     * The stream is read to its end, its bytes are sent without
     * transformation, and it is closed; the encoding is not used.
     *
     * @param file The InputStream to read the data from.
     * @param connection The connection string to use.
     * @param encoding Not used.
     * @throws ConnectionException if an error occurs while communicating
     * with the printer.
     * @throws IOException if data cannot be read or written to the printer.
     */
    public static void sendContents(String connection, InputStream file, String encoding) throws ConnectionException, IOException {
        // This starts as null so the finally block can tell whether building the connection
        // succeeded. If build throws, there is nothing to close.
        Connection conn = null;
        try {
            conn = ConnectionBuilderInternal.build(connection);
            // The connection is opened before the stream is read. If reading or writing fails
            // after this point, the finally block still closes the connection.
            conn.open();
            StreamHelper.copyAndCloseSourceStream(conn, file);
        } finally {
            // This close runs on both success and failure, so each call owns exactly one
            // connection for its whole life.
            if(conn != null) {
                conn.close();
            }
        }
    }

    // ==========================================================
    // Information gathering methods
    // ==========================================================


    /**
     * Helper method for getting a LinkOsPrinter instance
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @return a ZebraPrinterLinkOs instance
     * @throws ConnectionException If there is a problem opening or closing
     * the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer does not support
     * Link-OS
     */
    private static ZebraPrinterLinkOs getLinkOsPrinter(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        // Ownership rule: on success the returned printer holds an open connection, and the caller
        // must close it through getConnection(). This method closes it only on the not-Link-OS
        // path.
        Connection conn = null;
        conn = ConnectionBuilderInternal.build(zebraPrinterConnection);
        conn.open();

        ZebraPrinterLinkOs linkOsPrinter = null;
        try {
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(conn);
            // A null result means the printer answered but does not support Link-OS. Any other
            // printer type counts as unsupported here.
            linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);
        } finally {
            // The connection is closed when no printer is returned, because the caller never
            // receives one to close it through. Every public caller's finally block sees a null
            // printer in this case.
            if(linkOsPrinter == null) {
                conn.close();
            }
        }

        if(linkOsPrinter == null) {
            throw new NotALinkOsPrinterException();
        }

        return linkOsPrinter;
    }

    /**
     * Method that returns the status of each port on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @return a List containing all available ports
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static List<TcpPortStatus> getPortStatus(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        // ports stays null only if an exception is thrown. On a normal return it holds whatever
        // the printer reported.
        List<TcpPortStatus> ports = null;
        ZebraPrinterLinkOs printer = null;

        try {
            // If getLinkOsPrinter throws, printer stays null and the finally block skips the
            // close. Any connection it opened has either been closed already or was never handed
            // out. The same pattern is used in every Link-OS method below.
            printer = getLinkOsPrinter(zebraPrinterConnection);
            ports = printer.getPortStatus();
        } finally {
            if(printer != null) {
                // The connection is closed through the printer because getLinkOsPrinter opened it
                // and returns no separate handle. All the Link-OS methods below rely on this.
                printer.getConnection().close();
            }
        }

        return ports;
    }

    /**
     * Method that uses SGD commands to get odometer status from a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @return a List containing all available odometer information
     * @throws ConnectionException if there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static List<String> getOdometerStatus(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException  {
        // Despite the variable name, this collects odometer lines. There is one entry per counter,
        // always in the order added below.
        List<String> versionData = new ArrayList<String>();
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);

            Connection conn = linkOsPrinter.getConnection();
            // Each SGD.GET is a separate query over the same open connection, so this method makes
            // seven round trips. Each value is appended to its label exactly as returned, without
            // parsing.
            versionData.add("Total Print Length: " + SGD.GET("odometer.total_print_length", conn));
            versionData.add("Head Clean Count: " + SGD.GET("odometer.headclean", conn));
            versionData.add("Label Dot Length: " + SGD.GET("odometer.label_dot_length", conn));
            versionData.add("Head New: " + SGD.GET("odometer.headnew", conn));
            versionData.add("Latch Open Count: " + SGD.GET("odometer.latch_open_count", conn));
            versionData.add("User Resettable Counter 1: " + SGD.GET("odometer.media_marker_count1", conn));
            // The two user-resettable counters are read last. Adding a counter means adding
            // another labelled line here; callers see it in that position.
            versionData.add("User Resettable Counter 2: " + SGD.GET("odometer.media_marker_count2", conn));
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        return versionData;
    }

    /**
     * Method to communicate with the printer and retrieve its current status
     * as a list of readable lines.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @return a List containing the status lines.
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static List<String> getPrinterStatus(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;
        List<String> versionData = new ArrayList<String>();

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);

            // The status is read once, and both the message array and the ready flag come from
            // that same snapshot. This keeps the two consistent with each other.
            PrinterStatus printerStatus = linkOsPrinter.getCurrentStatus();
            String[] formattedStatus = new PrinterStatusMessages(printerStatus).getStatusMessage();

            // When the printer is ready, only "Ready To Print" is listed and the individual
            // messages are dropped. Otherwise every formatted message is added in the order
            // returned.
            if(printerStatus.isReadyToPrint) {
                versionData.add("Ready To Print");
            } else {
                for(String status : formattedStatus) {
                    versionData.add(status);
                }
            }

            // These three counters are appended whether or not the printer is ready, so the list
            // always ends with them.
            versionData.add("Partial format is in progress: " + Boolean.toString(printerStatus.isPartialFormatInProgress));
            versionData.add("Labels remaining in queue: " + printerStatus.numberOfFormatsInReceiveBuffer);
            versionData.add("Printing " + printerStatus.labelsRemainingInBatch + " labels remaining in current batch");
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        return versionData;
    }

    /**
    * Method that returns a description of printer status
    *
    * @param zebraPrinterConnection the connection to use for the printer
    * @return a String containing a printer status message.
    * @throws ConnectionException If there is a problem opening or closing the connection
    * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
    * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
    */
    public static String quickStatus(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;
        // An empty string is returned only if an exception is thrown before assignment. In that
        // case the exception propagates instead.
        String formattedStatus = "";

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);

            PrinterStatus printerStatus = linkOsPrinter.getCurrentStatus();
            String[] statusMessage = new PrinterStatusMessages(printerStatus).getStatusMessage();

            if(printerStatus.isReadyToPrint) {
                formattedStatus = "Ready To Print";
            } else {
                // Only the first message is kept. When the printer is not ready, getStatusMessage
                // must return at least one entry, or indexing throws.
                formattedStatus = statusMessage[0];
            }
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        return formattedStatus;
    }


    /**
     * Method that sets the time and date on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param currentDate the date to set on the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void setClock(String zebraPrinterConnection, String currentDate) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            // The date string is passed to the printer unchanged. Its format is checked by
            // setClock, which raises ZebraIllegalArgumentException.
            linkOsPrinter.setClock(currentDate);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }


    /**
     * Method that deletes files from a Link-OS printer and reports which
     * files are gone afterwards
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param filePath path to the file to be deleted
     * @return a list of files deleted from the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static String[] deleteFileReportDeleted(String zebraPrinterConnection, String filePath) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, NotALinkOsPrinterException {
        // This starts as the full pre-deletion listing. Names still present afterwards are
        // removed, so what remains is the set difference.
        List<String> filesDeleted = new ArrayList<String>();
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);

            // The listing must be taken before deleteFile. Without it there would be nothing to
            // compare against, and the method could not report which names disappeared.
            String[] beforeDeletion = linkOsPrinter.retrieveFileNames();
            filesDeleted.addAll(Arrays.asList(beforeDeletion));

            // One path may remove several files, so the result can contain more than one name. It
            // can also be empty if nothing matched.
            linkOsPrinter.deleteFile(filePath);

            String[] afterDeletion = linkOsPrinter.retrieveFileNames();
            // For example, before [A.ZPL, B.ZPL, C.GRF] and after [A.ZPL, C.GRF] leaves [B.ZPL].
            // List.remove drops only the first equal entry, so a name listed twice before and once
            // after stays in the result once.
            for(String name : afterDeletion) {
                filesDeleted.remove(name);
            }

        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        // The empty array only provides the element type. toArray allocates a correctly sized
        // array.
        return filesDeleted.toArray(new String[] {});
    }

    /**
     * Method that deletes a file from a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param filePath path to the file to be deleted
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void deleteFile(String zebraPrinterConnection, String filePath) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.deleteFile(filePath);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that returns a filtered list of the file on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param extension the filter to be matched
     * @return the filenames matching the specified filter
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static String[] listFiles(String zebraPrinterConnection, String extension) throws ConnectionException, ZebraIllegalArgumentException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        String[] files = null;
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            String[] fileNames = linkOsPrinter.retrieveFileNames();

            // Filtering is done locally on the full list from the printer. The extension is
            // interpreted by ZPLUtilities.filterFileList, which can raise
            // ZebraIllegalArgumentException.
            files = ZPLUtilities.filterFileList(fileNames, extension);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        return files;
    }

    /**
     * Method that returns the contents of a file from the printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param printerFileName name of the file on the printer
     * @return a byte[] of the contents of the file
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     */
    public static byte[] getObjectFromPrinter(String zebraPrinterConnection, String printerFileName) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException {
        byte[] fileContents = null;
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            fileContents = linkOsPrinter.getObjectFromPrinter(printerFileName);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        return fileContents;
    }

    /**
     * Method that returns the contents of a file from the printer via ftp.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param printerFileName name of the file on the printer
     * @param ftpConnection the ftp server to use
     * @return a byte[] of the contents of the file
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static byte[] getObjectFromPrinterViaFtp(String zebraPrinterConnection, String printerFileName, String ftpConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException {
        byte[] fileContents = null;
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            // The printer connection is used to obtain the printer, and the file contents come
            // back as bytes via the given FTP target. Both resources must be reachable for this
            // call.
            fileContents = linkOsPrinter.getObjectFromPrinterViaFtp(printerFileName, ftpConnection);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }

        return fileContents;
    }

    /**
     * Method to upgrade the firmware on a printer. Does nothing if the
     * printer is not a Link-OS printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param filePath the path the file in the local filesystem with which make
     * the printer upgrade.
     * @param appsTimeoutMS how long we will wait for an upgrade to occur, in ms.
     * @throws ConnectionException If there is a problem opening, closing or transmitting data over the connection
     * @throws DiscoveryException If there is a problem locating the printer
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws TimeoutException If the upgrade does not finish in time
     * @throws FileNotFoundException If the file path given does not point to a valid file
     */
    public static void updateFirmware(String zebraPrinterConnection, String filePath, long appsTimeoutMS) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        // Unlike the other Link-OS methods, this one does not call open() or close() on the
        // connection. Opening and closing here are left to the connection builder, the printer
        // factory and updateFirmware.
        Connection conn = ConnectionBuilderInternal.build(zebraPrinterConnection);
        ZebraPrinter tcpPrinter = ZebraPrinterFactory.getInstance(conn);
        // A null result means the printer is not Link-OS. The method then returns without error
        // instead of throwing NotALinkOsPrinterException.
        ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(tcpPrinter);

        if (linkOsPrinter != null) {
            // All three callbacks are empty, so progress, online notification and completion are
            // discarded. The caller only learns the result when updateFirmware returns or throws,
            // for example TimeoutException after appsTimeoutMS.
            FirmwareUpdateHandler handler = new FirmwareUpdateHandler() {
                public void progressUpdate(int packetNumber, int totalPackets) {
                }
                public void printerOnline(ZebraPrinterLinkOs linkOsPrinter, String ipAddress) {
                }
                public void firmwareDownloadComplete() {
                }
            };
            linkOsPrinter.updateFirmware(filePath, appsTimeoutMS, handler);
        }
    }

    /**
     * Convenience method for determining the printer language given a file name.
     *
     * @param imageFilePath the file path from which the printer language
     * will be derived.
     * @return the PrinterLanguage that should be used if so inclined.
     * @throws ZebraIllegalArgumentException if the filePath is not properly formatted or if the PrinterLanguage
     * can not be determined from the file extension.
     */
    private static PrinterLanguage getPrinterLanguageFromFileExtension(String imageFilePath) throws ZebraIllegalArgumentException {
        PrinterLanguage printerLanguage = null;

        // The language is taken from the text after the last dot only. For "logo.v2.png" the
        // extension is "PNG".
        int dotExtLocation = imageFilePath.lastIndexOf('.');
        // A dot at index 0, such as ".png", or no dot at all gives no extension. That path ends in
        // the exception below.
        if(dotExtLocation > 0) {
            // Trailing spaces are trimmed and case is ignored, so "label.Pcx " gives "PCX" and
            // CPCL.
            String extension = imageFilePath.substring(dotExtLocation + 1).trim().toUpperCase();
            // GRF and PNG both map to ZPL, and PCX maps to CPCL. Any other extension, such as
            // "BMP", is rejected.
            if(extension.equals("GRF") || extension.equals("PNG")) {
                printerLanguage = PrinterLanguage.ZPL;
            } else if(extension.equals("PCX")){
                printerLanguage = PrinterLanguage.CPCL;
            }
        }

        if(printerLanguage == null) {
            throw new ZebraIllegalArgumentException("Unsupported file type for graphics conversion");
        }

        return printerLanguage;
    }

    /**
     * Method to convert a ZebraImage image to a printer specic graphics formate.
     * Formatted graphics data will be sent to the OutputStream. imageFilePath
     * is used to derive the printer language so cannot be null.
     *
     * @param imageFilePath the image file path used to determine the printer language.
     * @param imageToPrint the image to be converted.
     * @param outputStream the OutputStream that will be used to send the formatted graphics data.
     * @throws ZebraIllegalArgumentException if an argument is null or the
     * PrinterLanguage cannot be determined from imageFilePath.
     * @throws IOException if the imageToPrint can not be read.
     */
    public static void convertGraphic(String imageFilePath, ZebraImageI imageToPrint, OutputStream outputStream) throws ZebraIllegalArgumentException, IOException{
        // Zero for both maximum width and maximum height is passed straight through to the
        // conversion utility.
        convertGraphic(imageFilePath, imageToPrint, 0, 0, outputStream);
    }

    /**
     * Method to convert a ZebraImage image to a printer specic graphics format while
     * specifying a maximum width and height. imageFilePath is used to derive the printer
     * language so cannot be null. Formatted graphics data will be sent to the OutputStream.
     *
     * @param imageFilePath the image file path used to determine the printer language.
     * @param imageToPrint the image to be converted.
     * @param maxWidth the maximum width of the image.
     * @param maxHeight the maximum height of the image.
     * @param outputStream the OutputStream that will be used to send the formatted graphics data.
     * @throws ZebraIllegalArgumentException if there is an error with any of the arguments or the
     * PrinterLanguage cannot be determined from imageFilePath.
     * @throws IOException if the imageToPrint can not be read.
     */
    public static void convertGraphic(String imageFilePath, ZebraImageI imageToPrint, int maxWidth, int maxHeight, OutputStream outputStream) throws ZebraIllegalArgumentException, IOException {
        // The null checks run before the language lookup. Otherwise a null imageFilePath would
        // fail inside lastIndexOf with a NullPointerException instead of
        // ZebraIllegalArgumentException.
        if(imageFilePath == null || imageToPrint == null || outputStream == null) {
            throw new ZebraIllegalArgumentException("Parameter cannot be null");
        }
        // The path is used only to pick the language here. It is also passed on to the conversion
        // utility.
        PrinterLanguage language = getPrinterLanguageFromFileExtension(imageFilePath);

        GraphicsConvertionUtil convertionUtil = null;
        // Only CPCL is tested explicitly. getPrinterLanguageFromFileExtension returns only ZPL or
        // CPCL, so every other result takes the ZPL branch.
        if(language == PrinterLanguage.CPCL) {
            convertionUtil = new GraphicsConversionUtilCpcl();
        } else {
            convertionUtil = new GraphicsConversionUtilZpl();
        }

        // imageToPrint must also implement ZebraImageInternal. Any other ZebraImageI
        // implementation makes this cast throw ClassCastException.
        convertionUtil.sendImageToStream(imageFilePath, (ZebraImageInternal)imageToPrint, maxWidth, maxHeight, outputStream);
    }



    // ===========================================================
    // Profile Methods - Stores the current config of a printer in a profile
    // ===========================================================

    /**
     * Method that sends a request to create a printer "Profile" on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param profileName name to save the profile as on the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws IOException If there is an unexpected error writing to or reading from the connection
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void createProfile(String zebraPrinterConnection, String profileName) throws IOException, ZebraIllegalArgumentException, ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            // The profile is created on the printer under profileName. Invalid names are reported
            // by createProfile as ZebraIllegalArgumentException.
            linkOsPrinter.createProfile(profileName);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a request to backup a printer on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param fileName name to save the backup as on the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws IOException If there is an unexpected error writing to or reading from the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void createBackup(String zebraPrinterConnection, String fileName) throws ConnectionException, IOException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.createBackup(fileName);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a request to load a printer "Profile" on a Link-OS printer.
     * The load is not performed synchronously.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param profileName name of the profile to be loaded
     * @param deleteAfterApplying file deletion option to apply
     * @throws IOException If there is a problem sending the command to the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void loadProfile(String zebraPrinterConnection, String profileName, FileDeletionOption deleteAfterApplying) throws ConnectionException, IOException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        // This defaults to asynchronous loading, so the connection may be closed before the
        // printer finishes applying the profile.
        loadProfile(zebraPrinterConnection, profileName, deleteAfterApplying, false);
    }


    /**
     * Method that sends a request to load a printer "Profile" on a Link-OS printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param profileName name of the profile to be loaded
     * @param deleteAfterApplying file deletion option to apply
     * @param beSynchronous true to make the (potentially asynchronous) method call synchronously
     * @throws IOException If there is a problem sending the command to the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void loadProfile(String zebraPrinterConnection, String profileName, FileDeletionOption deleteAfterApplying, boolean beSynchronous) throws ConnectionException, IOException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            // With beSynchronous false, this returns after the request is sent. The finally block
            // then closes the connection while the printer may still be loading.
            linkOsPrinter.loadProfile(profileName, deleteAfterApplying, beSynchronous);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a request to load a printer "Backup" on a Link-OS printer.
     * The load is not performed synchronously.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param fileLocation name to the file location on the printer
     * @throws IOException If there is a problem sending the command to the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void loadBackup(String zebraPrinterConnection, String fileLocation) throws ConnectionException, IOException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        // This defaults to asynchronous loading, just like the loadProfile overload above.
        loadBackup(zebraPrinterConnection, fileLocation, false);
    }

    /**
     * Method that sends a request to load a printer "Backup" on a Link-OS printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param fileLocation name to the file location on the printer
     * @param beSynchronous true to make the (potentially asynchronous) method call synchronously
     * @throws IOException If there is a problem sending the command to the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void loadBackup(String zebraPrinterConnection, String fileLocation, boolean beSynchronous) throws ConnectionException, IOException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.loadBackup(fileLocation, beSynchronous);
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that stores a file on a printer. If no destination name is
     * given, the file is stored without one.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @param sourcePathToFile the file to be stored - this path should be on the local system
     * @param destinationFileName name of the file on the printer, or null
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     * @throws ZebraIllegalArgumentException If there is a problem with parameters passed
     * @throws IOException If there is an unexpected error writing to or reading from the connection
     */
    public static void storeFile(String zebraPrinterConnection, String sourcePathToFile, String destinationFileName) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException, ZebraIllegalArgumentException, IOException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);

            // A null destination selects the one-argument overload, so the printer-side name is
            // then chosen by storeFileOnPrinter. Any non-null name, including an empty one, uses
            // the two-argument overload.
            if(destinationFileName != null) {
                linkOsPrinter.storeFileOnPrinter(sourcePathToFile, destinationFileName);
            } else {
                linkOsPrinter.storeFileOnPrinter(sourcePathToFile);
            }
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a reset command to the printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void resetPrinter(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            // The reset command is sent and the connection is then closed in finally. The printer
            // may drop the link while resetting, and that would surface from close.
            linkOsPrinter.reset();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a reset network command to the printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void resetNetwork(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            // After a network reset the printer may drop the connection used here, so the close in
            // finally can fail with ConnectionException.
            linkOsPrinter.resetNetwork();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a restorePrinterDefaults command to the printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void restorePrinterDefaults(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.restoreDefaults();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a restoreNetworkDefaults command to the printer.
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void restoreNetworkDefaults(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.restoreNetworkDefaults();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a request to print a configuration label on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void printConfigLabel(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.printConfigurationLabel();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a request to print a network configuration label on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void printNetworkConfigLabel(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.printNetworkConfigurationLabel();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**
     * Method that sends a request to print a directory label on a Link-OS printer
     *
     * @param zebraPrinterConnection the connection to use for the printer
     * @throws ConnectionException If there is a problem opening or closing the connection
     * @throws ZebraPrinterLanguageUnknownException If the printer language unknown
     * @throws NotALinkOsPrinterException If the printer is not a Link-OS printer
     */
    public static void printDirectoryLabel(String zebraPrinterConnection) throws ConnectionException, ZebraPrinterLanguageUnknownException, NotALinkOsPrinterException {
        ZebraPrinterLinkOs linkOsPrinter = null;

        try {
            linkOsPrinter = getLinkOsPrinter(zebraPrinterConnection);
            linkOsPrinter.printDirectoryLabel();
        } finally {
            if(linkOsPrinter != null) {
                linkOsPrinter.getConnection().close();
            }
        }
    }

    /**There is no need to instantiate the PrinterUtil class */
    private PrinterUtil() {
    }
}
