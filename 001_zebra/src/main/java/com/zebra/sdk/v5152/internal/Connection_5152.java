package com.zebra.sdk.v5152.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.enumerations.PrinterType;

import java.io.IOException;

/**
 * Adds a limited read and printer-type selection to the plain connection contract.
 */
public interface Connection_5152 extends Connection {
    byte[] read(int limit) throws ConnectionException, IOException;

    /**
     * Set the printer type.
     *
     * @param ptype the printer type
     */
    void setPrinterType(PrinterType ptype);

}
