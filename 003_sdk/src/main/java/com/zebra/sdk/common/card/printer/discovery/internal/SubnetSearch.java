package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Discovery that asks every address of a subnet: "1.2.3.*" (1.2.3.0 to 1.2.3.255), a last-octet
 * range "1.2.3.4-100", or a single address "1.2.3.4".
 */
public class SubnetSearch extends SnmpDiscoveryA {

    /**
     * @param subnet the addresses to ask, as described above.
     * @param dparms the discovery parameters.
     * @throws DiscoveryException if the subnet is not in one of the forms above.
     */
    public SubnetSearch(String subnet, DiscoveryConfiguration dparms) throws DiscoveryException {
        super(dparms);
        int lastDot = subnet == null ? -1 : subnet.lastIndexOf('.');
        if (lastDot < 0) {
            throw new DiscoveryException("Invalid subnet: " + subnet);
        }
        String prefix = subnet.substring(0, lastDot + 1);
        String lastOctet = subnet.substring(lastDot + 1);
        try {
            int first;
            int last;
            if (lastOctet.equals("*")) {
                first = 0;
                last = 255;
            } else if (lastOctet.contains("-")) {
                first = Integer.parseInt(lastOctet.substring(0, lastOctet.indexOf('-')));
                last = Integer.parseInt(lastOctet.substring(lastOctet.indexOf('-') + 1));
            } else {
                first = Integer.parseInt(lastOctet);
                last = first;
            }
            if (first < 0 || last > 255 || first > last) {
                throw new DiscoveryException("Invalid subnet range: " + subnet);
            }
            List<InetAddress> addresses = new ArrayList<InetAddress>();
            for (int octet = first; octet <= last; octet++) {
                addresses.add(InetAddress.getByName(prefix + octet));
            }
            this.broadcastIpAddresses = addresses.toArray(new InetAddress[addresses.size()]);
        } catch (NumberFormatException ex) {
            throw new DiscoveryException("Invalid subnet: " + subnet);
        } catch (UnknownHostException ex) {
            throw new DiscoveryException(ex.getMessage());
        }
    }
}
