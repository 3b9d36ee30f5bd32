package com.zebra.sdk.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowUsbManager;

/**
 * The Android USB connection on a USB device of Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE, shadows = UsbCardConnectionTest.RecordingUsbManager.class)
public class UsbCardConnectionTest {

    /** Robolectric's UsbManager, keeping the connections it opens so a test can play the device's end. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        static final List<UsbDeviceConnection> OPENED = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            OPENED.add(connection);
            return connection;
        }
    }

    private UsbManager manager;

    @Before
    public void setUp() {
        RecordingUsbManager.OPENED.clear();
        manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /**
     * A card printer's USB device: a printer-class interface with a bulk pair. Robolectric completes
     * a USB request only when its buffer is full, so the IN endpoint takes one-byte packets.
     */
    static UsbDevice cardPrinter(String deviceName, final String serialNumber) {
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0),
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
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        UsbCardConnection connection = new UsbCardConnection(manager, device);

        connection.open();
        shadowOf(RecordingUsbManager.OPENED.get(0)).writeIncomingData("PONG".getBytes(StandardCharsets.US_ASCII));
        byte[] answer = connection.sendAndWaitForResponse("PING".getBytes(StandardCharsets.US_ASCII), 5000, 500, null);

        assertEquals("PONG", new String(answer, StandardCharsets.US_ASCII));
        byte[] sent = new byte[4];
        shadowOf(RecordingUsbManager.OPENED.get(0)).readOutgoingData(sent);
        assertArrayEquals("PING".getBytes(StandardCharsets.US_ASCII), sent);
        connection.close();
        assertFalse(connection.isConnected());
    }

    @Test
    public void withoutPermissionOrDeviceItDoesNotOpen() {
        UsbDevice device = cardPrinter("/dev/bus/usb/001/003", "SN0002");
        shadowOf(manager).addOrUpdateUsbDevice(device, false);
        UsbCardConnection denied = new UsbCardConnection(manager, device);
        assertThrows(ConnectionException.class, denied::open);
        assertFalse(denied.isConnected());
        assertThrows(ConnectionException.class, new UsbCardConnection(manager, null)::open);
        assertEquals(0, RecordingUsbManager.OPENED.size());
    }
}
