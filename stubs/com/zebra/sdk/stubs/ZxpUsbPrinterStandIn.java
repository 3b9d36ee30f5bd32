/*
 * STAND-IN: this is not a card printer. It is a stand-in for a ZXP card printer attached to an
 * Android device's USB port, played on the USB device connections of Robolectric (its shadow USB
 * device). It reads the ESC command lines the SDK sends (ESC cmd [param] CR, each followed by
 * ESC "E 2" CR) and answers them from its own identity: the device information block (?DI), an
 * extended status block (?XS), and a plain ACK for any other command.
 */
package com.zebra.sdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in ZXP card printer on Robolectric's USB. {@link #serve(UsbDeviceConnection)} answers on one
 * opened connection from a thread of its own; {@link #close()} ends them all.
 */
public class ZxpUsbPrinterStandIn implements AutoCloseable {

    private static final byte ESC = 0x1B;
    private static final byte CR = '\r';
    private static final byte ACK = 0x06;
    /** Lengths of the binary replies the SDK insists on. */
    private static final int DEVICE_INFO_LENGTH = 184;
    private static final int EXTENDED_STATUS_LENGTH = 122;

    private final String model;
    private final String serialNumber;
    private final String firmwareVersion;
    private final List<Thread> served = new CopyOnWriteArrayList<>();

    /**
     * @param model           the model it reports, e.g. "ZXP32"
     * @param serialNumber    the printer serial number it reports
     * @param firmwareVersion the firmware version it reports
     */
    public ZxpUsbPrinterStandIn(String model, String serialNumber, String firmwareVersion) {
        this.model = model;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Answers the commands written to an opened connection until it or the stand-in is closed.
     */
    public void serve(UsbDeviceConnection connection) {
        final ShadowUsbDeviceConnection usb = shadowOf(connection);
        final InputStream fromHost = usb.getOutgoingDataStream();
        Thread thread = new Thread(() -> {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            try {
                while (true) {
                    // Robolectric's pipe wakes a blocked reader only once a second, so look often.
                    while (fromHost.available() == 0) {
                        Thread.sleep(2);
                    }
                    int b = fromHost.read();
                    if (b != CR) {
                        line.write(b);
                        continue;
                    }
                    byte[] command = line.toByteArray();
                    line.reset();
                    if (command.length > 0 && command[0] == ESC) {
                        byte[] answer = answer(new String(command, 1, command.length - 1, StandardCharsets.ISO_8859_1));
                        if (answer != null) {
                            usb.writeIncomingData(answer);
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                // Closed: the connection is done.
            }
        }, "zxp-usb-stand-in");
        thread.setDaemon(true);
        served.add(thread);
        thread.start();
    }

    /** @return the reply to one command line, or null for the end-of-command "E 2", which has none */
    private byte[] answer(String command) {
        if (command.startsWith("E ")) {
            return null;
        }
        if (command.equals("?DI")) {
            byte[] block = new byte[DEVICE_INFO_LENGTH];
            put(block, 28, 4, "US");
            put(block, 32, 16, model);
            put(block, 56, 16, firmwareVersion);
            put(block, 72, 32, "Stand-in");
            put(block, 104, 16, serialNumber);
            put(block, 120, 16, "PH" + serialNumber);
            return block;
        }
        if (command.equals("?XS")) {
            return new byte[EXTENDED_STATUS_LENGTH];
        }
        return new byte[] {ACK};
    }

    /** Writes a space-padded text field, as the printer does. */
    private static void put(byte[] block, int offset, int length, String text) {
        for (int i = 0; i < length; i++) {
            block[offset + i] = (byte) (i < text.length() ? text.charAt(i) : ' ');
        }
    }

    /** Ends every connection's thread: an interrupted pipe read ends in an IOException. */
    @Override
    public void close() {
        for (Thread thread : served) {
            thread.interrupt();
        }
    }
}
