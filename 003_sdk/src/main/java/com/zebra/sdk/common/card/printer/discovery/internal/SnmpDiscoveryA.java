package com.zebra.sdk.common.card.printer.discovery.internal;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.common.card.utilities.internal.NetworkUtils;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.DiscoveryPacketDecodeException;
import com.zebra.sdk.util.internal.Sleeper;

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
import org.snmp4j.transport.UdpTransportMapping;

/**
 * This class is responsible for conducting SNMP discoveries. Both discoveries
 * for ZXP Printers and Zmotif Printers can be conducted, selected by the
 * configured printer types.
 */
public abstract class SnmpDiscoveryA {
	/**
	 * The delay at the end of the SNMP discovery loop
	 */
	private static final int SNMP_DISCOVERY_DELAY = 100;
	/**
	 * Contains the address of the discovered printers along with their model
	 * names. This guarantees that the printer is not discovered more than once.
	 */
	private final Map<String, String> discoveredPrinters;

	protected DiscoveryHandler discoveryHandler;

	protected int DEFAULT_DISCOVERY_PORT = 161;
	protected int ZMOTIF_DISCOVERY_PORT = 9100;

	/**
	 * Addressing Constants
	 */

	// Local Network
	protected String IPV4_MULTICAST_GROUP_ADDRESS = "224.0.0.1";
	protected String IPV6_MULTICAST_GROUP_ADDRESS = "ff02::1";
	protected String LOCAL_BROADCAST_ADDRESS = "255.255.255.255";
	protected static String ZMOTIF_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.12.0";
	protected static String ZXP_DISCOVERY_DEVICE_OID = "1.3.6.1.4.1.10642.8.1.1.45.1";

	/**
	 * Must be filled before doDiscovery runs; a null array ends the discovery through
	 * discoveryError.
	 */
	protected InetAddress broadcastIpAddresses[];

	private DiscoveryConfiguration discoveryConfig = null;
	private SnmpResponseListener listener = null;
	private static final int SNMP_LISTENER_INTERVAL_MS = 100;

	private final Map<String, String> devices = new HashMap<String, String>();
	/**
	 * Static, so it affects every discovery instance; it is read only between retry passes, so a
	 * pass already started runs to completion.
	 */
	public static boolean cancelDiscovery = false;


	/**
	 * Initializes the discovery with the supplied SNMP configuration
	 */
	protected SnmpDiscoveryA(DiscoveryConfiguration configuration) {
		discoveryConfig = configuration;
		discoveredPrinters = new HashMap<String, String>();
	}

	
	/**
	 * This method runs a network discovery in a separate worker thread.
	 * 
	 * Discovered printers are reported asynchronously but, discoveryFinished is
	 * called last at the end of a successful discovery.
	 * 
	 * @param discoveryHandler
	 *            This handler gets notified about discovered printers and
	 *            discovery finished events.
	 */
	public void doBroadcast(DiscoveryHandler discoveryHandler) throws DiscoveryException {
		if (discoveryHandler == null) {
			throw new DiscoveryException("A DiscoveryHandler must be supplied");
		}
		this.discoveryHandler = discoveryHandler;
		// Returns at once; the handler receives results on the worker thread.
		startDiscoveryInBackground();
	}
	
	/**
	 * Helper method used to spawn a new thread, run a discovery and notify the
	 * supplied discovery handler about any discovered printers.
	 */
	private void startDiscoveryInBackground() {
		Thread networkDiscoveryThread = new Thread(new Runnable() {
			public void run() {
				boolean success = doDiscovery();
				// discoveryFinished is called only after a run without exceptions; a failed run
				// reports discoveryError instead.
				if (success) {
					discoveryHandler.discoveryFinished();
				}
			}
		});
		networkDiscoveryThread.start();
	}

