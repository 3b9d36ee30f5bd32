package com.zebra.sdk.printer;

/**
 * One TCP connection or listening port of a printer, as its SNMP TCP connection table tells.
 */
public class TcpPortStatus {

	private final String portNumber;
	private final String remoteIpAddress;
	private final String remotePort;
	private final String status;

	/**
	 * @param portNumber the printer's port
	 * @param remoteIpAddress the address of the other end, <code>0.0.0.0</code> while listening
	 * @param remotePort the port of the other end, <code>0</code> while listening
	 * @param status the state, such as <code>LISTEN</code> or <code>ESTABLISHED</code>
	 */
	public TcpPortStatus(String portNumber, String remoteIpAddress, String remotePort, String status) {
		this.portNumber = portNumber;
		this.remoteIpAddress = remoteIpAddress;
		this.remotePort = remotePort;
		this.status = status;
	}

	/** @return the printer's port */
	public String getPortNumber() {
		return portNumber;
	}

	/** @return the address of the other end */
	public String getRemoteIpAddress() {
		return remoteIpAddress;
	}

	/** @return the port of the other end */
	public String getRemotePort() {
		return remotePort;
	}

	/** @return the state, such as <code>LISTEN</code> or <code>ESTABLISHED</code> */
	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return portNumber + " " + status + (remotePort.equals("0") ? "" : " " + remoteIpAddress + ":" + remotePort);
	}
}
