/*
 * Opens an Android USB device as a two-way byte stream for a printer connection. open builds a
 * socket whose connect picks the interface, claims it and starts a reader thread; connect must
 * succeed before the streams are used. The reader thread collects what each completed IN request
 * brings into a shared buffer under the socket's monitor and wakes any waiting read. The input
 * stream drains that buffer, with an optional timeout. The output stream sends bulk transfers on
 * the calling thread. close clears the open flag, releases the USB resources and wakes blocked
 * readers.
 */
package com.zebra.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Opens an Android USB device as a byte pipe: bytes go out by bulk transfers on the first interface
 * with a bulk OUT and a bulk IN endpoint, and come in through requests queued on the IN endpoint by
 * a reader thread, so that the number of bytes waiting is known without blocking.
 */
class UsbZebraConnectorImpl implements ZebraConnector {

    /** How long one bulk transfer out may take, in milliseconds. */
    private static final int WRITE_TIMEOUT_MS = 5000;

    /**
     * The size of each request queued on the IN endpoint (the most one request could take before
     * Android 9). A request completes when the device ends its transfer with a short packet, so
     * each completion brings a whole answer.
     */
    private static final int READ_BUFFER_SIZE = 16384;

    private final UsbManager manager;
    private final UsbDevice device;

    /**
     * Neither argument is checked here; a null manager or device makes connect fail with an
     * IOException when open is called.
     */
    public UsbZebraConnectorImpl(UsbManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    /**
     * Each call makes a new socket with its own claim and reader thread; an IOException from
     * connect, such as missing permission, comes out as a ConnectionException with the same
     * message.
     */
    @Override
    public ZebraSocket open() throws ConnectionException {
        UsbZebraSocket socket = new UsbZebraSocket();
        try {
            socket.connect();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
        return socket;
    }

    /**
     * pending and readPos, and the waits and wakes between the reader thread and readers, all go
     * through this socket's monitor; open is volatile because the reader thread and writers check
     * it without the lock.
     */
    private final class UsbZebraSocket implements ZebraSocket {
        private UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private UsbEndpoint endpointIn;
        private UsbEndpoint endpointOut;
        private UsbRequest request;
        private Thread reader;
        private volatile boolean open;
        /**
         * Milliseconds a read waits for data; 0 or less waits until data arrives or the socket
         * closes.
         */
        private int readTimeout;
        /** Bytes received and not yet read: pending[readPos..] */
        private byte[] pending = new byte[0];
        private int readPos;

        @Override
        public void connect() throws IOException {
            if (manager == null || device == null) {
                throw new IOException("No USB device to open");
            }
            // Permission must already have been granted; this only checks it and does not ask.
            if (!manager.hasPermission(device)) {
                throw new IOException("No permission to use the USB device " + device.getDeviceName());
            }
            // Stops at the first interface with both a bulk IN and a bulk OUT endpoint; within an
            // interface the last endpoint of each direction wins, and endpoints of other transfer
            // types are ignored.
            for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++) {
                UsbInterface candidate = device.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int e = 0; e < candidate.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = candidate.getEndpoint(e);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            in = endpoint;
                        } else {
                            out = endpoint;
                        }
                    }
                }
                if (in != null && out != null) {
                    usbInterface = candidate;
                    endpointIn = in;
                    endpointOut = out;
                }
            }
            if (endpointOut == null) {
                throw new IOException("The USB device " + device.getDeviceName() + " has no bulk in and out endpoints");
            }
            connection = manager.openDevice(device);
            if (connection == null) {
                throw new IOException("The USB device " + device.getDeviceName() + " cannot be opened");
            }
            // The true argument forces the claim, detaching a kernel driver bound to the
            // interface; on failure the connection is closed so the device is not left open.
            if (!connection.claimInterface(usbInterface, true)) {
                connection.close();
                throw new IOException("The USB device " + device.getDeviceName() + " is in use");
            }
            request = new UsbRequest();
            request.initialize(connection, endpointIn);
            // Set before the thread starts, since receive leaves its loop at once while open is
            // false.
            open = true;
            reader = new Thread(this::receive, "usb-in " + device.getDeviceName());
            // As a daemon, the reader thread does not keep the process alive if close is never
            // called.
            reader.setDaemon(true);
            reader.start();
        }

        /** Keeps a request queued on the IN endpoint while open and adds what each one brings. */
        private void receive() {
            // One buffer serves every request; after a request completes, its position is the
            // number of bytes received.
            ByteBuffer buffer = ByteBuffer.allocate(READ_BUFFER_SIZE);
            while (open) {
                buffer.clear();
                // requestWait returns whichever request completed; only this one is queued, so a
                // non-null result means the buffer is filled. A failed queue or a null result ends
                // the loop.
                if (!request.queue(buffer) || connection.requestWait() == null) {
                    break;
                }
                synchronized (this) {
                    // With pending of 10 bytes, readPos 4 and 6 bytes received, copyOfRange makes
                    // a 12-byte array holding pending[4..9] then zeros, and the arraycopy fills
                    // indexes 6..11 with the new bytes.
                    byte[] more = Arrays.copyOfRange(pending, readPos, pending.length + buffer.position());
                    System.arraycopy(buffer.array(), 0, more, pending.length - readPos, buffer.position());
                    pending = more;
                    readPos = 0;
                    notifyAll();
                }
            }
            // Whatever stopped the loop, open is cleared and waiting readers are woken, so they
            // return -1 once the buffered bytes are read instead of waiting.
            synchronized (this) {
                open = false;
                notifyAll();
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new InputStream() {
                @Override
                public int available() {
                    synchronized (UsbZebraSocket.this) {
                        return pending.length - readPos;
                    }
                }

                // Returns the byte as 0..255, or -1 at end of stream.
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    synchronized (UsbZebraSocket.this) {
                        // The deadline is fixed once per call, so wakeups that bring no data do
                        // not extend it.
                        long deadline = System.currentTimeMillis() + readTimeout;
                        while (available() == 0) {
                            long left = deadline - System.currentTimeMillis();
                            // Checked only while nothing is buffered, so bytes that arrived before
                            // close or a failed request can still be read.
                            if (!open) {
                                return -1;
                            }
                            if (readTimeout > 0 && left <= 0) {
                                throw new IOException("Timed out reading from the USB device");
                            }
                            try {
                                // wait releases the monitor so the reader thread can append;
                                // without a timeout it waits for a notifyAll from receive or
                                // close.
                                UsbZebraSocket.this.wait(readTimeout > 0 ? left : 0);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                throw new IOException("Interrupted reading from the USB device");
                            }
                        }
                        // Returns at most what is buffered, which may be fewer than len bytes;
                        // bytes before readPos are dropped at the next append.
                        int n = Math.min(len, available());
                        System.arraycopy(pending, readPos, b, off, n);
                        readPos += n;
                        return n;
                    }
                }
            };
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    int sent = 0;
                    do {
                        // The offset lets a short transfer resume: for 20000 bytes of which 16384
                        // go out first, the next call sends the remaining 3616 from off + 16384.
                        // After close, n is -1 so the write fails.
                        int n = open ? connection.bulkTransfer(endpointOut, b, off + sent, len - sent, WRITE_TIMEOUT_MS) : -1;
                        // A transfer that moves nothing while bytes remain is a failure, so the
                        // loop cannot spin; with len 0 one empty transfer is made and nothing is
                        // thrown.
                        if (n < 0 || (n == 0 && len > 0)) {
                            throw new IOException("Could not write to the USB device " + device.getDeviceName());
                        }
                        sent += n;
                    } while (sent < len);
                }
            };
        }

        @Override
        public void setReadTimeout(int timeoutMs) {
            readTimeout = timeoutMs;
        }

        @Override
        public void close() {
            // Cleared first so the reader loop and any write stop before the connection goes away.
            open = false;
            if (connection != null) {
                connection.releaseInterface(usbInterface);
                // Cancelling and closing the request ends a queue or wait the reader thread is in.
                request.cancel();
                request.close();
                connection.close();
            }
            // Readers blocked in wait wake here, see open false and return -1; this also runs when
            // connect never succeeded.
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
