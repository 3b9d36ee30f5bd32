package com.zebra.sdk.common.card.job;

import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The JobControlProvider interface provides methods for working with the printer job settings. 
 * <P>
 * Work with job settings in this way:
 * <ul><li>Discover which job settings exist, their permissions, and potential value ranges
 * <ul><ul><li><b>getJobSettings</b><ul>
 * <li><b>isJobSettingReadOnly</b></li>
 * <li><b>isJobSettingWriteOnly</b></li>
 * <li><b>getJobSettingRange</b></li>
 * </ul></ul></ul></li>
 * <li>Read job settings from the printer
 * <ul><ul><li><b>getJobSettingValue</b></li>
 * <li><b>getAllJobSettingValues</b></li>
 * </ul></ul></li>
 * <li>Validate potential setting values
 * <ul><ul><li><b>isJobSettingValid</b></li>
 * </ul></ul></li>
 * <li>Write job settings on the printer.
 * <ul><ul><li><b>setJobSetting</b></li>
 * <li><b>setJobSettings</b></li>
 * </ul></ul></li>
 */
public interface JobControlProvider {
	
	
	/**
	 * Returns a set containing all job setting names supported by the current printer.
	 * <P>
	 * Note that some job settings may be read-only or write-only:
	 * <ul><li>Use the getJobSettings method to populate a UI and then restrict which settings
	 * can be read or written to, if necessary.</li>
	 * <li>Because of the restrictions on read-only and write-only settings, the following
	 * exceptions are possible:
	 * 	<ul><li><b>getJobSettingValue</b> and <b>getJobSettingsValues</b> throw exceptions when attempting to read a write-only setting.</li>
	 * <li><b>getAllJobSettingValues</b> ignores write-only settings when reading all job settings.</li>
	 * <li><b>setJobSetting</b> and <b>setJobSettings</b> throw exceptions when attempting to write a read-only setting.</li></ul>
	 * <ul><li>Read-only settings cannot be written to the printer.</li>
	 * <li>Write-only settings cannot be read from the printer.</li></ul>
	 * </ul>
	 * 
	 * @return set of setting names
	 * @throws SettingsException
	 */
	Set<String> getJobSettings() throws SettingsException;

	/**
	 * Retrieve the specified setting's value from the printer.
	 * <P>
	 * If retrieving multiple settings, use {@link #getJobSettingsValues(List)} to retrieve them in a single call
	 * to the printer, this will improve the performance of the task.
	 * 
	 * @param settingName
	 * @return value of the setting
	 * @throws SettingsException
	 */
	String getJobSettingValue(String settingName) throws SettingsException;

	/**
	 * Given a collection of setting names, retrieve their values from the printer.
	 * 
	 * @param settingNames
	 * @return Map of setting names with values
	 * @throws SettingsException
	 */
	Map<String,String> getJobSettingsValues(List<String> settingNames) throws SettingsException;

	/**
	 * Return the values for all settings supported by the printer.
	 * 
	 * @return Map of settings with values
	 * @throws SettingsException
	 */
	Map<String,String> getAllJobSettingValues() throws SettingsException;

	/**
	 * Update a single setting's value on the provided printer. 
	 * The provided setting name and value will be validated before sending it to the printer.  
	 * 
	 * @param settingName Name of the setting to update
	 * @param settingValue New value for the setting
	 * @throws SettingsException
	 */
	void setJobSetting(String settingName, String settingValue) throws SettingsException;

	/**
	 * Update the values for multiple settings on one printer.  
	 * The provided setting names and values will be validated before sending them to the printer.  
	 * 
	 * @param settings Map of setting names with new values
	 * @throws SettingsException
	 */
	void setJobSettings(Map<String, String> settings) throws SettingsException;

	/**
	 * Returns the setting range string for a job setting.
	 *
	 * @param settingName The name of the setting.
	 * @return The range of values for the setting.
	 * @throws SettingsException
	 */
	String getJobSettingRange(String settingName) throws SettingsException;

	/**
	 * Returns whether the job setting value is valid for the setting.
	 *
	 * @param settingName The name of the setting.
	 * @param value The job setting value.
	 * @return <b>true</b> if valid, otherwise <b>false</b>.
	 * @throws SettingsException
	 */
	boolean isJobSettingValid(String settingName, String value) throws SettingsException;

	/**
	 * Returns whether the setting is read-only.
	 *
	 * @param settingName The name of the setting.
	 * @return <b>true</b> if read-only, otherwise <b>false</b>.
	 * @throws SettingsException
	 */
	boolean isJobSettingReadOnly(String settingName) throws SettingsException;

	/**
	 * Returns whether the setting is write-only.
	 *
	 * @param settingName The name of the setting.
	 * @return <b>true</b> if write-only, otherwise <b>false</b>.
	 * @throws SettingsException
	 */
	boolean isJobSettingWriteOnly(String settingName) throws SettingsException;

	/**
	 * Gets the setting's type.
	 *
	 * @param settingName The name of the setting.
	 * @return The type of setting.
	 * @throws SettingsException
	 */
	String getJobSettingType(String settingName) throws SettingsException;

	/**
	 * Returns every job setting with its value, range, type and access.
	 * 
	 * @return The job settings by name.
	 * @throws SettingsException
	 */
	Map<String, Setting> getAllJobSettings() throws SettingsException;
}
