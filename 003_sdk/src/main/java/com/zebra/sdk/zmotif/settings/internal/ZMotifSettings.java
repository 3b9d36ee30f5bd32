/*
 * Presents a ZMotif card printer's settings through the SettingsUtilA operations. It keeps a cache
 * of Setting objects read from the device and sends changes back as configuration XML. The
 * constructor parses a lookup-table XML for the wireless key and print type entries, then fills
 * the cache. Every overridden operation takes two named mutexes, opens the connection and works on
 * the cache through getSettings; a finally block then closes the connection and releases the
 * locks. Writes validate each value against its cached Setting and widen numbered card or
 * calibration-table settings to their whole group. On failure they clear the cache, so the next
 * read reloads it from the device.
 */
package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.SettingsUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZMotifSettings extends SettingsUtilA {

	/**
	 * Used only to close the printer socket at the end of getAvailableSettings.
	 */
	private ZMTPrn devPrinter = null;
	private CommandHelperUtil helpers = null;
	/**
	 * Each lock field is set by lockMutexes and reset to null by releaseMutexLocks, so null means
	 * the lock is not held by this object.
	 */
	private MutexLock atomic = null;
	private MutexLock atomic1 = null;
	/**
	 * Cache of device settings keyed by name; getSettings reloads it whenever it is null or empty,
	 * which is why failure paths call clear() on it.
	 */
	private Map<String, Setting> allSettings = null;
	/**
	 * Parsed from the lookup XML; only its wireless.key and print_type entries are taken from it.
	 */
	private Map<String, Setting> settingsLut = null;
	/**
	 * Kept across reloads so getSettings can put the same objects back into each freshly fetched
	 * cache.
	 */
	private Setting wirelessKeySetting = null;
	private Setting printTypeSetting = null;
	private static final String SETTINGS_LUT_FILENAME = "ZxpZmotifSettingsLut.xml";

	public ZMotifSettings(Connection conn, ZMTPrn prnObj, CommandHelperUtil h) throws IOException,
			SettingsException {
		super(conn);
		devPrinter = prnObj;
		helpers = h;

		// The lookup table has to be read before getSettings runs at the end of the constructor,
		// because getSettings writes into printTypeSetting and may insert wirelessKeySetting.
		settingsLut = readSettingsLut();

		if (settingsLut.containsKey("wireless.key")) {
			wirelessKeySetting = settingsLut.get("wireless.key");
			if (wirelessKeySetting.getValue() == null) {
				// Prevent NPE in checks later.
				wirelessKeySetting.setValue("");
			}
		}
		if (settingsLut.containsKey("print_type")) {
			printTypeSetting = settingsLut.get("print_type");
			if (printTypeSetting.getValue() == null) {
				// Prevent NPE in checks later.
				printTypeSetting.setValue("");
			}
		}

		// Fills the cache at construction without taking the mutexes or opening the connection,
		// unlike the overridden operations below.
		allSettings = getSettings(new CardError());
	}

	/**
	 * Tries three places in turn and keeps the first that yields bytes: a file beside the jar, a
	 * class resource, then a resources folder beside the jar. If none does, an IOException is
	 * thrown.
	 */
	private Map<String, Setting> readSettingsLut() throws IOException {
		byte[] buf = null;
		try {
			String jarDir = FileUtils.getJarFilePath(ZMotifSettings.class);
			if (jarDir != null) {
				String jarWithFileName = jarDir + File.separator + SETTINGS_LUT_FILENAME;
				try {
					buf = FileUtils.read(jarWithFileName);
				} catch (FileNotFoundException fnfe) {
					// Ignore.  We will fall out and try another way.
				}
			}
			if (buf == null) {
				buf = FileUtils.readResourceData(ZMotifSettings.class, SETTINGS_LUT_FILENAME);
				if (buf == null && jarDir != null) {
					String fromResources = jarDir + File.separator + "resources" + File.separator + SETTINGS_LUT_FILENAME;
					buf = FileUtils.read(fromResources);
				}
			}
			if (buf != null) {
				// new String(buf) decodes the bytes with the platform default charset.
				return XmlParser.buildSettingsLutMap(new String(buf));
			}
			throw new IOException("Error reading settings resource file.");
		} catch (URISyntaxException e) {
			// A URISyntaxException from locating the jar is rewrapped so that callers only have to
			// handle IOException.
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Acquires the atomic-operation lock for this connection.
	 * 
	 * @throws ConnectionException
	 */
	private void ATOMIC_OPERATION() throws ConnectionException {
		// This lock is named from getSimpleConnectionName, while the one in SYMBOLIC_LOCK uses
		// connection.toString(), so the two locks have different names.
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
	 * Acquires the per-connection lock so that only one thread accesses the
	 * given device (connection) at a time.
	 * 
	 * @throws ConnectionException
	 */
	private void SYMBOLIC_LOCK() throws ConnectionException {
		atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * The per-connection lock is taken before the atomic-operation lock; releaseMutexLocks
	 * releases them in that same order.
	 */
	private void lockMutexes() throws ConnectionException {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Each lock is unlocked only if present and then nulled. If locking failed part way, as when a
	 * finally block runs after an exception, only the locks actually held are released.
	 */
	private void releaseMutexLocks() throws ConnectionException {
		if (atomic1 != null) {
			atomic1.unlock();
			atomic1 = null;
		}
		if (atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}

	@Override
	public Set<String> getAvailableSettings() throws SettingsException {
		final CardError err = new CardError("getAvailableSettings");
		try {
			lockMutexes();
			connection.open();
			// Copying the keys into a LinkedHashSet gives the caller a separate set in the cache's
			// iteration order.
			return new LinkedHashSet<String>(getSettings(err).keySet());
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				// Teardown here goes through the printer object's socket rather than
				// connection.close(), which the other operations use.
				devPrinter.closeSocket();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public String getSettingType(String settingID) throws SettingsException {
		final CardError err = new CardError("getSettingType");
		try {
			lockMutexes();
			connection.open();
			// getSettingById throws for an unknown ID, so setting is never null here.
			Setting setting = getSettingById(settingID, err);
			return setting.getType();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public String getSettingValue(String settingID) throws SettingsException, ConnectionException {
		final CardError err = new CardError("getSettingValue");
		try {
			lockMutexes();
			connection.open();
			Setting setting = getSettingById(settingID, err);
			// Only this single-value read refuses write-only settings; the bulk reads below copy
			// whatever value is cached.
			if (setting.isWriteOnly()) {
				throw new SettingsException("Setting [" + settingID + "] is write only");
			}
			return setting.getValue();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			// There is no inner try here, so a ConnectionException from close or release escapes
			// unwrapped, as the throws clause allows.
			connection.close();
			releaseMutexLocks();
		}
	}

	@Override
	public Map<String, String> getSettingsValues(List<String> settings) throws SettingsException, ConnectionException {
		final CardError err = new CardError("getSettingsValues");
		Map<String, String> result = new LinkedHashMap<String, String>();
		try {
			lockMutexes();
			connection.open();
			// The return value is ignored because the loop reads the allSettings field that
			// getSettings fills.
			getSettings(err);
			for (String setting : settings) {
				if (allSettings.containsKey(setting)) {
					result.put(setting, allSettings.get(setting).getValue());
				} else {
					// The first unknown name aborts the whole call and no partial map is returned;
					// the finally block still closes and releases.
					throw new SettingsException("Setting " + setting + " not available from device");
				}
			}
		}
		finally {
			connection.close();
			releaseMutexLocks();
		}
		return result;
	}

	@Override
	public Map<String, Setting> getAllSettings() throws SettingsException {
		final CardError err = new CardError("getAllSettings");
		try {
			lockMutexes();
			connection.open();
			getSettings(err);
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		// This returns a copy of the cached map, so clearing the cache later leaves it whole.
		return new LinkedHashMap<String, Setting>(allSettings);
	}

	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException {
		final CardError err = new CardError("getAllSettingValues");
		Map<String, String> result = new LinkedHashMap<String, String>();
		try {
			lockMutexes();
			connection.open();
			getSettings(err);
			// Values come straight from the cached Setting objects, in the cache's iteration
			// order.
			for (Map.Entry<String, Setting> e : allSettings.entrySet()) {
				result.put(e.getKey(), e.getValue().getValue());
			}
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		return result;
	}

	@Override
	public void setSetting(String settingID, String settingValue) throws SettingsException {
		final CardError err = new CardError("setSetting");
		try {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(err);
			getSettings(err);
			// The new value is validated and stored in the cache before the group is built.
			// Because addGroupSettings reads cached values, the group sent already holds it:
			// setting cards.card[1].name to "X" sends every cached cards.card[1]. entry with name
			// equal to "X".
			updateInternalState(settingID, settingValue);
			Map<String, String> setting = new LinkedHashMap<String, String>();
			if (isGroupSetting(settingID)) {
				setting.putAll(addGroupSettings(settingID));
			} else {
				setting.put(settingID, settingValue);
			}
			// This call passes a fresh CardError rather than err to sendConfiguration.
			sendConfiguration(XmlBuilder.buildConfigurationXml(setting), new CardError("setSetting"));
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} catch (ZebraCardException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void setSettings(Map<String, String> settings) throws SettingsException {
		final CardError err = new CardError("setSettings");
		try {
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(err);
			// setSettingValues adds any group entries into the caller's map in place.
			setSettingValues(settings, err);
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} catch (ZebraCardException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public Map<String, String> processSettingsViaMap(Map<String, String> settings) throws SettingsException,
			ConnectionException {
		final CardError err = new CardError("processSettingsViaMap");
		Map<String, String> results = new LinkedHashMap<String, String>();
		try {
			lockMutexes();
			connection.open();
			Map<String, String> setting = new LinkedHashMap<String, String>();
			// Works on a copy so that the entries mergeSettingsGroup adds never reach the caller's
			// map.
			setting.putAll(settings);
			getSettings(err);
			Set<String> filteredSettings = new HashSet<String>();
			for (String key : setting.keySet()) {
				updateInternalState(key, setting.get(key));
				if (isGroupSetting(key)) {
					filteredSettings.addAll(getGroupSettingNames(key));
				}
			}
			mergeSettingsGroup(setting, filteredSettings);
			sendConfiguration(XmlBuilder.buildConfigurationXml(setting), err);
			// Retrieve setting values
			allSettings.clear();
			getSettings(err);
			for (String key : settings.keySet()) {
				// Only the caller's original keys are reported, not the group members added during
				// the merge.
				results.put(key, allSettings.get(key).getValue());
			}
		}
		finally {
			connection.close();
			releaseMutexLocks();
		}
		return results;
	}

	@Override
	public String getSettingRange(String settingID) throws SettingsException {
		final CardError err = new CardError("getSettingRange");
		try {
			lockMutexes();
			connection.open();
			Setting setting = getSettingById(settingID, err);
			return setting.getRange();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public boolean isSettingValid(String settingID, String value) throws SettingsException {
		final CardError err = new CardError("isSettingValid");
		try {
			lockMutexes();
			connection.open();
			Setting setting = getSettingById(settingID, err);
			return setting.isValid(value);
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public boolean isSettingReadOnly(String settingID) throws SettingsException {
		final CardError err = new CardError("isSettingReadOnly");
		try {
			lockMutexes();
			connection.open();
			Setting setting = getSettingById(settingID, err);
			return setting.isReadOnly();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public boolean isSettingWriteOnly(String settingID) throws SettingsException {
		final CardError err = new CardError("isSettingWriteOnly");
		try {
			lockMutexes();
			connection.open();
			Setting setting = getSettingById(settingID, err);
			return setting.isWriteOnly();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} finally {
			try {
				connection.close();
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Passed to every CommandHelperUtil.checkForError call in this class.
	 */
	private static final boolean IGNORE_ALARMS = true;

	/**
	 * Validates one new value against its cached Setting and stores it there. Each rejection
	 * (read-only, out of range, or a NumberFormatException from isValid) clears the whole cache
	 * first, so values stored by earlier keys of the same batch are dropped and later reloaded
	 * from the device.
	 */
	private void updateInternalState(String id, String newValue) throws SettingsException {
		Setting setting = getSettingById(id, new CardError());
		if (setting != null) {
			if (setting.isReadOnly()) {
				allSettings.clear();
				throw new SettingsException("Setting [" + id + "] is read only.");
			}
			try {
				if (!setting.isValid(newValue)) {
					allSettings.clear();
					throw new SettingsException("Setting [" + id + "] is not in range ["
							+ setting.getRange() + "]");
				}
			} catch (NumberFormatException e) {
				allSettings.clear();
				throw new SettingsException("Error in range check for [" + id + "] with value ["
						+ newValue + "]");
			}
			// A value is stored only when it differs from the cached one or is null there;
			// write-only settings are always stored. setValue changes the object already held in
			// the cache, and the remove and put put it back under the same key.
			if (setting.getValue() == null || !setting.getValue().equals(newValue) || setting.isWriteOnly()) {
				setting.setValue(newValue);
				if (allSettings != null) {
					allSettings.remove(id);
					allSettings.put(id, setting);
				}
			}
		}
	}

	/**
	 * Public helper that takes no locks and does not open the connection, so its caller must do
	 * both. The given map is validated, widened with group entries in place, then sent.
	 */
	public void setSettingValues(Map<String, String> settings, CardError err) throws SettingsException {
		getSettings(err);
		Set<String> filteredSettings = new HashSet<String>();
		for (String key : settings.keySet()) {
			updateInternalState(key, settings.get(key));
			if (isGroupSetting(key)) {
				filteredSettings.addAll(getGroupSettingNames(key));
			}
		}
		mergeSettingsGroup(settings, filteredSettings);
		sendConfiguration(XmlBuilder.buildConfigurationXml(settings), err);
	}

	/**
	 * Updates the given settings and sends them to the device.
	 * 
	 * @param settings settings to apply, keyed by setting name
	 * @param err error holder for the device commands
	 * @throws SettingsException
	 */
	protected void setSettings(Map<String, Setting> settings, CardError err) throws SettingsException {
		// Unlike setSettingValues, this sends only the given names, with no group merging.
		getSettings(err);
		Map<String, String> updatedSetting = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Setting> entry : settings.entrySet()) {
			updatedSetting.put(entry.getKey(), entry.getValue().getValue());
			// Each value is placed in updatedSetting before validation, but a rejection throws
			// before sendConfiguration, so nothing reaches the device.
			updateInternalState(entry.getKey(), entry.getValue().getValue());
		}
		sendConfiguration(XmlBuilder.buildConfigurationXml(updatedSetting), err);
	}

	/**
	 * Loads from the device only when the cache is null or empty; otherwise it returns the cached
	 * map as is.
	 */
	private Map<String, Setting> getSettings(CardError err) throws SettingsException {
		try {
			if (allSettings == null || allSettings.isEmpty()) {
				// load all settings
				ZMCBase.Response resp = new ZMCBase.Response();
				allSettings = helpers.getAllSettings(resp, err);
				// Checks the response with alarms ignored; ConnectionException and
				// ZebraCardException from any step of the load are rethrown as SettingsException
				// below.
				CommandHelperUtil.checkForError(err, resp, IGNORE_ALARMS);
				/* Once we fetch the wireless key, store its object for areas
				 * where we may need to override the settings with manual entry.
				 */
				if (allSettings.containsKey("wireless.ip_address") && wirelessKeySetting != null) {
					allSettings.put("wireless.key", wirelessKeySetting);
				}
				/* The print type is taken from the device's capabilities,
				 * stored in the print type Setting object and then put in
				 * the settings map.
				 */
				Map<?, ?> capabilitiesInfo = helpers.getCapabilitiesInfo(err);
				// The capabilities value is cast to String and stored in printTypeSetting on every
				// reload.
				String printType = (String) capabilitiesInfo.get("print_type");
				printTypeSetting.setValue(printType);
				allSettings.put("print_type", printTypeSetting);
			}
		} catch (ConnectionException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		} catch (ZebraCardException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		return allSettings;
	}

	public Setting getSettingById(String id, CardError err) throws SettingsException {
		// May reach the device if the cache is empty; a missing ID becomes a SettingsException
		// rather than a null result.
		Setting result = getSettings(err).get(id);
		if (result != null) {
			return result;
		}
		throw new SettingsException("Setting [" + id + "] not found.");
	}

	/**
	 * Builds a new name-to-value snapshot of the whole cache on every call, loading the cache
	 * first if needed.
	 */
	private Map<String, String> getSettingValues() throws SettingsException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		getSettings(new CardError());
		for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
			result.put(entry.getKey(), entry.getValue().getValue());
		}
		return result;
	}

	private void sendConfiguration(String config, CardError err) throws SettingsException {
		ZMCBase.Response resp = new ZMCBase.Response();
		try {
			// Null or empty XML is refused before anything is sent; that throw is caught below
			// like any other failure, so the cache is cleared as well.
			if (config != null && !config.isEmpty()) {
				helpers.sendConfiguration(config, resp, err);
			} else {
				throw new SettingsException("Invalid configuration data");
			}
			CommandHelperUtil.checkForError(err, resp, IGNORE_ALARMS);
		} catch (Exception e) {
			// Clearing the cache makes the next read reload from the device instead of keeping
			// values the device may not have taken.
			allSettings.clear();
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns only the names of the group's cached settings, for the map-based write paths; a
	 * setting outside any group yields an empty set.
	 */
	private Set<String> getGroupSettingNames(String key) throws SettingsException {
		Set<String> groupFilter = new HashSet<String>();
		String settingGroupPrefix = getSettingGroupPrefix(key);
		if (!settingGroupPrefix.isEmpty()) {
			// Utilities.filterMap is applied to the prefix and a full value snapshot, and only the
			// keys it keeps are collected.
			groupFilter.addAll(Utilities.filterMap(settingGroupPrefix, getSettingValues()).keySet());
		}
		return groupFilter;
	}

	/**
	 * Like getGroupSettingNames but keeps the cached values too; setSetting sends this map in
	 * place of the single setting.
	 */
	private Map<String, String> addGroupSettings(String key) throws SettingsException {
		Map<String, String> groupSettings = new LinkedHashMap<String, String>();
		String settingGroupPrefix = getSettingGroupPrefix(key);
		if (!settingGroupPrefix.isEmpty()) {
			groupSettings.putAll(Utilities.filterMap(settingGroupPrefix, getSettingValues()));
		}
		return groupSettings;
	}

	/**
	 * Returns the group prefix of a grouped setting, or an empty string if the
	 * setting is not part of a group.
	 * 
	 * Grouped settings are numbered array-cardinal groups, "cards" or
	 * "cal_luts", for example:
	 * 
	 * cards.card[1].copyright
	 * cards.card[1].magstripe.encoding_density
	 * cards.card[1].name
	 * cards.card[1].filename
	 * cal_luts.cal_lut[1].base
	 * cal_luts.cal_lut[1].filename
	 * 
	 * Setting any one attribute of such a group is done together with the
	 * values currently stored in the printer for the rest of the group.
	 * 
	 * @param name setting name
	 * @return the group prefix, or an empty string
	 */
	private String getSettingGroupPrefix(String name) {
		// Cutting at the length of the index-1 form also fits index [2], since both indices are
		// one digit. For example, "cal_luts.cal_lut[2].base" yields the 20 characters
		// "cal_luts.cal_lut[2].".
		String settingGroupPrefix = "";
		if (isCustomCardSetting(name)) {
			// 'cards.card[1].'
			settingGroupPrefix = name.substring(0, "cards.card[1].".length());
		} else if (isCalLutSetting(name)) {
			// 'cal_luts.cal_lut[1].'
			settingGroupPrefix = name.substring(0, "cal_luts.cal_lut[1].".length());
		}
		return settingGroupPrefix;
	}

	/**
	 * Returns a boxed Boolean, which the callers' if statements unbox.
	 */
	private Boolean isGroupSetting(String name) {
		return isCalLutSetting(name) || isCustomCardSetting(name);
	}

	private boolean isCalLutSetting(String name) {
		// Only indices 1 and 2 count, so a name such as cal_luts.cal_lut[3].base is handled as an
		// independent setting.
		return name.startsWith("cal_luts.cal_lut[1].") || name.startsWith("cal_luts.cal_lut[2].");
	}

	private boolean isCustomCardSetting(String name) {
		// As with calibration tables, only cards.card[1] and cards.card[2] are grouped.
		return name.startsWith("cards.card[1].") || name.startsWith("cards.card[2].");
	}

	/**
	 *  Merges the grouped settings found in settings.xml. Unlike system
	 *  settings where each setting is independent of one another, these
	 *  settings are considered as a whole. For example, when updating
	 *  one of settings below, we need to send xml for all applicable
	 *  settings:
	 * 
	 * cards.card[1].copyright
	 * cards.card[1].magstripe.encoding_density
	 * cards.card[1].magstripe.bits_per_character
	 * cards.card[1].magstripe.encoding_procedure
	 * cards.card[1].magstripe.data.type
	 * cards.card[1].magstripe.mapping
	 * cards.card[1].magstripe.data.data
	 * cards.card[1].summary
	 * cards.card[1].name
	 * cards.card[1].card_version
	 * cards.card[1].filename
	 * 
	 * @param settings settings to send; the group entries are added to it
	 * @param groupFilter names of all settings in the affected groups
	 * @throws SettingsException
	 */
	private void mergeSettingsGroup(Map<String, String> settings, Set<String> groupFilter) throws SettingsException {
		Map<String, String> groupMap = new LinkedHashMap<String, String>();
		// Sorting makes the group entries get appended in name order.
		List<String> sortedList = new ArrayList<String>(groupFilter);
		// Get original settings value and override changed
		if(groupFilter.size() > 0) {			
            Collections.sort(sortedList);
			for (String key : sortedList) {
				// The caller's value wins; a missing key or a null value falls back to the cached
				// value.
				String value = settings.get(key) == null ? getSettingValues().get(key) : settings.get(key);
				groupMap.put(key, value);
				// Removing each key and adding the merged map afterwards moves all group entries
				// to the end. With {a=1, cards.card[1].name=X} and a filter holding
				// cards.card[1].name and cards.card[1].filename, the result is a=1, then filename
				// with its cached value, then name=X.
				settings.remove(key);
			}
		}
		settings.putAll(groupMap);
	}
}
