/*
 * Turns saved profile values into one string of SGD commands, collecting a message for each
 * setting that cannot be converted. Each key of valuesToConvert is looked up in allSettings and
 * passed with its value to convert; converted text is appended in key order. Any SettingsException
 * from convert adds "Setting <id> cannot be set" instead of stopping the loop.
 */
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.printer.internal.SgdFromProfileResult;
import com.zebra.sdk.settings.SettingsException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileSavedSettingsToSgd {

		public static SgdFromProfileResult convertAllSettingsToSgds(
				Map<String, Setting> allSettings, Map<String, String> valuesToConvert) {
			
			List<String> lstOfErrorSettings = new ArrayList<>();
			StringBuilder sgdCommands = new StringBuilder();
			
			Setting setting;
			for(String settingId : valuesToConvert.keySet()) {
				setting = allSettings.get(settingId);
				try {
					sgdCommands.append(convert(setting, valuesToConvert.get(settingId)));
				} catch (SettingsException e) {
					lstOfErrorSettings.add("Setting " + settingId + " cannot be set ");
				}
			}
			
			SgdFromProfileResult fromProfile = new SgdFromProfileResult(sgdCommands.toString(), lstOfErrorSettings);
			return fromProfile;
		}
		
		protected static String convert(Setting setting, String value) throws  SettingsException {
			//Conversion to mirror server commands is not implemented; every setting fails
			throw new SettingsException("Implement conversion to mirror server command");
		}
	}
