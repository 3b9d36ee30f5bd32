/*
 * Serves settings from a profile archive: definitions and values come from its "settings.json"
 * entry, reads answer from the cache, and writes rewrite that entry with the whole cached map as
 * allconfig JSON.
 */
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZebraSettingsListFromProfile extends ZebraSettingsList {

	private String pathToProfile;

	public ZebraSettingsListFromProfile(String pathToProfile) {
		this.pathToProfile = pathToProfile;
	}

	@Override
	protected byte[] getUpdatedJsonData() throws Exception {
		return new ZipUtil(pathToProfile).extractEntry("settings.json");
	}

	@Override
	public Map<String, String> getValues(List<String> controlsGroup) throws SettingsException {
		List<String> filteredControls = filterOutUnreadableSettings(controlsGroup);

		Map<String, String> rawData = new LinkedHashMap<>();
		Setting setting;
		for (String currentControl : filteredControls) {
			setting = getSettingById(currentControl);                       
			rawData.put(currentControl, setting.getValue());                
		} 

		return rawData;
	}

	@Override
	public void setSetting(String setting, String value) throws SettingsException {
		// Every single write rewrites the whole settings.json entry.
		updateInternalState(setting, value);
		storeSettingValues();
	}

	@Override
	public void setSettings(Map<String, String> mapOfSettingsValues) throws SettingsException {
		// All values are checked and cached first; a failure midway leaves earlier cached changes
		// unsaved.
		for (String currentControl : mapOfSettingsValues.keySet()) {     
			updateInternalState(currentControl, mapOfSettingsValues.get(currentControl));                
		}

		storeSettingValues();
	}

	//Writes all settings back into the profile's settings.json entry
	private void storeSettingValues() throws SettingsException {
		String json = new SettingsBuilder(getAllSettings()).toAllconfigJson();

		try {
			new ZipUtil(pathToProfile).addEntry("settings.json", json.getBytes());
		} catch (IOException e) {
			throw new SettingsException(e.getMessage());
		}	
	}
}
