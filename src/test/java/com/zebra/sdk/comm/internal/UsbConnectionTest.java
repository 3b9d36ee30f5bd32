/*
 * Checks the desktop USB path with no device attached: the card command line, ConnectionBuilder,
 * USB discovery, and the LibUsbUtils and UsbUtils parsing of symbolic names and device ID strings.
 * Each check on command output accepts either the no-device result or the libusb start-up error.
 * The tests therefore pass both where libusb starts and where it cannot.
 */
package com.zebra.sdk.comm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineApp;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandLineAppTest;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;

import java.util.Map;

import org.junit.Test;

/**
 * The desktop USB path on a machine with no USB device: what the card command line and the
 * connection builder do with a USB printer string, USB discovery, and the symbolic name and
 * device ID handling.
 */
public class UsbConnectionTest {

    /**
     * Error messages are compared against this string verbatim, so its exact shape matters to
     * every test here.
     */
    private static final String NAME = "\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#{28d78fad-5a12-11d1-ae5b-0000f803a8c2}";

    /** What libusb says where it cannot start at all; elsewhere it starts and finds no device. */
    private static final String NO_LIBUSB = "Unable to initialize libusb: ";

    @Test
    public void usbPrinterStringGivesTheNoDeviceErrorFromTheCommandLine() {
        // Three ways to name one printer: the bare symbolic name, the same name with USB_DIRECT:,
        // and a serial number with --usb.
        for (String[] args : new String[][] {{"settings", NAME, "--devicesettings", "lcd_contrast"},
                {"settings", "USB_DIRECT:" + NAME, "--devicesettings", "lcd_contrast"},
                {"settings", "z3j151700698", "--usb", "--devicesettings", "lcd_contrast"}}) {
            String out = ZebraCardCommandLineAppTest.run(() -> ZebraCardCommandLineApp.main(args));
            // With --usb the error names the serial as typed. Otherwise it names the symbolic name
            // without its USB_DIRECT: prefix.
            String name = args[2].equals("--usb") ? args[1] : NAME;
            assertTrue(out, out.startsWith("Could not connect to device: " + name + "\n") || out.startsWith(NO_LIBUSB));
        }
    }

    @Test
    public void builderMakesAUsbConnectionThatFindsNoDevice() throws Exception {
        Connection connection = ConnectionBuilder.build("USB_DIRECT:" + NAME);
        // The card printer factory tells USB connections by this simple class name.
        assertEquals(UsbConnection.class, connection.getClass());
        // toString keeps the USB_DIRECT: prefix, while the open error below names the device
        // without it.
        assertEquals("USB_DIRECT:" + NAME, connection.toString());
        try {
            connection.open();
            fail("opened a device that is not there");
        } catch (ConnectionException e) {
            assertEquals("Could not connect to device: " + NAME, e.getMessage());
        }
        try {
            // The factory opens the connection to learn the printer type, so it fails with the
            // same message as open.
            ZebraCardPrinterFactory.getInstance(connection);
            fail("found the type of a printer that is not there");
        } catch (ConnectionException e) {
            assertEquals("Could not connect to device: " + NAME, e.getMessage());
        }
    }

    @Test
    public void usbDiscoveryFindsNoPrinter() {
        String plain = ZebraCardCommandLineAppTest.run(() -> ZebraCardCommandLineApp.main(new String[] {"discover", "--usb"}));
        String json = ZebraCardCommandLineAppTest.run(() -> ZebraCardCommandLineApp.main(new String[] {"discover", "--usb", "--json"}));
        // With no device, plain output is a single empty line and JSON output is an empty array.
        assertTrue(plain, plain.equals("\n") || plain.startsWith(NO_LIBUSB));
        assertTrue(json, json.equals("[ ]\n") || json.startsWith(NO_LIBUSB));
    }

    @Test
    public void symbolicNameAndDeviceIdMakeTheAttributeMap() {
        // The vendor and product IDs, passed as shorts, appear as four lowercase hex digits, and
        // the serial keeps its case.
        String name = LibUsbUtils.symbolicName((short) 0x0a5f, (short) 0x00b1, "Z3J151700698");
        assertEquals("\\\\?\\usb#vid_0a5f&pid_00b1#Z3J151700698#{28d78fad-5a12-11d1-ae5b-0000f803a8c2}", name);

        // With an empty device ID, the map holds only what the symbolic name gives: serial, vid,
        // pid, and the whole name as ADDRESS.
        Map<String, String> symbolic = LibUsbUtils.toDeviceIdMap(name, "");
        assertEquals("Z3J151700698", symbolic.get("SERIAL_NUMBER"));
        assertEquals("0a5f", symbolic.get("vid"));
        assertEquals("00b1", symbolic.get("pid"));
        assertEquals(name, symbolic.get("ADDRESS"));

        // The device ID's own serial number wins over the symbolic name's.
        Map<String, String> attributes = LibUsbUtils.toDeviceIdMap(name,
                "MANUFACTURER:Zebra Digital Card Printer;COMMAND SET:ZMOTIF;MODEL:ZXP Series 7;SN:07J000123;CLS:PRINTER;");
        // Long device ID keys come out under short names: MANUFACTURER as MFG and COMMAND SET as
        // CMD.
        assertEquals("Zebra Digital Card Printer", attributes.get("MFG"));
        assertEquals("ZMOTIF", attributes.get("CMD"));
        assertEquals("ZXP Series 7", attributes.get("MODEL"));
        assertEquals("07J000123", attributes.get("SERIAL_NUMBER"));
        // The map built from these long keys is enough for both the card printer check and the
        // ZMotif check.
        assertTrue(UsbUtils.isCardPrinter(attributes) && UsbUtils.isZMotifPrinter(attributes));
        assertEquals("06A050300042", UsbUtils.decodeZmotifSerialNumber("36200490"));
    }
}
