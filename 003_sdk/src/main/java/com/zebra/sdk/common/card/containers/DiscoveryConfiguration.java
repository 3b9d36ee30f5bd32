package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;

import java.util.EnumSet;

/**
 * Contains the parameters of a network printer discovery.
 */
public class DiscoveryConfiguration {

	/**
	 * Number of retries for each discovery request.
	 */
	public Integer retries;

	/**
	 * Response timeout of each discovery request.
	 */
	public Integer timeout;

	/**
	 * IP versions to discover on.
	 */
	public EnumSet<IPVersion> internetProtocolVersions;

	/**
	 * Printer families to discover.
	 */
	public EnumSet<PrinterType> printerTypes;

	/**
	 * Creates an empty configuration; the sets stay null until assigned.
	 */
	public DiscoveryConfiguration() {
	}

	/**
	 * Creates a configuration with the given values.
	 * @param retries Number of retries for each request.
	 * @param timeout Response timeout of each request.
	 * @param internetProtocolVersions IP versions to discover on.
	 * @param printerTypes Printer families to discover.
	 */
	public DiscoveryConfiguration(int retries, int timeout, EnumSet<IPVersion> internetProtocolVersions,
			EnumSet<PrinterType> printerTypes) {
		this.retries = retries;
		this.timeout = timeout;
		this.internetProtocolVersions = internetProtocolVersions;
		this.printerTypes = printerTypes;
	}
}
