package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;

/**
 * Asks the user for permission to use a USB device. An app implements it, typically with
 * UsbManager.requestPermission and a PendingIntent; the answer shows in UsbManager.hasPermission.
 */
public interface UsbPermissionRequestor {

    /**
     * Asks for permission to use the device; returns without waiting for the answer.
     *
     * @param device the device
     */
    void requestUsbPermission(UsbDevice device);
}
