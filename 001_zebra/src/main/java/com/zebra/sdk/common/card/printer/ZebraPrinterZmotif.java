package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.zmotif.device.DeviceUtilZmotif;
import com.zebra.sdk.zmotif.device.LaminatorUtilZmotif;
import com.zebra.sdk.zmotif.job.JobControlHelperUtilZmotif;
import com.zebra.sdk.zmotif.job.JobUtilZmotif;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtilZmotif;

/**
 * This class defines the methods and fields required by Z-Motif Printer
 */
public interface ZebraPrinterZmotif extends ZebraCardPrinter, DeviceUtilZmotif, JobUtilZmotif, LaminatorUtilZmotif {
	// @formatter:off
	SettingsHelperUtilZmotif settingsHelper();
	/**
	 * These return the Z-Motif helper types from com.zebra.sdk.zmotif, which share their simple
	 * names with the ZXP ones.
	 */
	JobControlHelperUtilZmotif jobControlHelper();
	// @formatter:on
}
