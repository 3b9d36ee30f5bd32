package com.zebra.sdk.printer.discovery;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.UsbCardConnection;

/**
 * A printer found on the USB bus of an Android device; its address is the device name.
 */
public class DiscoveredPrinterUsb extends DiscoveredPrinter {

    private static final long serialVersionUID = 1L;

    /** The USB device; transient, as a UsbDevice is Parcelable, not Serializable. */
    public transient UsbDevice device;

    private final transient UsbManager manager;

    /**
     * @param manager the UsbManager the device was found through
     * @param device  the device
     */
    public DiscoveredPrinterUsb(UsbManager manager, UsbDevice device) {
        super(device.getDeviceName());
        this.manager = manager;
        this.device = device;
    }

    /**
     * @return a new, closed connection to this printer
     */
    @Override
    public Connection getConnection() {
        return new UsbCardConnection(manager, device);
    }
}
