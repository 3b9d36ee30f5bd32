package com.zebra.sdk.zxp.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobControlUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This class defines the interface for interacting with ZXP Job settings.
 * It provides management commands for accessing underlying device settings.
 * </p>
 *
 * @see Setting
 */
public class ZxpJobControl extends JobControlUtilA {

	private static final String JOB_SETTINGS_FILENAME = "ZxpJobControlLut.xml";
	
	/**
	 * Cache of all CF job settings.
	 */
	private Map<String, Setting> allSettings = null;
	
	/**
	 * Used to lock a section of code, allowing for synchronizing of a single printer 
	 * connection but allowing for concurrency when not sharing the same printer.
	 */
	private MutexLock atomic = null;
	private MutexLock atomic1 = null;
	
	/**
	 * Initializes the ZxpJobControl class.
	 * 
	 * @param connection - the connection to the card printer.
	 * @throws IOException if the job settings lookup table cannot be read.
	 */		
	public ZxpJobControl(Connection connection) throws IOException {
		super(connection);
	    init();
	}

	/**
	 * Builds the job settings map.
	 */
	private void init() throws IOException {
		try {
			allSettings = buildSettingsMap();
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
	
	private Map<String, Setting> buildSettingsMap() throws URISyntaxException, IOException {
		byte[] settingsLut = null;

		// Lookup order: a file next to the jar path, then a classpath resource, then a resources
		// subfolder next to the jar path. The first non-null read wins.
		String jarFilePath = FileUtils.getJarFilePath(ZxpJobControl.class);
		if(jarFilePath != null) {
			try {
				settingsLut = FileUtils.read(jarFilePath + File.separator + JOB_SETTINGS_FILENAME);
			} catch (FileNotFoundException notBesideJar) {
				settingsLut = null;
			}
		}
		if(settingsLut == null) {
			settingsLut = FileUtils.readResourceData(ZxpJobControl.class, JOB_SETTINGS_FILENAME);
			if(settingsLut == null && jarFilePath != null) {
				settingsLut = FileUtils.read(jarFilePath + File.separator + "resources" + File.separator + JOB_SETTINGS_FILENAME);
			}
		}

		if(settingsLut == null) { //error reading xml into byte array
			throw new IOException("Error reading settings resource file.");
		}
		
        // new String(byte[]) decodes using the platform default charset.
        return XmlParser.buildJobControlSettingsMap(new String(settingsLut));
	}

	private void SYMBOLIC_LOCK() throws ConnectionException {
		// This lock is keyed on the full connection string; the one below is keyed on the simple
		// connection name. Both are taken for every public job-settings call.
		atomic1 = new MutexLock("Global_ZXP3-Mutex-" + connection.toString());
	}

	private void ATOMIC_OPERATION() throws ConnectionException {
		atomic = new MutexLock("Global_ZXP3-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	protected void lockMutexes() throws ConnectionException{
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}
	
	/**
	 * Locks are released in the order they were taken. Each field is nulled, so a lock that was
	 * never created (for example, when ATOMIC_OPERATION fails after SYMBOLIC_LOCK) is skipped, and
	 * a second call does nothing.
	 */
	private void releaseMutexLocks() {
		if(atomic1 != null) {
			atomic1.unlock();
			atomic1 = null;
		}
		if(atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}

	@Override
	public Set<String> getJobSettings() throws SettingsException {
		try {
			lockMutexes();
			// keySet() is a live view of the cached map, not a copy, and it is returned after the
			// locks are released.
			return getSettings().keySet();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * Get the value for a given Job Setting
	 * @param settingID
	 *              Zebra Card Printer Job Setting to be retrieved
	 * @return
	 *              String containing the current value of the requested setting
	 * @throws 
	 *              SettingsException if the setting is not supported or is write only.
     */
	@Override
	public String getJobSettingValue(String settingID) throws SettingsException {
		String value = null;
		try {
			lockMutexes();
			getSettings();
			
			//Throw an exception if setting is write-only
			Setting setting = getSettingById(settingID);
			
			if (setting.isWriteOnly()){
				throw new SettingsException("Setting [" +settingID+ "] is write only");
			}

			if(allSettings.containsKey(settingID))
				value = allSettings.get(settingID).getValue();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		
		return value;
	}

	/**
	 * Get the value for a set of given Job Settings
	 * @param settingList
     *              List of Zebra Card Printer Job Settings to be retrieved.
	 * @return
	 *              Map containing ID and current value for each requested Job Setting
	 * @throws SettingsException
     */
	@Override
	public Map<String, String> getJobSettingsValues(List<String> settingList)
			throws SettingsException {
        Map<String, String> settings = new LinkedHashMap<String, String>();
		try {
			lockMutexes();
			getSettings();
			
			// The first unknown id throws and discards values already collected. Duplicate ids
			// collapse into one entry.
			for (String id : settingList) {
				if(allSettings.containsKey(id)){
					settings.put(id, allSettings.get(id).getValue());
				} else {
					throw new SettingsException("Setting "+id+" not available from device");
				}
			}
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return settings;
	}


	@Override
	public Map<String, Setting> getAllJobSettings() throws SettingsException {
		try {
			lockMutexes();
			getSettings();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		// Returns the cached map itself; changes made by the caller change the cache used by every
		// later call.
		return allSettings;
	}

	/**
	 * Get a Map with values for each Job Setting
	 * @return
	 *              Map containing ID and current value for each Job Setting
	 * @throws SettingsException
     */
	@Override
	public Map<String, String> getAllJobSettingValues()
			throws SettingsException {
        Map<String, String> settings = new LinkedHashMap<String, String>();
		try {
			lockMutexes();
			getSettings();
			// Copies the values so the returned map stays independent of the cache, in the cache's
			// iteration order.
			for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
				settings.put(entry.getKey(), ((Setting) entry.getValue()).getValue());
			}
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return settings;
	}

	@Override
	public void setJobSetting(String settingID, String value) throws SettingsException {
		try {
			lockMutexes();
			getSettings();
			updateInternalState(settingID, value);
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * Set a group of Printer Job Settings. Settings that are not known are ignored;
	 * a read only setting or a value out of range causes a SettingsException.
	 * @param settings
	 *              Map containing ID and value for each desired job Setting
     */
	@Override
	public void setJobSettings(Map<String, String> settings) throws SettingsException {
        try {
        	lockMutexes();
            // Settings are applied one by one in the map's order. A read-only or out-of-range
            // value stops the loop, but the settings applied before it stay changed.
            setSettingValues(settings);
        } catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * Get the valid values for a given Printer Job Setting
	 * @param settingID
	 *              Zebra Printer Job Setting to be retrieved
	 * @return
	 *              String containing the valid range for the requested setting.
     */
	@Override
	public String getJobSettingRange(String settingID) throws SettingsException {
		String range = "";
		try {
			lockMutexes();
			getSettings();
			// An unknown id yields an empty string rather than an exception; getJobSettingType
			// does the same.
			if(allSettings.containsKey(settingID))
				range = allSettings.get(settingID).getRange();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return range;
	}

	/**
	 * Test whether a given setting and value has a valid setting for this specific printer's Job Settings
	 * @param settingID
	 *              Zebra Card Printer Job Setting to be validated
	 * @param value
	 *              String containing the desired value to be validated
	 * @return
	 *              Returns TRUE if the desired value is valid, and FALSE if it is not.
     */
	@Override
	public boolean isJobSettingValid(String settingID, String value) throws SettingsException {
		try {
			lockMutexes();
			return getSettingById(settingID).isValid(value);
		} catch (Exception e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
	}


	/**
	 * Test whether a given Job Setting is Read-Only
	 * @param settingID
	 *              Job Setting to be validated
	 * @return
	 *              Returns TRUE if setting is Read-Only, otherwise FALSE
	 */
	@Override
	public boolean isJobSettingReadOnly(String settingID) throws SettingsException {
		boolean readOnly = false;
		try {
			lockMutexes();
			getSettings();
			if(allSettings.containsKey(settingID))
				readOnly = allSettings.get(settingID).isReadOnly();
			else if (!allSettings.containsKey(settingID))
				throw new SettingsException("Setting [" +settingID+ "] not found.");
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return readOnly;
	}


    /**
     * TRUE if the job setting is write only
     *
     * @throws SettingsException if the specified setting is not supported.
     *
     * @param settingID - the setting id
     *
     * @return true if the specified setting is write only, false otherwise
     */
	@Override
	public boolean isJobSettingWriteOnly(String settingID) throws SettingsException {
		boolean writeOnly = false;
		try {
			lockMutexes();
			getSettings();
			if(allSettings.containsKey(settingID))
				writeOnly = allSettings.get(settingID).isWriteOnly();
			else if (!allSettings.containsKey(settingID))
				throw new SettingsException("Setting [" +settingID+ "] not found.");
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return writeOnly;
	}

	@Override
	public String getJobSettingType(String settingID) throws SettingsException {
		String type = "";
		try {
			lockMutexes();
			getSettings();
			if(allSettings.containsKey(settingID))
				type = allSettings.get(settingID).getType();
		} catch (ConnectionException e) {
			throw new SettingsException(e.getMessage());
		} finally {
			releaseMutexLocks();
		}
		return type;
	}


	private void updateInternalState(String settingID, String value) throws SettingsException {
		Setting s = (Setting)allSettings.get(settingID);

		// An unknown setting id is ignored without error, so setJobSetting and setJobSettings
		// accept ids that are not in the table.
		if(s != null) {
			if (s.isReadOnly())
				throw new SettingsException("Setting [" + settingID + "] is read only.");
			
			try {
				if (!s.isValid(value))
					throw new SettingsException("Setting [" + settingID + "] is not in range [" + s.getRange() + "]");
			} catch (NumberFormatException e) {
				throw new SettingsException("Error in range check for [" + settingID + "] with value [" + value + "]");
			}
			// Write-only settings are stored even when the value is unchanged, since their stored
			// value cannot be read back for comparison. Unchanged readable values are left
			// untouched.
			if (s.getValue() == null || !s.getValue().equals(value) || s.isWriteOnly()) {
				s.setValue(value);
				if (allSettings != null) {
					// Removing before putting re-inserts the key. In an insertion-ordered map this
					// moves the entry to the end of iteration order, which a plain put would not
					// do.
					allSettings.remove(settingID);
					allSettings.put(settingID, s);
				}
			}
		}
	}

	/**
	 * Get a single setting for this printer and given setting id using the cached current settings list
	 *
	 * @param settingID the CF setting id
	 * @return the setting found
	 * @throws SettingsException If the setting is not found or parsing of the lookup table read from memory to internal data structure fails.
	 */
	public Setting getSettingById(String settingID) throws SettingsException {
		Setting setting = (Setting)getSettings().get(settingID);
		if(setting == null) {
			throw new SettingsException("Setting [" + settingID + "] not found.");
		} else {
			return setting;
		}
	}

	/**
	 * Set a single setting of this printer using the cached/current job settings list
	 *
	 * @param settingID the CF setting id
     * @param value the setting value
	 * @throws SettingsException If calling method is unable to validate the supported settings or it's associated ranges
	 *                               OR when parsing of the lookup table read from memory to internal data structure fails.
     */
	public void setSettingById(String settingID, String value) throws SettingsException {
		getSettings();
		updateInternalState(settingID, value);
	}

	/**
	 * Get a list of all the available Job Settings for this printer and the valid ranges with each setting type.
	 * @return
	 *             A map containing user-friendly encapsulations for each Zebra printer Job Setting
	 * @throws SettingsException If parsing of the lookup table read from memory to internal data structure fails.
	 */
    public Map<String, Setting> getSettings() throws SettingsException {
    	try {
			// An empty map is treated like a missing one, so a table that parses to no entries is
			// re-read on every call. This method takes no mutexes itself.
			if(allSettings == null || allSettings.isEmpty()) {
				allSettings = buildSettingsMap();
			}
		} catch (URISyntaxException e) {
			throw new SettingsException(e.getMessage());
		} catch (IOException e) {
			throw new SettingsException(e.getMessage());
		}
        return allSettings;
    }

	/**
	 * Set a group of Printer Job Settings.
	 * Settings that are not known are ignored; a read only setting or a value out of range causes a SettingsException.
	 *
	 * @param settings a map of settings with the keys being the setting ids and the
	 * values being the corresponding setting values to set
	 * @throws SettingsException If calling method is unable to set one or more of the supported settings.
     */
	protected void setSettingValues(Map<String, String> settings) throws SettingsException {
        getSettings();
        for(String key : settings.keySet()) {
            updateInternalState(key, settings.get(key));
        }
    }

	/**
	 * Get the current values for each Printer Job Setting.
	 *
     * @return a map where the keys are the setting ids and the values are the
     * current setting values.
     *
	 * @throws SettingsException If calling method is unable to verify the supported settings and corresponding values.
     */
    public Map<String, String> getAllSettingValues() throws SettingsException {
        // Unlike getAllJobSettingValues, this method takes no mutexes.
        Map<String, String> settingValueMap = new LinkedHashMap<String, String>();

        getSettings();
        for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
        	settingValueMap.put(entry.getKey(), ((Setting)entry.getValue()).getValue());
        }
        return settingValueMap;
    }

	/**
	 * Reset the local application variables holding the Job-settings data.
	 * The cached job settings are cleared and rebuilt from the lookup table.
	 * @throws SettingsException If calling method is unable to initialize the supported settings and it's associated ranges
	 *                               OR when parsing of the lookup table read from memory to internal data structure fails.
     */
    public void resetJobSettings() throws SettingsException{
		// Clearing the same map object lets getSettings rebuild it from the lookup table, so every
		// value set earlier is lost. Any map obtained earlier from getAllJobSettings is emptied
		// too.
		if (allSettings != null)
			allSettings.clear();
		allSettings = getSettings();
	}
}
