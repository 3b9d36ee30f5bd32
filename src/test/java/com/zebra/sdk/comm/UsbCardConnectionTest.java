/*
 * Tests the Android UsbCardConnection on devices registered with Robolectric's UsbManager, with
 * three shadows playing the device's side. RecordingUsbManager keeps each opened
 * UsbDeviceConnection, so a test can write the device's answer and read what the connection sent.
 * TransferUsbRequest completes a bulk read with whatever bytes are waiting, not only a full
 * buffer. ServedUsbDeviceConnection hands the connection to a ZxpUsbPrinterStandIn once an
 * interface is claimed. The tests cover a send and receive, refusal without permission or device,
 * and reconnection that matches a printer by serial number after it reappears under another name.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.stubs.ZxpUsbPrinterStandIn;

import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Android USB connection on a USB device of Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, shadows = {UsbCardConnectionTest.RecordingUsbManager.class,
        UsbCardConnectionTest.TransferUsbRequest.class, UsbCardConnectionTest.ServedUsbDeviceConnection.class})
public class UsbCardConnectionTest {

    /** Robolectric's UsbManager, keeping the connections it opens so a test can play the device's end. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        /**
         * Static, so it spans tests; setUp clears it. The copy-on-write list lets connection
         * threads add while the test thread reads.
         */
        static final List<UsbDeviceConnection> OPENED = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            // Null results are recorded too, so the size counts every openDevice call.
            OPENED.add(connection);
            return connection;
        }
    }

    /**
     * Robolectric's USB request completes only once its whole buffer is filled; a device's bulk IN
     * transfer completes a request with what it sent, which this one does.
     */
    @Implements(UsbRequest.class)
    public static class TransferUsbRequest extends ShadowUsbRequest {
        /**
         * Volatile because close runs on another thread than the polling loop in queue.
         */
        private volatile boolean closed;

        @Implementation
        @Override
        protected boolean queue(ByteBuffer buffer, int length) {
            // Robolectric's shadow keeps the device-to-host pipe in this private field.
            PipedInputStream fromDevice = ReflectionHelpers.getField(this, "incomingDataPipedInputStream");
            byte[] data = new byte[length];
            try {
                // Robolectric's pipe wakes a blocked reader only once a second, so look often.
                while (!closed && fromDevice.available() == 0) {
                    Thread.sleep(2);
                }
                // Once closed, -1 stands for end of data. Otherwise it reads only what is waiting,
                // up to length bytes.
                int count = closed ? -1 : fromDevice.read(data, 0, length);
                if (count < 0) {
                    return false;
                }
                // Only count bytes go in, so the buffer position marks how much the device sent.
                buffer.put(data, 0, count);
                return true;
            } catch (IOException | InterruptedException e) {
                return false;
            }
        }

        @Implementation
        @Override
        protected void close() {
            // Set before super.close so a loop blocked in queue stops within one sleep.
            closed = true;
            super.close();
        }
    }

    /** Robolectric's USB device connection, handed to a printer stand-in once its pipes exist. */
    @Implements(UsbDeviceConnection.class)
    public static class ServedUsbDeviceConnection extends ShadowUsbDeviceConnection {
        /**
         * Set by the reconnection test only around its own run, and null otherwise, so other
         * tests' devices are not served.
         */
        static volatile ZxpUsbPrinterStandIn printer;
        @RealObject
        private UsbDeviceConnection realConnection;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            boolean claimed = super.claimInterface(usbInterface, force);
            if (claimed && printer != null) {
                printer.serve(realConnection);
            }
            return claimed;
        }
    }

    private UsbManager manager;

    @Before
    public void setUp() {
        RecordingUsbManager.OPENED.clear();
        manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** A card printer's USB device: a printer-class interface with a bulk pair. */
    static UsbDevice cardPrinter(String deviceName, final String serialNumber) {
        // One printer-class interface. Its endpoints are 0x81, with the direction bit 0x80 set for
        // IN, and 0x01 for OUT, both bulk with 64-byte packets.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "card printer", 0, 0);
        configuration.setInterfaces(new Parcelable[] {printer});
        return new UsbDevice.Builder(deviceName, 0x0A5F, 0x0080, 0, 0, 0, "maker", "card printer", "1.0",
                new UsbConfiguration[] {configuration}, serialNumber, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serialNumber;
                    }
                });
    }

    @Test
    public void opensOnTheDeviceAndCarriesBytesBothWays() throws Exception {
        UsbDevice device = cardPrinter("/dev/bus/usb/001/002", "SN0001");
        // The true flag grants permission for this device.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        UsbCardConnection connection = new UsbCardConnection(manager, device);

        connection.open();
        // The answer is queued before the send, so it is waiting when the connection starts
        // reading.
        shadowOf(RecordingUsbManager.OPENED.get(0)).writeIncomingData("PONG".getBytes(StandardCharsets.US_ASCII));
        // A null terminator makes the answer end after 500 ms of quiet.
        byte[] answer = connection.sendAndWaitForResponse("PING".getBytes(StandardCharsets.US_ASCII), 5000, 500, null);

        assertEquals("PONG", new String(answer, StandardCharsets.US_ASCII));
        byte[] sent = new byte[4];
        // The shadow's outgoing pipe holds exactly the 4 bytes the connection wrote.
        shadowOf(RecordingUsbManager.OPENED.get(0)).readOutgoingData(sent);
        assertArrayEquals("PING".getBytes(StandardCharsets.US_ASCII), sent);
        connection.close();
        assertFalse(connection.isConnected());
    }

    @Test
    public void withoutPermissionOrDeviceItDoesNotOpen() {
        UsbDevice device = cardPrinter("/dev/bus/usb/001/003", "SN0002");
        // The false flag leaves the device without permission.
        shadowOf(manager).addOrUpdateUsbDevice(device, false);
        UsbCardConnection denied = new UsbCardConnection(manager, device);
        assertThrows(ConnectionException.class, denied::open);
        assertFalse(denied.isConnected());
        // A null device also fails on open.
        assertThrows(ConnectionException.class, new UsbCardConnection(manager, null)::open);
        // Neither failure reached openDevice.
        assertEquals(0, RecordingUsbManager.OPENED.size());
    }

    @Test
    public void theReestablisherFindsThePrinterAgainBySerialNumber() throws Exception {
        UsbDevice before = cardPrinter("/dev/bus/usb/001/004", "SN0003");
        shadowOf(manager).addOrUpdateUsbDevice(before, true);
        UsbCardConnection original = new UsbCardConnection(manager, before);
        // When the reestablisher asks for permission, this requestor grants it at once.
        original.setRequestor(device -> manager.grantPermission(device));
        // The printer restarts and comes back under another name, not yet permitted, beside another.
        shadowOf(manager).removeUsbDevice(before);
        // Another permitted printer with a different serial, so matching the first device found
        // would pick the wrong one.
        shadowOf(manager).addOrUpdateUsbDevice(cardPrinter("/dev/bus/usb/001/009", "SN0004"), true);
        UsbDevice after = cardPrinter("/dev/bus/usb/001/007", "SN0003");
        // Same serial, new device name, no permission yet. Only the requestor can let it open.
        shadowOf(manager).addOrUpdateUsbDevice(after, false);

        final List<String> online = new ArrayList<>();
        try (ZxpUsbPrinterStandIn printer = new ZxpUsbPrinterStandIn()) {
            ServedUsbDeviceConnection.printer = printer;
            ((CardConnectionReestablisher) original.getConnectionReestablisher(20000)).reestablishConnection(new CardPrinterReconnectionHandler() {
                @Override
                public void printerOnline(ZebraCardPrinter cardPrinter, String firmwareVersion) {
                    online.add(firmwareVersion);
                    // Records the firmware version and the name of the connection the printer came
                    // back on.
                    online.add(cardPrinter.getConnection().getSimpleConnectionName());
                }

                @Override
                public void progressUpdate(String progressInformation, int percentComplete) {
                }
            });
        } finally {
            // Cleared even on failure so later tests' claims are not served.
            ServedUsbDeviceConnection.printer = null;
        }
        assertEquals(Arrays.asList("01.00.00", "/dev/bus/usb/001/007"), online);
        // Permission came from the requestor during reconnection.
        assertTrue(manager.hasPermission(after));
    }
}
