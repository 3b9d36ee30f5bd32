/*
 * Stores, retrieves and deletes files on a Link-OS printer, sending every command over the
 * connection of the printer given to the constructor. A file given by path is read from disk,
 * wrapped with a CISDF header and sent in chunks. Retrieval picks a transport from the name's
 * extension: HZO extensions are fetched as an XML object dump and parsed for OBJECT-DATA, listed
 * extensions use a file.type SGD command, and FTP is offered only over TCP.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.FTP;
import com.zebra.sdk.comm.internal.PrinterCommand;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.device.internal.NullProgressMonitor;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.FileReader;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.XmlUtil;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FileUtilLinkOsImpl implements FileUtilLinkOs {

    private ZebraPrinterLinkOs zebraPrinterLinkOs;

    public FileUtilLinkOsImpl(ZebraPrinterLinkOs zebraPrinter) {
        this.zebraPrinterLinkOs = zebraPrinter;
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {

        PrinterCommand printerCommand = new PrinterCommandImpl(ZPLUtilities.PRINTER_GET_STORAGE_INFO_COMMAND);
        byte[] responseBytes = printerCommand.sendAndWaitForResponse(zebraPrinterLinkOs.getConnection(),
                zebraPrinterLinkOs.getConnection().getMaxTimeoutForRead(),
                zebraPrinterLinkOs.getConnection().getTimeToWaitForMoreData());

        // The response is decoded with the platform default charset before being parsed into
        // StorageInfo entries.
        String responseStr = new String(responseBytes);
        return ZPLUtilities.parseHWCommand(responseStr);
    }

    @Override
    public void storeFileOnPrinter(String fileName) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        // The printer-side name is derived from the local path by GetFileNameOnPrinter.
        storeFileOnPrinter(fileName, FileUtilities.GetFileNameOnPrinter(fileName));
    }

    @Override
    public void storeFileOnPrinter(String fileName, String name) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        byte[] fileData = FileReader.toByteArray(fileName);
        storeFileOnPrinter(fileData, name);
    }

    @Override
    public void storeFileOnPrinter(byte[] fileData, String name) throws ConnectionException, ZebraIllegalArgumentException {
        // The length passed on is that of the wrapped data, header included, and the
        // NullProgressMonitor means no progress reaches the caller.
        byte[] wrappedFileData = FileWrapper.wrapFileWithCisdfHeader(fileData, name);

        ByteArrayInputStream is = new ByteArrayInputStream(wrappedFileData);
        int length = wrappedFileData.length;
        FileUtilities.sendFileContentsInChunks(zebraPrinterLinkOs.getConnection(), name, new NullProgressMonitor(), is, length);
    }

    @Override
    public void deleteFile(String name) throws ConnectionException {
        SGD.SET("file.delete", name, zebraPrinterLinkOs.getConnection());
    }

    /**
     * Lookup uses HashSet.contains, so matching is case-sensitive: "LOGO.GRF" passes, while
     * "logo.grf" does not.
     */
    private static final Set<String> validExtensionsToGetObjectFromPrinter = new HashSet<String>(Arrays.asList(
            "FNT", "ZPL", "GRF", "DAT", "BAS", "STO", "PNG", "LBL", "TTF", "PCX", "BMP", "IMG", "TTE", "WML", "CSV",
            "HTM", "BAE", "TXT"));

    /**
     * The HZO check runs first, so an extension accepted by both tests is fetched over HZO and
     * unwrapped; with no dot, lastIndexOf returns -1 and the whole name is tested as the
     * extension.
     */
    @Override
    public byte[] getObjectFromPrinter(String nameOnPrinter) throws ConnectionException, ZebraIllegalArgumentException {
        // case hzo
        if (FileWrapper.isHzoExtension(nameOnPrinter.substring(nameOnPrinter.lastIndexOf('.') + 1))) {
            String wrappedResponse = getFileOverHZO(nameOnPrinter);
            return FileWrapper.unwrapHZOResult(nameOnPrinter, wrappedResponse);
        }
        // case file-type
        else if (validExtension(nameOnPrinter)) {
            return retrieveFileViaFileTypeSgdCommand(nameOnPrinter);
        }
        // unknown
        throw new ZebraIllegalArgumentException("Invalid extension, cannot retrieve file type");
    }

    @Override
    public byte[] getObjectFromPrinterViaFtp(String nameOnPrinter, String ftpPassword) throws ConnectionException, ZebraIllegalArgumentException {
        // case ftp
        if (validExtension(nameOnPrinter)) {
            return getFileOverFtp(nameOnPrinter, ftpPassword);
        }
        // unknown
        throw new ZebraIllegalArgumentException("Invalid extension, cannot retrieve file type");
    }

    private boolean validExtension(String nameOnPrinter) {
        // Same extension rule as the retrieval methods: for "E:LOGO.GRF" this checks "GRF".
        return validExtensionsToGetObjectFromPrinter.contains(nameOnPrinter.substring(nameOnPrinter.lastIndexOf('.') + 1));
    }

    private byte[] getFileOverFtp(String nameOnPrinter, String ftpPassword) throws ConnectionException {
        Connection conn = zebraPrinterLinkOs.getConnection();
        // FTP needs the printer's host address, which only a TcpConnection exposes here; any other
        // connection type is rejected with ConnectionException.
        if (conn instanceof TcpConnection) {
            return new FTP(((TcpConnection) conn).getAddress(), null, ftpPassword).getFile(nameOnPrinter);
        }
        throw new ConnectionException("Must be a TCP connected printer to tranfer files");
    }
    private byte[] retrieveFileViaFileTypeSgdCommand(String filename) throws ConnectionException {
        // For "E:LOGO.GRF" this sends ! U1 do "file.type" "E:LOGO.GRF" followed by CRLF, and the
        // raw response bytes are returned unchanged.
        String sgdCommand = "! U1 do \"file.type\" \"" + filename + "\"" + "\r\n";
        PrinterCommand printerCommand = new PrinterCommandImpl(sgdCommand);
        final Connection conn = zebraPrinterLinkOs.getConnection();
        return printerCommand.sendAndWaitForResponse(conn,
                conn.getMaxTimeoutForRead(),
                conn.getTimeToWaitForMoreData());
    }

    /**
     * Unlike getObjectFromPrinter, the HZO path returns the OBJECT-DATA text as bytes without
     * unwrapping, and the file.type path adds the same CISDF wrapping that storeFileOnPrinter
     * applies, rather than returning the bare contents.
     */
    @Override
    public byte[] getPrinterDownloadableObjectFromPrinter(String nameOnPrinter)
            throws ConnectionException, ZebraIllegalArgumentException {
        if (FileWrapper.isHzoExtension(nameOnPrinter.substring(nameOnPrinter.lastIndexOf('.') + 1))) {
            return getFileOverHZO(nameOnPrinter).getBytes();
        } else if(validExtension(nameOnPrinter)) {
            byte[] fileAsOneBytes = retrieveFileViaFileTypeSgdCommand(nameOnPrinter);
            return FileWrapper.wrapFileWithCisdfHeader(fileAsOneBytes , nameOnPrinter);
        }
        throw new ZebraIllegalArgumentException("Invalid extension, cannot retrieve file type");
    }

    private String getFileOverHZO(String fileName) throws ZebraIllegalArgumentException, ConnectionException {
        // Parser, I/O and configuration failures while reading the XML are all rethrown as
        // ZebraIllegalArgumentException carrying only the localized message.
        try {
            PrinterCommand printerCommand;
            printerCommand = new PrinterCommandImpl(ZPLUtilities.getHZO(fileName));
            // The call is given the closing </ZEBRA-ELTRON-PERSONALITY> tag as a terminator and a
            // 5000 ms wait for more data, alongside the connection's own read timeout.
            byte[] responseBytes = printerCommand.sendAndWaitForResponse(zebraPrinterLinkOs.getConnection(),
                    zebraPrinterLinkOs.getConnection().getMaxTimeoutForRead(),
                    5000,   // 5 seconds
                    "</ZEBRA-ELTRON-PERSONALITY>");
            return parseHzo(fileName, new ByteArrayInputStream(responseBytes));
        } catch (SAXException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        } catch (ParserConfigurationException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }
    }

    private String parseHzo(String name, ByteArrayInputStream is)
            throws SAXException, IOException, ParserConfigurationException, ZebraIllegalArgumentException{
        Node node = getObjectData(name, is);
        return XmlUtil.getTextContent(node, "");
    }

    /**
     * Finds the OBJECT-DATA node matching name in the response; parseHzo then returns that node's
     * text content.
     */
    private Node getObjectData(String name, ByteArrayInputStream is)
            throws SAXException, IOException, ParserConfigurationException, ZebraIllegalArgumentException{
        return XmlUtil.getDataAtNamedNode(is, "OBJECT-DATA", name);
    }
}
