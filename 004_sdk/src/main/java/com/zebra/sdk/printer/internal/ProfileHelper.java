package com.zebra.sdk.printer.internal;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parts of a profile archive that are not printer files: alerts.json and the names of the
 * special entries.
 */
public class ProfileHelper {

	private static final Set<String> SPECIAL_FILES = new HashSet<String>(Arrays.asList(
			"settings.json", "alerts.json", "firmwareFile.txt", "firmwareFileUserSpecifiedName.txt", "profileSupplement.txt"));

	/** Settings that give a printer its own network address; a clone must not copy them. */
	private static final List<String> ADDRESS_SETTINGS = Arrays.asList("ip.addr", "internal_wired.ip.addr", "wlan.ip.addr");

	/** One alert in alerts.json. */
	private static class AlertEntry {
		String condition;
		String destination;
		String sgdName;
		boolean onSet;
		boolean onClear;
		String address;
		int port;
		boolean savedInPrinter;
	}

	/**
	 * @param entryName an entry of a profile archive
	 * @return true if it is not a printer file
	 */
	public static boolean isSpecialProfileFile(String entryName) {
		return SPECIAL_FILES.contains(entryName);
	}

	/**
	 * @param alerts the alerts
	 * @return them as the JSON of alerts.json
	 * @throws SettingsException if an alert has no condition or destination
	 */
	public static String createJson(List<PrinterAlert> alerts) throws SettingsException {
		List<AlertEntry> entries = new ArrayList<AlertEntry>();
		for (PrinterAlert alert : alerts) {
			if (alert.getCondition() == null || alert.getDestination() == null) {
				throw new SettingsException("An alert needs a condition and a destination");
			}
			AlertEntry entry = new AlertEntry();
			entry.condition = alert.getCondition().toString();
			entry.destination = alert.getDestinationAsSgdString();
			entry.sgdName = alert.getSgdName();
			entry.onSet = alert.isOnSet();
			entry.onClear = alert.isOnClear();
			entry.address = alert.getDestinationAddress();
			entry.port = alert.getPort();
			entry.savedInPrinter = alert.isSavedInPrinter();
			entries.add(entry);
		}
		return new Gson().toJson(entries);
	}

	/**
	 * @param pathToProfile the profile archive
	 * @return the alerts of its alerts.json; empty if it has none
	 * @throws IOException if the archive or its alerts.json cannot be read
	 */
	public static List<PrinterAlert> getAlertsFromJson(String pathToProfile) throws IOException {
		List<PrinterAlert> alerts = new ArrayList<PrinterAlert>();
		ZipUtil zip = new ZipUtil(pathToProfile);
		if (!zip.containsEntry("alerts.json")) {
			return alerts;
		}
		AlertEntry[] entries;
		try {
			entries = new Gson().fromJson(zip.getEntryContents("alerts.json"), AlertEntry[].class);
		} catch (JsonSyntaxException e) {
			throw new IOException("alerts.json is not valid: " + e.getMessage(), e);
		}
		try {
			for (AlertEntry e : entries == null ? new AlertEntry[0] : entries) {
				alerts.add(new PrinterAlert(AlertCondition.createAlertCondition(e.condition), AlertDestination.createAlertDestination(e.destination),
						e.sgdName, e.onSet, e.onClear, e.address, e.port, e.savedInPrinter));
			}
		} catch (ZebraIllegalArgumentException e) {
			throw new IOException("alerts.json is not valid: " + e.getMessage(), e);
		}
		return alerts;
	}

	/**
	 * @param pathToProfile the profile archive
	 * @param alerts the alerts to keep in its alerts.json, in place of those there
	 * @throws IOException if the archive cannot be written, or an alert has no condition or
	 *         destination
	 */
	public static void commitAlertsToProfile(String pathToProfile, List<PrinterAlert> alerts) throws IOException {
		try {
			new ZipUtil(pathToProfile).addEntry("alerts.json", createJson(alerts).getBytes());
		} catch (SettingsException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @param pathToProfile the profile archive
	 * @param fileName the printer file to remove from it
	 * @throws IOException if the archive cannot be written
	 */
	public static void deleteFileFromProfile(String pathToProfile, String fileName) throws IOException {
		new ZipUtil(pathToProfile).removeEntry(fileName);
	}

	/**
	 * Drops the settings that must not be restored: a clone keeps the target printer's own
	 * network address.
	 * @param settings the settings about to be restored
	 * @param type what is restored
	 */
	public static void handleSpecialCases(Map<String, String> settings, RestoreType type) {
		if (type == RestoreType.CLONE) {
			settings.keySet().removeAll(ADDRESS_SETTINGS);
		}
	}

	private ProfileHelper() {
	}
}
