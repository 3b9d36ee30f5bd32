/*
 * Declares the settings-list operations used internally: validity, range and access checks per
 * setting, whether a setting is archived or cloned, single and batch writes, reading one, several
 * or all values, and listing setting names. Only getValue and getValues declare connection and
 * argument errors besides SettingsException.
 */
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ZebraSettingsListI {
	
	boolean isSettingValid(String setting, String value) throws SettingsException;
	
	String getSettingRange(String setting) throws SettingsException;
	
	boolean isSettingReadOnly(String controlsGroup) throws SettingsException;

	boolean isSettingWriteOnly(String controlsGroup) throws SettingsException;
	
	boolean isSettingArchivable(String controlsGroup) throws SettingsException;

	boolean isSettingClonable(String controlsGroup) throws SettingsException;
	
	void setSetting(String setting, String value) throws SettingsException;

	void setSettings(Map<String, String> mapOfSettingsValues) throws SettingsException;
	
	Map<String, String> getAllSettingValues() throws SettingsException;

	/**
	 * Declares no SettingsException, unlike the value readers.
	 */
	Set<String> getAllSettingIds();

	String getValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;
	
	Map<String, String> getValues(List<String> allControls) throws SettingsException, ConnectionException, ZebraIllegalArgumentException;
}
