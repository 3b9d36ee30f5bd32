package com.zebra.sdk.common.card.job.internal;

import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;

import java.util.Map;

/**
 * Internal extension of JobControlProvider. getAllJobSettings returns Setting objects that carry
 * each setting's type, access and range along with its value, where the public interface gives
 * only values or needs one query per attribute.
 */
public interface JobControlUtil extends JobControlProvider{

	/**
	 * Returns the collection of Setting objects for all settings 
	 * supported by the printer.
	 * <P>
	 * This should be used when more information about settings is needed 
	 * or in combination with {@link #getAllJobSettingValues()} to get values 
	 * and attributes.
	 * 
	 * Setting allows additional attributes to be associated with a setting:
	 * <ul><li>Setting name</li>
	 * <li>Setting value</li>
	 * <li>Setting type</li>
	 * <li>Setting access (read/write, read-only, write-only)</li>
	 * <li>Setting range (valid values)</li>
	 * </ul>
	 * <b>Important notes:</b>
	 * <ul><li>Use {@link #getAllJobSettingValues()} instead of this
	 * if you don't need to know any other information about the settings.</li>
	 * <li>Pass the collection of returned Setting(s) to {@link #setJobSettings(Map)}
	 * to write values to the provided printer.</li>
	 * </ul>
	 * 
	 * @return The setting names and values
	 * @throws SettingsException
	 */
	Map<String, Setting> getAllJobSettings() throws SettingsException;
}
