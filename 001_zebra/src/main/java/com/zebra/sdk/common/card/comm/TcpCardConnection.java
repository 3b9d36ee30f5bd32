package com.zebra.sdk.common.card.comm;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.v5152.internal.TcpConnection_5152;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * The Class TcpCardConnection. This is the implementation of the channel used to talk to the card printers over TCP for Android.
 * <p>
 * Pass in the IP address and port number of the card printer.  You can pass in the IP address
 * as a string that contains either the hostname of the printer or a
 * string version of the IP address.</p>
 */
public class TcpCardConnection extends TcpConnection_5152 {

    /**
     * Stays null unless set by a constructor or setPrinterType. Any type other than ZXP, including
     * null, uses the multi-read loop.
     */
    private PrinterType printerType;

    /**
     * Public constructor which specifies the IP address and port the printer
     * listens on.
     *
     * @param address
     *            The IP address of the printer.
     *
     * @param port
     *            The port number the printer
     * @throws IllegalArgumentException
     *             When an illegal or malformed IP address.
     * @throws UnknownHostException
     */
    public TcpCardConnection(String address, int port) throws IllegalArgumentException, UnknownHostException {
        // the default maximum time out for read is 5000 msec.
        this(address, port, 5000, 500);
    }

    /**
     * Public constructor which specifies the IP address and port the printer
     * listens on.
     *
     * @param address
     *            The IP address of the printer.
     *
     * @param port
     *            The port number the printer on
     *
     * @param maxTimeoutForRead
     *            The maximum time out for read
     * @throws IllegalArgumentException
     *             When an illegal or malformed IP address.
     * @throws UnknownHostException
     */
    public TcpCardConnection(String address, int port, int maxTimeoutForRead) throws IllegalArgumentException, UnknownHostException {
        // The wait for more data defaults to 500 ms.
        this(address, port, maxTimeoutForRead, 500);
    }

    /**
     * Public constructor which specifies the IP address, port the printer
     * listens on, and printer type.
     *
     * @param address
     *            The IP address of the printer.
     *
     * @param port
     *            The port number the printer the printer listens on
     *
     * @param printerType
     *        The printer type
     *
     * @throws IllegalArgumentException
     *             When an illegal or malformed IP address or invalid printer type.
     * @throws UnknownHostException
     */
    public TcpCardConnection(String address, int port, PrinterType printerType) throws IllegalArgumentException, UnknownHostException {
        // A null type is rejected only after the connection object is built.
        this(address, port, 5000, 500);

        if (printerType != null) {
            this.printerType = printerType;
        } else {
            throw new IllegalArgumentException("Invalid printer type.");
        }
    }

    /**
     * Public constructor which specifies the IP address, port the printer
     * listens on, and printer type.
     *
     * @param address
     *            The IP address of the printer.
     *
     * @param port
     *            The port number the printer the printer listens on
     *
     * @param printerType
     *        The printer type
     *
     * @param maxTimeoutForRead
     *        The maximum time out for read
     *
     * @throws IllegalArgumentException
     *             When an illegal or malformed IP address or invalid printer type.
     * @throws UnknownHostException
     */
    public TcpCardConnection(String address, int port, PrinterType printerType, int maxTimeoutForRead) throws IllegalArgumentException, UnknownHostException {
        this(address, port, maxTimeoutForRead, 500);

        if (printerType != null) {
            this.printerType = printerType;
        } else {
            throw new IllegalArgumentException("Invalid printer type.");
        }
    }

    /**
     * Constructor which specifies the IP address and port the printer
     * listens on.
     *
     * @param address
     *            The IP address of the printer.
     *
     * @param port
     *            The port number the printer on
     *
     * @param maxTimeoutForRead
     *            The maximum time out for read
     * @param timeToWaitForMoreData The wait time for reading more data
     * @throws IllegalArgumentException
     *             When an illegal or malformed IP address.
     * @throws UnknownHostException
     */
    private TcpCardConnection(String address, int port, int maxTimeoutForRead, int timeToWaitForMoreData) throws IllegalArgumentException, UnknownHostException {
        // The hostname or address string is resolved before the superclass sees it, which is where
        // UnknownHostException can come from.
        super(NetworkUtils.getIpAddress(address), port, maxTimeoutForRead, timeToWaitForMoreData);
        // The superclass gets these values too, and they are also stored here.
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    @Override
    public byte[] read(int maxLengthToRead) throws ConnectionException {
        // The requested length sizes the buffer directly. A negative value throws
        // NegativeArraySizeException, which is not wrapped.
        int lenToRead = maxLengthToRead;
        int totalBytesRead = 0;

        int bytesRead = 0;
        int bytesLeft = lenToRead;
        int tmp;
        byte[] ret = null;
        byte[] buffer = new byte[lenToRead];

        try {
            // ZXP printers are read only once; others until the buffer is full or the stream ends
            do {
                tmp = inputStream.read(buffer, bytesRead, bytesLeft);
                // A return of -1 at end of stream, or 0 for a zero-length request, stops the loop.
                // Bytes already read are still returned.
                if (tmp <= 0) {
                    break;
                }
                bytesRead += tmp;
                totalBytesRead += tmp;
                bytesLeft -= tmp;
            } while (printerType != PrinterType.ZXP && totalBytesRead < lenToRead);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }

        // The buffer is never null here. The result is trimmed to the bytes received: a 512-byte
        // request that gets 100 returns 100 bytes, and an empty array, never null, when nothing
        // arrives.
        if (buffer != null) {
            ret = new byte[totalBytesRead];
            System.arraycopy(buffer, 0, ret, 0, totalBytesRead);
        }

        return ret;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        try {
            // This is a single write with no chunking, flush or pause, unlike the USB connection.
            outputStream.write(data, offset, length);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void setPrinterType(PrinterType printerType) {
        // Unlike the constructors, this accepts null, which reads like a non-ZXP printer.
        this.printerType = printerType;
    }
    @Override
    public String toString() {
        // The result has the form address_port.
        return this.getAddress() + "_" + this.getPortNumber();
    }

    @Override
    public String getSimpleConnectionName() {
        return this.getAddress();
    }
}
