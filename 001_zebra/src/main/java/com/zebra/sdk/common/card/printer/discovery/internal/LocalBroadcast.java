/*
 * Prepares SNMP discovery aimed at the local broadcast address, resolving it into the inherited
 * broadcastIpAddresses array when the object is constructed.
 */
package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalBroadcast extends SnmpDiscoveryA {
    /**
     * Initialize local broadcast discovery.
     * @throws DiscoveryException
     */
    public LocalBroadcast(DiscoveryConfiguration dparms) throws DiscoveryException {
        super(dparms);
        try {
        	this.broadcastIpAddresses = InetAddress.getAllByName(LOCAL_BROADCAST_ADDRESS);
        } catch (UnknownHostException ex) {
            // Resolution failure becomes a DiscoveryException carrying only the message, so
            // construction fails rather than leaving the addresses unset.
            throw new DiscoveryException(ex.getMessage());
        }
    }
}
