package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.zmotif.settings.ZebraCardSettingNamesZmotif;

/**
 * Internal use only.
 * <p>
 * Maps a laminator offset type to the name of its setting.
 */
public class LaminatorParametersUtil {

	/**
	 * Gets the setting that holds a laminator X offset. The getter and the setter of the offset
	 * both use it, so they always address the same setting.
	 *
	 * @param type The laminator offset type.
	 * @return The "lamination.*" setting name of that offset.
	 * @throws IllegalArgumentException If the type has no offset setting.
	 */
	public static String getLaminatorOffsetKey(LaminatorOffsetType type) {
		switch (type) {
		case CoarseX:
			// One coarse offset is shared by the top and the bottom laminate.
			return ZebraCardSettingNamesZmotif.LAMINATE_ADJ_COARSE_X_OFFSET;
		case TopXFine:
			return ZebraCardSettingNamesZmotif.LAMINATE_ADJ_TOP_X_FINE_OFFSET;
		case BottomXFine:
			return ZebraCardSettingNamesZmotif.LAMINATE_ADJ_BOTTOM_X_FINE_OFFSET;
		default:
			// Reached only if a type is added to the enum without a setting here.
			throw new IllegalArgumentException("Unsupported laminator offset type: " + type);
		}
	}
}
