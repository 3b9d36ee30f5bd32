package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.common.card.printer.discovery.internal.DirectedBroadcast;
import com.zebra.sdk.common.card.printer.discovery.internal.FindPrinters;
import com.zebra.sdk.common.card.printer.discovery.internal.LocalBroadcast;
import com.zebra.sdk.common.card.printer.discovery.internal.PrinterNameSearch;
import com.zebra.sdk.common.card.printer.discovery.internal.SubnetSearch;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.List;

/**
 * The NetworkCardDiscoverer is responsible for finding card printers across IP networks and subnets, 
 * using multiple search techniques.
 * The search uses the parameters stored by NetworkDiscoveryConfiguration.
 * The folllowing discovery methods are available: 
 * 
 * - subnetSearch 		 - Searches for printers on the given subnet. 
 * - directedBroadcast	 - Sends a broadcast to the address specified.
 * - localBroadcast	 	 - Finds printers on the local network.
 * - findPrinters	 	 - Uses a combination of broadcast techniques to find printers.
 * - findPrinters(names) - Searches for the printer names listed in the passed list.
 */
public class NetworkCardDiscoverer {

	/**
	 * Prevents instantiation; all methods are static
	 */
	private NetworkCardDiscoverer() {		
	}
	
	/**
	 * Searches for compatible printers by checking the subnet for active devices
	 * @param handler - Contains the discovered printer handler(s)
	 * @param subnet  - The subnet IP address
	 * @throws DiscoveryException
	 */
    public static void subnetSearch(DiscoveryHandler handler, String subnet) throws DiscoveryException {
    	// Parameters are read from preferences on every call, so a prior setParameters takes
    	// effect on the next search.
    	SubnetSearch ds = new SubnetSearch(subnet, NetworkDiscoveryConfiguration.getParameters());
        ds.doBroadcast(handler);
    }
    
    /**
     * Broadcasts a search request to the given address and notify's the handler object as printers are found. 
     * @param handler A handler object for discovered printers
     * @param address	Any valid ip address
     * @throws DiscoveryException
     */
    public static void directedBroadcast(DiscoveryHandler handler, String address) throws DiscoveryException 
    {
    	// The address is passed as given, with no format check at this level.
    	DirectedBroadcast dd = new DirectedBroadcast(address, NetworkDiscoveryConfiguration.getParameters());
        dd.doBroadcast(handler);
    }
    
    /**
     * Broadcasts a search request and notify's the handler object as printers are found
     * @param handler A handler object for discovered printers
     * @throws DiscoveryException
     */
    public static void localBroadcast(DiscoveryHandler handler) throws DiscoveryException {
    	// The constructor resolves the broadcast address, so a resolution failure throws
    	// DiscoveryException before anything is sent.
    	LocalBroadcast ld = new LocalBroadcast(NetworkDiscoveryConfiguration.getParameters());
        ld.doBroadcast(handler);
    }

	/**
	 * Use a combination of broadcast techniques to find printers.
	 * @param handler
	 * @throws DiscoveryException
	 */
	public static void findPrinters(DiscoveryHandler handler) throws DiscoveryException {
		// Uses the current stored parameters, like every other search method here.
		FindPrinters fp = new FindPrinters(NetworkDiscoveryConfiguration.getParameters());
		fp.doBroadcast(handler);
	}

    /**
	 * Broadcasts a search request and notify's the handler object as printers are found
	 * @param handler  A handler object for discovered printers
	 * @param printerNames A list containing the printer names to search for 
	 * @throws DiscoveryException
	 */
	public static void findPrinters(DiscoveryHandler handler, List<String> printerNames) throws DiscoveryException {
		// The handler goes to both the constructor and doBroadcast.
		PrinterNameSearch pns = new PrinterNameSearch(handler, printerNames, NetworkDiscoveryConfiguration.getParameters());
		pns.doBroadcast(handler);
	}
	
}
