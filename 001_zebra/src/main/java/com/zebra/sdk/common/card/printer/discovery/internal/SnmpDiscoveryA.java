/*
 * Sends SNMP v1 GET requests for a per-printer-type OID to every broadcast address from each local
 * network adapter, and passes each newly seen card printer in the replies to a DiscoveryHandler.
 * doBroadcast stores the handler and starts a background thread that runs doDiscovery, which reads
 * broadcastIpAddresses, so subclasses must set that array first. For each adapter and round,
 * doDiscovery opens a fresh UDP session and sends the requests through a new SnmpResponseListener.
 * It then waits until the listener sees the timeout's null response and closes the session. The
 * listener drops hosts already in devices (cleared each run) and addresses already in
 * discoveredPrinters (kept for the instance's life).
 */
package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.utilities.internal.Debug;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Performs a broadcast discovery using SNMP packets
 */

public abstract class SnmpDiscoveryA
{
	/**
	 * Standard SNMP agent port; every request is sent to this port on each broadcast address.
	 */
	protected int DEFAULT_DISCOVERY_PORT = 161;
	protected int ZMOTIF_DISCOVERY_PORT = 9100;
	protected String IPV4_MULTICAST_GROUP_ADDRESS = "224.0.0.1";
	protected String IPV6_MULTICAST_GROUP_ADDRESS = "ff02::1";
	protected String LOCAL_BROADCAST_ADDRESS = "255.255.255.255";
	/**
	 * Requested for the matching PrinterType and matched against the reply's OID to tell which
	 * type answered.
	 */
	protected static String ZMOTIF_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.12.0";
    protected static String ZXP_DISCOVERY_DEVICE_OID = "1.3.6.1.4.1.10642.8.1.1.45.1";

	private DiscoveryConfiguration discoveryConfig = null;
	private SnmpResponseListener listener = null;

	protected DiscoveryHandler discoveryHandler;

	// time to wait for a printer response to arrive
	private static final int SNMP_LISTENER_INTERVAL_MS = 100;

	private static final int SNMP_DISCOVERY_DELAY = 100;

	protected InetAddress[] broadcastIpAddresses;

	/**
	 * Keyed by printer address with the MODEL value; shared by every listener and never cleared,
	 * so a printer is reported at most once per instance.
	 */
	private final Map<String, String> discoveredPrinters;
	/**
	 * Keyed by the peer address string of a reply and cleared at the start of each doDiscovery
	 * run.
	 */
	private final Map<String, String> devices  = new HashMap<String, String>();	

	protected SnmpDiscoveryA(DiscoveryConfiguration discoveryConfig) {
		this.discoveryConfig     = discoveryConfig;
		this.discoveredPrinters = new HashMap<String, String>();
	}

	/**
	 * Returns at once; all results, errors and the finish signal reach the handler from the
	 * background thread.
	 */
	public void doBroadcast(DiscoveryHandler myHander) throws DiscoveryException {
		if (myHander == null)
			throw new DiscoveryException("A DiscoveryHandler must be supplied");

		this.discoveryHandler = myHander;
		startDiscoveryInBackground();
	}

	private void startDiscoveryInBackground() {
		final Runnable discoveryRunner = new Runnable() {
			@Override
			public void run() {				
				// discoveryFinished fires only on true; an exception yields false after
				// discoveryError, and a null adapter list yields false with no callback at all.
				if ( doDiscovery() )
					SnmpDiscoveryA.this.discoveryHandler.discoveryFinished();
			}
		};

		Thread broadcastThread = new Thread(discoveryRunner);
		broadcastThread.start();
	}

