package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.zxp.job.JobControlHelperUtilZxp;
import com.zebra.sdk.zxp.settings.SettingsHelperUtilZxp;

/**
 * This class defines the methods and fields required by ZXP Printer
 */
public interface ZebraPrinterZxp extends ZebraCardPrinter {
	// @formatter:off
	SettingsHelperUtilZxp    settingsHelper();
	/**
	 * Returns the ZXP package variants, not the same-named Z-Motif types.
	 */
	JobControlHelperUtilZxp  jobControlHelper();
	// @formatter:on
}
