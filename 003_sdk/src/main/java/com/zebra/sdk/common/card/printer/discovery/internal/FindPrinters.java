package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Discovery that combines a multicast to all hosts with a local broadcast.
 */
public class FindPrinters extends SnmpDiscoveryA {

    /**
     * @param dparms the discovery parameters; IPv6 adds the IPv6 all-nodes group.
     * @throws DiscoveryException if an address cannot be resolved.
     */
    public FindPrinters(DiscoveryConfiguration dparms) throws DiscoveryException {
        super(dparms);
        try {
            List<InetAddress> addresses = new ArrayList<InetAddress>();
            addresses.add(InetAddress.getByName(IPV4_MULTICAST_GROUP_ADDRESS));
            if (dparms.internetProtocolVersions.contains(IPVersion.IPv6)) {
                addresses.add(InetAddress.getByName(IPV6_MULTICAST_GROUP_ADDRESS));
            }
            addresses.add(InetAddress.getByName(LOCAL_BROADCAST_ADDRESS));
            this.broadcastIpAddresses = addresses.toArray(new InetAddress[addresses.size()]);
        } catch (UnknownHostException ex) {
            throw new DiscoveryException(ex.getMessage());
        }
    }
}
