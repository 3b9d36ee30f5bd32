package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery by a broadcast to one subnet: given the first three octets ("1.2.3"), it asks the
 * subnet's broadcast address 1.2.3.255; a whole address is asked as given.
 */
public class DirectedBroadcast extends SnmpDiscoveryA {

    /**
     * @param address the subnet's first three octets, or a whole address.
     * @param dparms the discovery parameters.
     * @throws DiscoveryException if the address cannot be resolved.
     */
    public DirectedBroadcast(String address, DiscoveryConfiguration dparms) throws DiscoveryException {
        super(dparms);
        String target = address.split("\\.").length == 3 ? address + ".255" : address;
        try {
            this.broadcastIpAddresses = InetAddress.getAllByName(target);
        } catch (UnknownHostException ex) {
            throw new DiscoveryException(ex.getMessage());
        }
    }
}
