/*
 * Finds a TCP card printer again after it goes off the network, then hands a freshly opened
 * printer to a reconnection handler. The constructor runs a single-printer discovery against the
 * current address to record the serial number, and it swallows any failure. reestablishConnection
 * repeats a full-network discovery, matched by serial number, alongside a subnet search around the
 * original host until one of them reports a printer. It then pauses, retries TCP opens until one
 * succeeds, and opens a new connection on the original port. The discovery handlers share the
 * static SnmpDiscoveryA.cancelDiscovery flag: a match sets it, and finishing or an error clears
 * it.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.CardConnectionReestablisher;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.printer.ZebraCardPrinterFactory;
import com.zebra.sdk.common.card.printer.discovery.NetworkCardDiscoverer;
import com.zebra.sdk.common.card.printer.discovery.internal.SnmpDiscoveryA;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.printer.CardPrinterReconnectionHandler;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.Sleeper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public class TcpCardConnectionReestablisher extends CardConnectionReestablisherBase implements CardConnectionReestablisher {
    /**
     * Stays null if discovery threw, and is empty if no printer was found; with null, the
     * full-network handler never matches.
     */
    private String serialNumber;

    public TcpCardConnectionReestablisher(Connection connection, Long timeout) {
        super(connection, timeout);

        try {
            this.serialNumber = getPrinterSerialNumberViaDiscovery();
        } catch (Exception ignored) {}
    }

    @Override
    public void reestablishConnection(CardPrinterReconnectionHandler reconnectionHandler)
            throws TimeoutException, ConnectionException, DiscoveryException, ZebraCardException
    {
        // Rediscover the printer on the network to find its current address
        String printerIpAddress = waitForPrinterToComeOnlineViaSnmpAndSubnetDiscovery(serialNumber);

        // Fixed 2.5 second pause between finding the address and probing it.
        Sleeper.sleep(2500L);
        waitForConnectionToSucceed(printerIpAddress);

        // On success, this connection stays open inside the printer passed to the handler; it is
        // closed only when creating the printer or reading its firmware fails.
        Connection connection = getNewConnection(printerIpAddress);
        connection.open();

        // ready is set before printerOnline runs, so an exception from the handler does not close
        // the connection.
        boolean ready = false;
        try {
            ZebraCardPrinter printer = ZebraCardPrinterFactory.getInstance(connection);
            String firmwareVersion = printer.getPrinterInformation().firmwareVersion;
            ready = true;
            reconnectionHandler.printerOnline(printer, firmwareVersion);
        } catch (SettingsException e) {
            // SettingsException is rethrown as ConnectionException with the original as its cause.
            throw new ConnectionException(e.getLocalizedMessage(), e);
        } finally {
            if (!ready) {
                try {
                    connection.close();
                } catch (ConnectionException ignored) {}
            }
        }
    }

    protected String getPrinterSerialNumberViaDiscovery() throws DiscoveryException, ConnectionException, TimeoutException {
        String serialNumber = "";
        String ipAddressSubnet = getConnectionAddress();

        SinglePrinterDiscoveryHandler singlePrinterHandler = new SinglePrinterDiscoveryHandler();

        NetworkUtils.startSinglePrinterDiscovery(ipAddressSubnet, singlePrinterHandler);


        // 62 polls of 100 ms bound the wait at about 6.2 seconds; if no printer arrives, the empty
        // serial number is returned.
        for (int i = 0; i < 62; i++) {
            if (singlePrinterHandler.isFinished) {
                break;
            }

            Sleeper.sleep(100);

        }

        if (singlePrinterHandler.printer != null) {
            // The serial number is read from the discovery data map under SERIAL_NUMBER.
            serialNumber = (String) singlePrinterHandler.printer.getDiscoveryDataMap().get("SERIAL_NUMBER");
        }

        return serialNumber;
    }

    protected String waitForPrinterToComeOnlineViaSnmpAndSubnetDiscovery(String serialNumber)
            throws DiscoveryException, ConnectionException, TimeoutException
    {
        boolean isFound = false;
        String address = null;
        // Marks the start of this reconnection attempt in the inherited startTime field before any
        // timeoutCheck call.
        this.startTime = System.currentTimeMillis();

        FullSubnetDiscoveryHandler fullNetworkHandler = new FullSubnetDiscoveryHandler(serialNumber);
        SinglePrinterDiscoveryHandler singlePrinterHandler = new SinglePrinterDiscoveryHandler();

        while (!isFound) {
            timeoutCheck();
            // Both flags are reset each round, so the inner loop waits on this round's discoveries
            // rather than the previous round's.
            fullNetworkHandler.isFinished = false;
            singlePrinterHandler.isFinished = false;
            NetworkCardDiscoverer.findPrinters(fullNetworkHandler);

            try {
                // The subnet search is centred on the resolved IP of the original connection's
                // host name; an unresolvable name ends the search with DiscoveryException.
                NetworkCardDiscoverer.subnetSearch(singlePrinterHandler, InetAddress.getByName(
                        zebraPrinterConnection.getSimpleConnectionName()).getHostAddress());
            } catch (UnknownHostException e) {
                throw new DiscoveryException("Unkown Host: " + e.getLocalizedMessage());
            }

            // If both searches finish without a match, the inner loop ends and the outer loop
            // starts another round. For example, if the full search finishes empty and the subnet
            // search reports a printer, that printer's address is returned.
            while (!fullNetworkHandler.isFinished || !singlePrinterHandler.isFinished) {
                Sleeper.sleep(100L);

                // When both searches finish with results in the same 100 ms tick, the
                // serial-number match wins.
                if (fullNetworkHandler.isFinished && fullNetworkHandler.address != null) {
                    isFound = true;
                    address = fullNetworkHandler.address;
                    break;
                }

                if (singlePrinterHandler.isFinished && singlePrinterHandler.printer != null) {
                    isFound = true;
                    address = singlePrinterHandler.printer.address;
                    break;
                }
            }
        }

        return address;
    }

    protected void waitForConnectionToSucceed(String ipAddress)
            throws TimeoutException
    {
        boolean connectivityFailed = true;

        // Each attempt uses a fresh TcpConnection and always closes it; on failure, timeoutCheck
        // runs and the next attempt follows at once with no delay.
        while(connectivityFailed) {
            Connection conn = getNewConnection(ipAddress);
            try {
                try {
                    conn.open();
                    connectivityFailed = false;
                } catch (ConnectionException e) {
                    connectivityFailed = true;
                    timeoutCheck();
                }
            } finally {
                try {
                    conn.close();
                } catch (ConnectionException ignored) {}
            }
        }
    }

    protected Connection getNewConnection(String ipAddress) {
        // Reuses the original connection's port; if that port is "9100", the new connection is
        // TcpConnection(ipAddress, 9100).
        return new TcpConnection(ipAddress , Integer.parseInt(getConnectionPortNumber()));
    }

    protected String getConnectionPortNumber() {
        // Multichannel connections take the port from their printing channel; every other type is
        // cast directly to TcpConnection.
        if (zebraPrinterConnection instanceof MultichannelTcpConnection) {
            return ((TcpConnection)((MultichannelTcpConnection)zebraPrinterConnection).getPrintingChannel()).getPortNumber();
        }
        return ((TcpConnection)zebraPrinterConnection).getPortNumber();
    }

    protected String getConnectionAddress() {
        // Returns an empty string for any other connection type.
        if (zebraPrinterConnection instanceof TcpConnection) {
            return ((TcpConnection)zebraPrinterConnection).getAddress();
        }
        if (zebraPrinterConnection instanceof MultichannelTcpConnection) {
            return ((TcpConnection)((MultichannelTcpConnection)zebraPrinterConnection).getPrintingChannel()).getAddress();
        }
        return "";
    }

    /**
     * Takes the first printer reported, with no serial check; finding one sets the shared cancel
     * flag, and finishing or an error clears it so later discoveries can run.
     */
    private final class SinglePrinterDiscoveryHandler implements DiscoveryHandler {
        public volatile boolean isFinished = false;
        public volatile DiscoveredPrinter printer;

        @Override
        public void foundPrinter(DiscoveredPrinter printer) {
            this.printer = printer;
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = true;
        }

        @Override
        public void discoveryFinished() {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }

        @Override
        public void discoveryError(String message) {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }
    }

    /**
     * Finishes on a serial-number match, on completion or on error; with a null serial it ignores
     * every printer, so only completion or an error finishes it.
     */
    private final class FullSubnetDiscoveryHandler implements DiscoveryHandler {
        public volatile boolean isFinished = false;
        public volatile String address;
        private final String serialNumber;

        public FullSubnetDiscoveryHandler(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        @Override
        public void foundPrinter(DiscoveredPrinter printer) {
            if (serialNumber == null)
                return;

            // An empty recorded serial number matches only a printer that reports an empty serial
            // number.
            if (((String) printer.getDiscoveryDataMap().get("SERIAL_NUMBER")).equals(serialNumber)) {
                address = printer.address;
                isFinished = true;
                SnmpDiscoveryA.cancelDiscovery = true;
            }
        }

        @Override
        public void discoveryFinished() {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }

        @Override
        public void discoveryError(String message) {
            isFinished = true;
            SnmpDiscoveryA.cancelDiscovery = false;
        }
    }
}
