package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.zxp.job.JobControlHelperUtil;
import com.zebra.sdk.zxp.settings.SettingsHelperUtil;

/**
 * This class defines the methods and fields required by ZXP Printer
 */
public interface ZxpPrinter extends ZebraCardPrinter {
	// @formatter:off
	SettingsHelperUtil     settingsHelper();
	/**
	 * Returns the ZXP package variants, not the same-named Z-Motif types.
	 */
	JobControlHelperUtil   jobControlHelper();
	// @formatter:on
}
