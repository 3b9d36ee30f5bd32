package com.zebra.android.printer.discovery;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

/**
 * Finds the printers attached to an Android device's USB host port (the desktop flavour, over
 * libusb, is com.zebra.sdk.printer.discovery.UsbDiscoverer).
 */
public class UsbDiscoverer {

    /**
     * Reports each attached device with a printer-class interface to the handler, then tells it
     * discovery has finished.
     *
     * @param manager the UsbManager of the app
     * @param handler what is told of each printer
     */
    public static void findPrinters(UsbManager manager, DiscoveryHandler handler) {
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    handler.foundPrinter(new DiscoveredPrinterUsb(manager, device));
                    break;
                }
            }
        }
        handler.discoveryFinished();
    }
}
