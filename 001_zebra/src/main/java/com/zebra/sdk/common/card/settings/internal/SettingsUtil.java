package com.zebra.sdk.common.card.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;

import java.util.Map;

/**
 * Card-printer form of SettingsProvider; every setting comes back in one map.
 */
public interface SettingsUtil extends SettingsProvider {

	/** Gets all settings for the card printer */
	Map<String, Setting> getAllSettings() throws SettingsException;

	/** Gets the type of a setting */
	String getSettingType(String settingName) throws SettingsException;

	/** Reads or writes the settings in the map: a setting with a value is set, one without is read */
	Map<String, String> processSettingsViaMap(Map<String, String> settings) throws SettingsException, ConnectionException;
	
}
