package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

/**
 * Internal use only.
 * <p>
 * Maps a transfer temperature type to the name of its offset setting.
 */
public class TransferParametersUtil {

	/**
	 * Gets the setting that holds the temperature offset of a transfer roller. The getter and the
	 * setter of the offset both use it, so they always address the same setting.
	 *
	 * @param mode The transfer temperature type.
	 * @return The "transfer_settings.transfer_temps.*_offset" setting name of that type.
	 * @throws IllegalArgumentException If the type has no offset setting.
	 */
	public static String getTransferTemperatureOffsetKey(TransferTemperatureType mode) {
		switch (mode) {
		case TopSingle:
			return ZebraCardSettingNamesZmotif.TRANSFER_TEMPERATURE_TOP_SINGLE_OFFSET;
		case BottomSingle:
			return ZebraCardSettingNamesZmotif.TRANSFER_TEMPERATURE_BOTTOM_SINGLE_OFFSET;
		case TopDouble:
			return ZebraCardSettingNamesZmotif.TRANSFER_TEMPERATURE_TOP_DOUBLE_OFFSET;
		case BottomDouble:
			return ZebraCardSettingNamesZmotif.TRANSFER_TEMPERATURE_BOTTOM_DOUBLE_OFFSET;
		default:
			// Reached only if a type is added to the enum without a setting here.
			throw new IllegalArgumentException("Unsupported transfer temperature type: " + mode);
		}
	}
}
