package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.printer.discovery.NetworkCardDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.util.internal.Sleeper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Internal use only.
 * <p>
 * Network helpers of the card SDK.
 */
public class NetworkUtils {

    /** Pause between two checks whether a printer went offline, in milliseconds. */
    private static final long OFFLINE_POLL_INTERVAL_MS = 500L;

    /**
     * @param ipv6 true to list IPv6 addresses too.
     * @return the addresses of this machine's network interfaces that are up.
     * @throws SocketException if the interfaces cannot be listed.
     */
    public static List<String> getNetworkAdapters(boolean ipv6) throws SocketException {
        List<String> addresses = new ArrayList<String>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (networkInterface.isUp()) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (ipv6 || address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        }
        return addresses;
    }

    /**
     * Starts a discovery of the printer at one address.
     * @param address the printer's address.
     * @param handler told of the printer and of the end of the discovery.
     * @throws DiscoveryException if the discovery cannot start.
     */
    public static void startSinglePrinterDiscovery(String address, DiscoveryHandler handler) throws DiscoveryException {
        NetworkCardDiscoverer.subnetSearch(handler, address);
    }

    /**
     * @param host a host name or an IP address.
     * @return the host's IP address.
     * @throws UnknownHostException if the name cannot be resolved.
     */
    public static String getIpAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }

    /**
     * @param address the text to check.
     * @return true if the text is an IPv4 or IPv6 address.
     */
    public static boolean validateIPAddress(String address) {
        return InetAddressValidator.getInstance().isValid(address);
    }

    /**
     * Waits until the printer no longer takes a connection, for example while it restarts.
     * @param connection the connection to the printer; it is closed on return.
     * @param deadline the time, in milliseconds since the epoch, to give up at.
     * @throws TimeoutException if the printer is still online at the deadline.
     */
    public static void waitForPrinterToGoOffline(Connection connection, long deadline) throws TimeoutException {
        while (System.currentTimeMillis() < deadline) {
            try {
                connection.close();
                connection.open();
            } catch (ConnectionException offline) {
                return;
            }
            Sleeper.sleep(OFFLINE_POLL_INTERVAL_MS);
        }
        try {
            connection.close();
        } catch (ConnectionException ignored) {
        }
        throw new TimeoutException("The printer did not go offline");
    }
}
