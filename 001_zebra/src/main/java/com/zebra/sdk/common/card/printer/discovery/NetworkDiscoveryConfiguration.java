package com.zebra.sdk.common.card.printer.discovery;

import com.zebra.sdk.common.card.containers.DiscoveryConfiguration;
import com.zebra.sdk.common.card.enumerations.IPVersion;
import com.zebra.sdk.common.card.enumerations.PrinterType;
import com.zebra.sdk.printer.discovery.DiscoveryException;

import java.util.EnumSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Holds all the configuration settings that are used by the Card Discovery processes.
 */
public class NetworkDiscoveryConfiguration {

	/**
	 * Used whenever no preference is stored: 2 retries and a timeout of 1500, both inside the MIN
	 * and MAX limits below.
	 */
	private static int dscRetries = 2;
	private static int dscTimeout = 1500;
	/**
	 * getDefaultParameters hands out copies of these sets, so changing the returned sets does
	 * not change later defaults.
	 */
	private static EnumSet<IPVersion> dscProtocolVersions = EnumSet.of(IPVersion.IPv4);
	private static EnumSet<PrinterType> dscPrinterTypes = EnumSet.allOf(PrinterType.class);

	/**
	 * Smallest allowable value for the discovery of Retries
	 */
	public static final int MIN_RETRIES = 0;
	
	/**
	 * Largest allowable value for the discovery of Retries
	 */
	public static final int MAX_RETRIES = 20;
		
	/**
	 * Smallest allowable value for the discovery of Timeout values
	 */
	public static final int MIN_TIMEOUT = 1000;
	
	/**
	 * Largest allowable value for the discovery of Timeout values
	 */
	public static final int MAX_TIMEOUT = 10000;
	
	/**
	 * Retrieve the set of discovery values that have been set.
	 * @return A DiscoveryConfiguration holding all items that have been set.
	 */
	public static DiscoveryConfiguration getParameters() {
		DiscoveryConfiguration config = new DiscoveryConfiguration();
		// Settings persist per user under a node named after NetworkCardDiscoverer, so they
		// outlive the process and are shared by all callers.
		Preferences prefs = Preferences.userRoot().node(NetworkCardDiscoverer.class.getName());
		// Stored values come back as they are; range checks only happen in setParameters.
		config.retries = prefs.getInt("retries", dscRetries);
		config.timeout = prefs.getInt("timeout", dscTimeout);
		config.internetProtocolVersions = getNetworkIPVersion(prefs);
		config.printerTypes = getPrinterTypes(prefs);
		return config;
	}
	
	/**
	 * Retrieve the default set of DiscoveryConfiguration values
	 * @return DiscoveryConfiguration holding all default values.
	 */
	public static DiscoveryConfiguration getDefaultParameters() {
		DiscoveryConfiguration config = new DiscoveryConfiguration();
		config.internetProtocolVersions = EnumSet.copyOf(dscProtocolVersions);
		config.printerTypes = EnumSet.copyOf(dscPrinterTypes);
		config.retries = dscRetries;
		config.timeout = dscTimeout;
		return config;
	}
	
	/**
	 * Restore the default DiscoveryConfiguration parameters
	 * @throws DiscoveryException
	 */
	public static void restoreDefaultParameters() throws DiscoveryException {
		DiscoveryConfiguration config = new DiscoveryConfiguration();
		// Fresh sets are built here, so the shared static default sets are not written through.
		config.internetProtocolVersions = EnumSet.of(IPVersion.IPv4); 
		config.printerTypes = EnumSet.allOf(PrinterType.class);
		config.retries = dscRetries;
		config.timeout = dscTimeout;
		
		Preferences prefs = Preferences.userRoot().node(NetworkCardDiscoverer.class.getName());
		setNetworkIPVersion(prefs, config.internetProtocolVersions);
		setPrinterTypes(prefs, config.printerTypes);
		prefs.putInt("retries", config.retries);
		prefs.putInt("timeout", config.timeout);
		try {
			prefs.flush();
		} catch (BackingStoreException bse) {
			throw new DiscoveryException(bse.getMessage());
		}


	}

