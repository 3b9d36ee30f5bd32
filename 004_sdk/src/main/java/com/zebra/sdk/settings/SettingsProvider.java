/*
 * Declares the settings operations: listing setting names, reading one, several or all values,
 * writing one or many, and querying a setting's range, validity and read-only or write-only flags.
 * Reads of single or listed values may also fail with connection or argument errors, while the
 * remaining methods declare only SettingsException.
 */
package com.zebra.sdk.settings;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SettingsProvider {
	 Set<String> getAvailableSettings() throws SettingsException;

	 /**
	  * The parameter names a single setting; its value comes back as a string.
	  */
	 String getSettingValue(String controlsGroup) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

	 /**
	  * The returned map is keyed by setting name.
	  */
	 Map<String, String> getSettingsValues(List<String> lstOfControls) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;

	 Map<String, String> getAllSettingValues() throws SettingsException;

	 void setSetting(String setting, String value) throws SettingsException;

	 void setSettings(Map<String, String> mapOfSettingsValues) throws SettingsException;

	 String getSettingRange(String setting) throws SettingsException;

	 boolean isSettingValid(String setting, String value) throws SettingsException;

	 boolean isSettingReadOnly(String controlsGroup) throws SettingsException;

	 boolean isSettingWriteOnly(String controlsGroup) throws SettingsException;
}
