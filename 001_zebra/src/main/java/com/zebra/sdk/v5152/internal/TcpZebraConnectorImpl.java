/*
 * Opens a TCP socket to the address and port fixed at construction, for the connection layer. An
 * IOException while creating or connecting the socket is rethrown as a ConnectionException with
 * the same message.
 */
package com.zebra.sdk.v5152.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraNetworkSocket;
import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
class TcpZebraConnectorImpl implements ZebraConnector {
    private final String address;
    private final int port;

    public TcpZebraConnectorImpl(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public ZebraSocket open() throws ConnectionException {
        final ZebraSocket socket;
        try {
            socket = new ZebraNetworkSocket(address, port);
            socket.connect();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
        // The socket is returned only after connect() has finished without throwing.
        return socket;
    }

    int getPort() {
        return port;
    }

    String getAddress() {
        return address;
    }
}
