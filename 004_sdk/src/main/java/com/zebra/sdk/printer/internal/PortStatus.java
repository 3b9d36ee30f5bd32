package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.TcpPortStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * Reads the TCP ports of a printer from the TCP connection table of the standard MIB
 * (tcpConnState, 1.3.6.1.2.1.6.13.1.1), walking it with SNMP v1 GETNEXT on UDP port 161 of the
 * printer's host.
 */
public class PortStatus {

	private static final OID TCP_CONN_STATE = new OID("1.3.6.1.2.1.6.13.1.1");

	/** The states of tcpConnState, from 1. */
	private static final String[] STATES = { "CLOSED", "LISTEN", "SYN_SENT", "SYN_RECEIVED", "ESTABLISHED", "FIN_WAIT_1", "FIN_WAIT_2", "CLOSE_WAIT", "LAST_ACK", "CLOSING", "TIME_WAIT", "DELETE_TCB" };

	/** The table has one row per connection; a bound on the walk keeps a faulty agent from looping. */
	private static final int MAX_ROWS = 1024;

	/**
	 * @param connection a TCP connection to the printer; its host is asked
	 * @param communityName the SNMP Get community
	 * @return one entry per row of the printer's TCP connection table
	 * @throws ConnectionException if the connection is not TCP, or the printer does not answer
	 */
	public static List<TcpPortStatus> getPortStatus(Connection connection, String communityName) throws ConnectionException {
		if (!(connection instanceof TcpConnection)) {
			throw new ConnectionException("Port status can only be read from a TCP connected printer");
		}
		String host = ((TcpConnection) connection).getAddress();
		List<TcpPortStatus> ports = new ArrayList<TcpPortStatus>();
		Snmp snmp = null;
		try {
			CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>();
			target.setCommunity(new OctetString(communityName));
			target.setAddress(new UdpAddress(host + "/161"));
			target.setVersion(SnmpConstants.version1);
			target.setTimeout(1500);
			target.setRetries(1);
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();

			OID next = TCP_CONN_STATE;
			for (int row = 0; row < MAX_ROWS; row++) {
				PDU pdu = new PDU();
				pdu.setType(PDU.GETNEXT);
				pdu.add(new VariableBinding(next));
				ResponseEvent<UdpAddress> event = snmp.send(pdu, target);
				PDU response = event.getResponse();
				if (response == null) {
					throw new ConnectionException("No SNMP answer from " + host);
				}
				// v1 ends a walk with noSuchName; past the table the OID leaves the subtree.
				if (response.getErrorStatus() != PDU.noError || response.size() == 0) {
					break;
				}
				VariableBinding vb = response.get(0);
				// A row is the column OID and its 10-part index.
				if (!vb.getOid().startsWith(TCP_CONN_STATE) || vb.getOid().size() != TCP_CONN_STATE.size() + 10) {
					break;
				}
				ports.add(toPortStatus(vb));
				next = vb.getOid();
			}
		} catch (IOException e) {
			throw new ConnectionException("Could not read the port status of " + host + ": " + e.getMessage(), e);
		} finally {
			if (snmp != null) {
				try {
					snmp.close();
				} catch (IOException e) {
					// The answer, or the error above, is what the caller needs.
				}
			}
		}
		return ports;
	}

	/** The row index is local address (4), local port, remote address (4), remote port. */
	private static TcpPortStatus toPortStatus(VariableBinding vb) {
		int[] index = vb.getOid().getValue();
		int i = TCP_CONN_STATE.size();
		String localPort = String.valueOf(index[i + 4]);
		String remoteAddress = index[i + 5] + "." + index[i + 6] + "." + index[i + 7] + "." + index[i + 8];
		String remotePort = String.valueOf(index[i + 9]);
		int state = Integer.parseInt(vb.getVariable().toString().trim());
		String status = state >= 1 && state <= STATES.length ? STATES[state - 1] : String.valueOf(state);
		return new TcpPortStatus(localPort, remoteAddress, remotePort, status);
	}

	private PortStatus() {
	}
}
