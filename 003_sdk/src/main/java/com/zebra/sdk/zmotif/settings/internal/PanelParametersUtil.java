package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.PanelType;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

/**
 * Internal use only.
 * <p>
 * Maps a ribbon panel to the name of its power level setting.
 */
public class PanelParametersUtil {

	/**
	 * Gets the setting that holds the power level adjustment of a ribbon panel. The getter and the
	 * setter of the power level both use it, so they always address the same setting.
	 * <p>
	 * These are the user adjustments ("imaging_parameters.user_power_adjustments.*"): the
	 * manufacturing adjustments are the factory calibration and are not changed through the
	 * settings helper.
	 *
	 * @param panel The panel type.
	 * @return The user power adjustment setting name of that panel.
	 * @throws IllegalArgumentException If the panel has no power level setting.
	 */
	public static String getPanelPowerLevelKey(PanelType panel) {
		switch (panel) {
		case Yellow:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_YELLOW;
		case Magenta:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_MAGENTA;
		case Cyan:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_CYAN;
		case KResinFront:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_KRESIN_FRONT;
		case KResinBack:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_KRESIN_BACK;
		case KDye:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_KDYE;
		case Overlay:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_OVERLAY;
		case UVFront:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_UV_FRONT;
		case UVBack:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_UV_BACK;
		case Inhibit:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_INHIBIT;
		case Helper:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_HELPER;
		case XResin:
			return ZebraCardSettingNamesZmotif.USER_PANEL_POWER_ADJ_X_RESIN;
		default:
			// Reached only if a panel is added to the enum without a setting here.
			throw new IllegalArgumentException("Unsupported panel type: " + panel);
		}
	}
}
