/*
 * STAND-IN: this is not a card printer. It is a stand-in for a ZXP card printer attached to an
 * Android device's USB port, played on the USB device connections of Robolectric (its shadow USB
 * device): the commands the SDK writes there are answered by a ZxpPrinterStandIn's own command
 * handling, as they are on its TCP port.
 */
package com.zebra.sdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDeviceConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in ZXP card printer on Robolectric's USB. {@link #serve(UsbDeviceConnection)} answers on one
 * opened connection from a thread of its own; {@link #close()} ends them all.
 */
public class ZxpUsbPrinterStandIn implements AutoCloseable {

    private final ZxpPrinterStandIn printer = new ZxpPrinterStandIn(0);
    private final List<Thread> served = new CopyOnWriteArrayList<>();

    /** A printer reporting {@link ZxpPrinterStandIn#MODEL} and {@link ZxpPrinterStandIn#SERIAL_NUMBER}. */
    public ZxpUsbPrinterStandIn() {
        // It serves USB connections only, so it never listens on TCP.
        printer.running = true;
    }

    /**
     * Answers the commands written to an opened connection until it or the stand-in is closed.
     */
    public void serve(UsbDeviceConnection connection) {
        final ShadowUsbDeviceConnection usb = shadowOf(connection);
        final InputStream fromHost = usb.getOutgoingDataStream();
        InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    // Robolectric's pipe wakes a blocked reader only once a second, so look often.
                    while (fromHost.available() == 0) {
                        Thread.sleep(2);
                    }
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("closed");
                }
                return fromHost.read();
            }
        };
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                usb.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
            }
        };
        Thread thread = new Thread(() -> {
            try {
                printer.serve(new DataInputStream(in), out);
            } catch (IOException e) {
                // Closed: the connection is done.
            }
        }, "zxp-usb-stand-in");
        thread.setDaemon(true);
        served.add(thread);
        thread.start();
    }

    /** Ends every connection's thread: an interrupted pipe read ends in an IOException. */
    @Override
    public void close() {
        printer.close();
        for (Thread thread : served) {
            thread.interrupt();
        }
    }
}