	protected boolean doDiscovery() {
		Thread.currentThread().setName("SnmpDiscoveryA.doDiscovery");
		
		boolean completed = false;
		DefaultUdpTransportMapping transport = null;
		Snmp snmp = null;
		try {			
			List<String> netInterfaces = NetworkUtils.getNetworkAdapters(this.discoveryConfig.internetProtocolVersions.contains(IPVersion.IPv6));		
			
			if(netInterfaces != null) {
				// Rounds per adapter: retries when positive, else one; retries of 3 gives three
				// rounds, 0 or less gives one.
				int maxDiscoveries = 1;
				
				if(discoveryConfig.retries > 0)
					maxDiscoveries = discoveryConfig.retries;
				
				//clear any previous devices we found since this is a new discovery round
				devices.clear();

				for(String nif : netInterfaces) {
					for(int k = 0; k < maxDiscoveries ; k++) {
						// Binds to the adapter's address on local port 1024 with address reuse on;
						// closing the transport at the end of each round lets the next round bind
						// the same port.
						transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(nif), 1024), true);

						snmp = new Snmp(transport);
						// Listening must start before sending, or replies to the requests would
						// not be received.
						snmp.listen();

						// A fresh listener each round, because its finished flag is only ever set
						// and never reset.
						listener = new SnmpResponseListener(discoveryHandler,discoveredPrinters);

						boolean requestSent = false;
						for (PrinterType printerType : discoveryConfig.printerTypes) {
							for (int i = 0; i < broadcastIpAddresses.length; i++) {
								String address = String.format("%s/%d", broadcastIpAddresses[i].getHostAddress(), DEFAULT_DISCOVERY_PORT); 
								sendDiscoveryRequest(snmp,new UdpAddress(address), printerType);
								requestSent = true;
							}
						}

						Utilities.wait(SNMP_LISTENER_INTERVAL_MS);
						// With no printer types or no addresses nothing is sent, so no null
						// response would ever end the wait.
						if (requestSent) {
							getDiscoveryResponse(snmp);
						}

						if (snmp != null) {	
							snmp.close();
							snmp = null;
						}
						if (transport != null) {
							transport.close();
							transport = null;
						}
						
						Utilities.wait(20);
					}					
				}
				completed = true;
			}
		} catch (Exception e) {
			Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);
			discoveryHandler.discoveryError(e.getLocalizedMessage());
			return false;
		} finally {
			// Closes the session only on the exception path, since the normal path nulls both
			// after closing; the transport is closed here only when snmp is non-null.
			if (snmp != null) {
				try {
					snmp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (transport != null) {
					try {
						transport.close();
					} catch (IOException e) {
						Debug.print(Debug.stackTraceToString(e), Debug.DataLogType.Error);						
					}
				}
			}
		}

		return completed;
	}

	private void sendDiscoveryRequest(Snmp snmp, UdpAddress address, PrinterType printerType) throws IOException, UnknownHostException {

		// Setup the SNMP request
		CommunityTarget comtarget = new CommunityTarget();
		// Uses community "public"; the configured timeout and retries decide when the library
		// gives up and delivers the null response that ends the round.
		comtarget.setCommunity(new OctetString("public"));
		comtarget.setAddress(address);
		comtarget.setVersion(SnmpConstants.version1);
		comtarget.setTimeout(discoveryConfig.timeout);
		comtarget.setRetries(discoveryConfig.retries);

		PDU request = new PDU();
		
		if(printerType == PrinterType.ZXP) {
			request.add(new VariableBinding( new OID(ZXP_DISCOVERY_DEVICE_OID)));
		} else if (printerType == PrinterType.ZMOTIF){
			request.add(new VariableBinding(new OID(ZMOTIF_DISCOVERY_OID)));
		}
		request.setType(PDU.GET);
		snmp.send(request, comtarget, null, listener);
	}

	/**
	 * Rechecks the flag every 100 ms; notify from onResponse wakes it sooner. An interrupt only
	 * logs and returns, so the caller still closes the session.
	 */
	private void getDiscoveryResponse(Snmp snmp) throws IOException, DiscoveryPacketDecodeException {		
		try {
			synchronized (listener) {
				while (!listener.isFinished()) {
					listener.wait(SNMP_LISTENER_INTERVAL_MS);
				}
				Debug.print("discovery finished", Debug.DataLogType.Debug);
			}
		} catch (InterruptedException e) {
			Debug.print("Request cancelled:" + Debug.stackTraceToString(e), Debug.DataLogType.Error);
		}
	}

	class SnmpResponseListener implements ResponseListener
	{
		private boolean finished = false;

		private final DiscoveryHandler discoveryHandler;
		private final Map<String, String> discoveredPrinters;

		public SnmpResponseListener(DiscoveryHandler myHandler, Map<String, String> discoveredPrinters)
		{
			this.discoveryHandler = myHandler;
			this.discoveredPrinters = discoveredPrinters;
		}

		/**
		 * A null response means the request timed out; the request is cancelled, the round is
		 * marked finished and the waiting thread is woken. Replies with a non-zero error status
		 * are ignored.
		 */
		public void onResponse(ResponseEvent event)
		{
			try {
				synchronized (this) {

					PDU response = event.getResponse();
					if (response == null)
					{
						this.finished = true;
						((Snmp)event.getSource()).cancel(event.getRequest(), this);
						this.notify();
					}
					else if (response.getErrorStatus() == 0)
					{					
						processResponseData(event, response);
					}                
				}          
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Reads only the first variable binding of the reply.
		 */
		private void processResponseData(ResponseEvent event, PDU response) throws DiscoveryPacketDecodeException
		{
			synchronized (this) {
				String oid, host;
				Variable vb;
				String vbStr;
				PrinterType printerType = null;

				host = event.getPeerAddress().toString();
				oid = response.get(0).getOid().toString();
				vb = response.get(0).getVariable();
				vbStr = vb.toString();

				StringBuilder sb = new StringBuilder(1000);

				// only proceed if there is a response from the Printer 
				if ((vbStr.isEmpty() == false) && (vb.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING))
				{	    	
					Debug.print("response received from [" + host + "]", Debug.DataLogType.Debug);
					
					sb.append(vbStr);

					// If neither OID matches, printerType stays null and is passed on as null.
					if(oid.contains(ZMOTIF_DISCOVERY_OID))
						printerType = PrinterType.ZMOTIF;
					else if (oid.contains(ZXP_DISCOVERY_DEVICE_OID))
						printerType = PrinterType.ZXP;

					// only connect to devices that were not previously discovered
					if(!devices.containsKey(host)) {			
						// The host is recorded before decoding, so later replies from it in the
						// same run, including other rounds or adapters, are skipped.
						devices.put(host, sb.toString());

						// One reply may yield several printers, each checked on its own against
						// discoveredPrinters.
						List<DiscoveredCardPrinterNetwork> discoveredprinters = DiscoveredCardPrinterNetworkFactory.getDiscoveredNetworkPrinters(printerType,host, sb.toString());
						for(DiscoveredCardPrinterNetwork printer: discoveredprinters) {
							// check whether we have already discovered this printer
							if (!discoveredPrinters.containsKey(printer.address)) {												

								// call handler function
								this.discoveryHandler.foundPrinter(printer);

								// record we have already reported on this printer
								// use the model as the value because it's a simple
								// string value that we can use other than just "x"
								discoveredPrinters.put(printer.address, printer.getDiscoveryDataMap().get("MODEL"));
							}            
						}
					}
				}
			}
		}

		/**
		 * Read by getDiscoveryResponse while holding this listener's lock, the same lock
		 * onResponse holds when it sets the flag.
		 */
		public boolean isFinished() {
			return finished;
		}
	}

}
