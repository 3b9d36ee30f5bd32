package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.containers.OCPSettings;
import com.zebra.sdk.common.card.settings.ZebraCardSettingNames;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal use only.
 * <p>
 * Builds the settings that hold the operator control panel (OCP) parameters.
 */
public class OcpParametersUtil {

	/**
	 * Builds the settings map for the OCP language and the LCD contrast. A field that is null adds
	 * no entry, so the caller may set either one alone.
	 *
	 * @param ocpSettings The OCP settings to write.
	 * @return Setting name to value text.
	 */
	public static Map<String, String> buildOcpParametersMap(OCPSettings ocpSettings) {
		Map<String, String> ocpMap = new LinkedHashMap<String, String>();

		if (ocpSettings.contrast != null && ocpSettings.contrast.value != null) {
			ocpMap.put(ZebraCardSettingNames.LCD_CONTRAST, ocpSettings.contrast.value.toString());
		}

		if (ocpSettings.language != null) {
			// The constant name, e.g. "English": getOCPParameters reads this setting back with
			// OCPLanguage.valueOf, so both directions use the same text.
			ocpMap.put(ZebraCardSettingNamesZmotif.OCP_LANGUAGE_NAME, ocpSettings.language.name());
		}

		return ocpMap;
	}
}
