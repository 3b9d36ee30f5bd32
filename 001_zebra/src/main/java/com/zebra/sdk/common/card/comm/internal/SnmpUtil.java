/*
 * Reads a single OID value from a device with an SNMP version 1 GET over UDP, using the community,
 * retry count and timeout fixed at construction. Each get call builds its own target, request and
 * transport, then listens, sends, and closes the session in a finally block. Calls therefore share
 * no network state.
 */
package com.zebra.sdk.common.card.comm.internal;

import java.io.IOException;
import java.util.Locale;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Utility for easy access to OID values over SNMP
 */
public class SnmpUtil {
    /**
     * Stays "public" when the constructor gets a null or empty community. Retries and timeout have
     * no such fallback and always take the arguments.
     */
    private String communityName = "public";
    private int timeout = 1500; // in milliseconds
    private int retries = 1;

    public SnmpUtil(String community, int localRetries, int localTimeout) {
        if(community != null && !community.isEmpty())
            this.communityName = community;
        this.retries = localRetries;
        this.timeout = localTimeout;
    }

    /**
     * Retrieve the value of the given OID.
     * @param snmpAddress The address to query, in string format.
     * @param oid The OID to read
     * @return The value of the OID.
     * @throws IOException
     */
    public String get(String snmpAddress, String oid) throws IOException {
        String response = "";
        Snmp snmp = null;
        try {
            // Create target
            CommunityTarget target = new CommunityTarget();
            target.setCommunity(new OctetString(communityName));

            // The port is always 161, formatted as host/161 for UdpAddress to parse. Locale.US
            // keeps the port digits ASCII.
            target.setAddress(new UdpAddress(String.format(Locale.US,"%s/%d", snmpAddress, 161)));
            target.setVersion(SnmpConstants.version1);
            target.setTimeout(timeout);
            target.setRetries(retries);

            // Build request
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid)));
            pdu.setType(PDU.GET);

            // Send
            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            snmp.listen();

            ResponseEvent event = snmp.send(pdu, target);

            PDU respPdu = event.getResponse();
            // A null response, as on timeout, returns an empty string instead of throwing. An
            // error status becomes an IOException carrying its text, and success returns the first
            // binding's value as text.
            if(respPdu != null){
                if (respPdu.getErrorStatus() == PDU.noError) {
                    VariableBinding vb0 = respPdu.get(0);
                    Variable var = vb0.getVariable();
                    response = var.toString();
                } else {
                    throw new IOException(respPdu.getErrorStatusText());
                }
            }
        } finally {
            if(snmp != null)
                snmp.close();
        }
        return response;
    }
}
