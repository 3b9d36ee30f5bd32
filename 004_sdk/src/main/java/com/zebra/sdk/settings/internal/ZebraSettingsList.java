/*
 * Keeps a cache of setting definitions keyed by name and answers lookups, range checks, access
 * flags and local updates from it; subclasses supply the raw JSON and decide how values are read
 * and stored. The cache loads lazily: getAllSettings calls refresh when it is null or empty, and
 * refresh parses the JSON with SettingsBuilder. getAllSettingValues forces a refresh first. Writes
 * pass through updateInternalState, which checks access and range before changing the cached
 * value.
 */
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ZebraSettingsList implements ZebraSettingsListI {

	protected Map<String, Setting> allSettings = new LinkedHashMap<>();

	protected abstract byte[] getUpdatedJsonData() throws Exception;

	/**
	 * Parsing goes into a fresh map that replaces allSettings only after success, so a failed or
	 * empty fetch keeps the previous cache. A ConnectionException keeps its message; every other
	 * failure becomes "Malformed settings data".
	 */
	protected void refresh() throws SettingsException {
		try {
			byte[] updatedJsonData = getUpdatedJsonData();

			if (updatedJsonData.length > 0) {
				Map<String, Setting> newSettings = new LinkedHashMap<>();
				SettingsBuilder settingBuilder = new SettingsBuilder(newSettings);
				settingBuilder.parse(new String(updatedJsonData));
				allSettings = newSettings;
			}
		} catch (ConnectionException ce) {
			throw new SettingsException(ce.getLocalizedMessage());
		} catch (Exception e) {
			throw new SettingsException("Malformed settings data");
		}
	}

	@Override
	public String getValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
		// An unknown name throws "not found" here before the write-only check.
		Setting settingObj = getSettingById(setting);
		if (settingObj.isWriteOnly()) {
			throw new SettingsException("Setting [" + setting + "] is write only");
		}
		
	    // Reuses getValues with a one-element list, so the subclass's filtering and retrieval
	    // apply to single reads too.
	    Map <String,String> control = getValues(new ArrayList<>(Arrays.asList(setting)));
	    String value;
	    if(null!=control && false!=control.containsKey(setting)) {
	    	value = control.get(setting);
	    } else {
	      throw new SettingsException("Setting " + setting + " not availble from device");                
	    }
	    
	    return value;
	}

	@Override
	public abstract Map<String, String> getValues(List<String> controls)
			throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

	@Override
	public Set<String> getAllSettingIds() {
		return getAllSettings().keySet();
	}

	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException {             
		refresh();
		
		Map<String, String> allSettingValues = new LinkedHashMap<>();     

		for(String key: getAllSettings().keySet()) {
			allSettingValues.put(key, getAllSettings().get(key).getValue());
		}
		
		return allSettingValues;
	}

	/**
	 * Drops names that are unknown or write-only; for example ["a", "wo", "zz"] with "wo"
	 * write-only and "zz" unknown yields ["a"]. An empty result throws instead of returning an
	 * empty list.
	 */
	protected List<String> filterOutUnreadableSettings(List<String> allControls) throws SettingsException {
		List<String> filteredSettings = new ArrayList<>();

		for (String currentControl : allControls) {
			//Keep only settings that exist and are not write-only
			if (getAllSettings().containsKey(currentControl) && !getSettingById(currentControl).isWriteOnly()) {
				filteredSettings.add(currentControl);
			}
		}

		if (filteredSettings.isEmpty()) {
			throw new SettingsException("Found no valid settings to retrieve.");
		}

		return filteredSettings;
	}

	@Override
	public abstract void setSetting(String setting, String value) throws SettingsException;

	/**
	 * Only changes the cached Setting; the subclass sends or saves afterwards. Read-only settings
	 * and out-of-range values throw, and a NumberFormatException from the range check is reported
	 * as a range-check error.
	 */
	protected void updateInternalState(String setting, String value) throws SettingsException {
		Setting settingObj = getSettingById(setting);
		if (settingObj.isReadOnly()) {
			throw new SettingsException("Setting [" + setting + "] is read only.");
		}

		try {
			if (!settingObj.isValid(value)) {
				throw new SettingsException("Setting [" + setting + "] is not in range [" + settingObj.getRange() + "]");
			}
		} catch (NumberFormatException e) { 
			throw new SettingsException("Error in range check for [" + setting + "] with value [" + value + "]");
		}

		getAllSettings().get(setting).setValue(value);                
	}

	@Override
	public boolean isSettingReadOnly(String controlsGroup) throws SettingsException{
		return getSettingById(controlsGroup).isReadOnly();
	}

	@Override
	public boolean isSettingWriteOnly(String controlsGroup) throws SettingsException{
		return getSettingById(controlsGroup).isWriteOnly();
	}

	@Override
	public boolean isSettingClonable(String controlsGroup) throws SettingsException {
		return getSettingById(controlsGroup).shouldClone();
	}

	@Override
	public boolean isSettingArchivable(String controlsGroup) throws SettingsException {
		return getSettingById(controlsGroup).shouldArchive();
	}

	@Override
	public String getSettingRange(String setting) throws SettingsException {
		Setting currentSetting = getSettingById(setting);                       
		return currentSetting.getRange();
	}

	@Override
	public boolean isSettingValid(String setting, String value) throws SettingsException {
		Setting currentSetting = getSettingById(setting);                       
		return currentSetting.isValid(value);
	}

	/**
	 * A failed refresh is swallowed here, so callers can get an empty map and then see "not found"
	 * from getSettingById.
	 */
	public Map<String, Setting> getAllSettings() {
		if (allSettings == null || allSettings.isEmpty()) {
			try {
				refresh();
			} catch (SettingsException ignored) {
			}
		}
		return allSettings;
	}
	
	protected Setting getSettingById(String setting) throws SettingsException {
        Setting settingObj = getAllSettings().get(setting);
        if(settingObj == null) {
            throw new SettingsException("Setting [" + setting + "] not found.");
        }
        return settingObj;
    }
}
