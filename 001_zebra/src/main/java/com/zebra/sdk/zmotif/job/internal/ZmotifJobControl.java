package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobControlUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of JobControl for Z-Motif printers.
 *
 */
public class ZmotifJobControl extends JobControlUtilA {

	ZMTPrn devPrinter = null;
	CommandHelperUtil helpers = null;
	private MutexLock atomic = null;
	private MutexLock atomic1 = null;
	private static final String JOB_SETTINGS_FILENAME = "ZmotifJobControlLut.xml";
	private Map<String,Setting> allSettings = null;

	public ZmotifJobControl(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helpers) {
		super(connection);
		init(devPrinter, helpers);
	}

	/**
	 * A load failure here is only printed. allSettings stays null and getSettings retries the load
	 * on first use.
	 */
	private void init(ZMTPrn devPrinter, CommandHelperUtil helpers) {
		this.devPrinter = devPrinter;
		this.helpers = helpers;

		try {
			this.allSettings = this.buildSettingsMap();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fetch from the Jar file a file containing the meta data for
	 * all of the available Settings available for this printer.
	 *
	 * @return A Map of all the available printer settings for this printer.
	 */
	private Map<String,Setting> buildSettingsMap() throws URISyntaxException, IOException {

		byte[] resourcefile = null;

		// The file is looked up next to the jar, then as a class path resource, then in a
		// resources folder beside the jar. IOException is thrown only when all three give nothing.
		String jarPath = FileUtils.getJarFilePath(ZmotifJobControl.class);
		if (jarPath != null) {
			String absoluteFilename = jarPath + File.separator + JOB_SETTINGS_FILENAME;
			resourcefile = FileUtils.read(absoluteFilename);
		}

		if (resourcefile == null) {
			resourcefile = FileUtils.readResourceData(ZmotifJobControl.class, JOB_SETTINGS_FILENAME);

			// If we failed to read the resource data and we have a jar path, try to read the resource data from <path-to-jar>/resources
			if (resourcefile == null && jarPath != null) {
				resourcefile = FileUtils.read(jarPath + File.separator + "resources" + File.separator + JOB_SETTINGS_FILENAME);
			}
		}

		// The bytes read are decoded with the platform default charset by new String(byte[]).
		if (resourcefile == null) {
			throw new IOException("Error reading settings resource file.");
		}

		// Parses the xml file to populate the Settings
		return XmlParser.buildJobControlSettingsMap(new String(resourcefile));
	}

	private void ATOMIC_OPERATION() throws Error {
		// This lock name uses the simple connection name, while atomic1 uses
		// connection.toString(), so the two locks are keyed differently for the same connection.
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	private void SYMBOLIC_LOCK() throws Error {
		atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	protected void lockMutexes() throws Error {
		// Must obtain locks in the following specific order!!!
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Unlocks atomic1 first, then atomic. The null checks let this run from every finally block,
	 * even when lockMutexes threw before both locks were created.
	 */
	private void releaseMutexLocks()
	{
		if(atomic1 != null) {
			atomic1.unlock();
			atomic1 = null;
		}
		if(atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<String> getJobSettings() throws SettingsException {
		try {
			lockMutexes();

			Map<String,Setting> settingsMap = getSettings();
			return settingsMap.keySet();
		} catch (Error ex) {
			throw new SettingsException(ex.getDesc());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJobSettingValue(String settingId) throws SettingsException, ZebraIllegalArgumentException {
		String returnValue = null;
		try
		{
			lockMutexes();

			getSettings();

			// If it is write only throw an exception.
			if(this.getSettingById(settingId).isWriteOnly())
				throw new SettingsException("Setting [" + settingId + "] is write only");

			if (allSettings.containsKey(settingId)) {
				returnValue = allSettings.get(settingId).getValue();
			}
		} catch (Error ex) {
			throw new SettingsException(ex.getDesc());
		} finally {
			releaseMutexLocks();
		}
		return returnValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getJobSettingsValues(List<String> settingsIds) throws SettingsException, ZebraIllegalArgumentException {
		Map<String, String> returnMap = new LinkedHashMap<String, String>();

		try
		{
			lockMutexes();

			getSettings();

			// Stops at the first unknown key with a SettingsException. The LinkedHashMap keeps the
			// results in request order.
			for (String settingKey : settingsIds) {
				if (allSettings.containsKey(settingKey)) {
					returnMap.put(settingKey, allSettings.get(settingKey).getValue());
				} else {
					throw new SettingsException("Setting " + settingKey + " not available from device");
				}
			}
		} catch (Error ex) {
			throw new SettingsException(ex.getDesc());
		} finally {
			releaseMutexLocks();
		}
		return returnMap;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Setting> getAllJobSettings() throws SettingsException {
		try
		{
			lockMutexes();
			getSettings();
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
		// The internal map itself is returned, after the locks are released, so changes made by
		// the caller alter the stored settings.
		return allSettings;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getAllJobSettingValues() throws SettingsException {
		Map<String,String> returnMap = new LinkedHashMap<String, String>();

		try
		{
			lockMutexes();
			getSettings();

			for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
				returnMap.put(entry.getKey(), entry.getValue().getValue());
			}
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return returnMap;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setJobSetting(String settingId, String valueToSet) throws SettingsException {
		try
		{
			lockMutexes();
			getSettings();
			updateInternalState(settingId, valueToSet);
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	@Override
	public void setJobSettings(Map<String, String> keyValuePairs)
			throws SettingsException {
		try
		{
			lockMutexes();
			// Keys are applied one at a time, so if one fails, the ones before it stay applied.
			setSettingValues(keyValuePairs);
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJobSettingRange(String settingId) throws SettingsException {
		String range = "";
		try
		{
			lockMutexes();
			getSettings();
			// An unknown id returns an empty range rather than throwing.
			if (allSettings.containsKey(settingId)) {
				range = allSettings.get(settingId).getRange();
			}
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return range;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isJobSettingValid(String settingId, String valueToCheck) throws SettingsException {
		try
		{
			lockMutexes();
			return this.getSettingById(settingId).isValid(valueToCheck);
		} catch (Exception ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws SettingsException if the the setting does not exist.
	 */
	@Override
	public boolean isJobSettingReadOnly(String settingId) throws SettingsException {
		boolean readOnly = false;
		try
		{
			lockMutexes();

			getSettings();

			if (allSettings.containsKey(settingId)) {
				Setting setting = allSettings.get(settingId);
				return setting.isReadOnly();
			}

			throw new SettingsException("Setting [" + settingId + "] not found.");
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws SettingsException if the the setting does not exist.
	 */
	@Override
	public boolean isJobSettingWriteOnly(String settingId) throws SettingsException {
		boolean writeOnly = false;
		try
		{
			lockMutexes();

			getSettings();

			if (allSettings.containsKey(settingId)) {
				Setting setting = allSettings.get(settingId);
				return setting.isWriteOnly();
			}

			throw new SettingsException("Setting [" + settingId + "] not found.");
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getJobSettingType(String settingId) throws SettingsException {
		String type = "";
		try
		{
			lockMutexes();
			getSettings();
			// An unknown id returns an empty type rather than throwing.
			if (allSettings.containsKey(settingId)) {
				type = allSettings.get(settingId).getType();
			}
		} catch (Error ex) {
			throw new SettingsException(ex.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return type;
	}

	/**
	 * Updates internal state to reflect setting changes. This is done so that
	 * users of the services (namely, setters) don't have to re-load the config
	 * settings file with each service request.
	 *
	 * @param settingId The setting identifier
	 * @param valueToSet Value to set for the setting
	 * @throws SettingsException
	 */
	private void updateInternalState(String settingId, String valueToSet) throws SettingsException {
		// An unknown settingId is ignored with no error. A known setting is checked for read-only
		// first, then against its range, and only then stored.
		Setting setting = allSettings.get(settingId);

		if (setting != null) {
			if (setting.isReadOnly()) {
				throw new SettingsException("Setting [" + settingId + "] is read only.");
			}

			try {
				if (!setting.isValid(valueToSet))
				{
					throw new SettingsException("Setting [" + settingId + "] is not in range [" + setting.getRange() + "]");
				}
				else
				{
					// This runs after validation but before the value is stored. The destination
					// is marked as user-set even when the new value equals the current one.
					setAdditionalConfigValues(settingId, valueToSet);
				}
			} catch (NumberFormatException nfe) {
				// A NumberFormatException raised during the range check is reported as a
				// SettingsException naming both the setting and the value.
				throw new SettingsException("Error in range check for [" + settingId + "] with value [" + valueToSet + "]");
			}

			// A value equal to the stored one is not written again, except for write-only
			// settings, which are always overwritten.
			if (setting.getValue() == null || !setting.getValue().equals(valueToSet) || setting.isWriteOnly()) {
				setting.setValue(valueToSet);

				if (allSettings != null) {
					allSettings.remove(settingId);
					allSettings.put(settingId, setting);
				}
			}
		}
	}

	/**
	 * Set additional config values; marks the card destination as set by the user.
	 * @param settingId
	 * @param valueToSet
	 */
	private void setAdditionalConfigValues(String settingId, String valueToSet) {
		if (settingId.equals("card.destination")) {
			helpers.getJobVariables().destinationSetByUser(true);
		}
	}

	/**
	 * Fetches the Setting with the given settingId.
	 *
	 * @param settingId the setting identifier
	 * @return The Setting instance
	 * @throws SettingsException If the setting is not found
	 */
	public Setting getSettingById(String settingId) throws SettingsException
	{
		Map<String, Setting> settings = getSettings();
		Setting setting = settings.get(settingId);
		if(setting ==  null)
			throw new SettingsException("Setting [" + settingId + "] not found.");
		return setting;
	}

	/**
	 * Sets the value of the setting specified by settingId.
	 *
	 * @param settingId The setting identifier
	 * @param value The value to set for the setting
	 * @throws SettingsException if something goes wrong
	 */
	public void setSettingById(String settingId, String value) throws SettingsException
	{
		// This takes no mutexes itself, unlike setJobSetting.
		Map<String, Setting> settings = getSettings();
		updateInternalState(settingId, value);
	}

	/**
	 * Fetches a map containing the currently available settings. If the settings map is null
	 * or empty the list is populated.
	 *
	 * @return A map containing all of the available settings mapped to their settingId
	 * @throws SettingsException If there is an issue parsing the xml file
	 */
	public Map<String, Setting> getSettings() throws SettingsException
	{
		// The file is loaded only when allSettings is null or empty, so in-memory edits persist
		// across calls until resetJobSettings.
		try
		{
			// If the settings have not been populated or the map is empty, populate it
			if( allSettings == null || allSettings.isEmpty() )
				allSettings = buildSettingsMap();
		}
		catch (URISyntaxException e)
		{
			throw new SettingsException(e.getMessage());
		}
		catch (IOException e)
		{
			throw new SettingsException(e.getMessage());
		}
		return allSettings;

	}

	/**
	 * Sets values for all settings specified by the Map.
	 *
	 * @param settings the settings to apply. Maps from the setting identifier to the value to set.
	 * @throws SettingsException if something goes wrong
	 */
	public void setSettingValues(Map<String, String> settings) throws SettingsException
	{
		getSettings();

		for(String key: settings.keySet())
		{
			updateInternalState(key, settings.get(key));
		}
	}

	/**
	 * Resets all the settings to their default values from the settings file
	 * @throws SettingsException if something goes wrong
	 */
	public void resetJobSettings() throws SettingsException
	{
		// Clearing first makes getSettings rebuild from the file. A map returned earlier by
		// getAllJobSettings is the same object, so it is emptied rather than refreshed.
		if(allSettings != null)
			allSettings.clear();
		allSettings = getSettings();
	}

}
