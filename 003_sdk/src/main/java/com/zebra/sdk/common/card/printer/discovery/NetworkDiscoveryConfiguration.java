package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;

import java.util.EnumSet;

public class NetworkDiscoveryConfiguration {
	/**
	 * Retries are accepted from 0 to 20 inclusive; timeouts are in milliseconds, 1000 to 10000
	 * inclusive.
	 */
	public static final int MIN_RETRIES = 0;
	public static final int MAX_RETRIES = 20;

	public static final int MIN_TIMEOUT = 1 * 1000;
	public static final int MAX_TIMEOUT = 10 * 1000;

	/* Default values: 2 retries, 1.5 sec timeout */
	private static final int defaultRetries = 2;
	/**
	 * 1500 ms, inside the 1000 to 10000 ms range accepted by setParameters.
	 */
	private static final int defaultTimeout = 1500;
	private static final EnumSet<IPVersion> defaultProtocolVersions =  EnumSet.of(IPVersion.IPv4);
	private static final EnumSet<PrinterType> defaultPrinterTypes = EnumSet.allOf(PrinterType.class);

	//Default value used if the retrieve and timeout values are not set by the user.
	private static int userRetries = defaultRetries;
	/**
	 * These fields are static, so every discovery in the process shares them until they are
	 * changed or restored.
	 */
	private static int userTimeout = defaultTimeout;

	//Default value used if the internet protocol version and printer types are not set by the user.
	private static EnumSet<IPVersion> userProtocolVersions = defaultProtocolVersions;
	private static EnumSet<PrinterType> userPrinterTypes = defaultPrinterTypes;
	
	/**
	 * Get SNMP discovery settings(IP, number of retries and timeout)
	 * 
	 * @return DiscoverConfiguration Parameters such as IP Version, protocol,
	 *         number of attempts and response timeout
	 */
	public static DiscoveryConfiguration getParameters() {
		return new DiscoveryConfiguration(userRetries, userTimeout, EnumSet.copyOf(userProtocolVersions), EnumSet.copyOf(userPrinterTypes));
	}

	/**
	 * Set the SNMP discovery settings
	 * 
	 * @param discoverySettings
	 *            Contains the following SNMP discovery parameters: IP, Number
	 *            of retries, Timeout
	 * @throws IllegalArgumentException
	 *             The timeout and number of retries are validated.
	 */
	public static void setParameters(DiscoveryConfiguration discoverySettings) throws IllegalArgumentException {
		// Before assigning values to the discovery settings parameters, check
		// that they are using the right range.
		NetworkDiscoveryConfiguration.validateConfigurationValues(discoverySettings);

		// Validation runs before any assignment, so a rejected configuration changes nothing. A
		// null field keeps the current value rather than resetting it to the default.
		if (discoverySettings.internetProtocolVersions != null) {
			userProtocolVersions = discoverySettings.internetProtocolVersions;
		}

		if (discoverySettings.printerTypes != null) {
			userPrinterTypes = discoverySettings.printerTypes;
		}

		if (discoverySettings.retries != null) {
			userRetries = discoverySettings.retries;
		}

		if (discoverySettings.timeout != null) {
			userTimeout = discoverySettings.timeout;
		}
	}

	/**
	 * Sets the SNMP discovery settings to their default values.
	 */
	public static void restoreDefaultParameters() {
		userProtocolVersions = defaultProtocolVersions;
		userPrinterTypes = defaultPrinterTypes;
		userRetries = defaultRetries;
		userTimeout = defaultTimeout;
	}
	
	/**
	 * Checks if the number of retries or the timeout is out of range. The
	 * retries are checked first.
	 * 
	 * @param discoverySettings
	 *            Can contain the values for the number of attempts and
	 *            response timeout.
	 * @throws IllegalArgumentException
	 */
	private static void validateConfigurationValues(DiscoveryConfiguration discoverySettings) throws IllegalArgumentException {
		// Retries are checked first, and the timeout is not examined when they fail. Null values
		// skip their check: retries 25 fails even with a valid timeout, and timeout 500 fails when
		// retries is null or within 0 to 20.
		if (discoverySettings.retries != null && (discoverySettings.retries < MIN_RETRIES || discoverySettings.retries > MAX_RETRIES)) {
			throw new IllegalArgumentException("[retries] value is out of range, use a value between " + MIN_RETRIES  + " and " + MAX_RETRIES);
		} else if (discoverySettings.timeout != null) {
			if (discoverySettings.timeout < MIN_TIMEOUT || discoverySettings.timeout > MAX_TIMEOUT) {
				throw new IllegalArgumentException("[timeout] value is out of range, use a value between " + MIN_TIMEOUT + " and " + MAX_TIMEOUT);
			}
		}
	}
}
