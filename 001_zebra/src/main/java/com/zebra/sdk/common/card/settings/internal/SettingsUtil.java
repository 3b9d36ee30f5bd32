package com.zebra.sdk.common.card.settings.internal;

import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;

import java.util.Map;

/**
 * Card-printer form of SettingsProvider; every setting comes back in one map.
 */
public interface SettingsUtil extends SettingsProvider {

	/** Gets all settings for the card printer */
	@Override
	Map<String, Setting> getAllSettings() throws SettingsException;
	
}
