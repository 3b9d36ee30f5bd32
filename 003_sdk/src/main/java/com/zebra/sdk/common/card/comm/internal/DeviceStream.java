/*
 * Adapts an SDK Connection to the DeviceIO interface by forwarding open, close, write and read
 * calls to the wrapped connection. Writes on ConnectionA connections first limit the write size to
 * ZMCBase.maxPacketSize. Reads accept only ConnectionA connections, and TCP reads use the
 * connection's maximum read timeout plus a flag set from the printer type. setReadTimeout updates
 * both the connection and one of two static timeout fields that every instance shares, and
 * setConnection can swap the connection at any time.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;

public class DeviceStream implements DeviceIO {

    private Connection connection;

    // Use a different max read timeout for ZXP printers
    public static int ZXP_MAX_READ_TIMEOUT_MS = 20000;
    /**
     * Both timeout fields are static and non-final, so setReadTimeout on any instance changes the
     * value that all instances see.
     */
    public static int ZMOTIF_MAX_READ_TIMEOUT_MS = 10000;

    private final PrinterType printerType;

    public DeviceStream(Connection connection, PrinterType printerType) {
        this.connection = connection;
        this.printerType = printerType;
    }

    @Override
    public boolean open() throws ConnectionException {
        connection.open();
        return true;
    }

    @Override
    public void close() throws ConnectionException {
        connection.close();
    }

    @Override
    public boolean write(byte[] data, int length) throws ConnectionException {
        // Limits how much the connection writes at once to ZMCBase.maxPacketSize; other connection
        // types are written with no such limit.
        if (connection instanceof ConnectionA) {
            ((ConnectionI) connection).setMaxDataToWrite(ZMCBase.maxPacketSize);
        }

        connection.write(data, 0, length);
        return true;
    }

    @Override
    public int read(byte[] data, int length, boolean update) throws ConnectionException {
        int amount = 0;
        byte[] responseData=null;

        // Any connection that is not a ConnectionA fails with ConnectionException instead of being
        // read.
        if (connection instanceof ConnectionA)
        {
            if ((connection instanceof TcpConnection))
            {
                // TCP reads first set the read timeout to the connection's maximum; the second
                // read argument is true only for ZXP printers.
                int maxTimeout = connection.getMaxTimeoutForRead();
                ((ConnectionI) connection).setReadTimeout(maxTimeout);

                responseData = ((ConnectionI) connection).read(length,printerType == PrinterType.ZXP);
            }
            else {
                    responseData = ((ConnectionI) connection).read(length);
            }


            // A null response leaves the result at 0; otherwise data must hold at least
            // responseData.length bytes, or arraycopy throws IndexOutOfBoundsException.
            if (responseData != null) {
                amount = responseData.length;
                System.arraycopy(responseData, 0, data, 0, amount);
            }
        }
        else {
            throw new ConnectionException("Invalid connection type");
        }

        return amount;
    }

    @Override
    public boolean isOpen() {
        return connection.isConnected();
    }

    @Override
    public int getTcpPort(int timeout) {
        int port = 0;

        // Non-TCP connections report port 0.
        if (connection instanceof TcpConnection) {
            port = Integer.parseInt(((TcpConnection) connection).getPortNumber());
        }

        return port;
    }

    @Override
    public String getDeviceAddress() {
        return connection.toString();
    }

    @Override
    public String getComType() {
        String result = "";

        if (connection instanceof ConnectionA) {
            // Non-ConnectionA connections give an empty string; TCP gives "ENET" and any other
            // ConnectionA gives "USB".
            result = (connection instanceof TcpConnection)?"ENET":"USB";
        }
        return result;
    }

    @Override
    public void setReadTimeout(int timeout) {
        ((ConnectionI) connection).setMaxTimeoutForRead(timeout);
        // Any type other than ZXP, including null, updates the ZMotif field.
        if (printerType == PrinterType.ZXP) {
            ZXP_MAX_READ_TIMEOUT_MS = timeout;
        }else {
            ZMOTIF_MAX_READ_TIMEOUT_MS = timeout;
        }
    }

    @Override
    public int getReadTimeout() {
        return connection.getMaxTimeoutForRead();
    }

    @Override
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }
}
