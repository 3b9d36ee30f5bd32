package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

/**
 * Interface providing implementation for any object requiring a device 
 *connection to be opened and closed before use.
 * 
 *
 */
public interface ZebraCardConnector {

    /**
     * Open a connection to a device. A connection must be opened before it can be operated on.
     *
     * @throws ConnectionException when there is a issue with initiating the connection
     * @return error code
     */
    public int open() throws ConnectionException;

    /**
     * Close a connection.
     *
     * @throws ConnectionException if there is a comm error while closing
     */
    public void close() throws ConnectionException;
    
    /**
     * Reports whether open has succeeded and close has not yet been called.
     */
    public boolean isOpen();
}
