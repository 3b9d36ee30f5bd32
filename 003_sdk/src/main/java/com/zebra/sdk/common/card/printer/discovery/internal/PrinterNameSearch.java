package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Discovery that asks the printers with the given host names.
 */
public class PrinterNameSearch extends SnmpDiscoveryA {

    /**
     * @param handler told of each name that does not resolve.
     * @param printerNames the printers' host names.
     * @param dparms the discovery parameters.
     * @throws DiscoveryException if no name resolves.
     */
    public PrinterNameSearch(DiscoveryHandler handler, List<String> printerNames, DiscoveryConfiguration dparms) throws DiscoveryException {
        super(dparms);
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        for (String name : printerNames) {
            try {
                addresses.add(InetAddress.getByName(name));
            } catch (UnknownHostException ex) {
                handler.discoveryError("Unknown printer name: " + name);
            }
        }
        if (addresses.isEmpty()) {
            throw new DiscoveryException("None of the printer names could be resolved");
        }
        this.broadcastIpAddresses = addresses.toArray(new InetAddress[addresses.size()]);
    }
}
