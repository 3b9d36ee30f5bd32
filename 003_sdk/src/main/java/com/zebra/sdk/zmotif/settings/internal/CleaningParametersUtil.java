package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.CleaningPath;
import com.zebra.sdk.common.card.settings.ZebraCardSettingNames;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

/**
 * Internal use only.
 * <p>
 * Maps a cleaning path to the name of its cleaning interval setting.
 */
public class CleaningParametersUtil {

	/**
	 * Gets the setting that holds the cleaning interval of a card path. The getter and the setter
	 * of the interval both use it, so they always address the same setting.
	 *
	 * @param path The cleaning path.
	 * @return The "cleaning_thresholds.*" setting name of that path.
	 * @throws IllegalArgumentException If the path has no interval setting.
	 */
	public static String getCleaningParamKeyName(CleaningPath path) {
		switch (path) {
		case XCardPath:
			// The X card path is common to all card printers, so its name lives in the base class.
			return ZebraCardSettingNames.CLEAN_X_CARD_PATH;
		case YCardPath:
			return ZebraCardSettingNamesZmotif.CLEAN_Y_CARD_PATH;
		case TransferRollers:
			return ZebraCardSettingNamesZmotif.CLEAN_TRANSFER_ROLLERS;
		case LaminatorXCardPath:
			return ZebraCardSettingNamesZmotif.CLEAN_LAMINATOR_X_CARD_PATH;
		case LaminatorHeatedRollers:
			return ZebraCardSettingNamesZmotif.CLEAN_LAMINATOR_HEATED_ROLLERS;
		default:
			// Reached only if a path is added to the enum without a setting here.
			throw new IllegalArgumentException("Unsupported cleaning path: " + path);
		}
	}
}
