/*
 * Reconnects to a USB card printer by running USB discovery repeatedly until a printer with the
 * old connection's serial number appears. It then opens a new UsbCardConnection to that device and
 * passes the resulting ZebraCardPrinter to the caller's handler. The device field is shared
 * between the discovery callback and the polling loop. The base class's startTime is reset before
 * each waiting phase, and timeoutCheck runs after every sleep.
 */
package com.zebra.sdk.common.card.comm.internal;

import android.hardware.usb.UsbDevice;

import com.zebra.android.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbCardConnection;
import com.zebra.sdk.comm.UsbPermissionRequestor;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

public class UsbCardConnectionReestablisher extends CardConnectionReestablisherBase implements CardConnectionReestablisher {

    /**
     * A field rather than a local because the anonymous DiscoveryHandler must assign it; each
     * reestablishConnection call clears it so an earlier match is not reused.
     */
    private UsbDevice device = null;

    private static final long USB_PERMISSION_TIMEOUT = 15000L;

    public UsbCardConnectionReestablisher(Connection zebraPrinterConnection, Long connectionTimeOut) {
        super(zebraPrinterConnection, connectionTimeOut);
    }

    /**
     * Recovers a USB connection of a printer.
     *
     * @param cardPrinterReconnectionHandler The interface that will receive a call back when the printer is back online.
     * @throws DiscoveryException
     * @throws com.zebra.sdk.comm.ConnectionException
     * @throws java.util.concurrent.TimeoutException
     * @throws ZebraCardException
     */
    @Override
    @SuppressWarnings("AccessStaticViaInstance")
    public void reestablishConnection(final CardPrinterReconnectionHandler cardPrinterReconnectionHandler) throws DiscoveryException, ConnectionException, TimeoutException, ZebraCardException {
        // Clearing device and stamping startTime gives each call a fresh search and a fresh
        // timeout window.
        device = null;
        startTime = System.currentTimeMillis();
        // The connection must be a UsbCardConnection; any other type throws ClassCastException here.
        final UsbCardConnection originalConnection = (UsbCardConnection) zebraPrinterConnection;
        final String originalSerialNumber = originalConnection.getSerialNumber();
        final UsbPermissionRequestor requestor = originalConnection.getRequestor();

        while (true) {
            UsbDiscoverer.findPrinters(originalConnection.getManager(), new DiscoveryHandler() {
                @Override
                public void foundPrinter(DiscoveredPrinter printer) {
                    if (printer instanceof DiscoveredPrinterUsb) {
                        // Once a match is stored, the remaining printers in the pass are skipped,
                        // so the first matching device wins.
                        if (device == null) {
                            UsbDevice testDevice = ((DiscoveredPrinterUsb) printer).device;
                            // Permission is asked for before the candidate's serial number is
                            // read, and the read happens whether or not permission was granted,
                            // since requestPermission returns nothing.
                            requestPermission(originalConnection, testDevice, requestor);
                            String testSerialNumber = ((UsbCardConnection) printer.getConnection()).getSerialNumber();
                            if (originalSerialNumber.equals(testSerialNumber)) {
                                device = testDevice;
                            }
                        }
                    }
                }

                @Override
                public void discoveryFinished() {

                }

                @Override
                public void discoveryError(String message) {

                }
            });

            // A match is seen here only if findPrinters delivered its foundPrinter callbacks
            // before returning; otherwise the loop sleeps and runs discovery again.
            if (device != null) {

                int timeoutForReads = originalConnection.getMaxTimeoutForRead();
                int timeToWaitForMoreData = originalConnection.getTimeToWaitForMoreData();
                Connection conn = new UsbCardConnection(originalConnection.getManager(), device, timeoutForReads, timeToWaitForMoreData);
                // This resets startTime, so opening the printer gets its own timeout window,
                // separate from discovery.
                ZebraCardPrinter cardPrinter = waitForUsbPrinterToComeOnline(conn);
                boolean ready = false;
                try {
                    String firmwareVersion = cardPrinter.getPrinterInformation().firmwareVersion;
                    // ready is set before the callback, so an exception from printerOnline leaves
                    // the connection open, while a failure reading printer information closes it
                    // in the finally block.
                    ready = true;
                    cardPrinterReconnectionHandler.printerOnline(cardPrinter, firmwareVersion);
                } catch (SettingsException e) {
                    throw new ZebraCardException(e.getLocalizedMessage(), e);
                } finally {
                    if (!ready) {
                        try {
                            conn.close();
                        } catch (ConnectionException ignored) {}
                    }
                }
                return;
            }

            // Ten seconds pass between discovery rounds; apart from a match or an exception,
            // timeoutCheck is the only way out of the loop.
            Sleeper.sleep(10000);
            timeoutCheck();
        }
    }

    /**
     * Does nothing when permission is already held or there is no requestor. Otherwise it asks
     * once and polls every two seconds, and it can return without permission: with no grant, the
     * check after 16 seconds breaks the loop because 16000 exceeds the 15000 ms limit.
     */
    protected void requestPermission(final UsbCardConnection originalConnection, final UsbDevice device, final UsbPermissionRequestor requestor){

        // if we don't have permission, request it
        if (!originalConnection.getManager().hasPermission(device) && requestor != null) {
            requestor.requestUsbPermission(device);

            // Wait until permission is granted or the timeout expires.
            long permissionTimeout = System.currentTimeMillis() + USB_PERMISSION_TIMEOUT;
            while (!originalConnection.getManager().hasPermission(device)) {
                Sleeper.sleep(2000);
                if (System.currentTimeMillis() > permissionTimeout)
                    break;
            }
        }
    }

    /**
     * A blocking call that attempts to reconnect to a USB printer.
     *
     * @param conn - the {@link Connection} instance.
     * @return a {@link ZebraCardPrinter} on successful connection.
     * @throws TimeoutException
     */
    @SuppressWarnings("AccessStaticViaInstance")
    protected ZebraCardPrinter waitForUsbPrinterToComeOnline(Connection conn) throws TimeoutException {
        startTime = System.currentTimeMillis();
        while (true) {
            try {
                conn.open();
                ZebraCardPrinter printer = ZebraCardPrinterFactory.getInstance(conn);

                if (printer == null) {
                    // A null printer is thrown as a ConnectionException, so it takes the same
                    // close, sleep and retry path as any other failure in this block.
                    throw new ConnectionException("Printer is not responding");
                }
                return printer;

            } catch (Exception e) {
                try {
                    conn.close();
                } catch (ConnectionException e1) {
                    // Do nothing
                }

                // Each failed attempt closes the connection and waits 2.5 seconds before opening
                // again, until timeoutCheck ends the loop.
                Sleeper.sleep(2500L);
                timeoutCheck();
            }
        }
    }
}