	/**
	 * Set a new value for discovery DiscoveryConfiguration. 
	 * @param config - Values of items to set.
	 * @throws DiscoveryException
	 * @throws IllegalArgumentException - if values are out of range.
	 */
	public static void setParameters(DiscoveryConfiguration config) throws DiscoveryException, IllegalArgumentException {
		// Validation runs before any put, so one out-of-range field means nothing is stored.
		validateConfigurationValues(config);
			
		Preferences prefs = Preferences.userRoot().node(NetworkCardDiscoverer.class.getName());
		// A null field leaves the stored value unchanged.
		if (config.retries != null)
			prefs.putInt("retries", config.retries);
		if (config.timeout != null)
			prefs.putInt("timeout", config.timeout);
		if (config.internetProtocolVersions != null)
			setNetworkIPVersion(prefs, config.internetProtocolVersions);
		if (config.printerTypes != null)
			setPrinterTypes(prefs, config.printerTypes);
		try {
			prefs.flush();
		} catch (BackingStoreException bse) {
			throw new DiscoveryException(bse.getMessage());
		}			
	}
	

	
	/**
	 * Retrieves the Network IP version.
	 * @param prefs - Key value pairs of configuration preferences.
	 * @return EnumSet<IPVersion> holds which values are marked.
	 */
	private static EnumSet<IPVersion> getNetworkIPVersion(Preferences prefs) {
		// The bitmask of IPVersion values, which defaults to IPv4 alone only when the key is
		// absent. A stored 0 yields an empty set.
		int nipv = prefs.getInt("protocols", IPVersion.IPv4.getValue());
		
		EnumSet<IPVersion> pv = EnumSet.noneOf(IPVersion.class);
		for (IPVersion e : IPVersion.values()) {
			if ((nipv & e.getValue()) != 0) {
				pv.add(e);
			}
		};
		return pv;
	}
	
	/**
	 * Sets the Network IP version		
	 * @param prefs - Key value pairs of configuration preferences.
	 * @param networkIpVersionTable - Table containing values and their flags
	 */
	private static void setNetworkIPVersion(Preferences prefs, EnumSet<IPVersion> networkIpVersionTable) {
		// ORs each version's value; an empty set stores 0, which reads back as an empty set, not
		// as IPv4.
		int nipv = 0;
		for (IPVersion e : networkIpVersionTable) {
			nipv |= (e.getValue());
		}
		prefs.putInt("protocols", nipv);
	}
	
	/**
	 * Retrieves the Printer list types
	 * @param prefs - Key value pairs of configuration preferences.
	 * @return EnumSet<PrinterType> holds which values printertypes are marked.
	 */
	private static EnumSet<PrinterType> getPrinterTypes(Preferences prefs) {
		// The bitmask of PrinterType values; every type whose value shares a bit with it is
		// included.
		int pts = prefs.getInt("printers", 3);

		EnumSet<PrinterType> retVal = EnumSet.noneOf(PrinterType.class);
		for (PrinterType e : PrinterType.values()) {
			if ((pts & e.getValue()) != 0) {
				retVal.add(e);
			}
		}
		return retVal;
	}

	/**
	 * Sets the Printer list types
	 * @param prefs - Key value pairs of configuration preferences.
	 * @param ptsTable - Table containing values and their flags
	 */
	private static void setPrinterTypes(Preferences prefs, EnumSet<PrinterType> ptsTable) {
		int flag = 1;
		
		int pts = 0;
		for (PrinterType e : ptsTable) {
			pts |= e.getValue();
		}
		prefs.putInt("printers", pts);
	}
	
	/***
	 * Searches the values that have been passed to make sure that it meets the requirements.
	 * @param config - The properties and their values that should be checked.
	 */
	private static void validateConfigurationValues(DiscoveryConfiguration config) throws IllegalArgumentException 
	{
		// Null means not set and is skipped. Bounds are inclusive, e.g. 20 retries passes and 21
		// throws.
		if (config.retries != null && (config.retries < MIN_RETRIES || config.retries > MAX_RETRIES)) {
			throw new IllegalArgumentException("[retries] value is out of range, use a value between " + MIN_RETRIES + " and " + MAX_RETRIES);
		}
		if (config.timeout != null && (config.timeout < MIN_TIMEOUT || config.timeout > MAX_TIMEOUT)) {
			throw new IllegalArgumentException("[timeout] value is out of range, use a value between " + MIN_TIMEOUT + " and " + MAX_TIMEOUT);
		}
		
	}
	
}
