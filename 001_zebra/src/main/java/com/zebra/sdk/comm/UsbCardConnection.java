package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.common.card.comm.internal.UsbCardConnectionReestablisher;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.util.internal.Sleeper;
import com.zebra.sdk.v5152.internal.Connection_5152;

import java.io.IOException;
import java.util.Arrays;

public class UsbCardConnection extends ConnectionA implements Connection_5152 {

    private UsbDevice device = null;
    private UsbManager manager = null;
    /**
     * Writes are split into chunks of at most 4096 bytes.
     */
    private static int MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE = 4 * 1024;

    /**
     * Constructs a UsbCardConnection. No permission requestor is set.
     *
     * @param manager The UsbManager, obtained by an App
     * @param device  The UsbDevice, from UsbManager.getDeviceList()
     */
    public UsbCardConnection(UsbManager manager, UsbDevice device) {
        super();
        this.manager = manager;
        this.device = device;
        this.zebraConnector = new UsbZebraConnectorImpl(this.manager, this.device);

        // These are the USB read defaults in milliseconds: 500 to wait for more data and 5000 as
        // the maximum read timeout.
        timeToWaitForMoreData = 500;
        maxTimeoutForRead = 5000;
    }

    /**
     * Constructs a UsbCardConnection with the given read timeouts, as the reestablisher reopens a
     * printer with those of its first connection.
     *
     * @param manager               The UsbManager, obtained by an App
     * @param device                The UsbDevice, from UsbManager.getDeviceList()
     * @param maxTimeoutForRead     The longest wait for the first byte of an answer, in milliseconds
     * @param timeToWaitForMoreData The longest wait for each further byte, in milliseconds
     */
    public UsbCardConnection(UsbManager manager, UsbDevice device, int maxTimeoutForRead, int timeToWaitForMoreData) {
        this(manager, device);
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
    }

    /**
     * Accessor method for this connection's UsbManager
     *
     * @return the UsbManager
     */
    public UsbManager getManager() {
        return manager;
    }

    /**
     * Accessor method for this connection's UsbDevice name
     *
     * @return the Device name
     */
    public String getDeviceName() {
        return device.getDeviceName();
    }

    /**
     * Accessor method for this connection's UsbDevice serial number, which needs permission to use
     * the device
     *
     * @return the serial number
     */
    public String getSerialNumber() {
        return device.getSerialNumber();
    }

    @Override
    public String toString() {
        return "USB:" + this.getDeviceName();
    }

    @Override
    public String getSimpleConnectionName() {
        return getDeviceName();
    }

    /**
     * Get the ConnectionReestablisher for this connection type.
     *
     * @return ConnectionReestablisher for this connection type
     */
    public ConnectionReestablisher getConnectionReestablisher(long reconnectionTimeoutMilliseconds) throws ConnectionException {
        UsbCardConnectionReestablisher usbConnectionReestablisher = new UsbCardConnectionReestablisher(this, reconnectionTimeoutMilliseconds);

        return usbConnectionReestablisher;
    }

    private UsbPermissionRequestor requestor = null;

    /**
     * Accessor method for this connection's permission requestor
     *
     * @return the permission requestor helper
     */
    public UsbPermissionRequestor getRequestor() {
        return requestor;
    }

    /**
     * Setter method for this connection's permission requestor
     *
     * @param requestor the permission helper
     */
    public void setRequestor(UsbPermissionRequestor requestor) {
        this.requestor = requestor;
    }

    /**
     * Get this connection's manufacturer
     *
     * @return always "zebra card printer"
     * @throws ConnectionException if the connection is not open
     */
    public String getManufacturer() throws ConnectionException {
        // The fixed name is returned only while the connection is open.
        if (!isConnected) {
            throw new ConnectionException("The connection is not open");
        }
        return "zebra card printer";
    }

    @Override
    public void setPrinterType(PrinterType printerType) {
    }

    /**
     * Write data to the printer via this connection, in chunks.
     *
     * @param data   The data to write.
     * @param offset The offset within data to start writing at.
     * @param length The length of data to write, in bytes.
     * @throws ConnectionException is thrown when the write operation fails
     *                                      or if the connection is not open.
     */
    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        // Writing requires both an open stream and an open connection.
        if ((outputStream == null) || !this.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            int currentOffset = offset;
            int remaining = length;
            // For example, a length of 10000 is written as 4096, 4096 and 1808 bytes, each
            // flushed. A length of 0 or less writes nothing.
            while (remaining > 0) {
                int lengthToWrite = (remaining > MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE) ?
                        MAX_DATA_TO_WRITE_TO_STREAM_AT_ONCE :
                        remaining;
                outputStream.write(data, currentOffset, lengthToWrite);
                outputStream.flush();
                // There is a 10 ms pause after every chunk, including the last.
                Sleeper.sleep(10);
                currentOffset += lengthToWrite;
                remaining -= lengthToWrite;
            }
        } catch (IOException ex) {
            // Only the message is carried over; the IOException cause is not attached.
            throw new ConnectionException("Error writing to connection: " + ex.getMessage());
        }
    }

    /**
     * Reads data from the printer via this connection.
     *
     * @param maxLengthToRead The maximum number of bytes to read; a negative value reads all available bytes.
     * @return The data received or null if no data was received
     * before the completion of the method.  The number of bytes returned may be less than
     * maxLength if the underlying connection does not send enough data before timeout
     * expires.
     * @throws ConnectionException is thrown when the read operation fails.
     */
    @Override
    public byte[] read(int maxLengthToRead) throws ConnectionException {

        // poll until data is available or the timeout expires
        int bytesAvailable = 0;
        // Availability is polled with no pause for up to 30 s. maxTimeoutForRead plays no part
        // here.
        long start = System.currentTimeMillis();
        int timeoutValue = 30 * 1000;

        do {
            bytesAvailable = bytesAvailable();

        } while (bytesAvailable <= 0 && (System.currentTimeMillis() - start) < timeoutValue);

        if (bytesAvailable > 0) {
            int bufferLength;
            // A negative length reads everything available. Zero gives an empty array.
            if (maxLengthToRead < 0) {
                bufferLength = bytesAvailable;
            } else {
                bufferLength = Math.min(maxLengthToRead, bytesAvailable);
            }

            byte[] buffer = new byte[bufferLength];

            try {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead < bufferLength) {
                    buffer = Arrays.copyOf(buffer, Math.max(bytesRead, 0));
                }
            } catch (IOException ex) {
                throw new ConnectionException(ex.getMessage());
            }

            return buffer;
        }

        // Returns null, not an empty array, when nothing arrives within 30 s.
        return null;
    }
}