	protected boolean doDiscovery() {
		boolean isSuccess = false;

		Thread.currentThread().setName("SnmpDiscoveryA.doDiscovery"); 
		Snmp snmp = null;
		UdpTransportMapping transport = null;

		// SNMP discover all devices attached to this computer
		try {
			List<String> serverAddresses = NetworkUtils.getNetworkAdapters(discoveryConfig.internetProtocolVersions.contains(IPVersion.IPv6));
			if (serverAddresses != null) {
				// Zero or negative retries still give one pass per local address.
				int retries = 1;
				if (discoveryConfig.retries > 0) {
					retries = discoveryConfig.retries;
				}
				// devices is cleared per run, but discoveredPrinters is not, so a printer reported
				// by an earlier run of this instance is not reported again.
				devices.clear();

				for (String alocalAddress : serverAddresses) {
					for (int c = 0; (c < retries) && !cancelDiscovery; c++) {
						// create a new SNMP Transport using UDP
						transport = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(alocalAddress), 1024), true);
						// The transport binds local port 1024 with address reuse and is closed at
						// the end of each pass so the next pass can bind it again.
						snmp = new Snmp(transport);

						// listen for SNMP messages on this local address
						snmp.listen();

						// define the SNMP discovery listener
						listener = new SnmpResponseListener(discoveryHandler, discoveredPrinters);

						// The listener was replaced just before; sendDiscoveryRequest reads that
						// field, so it must exist before any send. One request goes to port 161
						// per printer type and broadcast address, e.g. 2 types and 3 addresses
						// give 6 requests.
						boolean requestSent = false;
						for (PrinterType printerType : discoveryConfig.printerTypes) {
							// send the SNMP discovery broadcast for each
							// configured interface
							for (int interfaceLoop = 0; interfaceLoop < broadcastIpAddresses.length; interfaceLoop++) {
								UdpAddress udpAddress = new UdpAddress(String.format("%s/%d", broadcastIpAddresses[interfaceLoop].getHostAddress(), DEFAULT_DISCOVERY_PORT));

								sendDiscoveryRequest(snmp, udpAddress, printerType);
								requestSent = true;
							}
						}

						// wait for the responses to all SNMP discovery
						// requests
						// to be received
						Sleeper.sleep(SNMP_DISCOVERY_DELAY);
						// Blocks until the listener sees a request time out.
						if (requestSent) {
							getDiscoveryResponse(snmp);
						}

						// stop listening for SNMP broadcast messages and
						// release the datagram port to the OS
						if (snmp != null) {
							snmp.close();
							snmp = null;
						}

						if (transport != null) {
							transport.close();
							transport = null;
						}

						Sleeper.sleep(20);
					}
				}
				isSuccess = true;
			} else {
				discoveryHandler.discoveryError("No network adapters found");
			}
		} catch (Exception e) {
			isSuccess = false;
			discoveryHandler.discoveryError(e.getLocalizedMessage());
		} finally {
			// Closes what an exception left open; after a normal pass both are already null.
			if (snmp != null) {
				try {
					snmp.close();
					if (transport != null) {
						transport.close();
					}
				} catch (IOException e) {
					// ran out of options handling this error so report and
					// continue
					discoveryHandler.discoveryError(e.getLocalizedMessage());
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Sends the SNMP device attribute query request for the given printer type
	 * to the specified address.
	 * 
	 * @param udpAddress
	 *            Address to use in the SNMP device attribute request
	 * @throws IOException
	 *             This exception is thrown by the snmp.send method.
	 * @throws UnknownHostException
	 */
	private void sendDiscoveryRequest(Snmp snmp, UdpAddress udpAddress, PrinterType printerType) throws IOException, UnknownHostException {
		// Setup the SNMP request for the specified IP address
		CommunityTarget t = new CommunityTarget();
		t.setCommunity(new OctetString("public"));
		t.setAddress(udpAddress);
		t.setVersion(SnmpConstants.version1);
		// Timeout is in milliseconds; the same retries value also sets how often snmp4j resends
		// each request.
		t.setTimeout(discoveryConfig.timeout);
		t.setRetries(discoveryConfig.retries);

		// set the SNMP device attribute Query parameters for the request
		PDU pdu = new PDU();
		if (printerType == PrinterType.ZXP) {
			pdu.add(new VariableBinding(new OID(ZXP_DISCOVERY_DEVICE_OID)));
		} else if (printerType == PrinterType.ZMOTIF) {
			pdu.add(new VariableBinding(new OID(ZMOTIF_DISCOVERY_OID)));
		}
		// An SNMP v1 GET carrying the binding for the requested printer type.
		pdu.setType(PDU.GET);


		// send the SNMP broadcast device attribute request; responses go to
		// the listener
		snmp.send(pdu, t, null, listener);
	}

	/**
	 * Waits for each SNMP callback to be received. As each SNMP request is sent
	 * out a listener is used to receive the response. Once the listener is
	 * finished, allow this method to continue.
	 * 
	 * @param snmp
	 * @throws DiscoveryPacketDecodeException
	 * @throws IOException
	 */
	private void getDiscoveryResponse(Snmp snmp) throws IOException, DiscoveryPacketDecodeException {
		try {
			// Waiting in 100 ms slices re-checks the flag, so a notify that comes before the wait
			// starts delays this by at most one interval. An interrupt ends the wait and the pass
			// goes on.
			synchronized (listener) {
				while (!listener.isFinished()) {
					listener.wait(SNMP_LISTENER_INTERVAL_MS);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The ResponseListener object receives the SNMP responses to the
	 * discovery requests and checks if they come from a ZXP or Zmotif printer.
	 * If so then the model and address information are retrieved.
	 * 
	 */
	class SnmpResponseListener implements ResponseListener {
		private boolean finished;
		private final DiscoveryHandler discoveryHandler;
		private final Map<String, String> discoveredPrinters;

		public SnmpResponseListener(DiscoveryHandler handler, Map<String, String> printers) {
			this.finished = false;
			this.discoveryHandler = handler;
			this.discoveredPrinters = printers;
		}

		/**
		 * This method is called once a response is received for the SNMP
		 * discovery request. A missing response marks the listener as finished.
		 */
		@Override
		public void onResponse(ResponseEvent event) {
			try {
				// notify must hold this monitor, the same one getDiscoveryResponse waits on.
				synchronized (this) {
					PDU response = event.getResponse();

					if (response == null) {
						// snmp4j signals a timeout with a null response; the first one ends the
						// wait for the whole pass, and cancel stops further callbacks for that
						// request.
						finished = true;
						((Snmp) event.getSource()).cancel(event.getRequest(), this);
						notify();
					} else if (response.getErrorStatus() == PDU.noError) {
						processResponseData(event, response);
					}
				}
			} catch (Exception e) {
				// Parse errors, including an unknown OID that leaves printerType null, reach the
				// handler as discoveryError.
				discoveryHandler.discoveryError(e.getLocalizedMessage());
			}
		}

		/**
		 * Process the SNMP response and add a DiscoveredPrinter object to the
		 * internal printers list
		 * 
		 * @param resp
		 *            SNMP response event from the printer
		 * @throws Exception
		 */
		private void processResponseData(ResponseEvent resp, PDU response) throws Exception {
			synchronized (this) {
				String peerAddress = resp.getPeerAddress().toString();
				// Only the first variable binding is read, and only non-empty octet strings are
				// used.
				String oidValue = response.get(0).getOid().toString();
				Variable variable = response.get(0).getVariable();
				String variablevalue =  variable.toString();
				
				StringBuilder hexValue = new StringBuilder(1000);

				if (!variablevalue.isEmpty()) {
						if (variable.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) {
							hexValue.append(variablevalue);
							PrinterType printerType = null;
							if (oidValue.contains(ZMOTIF_DISCOVERY_OID)) {
								printerType = PrinterType.ZMOTIF;
							} else if(oidValue.contains(ZXP_DISCOVERY_DEVICE_OID)){
								printerType = PrinterType.ZXP;
							}

							// determine if this printer has already been
							// discovered
							if (!devices.containsKey(peerAddress)) {
								devices.put(peerAddress, hexValue.toString());
								// For ZXP this polls the printer again, so the callback returns
								// only after that status arrives.
								List<DiscoveredCardPrinterNetwork> printers = DiscoveredCardPrinterNetworkFactory.getDiscoveredNetworkPrinters(printerType, peerAddress, hexValue.toString());
								for (DiscoveredCardPrinterNetwork printerToNotify : printers) {
									// discoveredPrinters is keyed by address alone and records the
									// MODEL value after the handler is notified.
									if (!discoveredPrinters.containsKey(printerToNotify.address)) {
										discoveryHandler.foundPrinter(printerToNotify);
										discoveredPrinters.put(printerToNotify.address, printerToNotify.getDiscoveryDataMap().get("MODEL"));
									}
								}
							}
						}
					}
				}
		}

		public boolean isFinished() {
			return finished;
		}
	}
}
