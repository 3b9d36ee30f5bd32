package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.job.JobControlHelperUtil;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtil;

/**
 * This class defines the methods and fields required by Z-Motif Printer
 */
public interface ZmotifPrinter extends ZebraCardPrinter, DeviceUtilZmotif, JobUtilZmotif, LaminatorUtilZmotif {
	// @formatter:off
	SettingsHelperUtil     settingsHelper();
	/**
	 * These return the Z-Motif helper types from com.zebra.sdk.zmotif, which share their simple
	 * names with the ZXP ones.
	 */
	JobControlHelperUtil   jobControlHelper();
	// @formatter:on
}
