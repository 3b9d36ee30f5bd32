/*
 * Adapts the base connection for this printer family: a read that takes at most what the stream
 * already reports as available, a timeout setter, and an empty simple name.
 */
package com.zebra.sdk.v5152.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.enumerations.PrinterType;

import java.io.IOException;
import java.util.Arrays;

public class ConnectionA_5152 extends ConnectionA implements Connection {
    @Override
    public String getSimpleConnectionName() {
        return "";
    }

    /**
     * Always throws, so the printer type cannot be changed through this class.
     */
    public void setPrinterType(@SuppressWarnings("UnusedParameters") PrinterType ptype) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads once without waiting for more data. A negative limit takes everything available;
     * otherwise it takes min(limit, available), so a limit of 4 with 10 available reads 4. When
     * nothing is available it returns null, not an empty array.
     */
    public byte[] read(int limit) throws ConnectionException {
        int available = bytesAvailable();
        byte[] rsp;
        if (available > 0) {
            int n;
            if (limit < 0) {
                n = available;
            } else {
                n = Math.min(limit, available);
            }
            rsp = new byte[n];
            try {
                int got = inputStream.read(rsp);
                // A short read trims the array to the bytes received, and an end-of-stream result
                // of -1 becomes an empty array.
                if (got < n) {
                    rsp = Arrays.copyOf(rsp, Math.max(got, 0));
                }
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            }
        } else {
            rsp = null;
        }
        return rsp;
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeoutPerRead) {
        this.maxTimeoutForRead = maxTimeoutPerRead;
    }
}
