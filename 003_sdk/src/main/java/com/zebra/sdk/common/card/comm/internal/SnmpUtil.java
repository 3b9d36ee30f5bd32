package com.zebra.sdk.common.card.comm.internal;

import java.io.IOException;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Runs one SNMPv1 GET over UDP per call, opening and closing its own transport each time.
 */
public class SnmpUtil {

    private String communityName = "public";

    private int timeout = 1500;

    private int retries = 1;
    

    public SnmpUtil(String communityName, int retries, int timeout) {
        // A null or empty community keeps "public". Retries and timeout (milliseconds) are used as
        // given.
        if (communityName != null && !communityName.isEmpty()) {
            this.communityName = communityName;
        }
        this.retries = retries;
        this.timeout = timeout;
    }

    public String get(String ipAddress, String oid) throws IOException {
        Snmp snmp = null;
        String snmpResult = "";
        PDU pdu;
        PDU response;

        try {
            // Create the target object with the input parameters
            CommunityTarget target = new CommunityTarget();

            // Set the printer snmp community for reading
            target.setCommunity(new OctetString(communityName));

            // Set the printer ip address and port
            target.setAddress(new UdpAddress(String.format("%s/%d", ipAddress, Integer.valueOf(161))));

            // Set the protocol used version
            target.setVersion(SnmpConstants.version1);

            // Set the timeout in msec
            target.setTimeout(timeout);

            // Set the number of retries
            target.setRetries(retries);

            // Creates a SNMP PDU object with the OID of the requested device
            pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid)));
            pdu.setType(PDU.GET);

            // Initialize the SNMP object used for request
            DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();

            // Creates the SNMP object
            snmp = new Snmp(transport);
            // The transport must listen before send so the reply can be received.
            snmp.listen();

            // Sends the PDU request
            ResponseEvent event = snmp.send(pdu, target);
            response = event.getResponse();

            // A null response means no reply after all retries, and the method returns "". An
            // agent error status becomes an IOException instead.
            if (null != response) {
                if (response.getErrorStatus() == PDU.noError) {
                    // Exactly one OID was requested, so only the first binding is read.
                    snmpResult = response.get(0).getVariable().toString();
                } else {
                    throw new IOException(response.getErrorStatusText());
                }
            }
        } finally {
            // Closing in finally frees the UDP socket even when send or the error check throws.
            if (snmp != null) {
                snmp.close();
            }
        }

        return snmpResult;
    }

    public static void addDeviceIdArtributesToMap(Map<String, String> map, String input) {
        // Every ';'-separated pair is read on its own, however many the input holds.
        String[] keyValuePairs = input.split(";");

        // Use ':' as the key/value separator
        for (String kvPair: keyValuePairs) {
            // Pieces with no ':' are skipped, and so is "KEY:", because split drops the trailing
            // empty string. Keys are not trimmed, so " MFG" does not match. A value ends at any
            // second ':'.
            String[] keyValue = kvPair.split(":");
            if (keyValue.length > 1) {
                String key= keyValue[0];
                String value= keyValue[1].trim();

                // Long and short key forms fill the same entry. When both appear, the later one in
                // the input wins.
                if (key.equals("MANUFACTURER")) {
                    map.put("MFG", value);
                }

                if (key.equals("MFG")) {
                    map.put("MFG", value);
                }

                if (key.equals("MODEL")) {
                    map.put("MODEL", value);
                }

                if (key.equals("MDL")) {
                    map.put("MODEL", value);
                }

                if (key.equals("COMMAND SET")) {
                    map.put("CMD", value);
                }

                if (key.equals("CMD")) {
                    map.put("CMD", value);
                }

                if (key.equals("SERIAL NUMBER")) {
                    map.put("SERIAL_NUMBER", value);
                }

                if (key.equals("SN")) {
                    map.put("SERIAL_NUMBER", value);
                }
            }
        }
    }
}
