/*
 * STAND-IN: this is not a card printer. It is a stand-in SNMP v1 agent that answers the queries
 * the card SDK sends on UDP port 161 of the printer's host: the IEEE-1284 device-id OID (to tell
 * printer families apart) and the ZMotif discovery OID (to find a printer again by serial number),
 * so the SDK can be run against the stand-in printers in stubs/. The label printer stand-in also
 * has it answer the walk of its TCP connection table (GETNEXT).
 */
package com.zebra.sdk.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Supplier;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StateReference;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Stand-in SNMP v1 agent on a loopback UDP port. It answers GET requests from a map of OID to
 * string value, each read when asked (so a printer can answer from its current state); every
 * other OID gets noSuchName, as a v1 agent does. Built on snmp4j's own agent
 * side ({@link Snmp} with a {@link CommandResponder}), so no encoding is done by hand.
 */
public class CardPrinterSnmpAgent implements AutoCloseable {

    /** OID of the IEEE-1284 device-id string; the SDK reads the manufacturer (MFG) from it. */
    public static final String DEVICE_ID_OID = "1.3.6.1.4.1.2699.1.2.1.2.1.1.3.1";

    /** Device id whose MFG makes the SDK pick the ZMotif family. */
    public static final String ZMOTIF_DEVICE_ID =
            "MFG:Zebra Digital Card Printer;CMD:ZMOTIF;MDL:ZMotif Stand-in;CLS:PRINTER;DES:Card printer stand-in;SN:SI000001;";

    /** Device id whose MFG makes the SDK pick the ZXP family. */
    public static final String ZXP_DEVICE_ID =
            "MFG:Zebra Card Printer;CMD:ZXP;MDL:ZXP Stand-in 32;CLS:PRINTER;DES:Card printer stand-in;SN:SX000001;";

    /** OID the SDK's network discovery asks a ZMotif printer; the answer is a &lt;Printers&gt; XML. */
    public static final String ZMOTIF_DISCOVERY_OID = "1.3.6.1.4.1.10642.8.12.0";

    private final String host;
    private final int port;
    private final ConcurrentSkipListMap<OID, Supplier<String>> values = new ConcurrentSkipListMap<OID, Supplier<String>>();
    private final List<String> broadcastAddresses = new ArrayList<String>();
    private DefaultUdpTransportMapping unicast;
    private Snmp snmp;

    /**
     * Creates an agent that answers the device-id OID with the given string.
     *
     * @param host     loopback address to bind, e.g. "127.0.0.1"
     * @param port     UDP port; the SDK always asks port 161
     * @param deviceId the IEEE-1284 device-id string to answer with
     */
    public CardPrinterSnmpAgent(String host, int port, String deviceId) {
        this.host = host;
        this.port = port;
        setValue(DEVICE_ID_OID, deviceId);
    }

    /**
     * Sets (or adds) the value answered for an OID.
     *
     * @param oid   dotted OID
     * @param value string value answered as an OCTET STRING
     */
    public void setValue(String oid, String value) {
        setValue(oid, () -> value);
    }

    /**
     * Sets (or adds) the source of the value answered for an OID; it is asked on every GET.
     *
     * @param oid   dotted OID
     * @param value gives the string answered as an OCTET STRING
     */
    public void setValue(String oid, Supplier<String> value) {
        values.put(new OID(oid), value);
    }

    /**
     * Stops answering an OID.
     *
     * @param oid dotted OID
     */
    public void removeValue(String oid) {
        values.remove(new OID(oid));
    }

    /**
     * Makes the agent, once started, also take requests sent to these broadcast addresses, as a
     * printer on a network takes discovery broadcasts, and answer them from its own address.
     * Several agents can listen on the same broadcast address. Linux gives a broadcast only to
     * sockets bound to it (or to the wildcard address), hence the extra sockets.
     *
     * @param addresses broadcast addresses, e.g. "127.0.0.255" or "255.255.255.255"
     */
    public synchronized void listenForBroadcasts(String... addresses) {
        broadcastAddresses.addAll(java.util.Arrays.asList(addresses));
    }

    /**
     * Binds the UDP port and starts answering.
     *
     * @throws IOException if the port cannot be bound (port 161 needs root)
     */
    public synchronized void start() throws IOException {
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(host + "/" + port));
        unicast = transport;
        snmp = new Snmp(transport);
        for (String broadcast : broadcastAddresses) {
            snmp.addTransportMapping(new DefaultUdpTransportMapping(new UdpAddress(broadcast + "/" + port), true));
        }
        snmp.addCommandResponder(new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                answer(event);
            }
        });
        snmp.listen();
    }

    /** @return the bound UDP port (useful when 0 was given) */
    public synchronized int getPort() {
        if (snmp == null) {
            return port;
        }
        for (org.snmp4j.TransportMapping<?> tm : snmp.getMessageDispatcher().getTransportMappings()) {
            if (tm.getListenAddress() instanceof UdpAddress) {
                return ((UdpAddress) tm.getListenAddress()).getPort();
            }
        }
        return port;
    }

    private <A extends Address> void answer(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        // Only v1/v2c GETs and GETNEXTs are answered; a v1 agent answers nothing else the SDK sends.
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)) {
            return;
        }
        boolean next = request.getType() == PDU.GETNEXT;
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding vb = response.get(i);
            Supplier<String> source;
            if (next) {
                // GETNEXT answers the first OID after the one asked, in OID order.
                Entry<OID, Supplier<String>> after = values.higherEntry(vb.getOid());
                source = after == null ? null : after.getValue();
                if (after != null) {
                    vb.setOid(after.getKey());
                }
            } else {
                source = values.get(vb.getOid());
            }
            String value = source == null ? null : source.get();
            if (value == null) {
                // v1 has no per-binding exceptions: the whole PDU reports noSuchName at this index.
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            }
            vb.setVariable(new OctetString(value));
        }
        // A broadcast is answered from the agent's own address, which the discovery reports.
        StateReference<A> state = event.getStateReference();
        if (state.getTransportMapping() != unicast) {
            state.setTransportMapping((org.snmp4j.TransportMapping<? super A>) (org.snmp4j.TransportMapping<?>) unicast);
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), state, new StatusInformation());
            event.setProcessed(true);
        } catch (MessageException e) {
            // The requester retries or times out; the agent keeps serving.
        }
    }

    /** Stops answering and frees the UDP port. */
    @Override
    public synchronized void close() {
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                // Closing a UDP socket does not fail in a way that matters here.
            }
            snmp = null;
        }
    }

    /**
     * Starts the agent alone on 127.0.0.1 (port from the first argument, default 161) answering
     * as a ZMotif card printer, until the process is stopped.
     *
     * @param args optional port
     * @throws Exception if the port cannot be bound
     */
    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 161;
        CardPrinterSnmpAgent agent = new CardPrinterSnmpAgent("127.0.0.1", p, ZMOTIF_DEVICE_ID);
        agent.start();
        System.out.println("SNMP stand-in answering on 127.0.0.1/" + agent.getPort() + " (SNMP v" + (SnmpConstants.version1 + 1) + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(agent::close));
        Thread.currentThread().join();
    }
}
