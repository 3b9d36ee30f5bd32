/*
 * Holds the text keys of ZXP job settings as string constants. ZxpJobControlUtilImpl passes the
 * card, data-source, delete-after, monochrome and panel-intensity keys to the printer's
 * job-setting calls. It passes the mag and smart-card keys to the printer's job-control object
 * instead, inside a locked span with an open connection.
 */
package com.zebra.sdk.zxp.job;

/**
 * This class defines all SettingNames used for the ZXP Series printers. 
 * 
 * Refer to your printer's {@code SGD Manual}for information on specific settings and values.
 */
public class ZxpJobSettingNames {
	/**
	 * Card source and destination hold enum text, while data_source holds a decimal bit mask built
	 * by OR-ing DataSource values together.
	 */
	public static final String CARD_SOURCE = "card.source";
	public static final String CARD_DESTINATION = "card.destination";
	public static final String DATA_SOURCE = "data_source";

	/**
	 * Stored as the text yes or no, and read back as true only for exactly yes.
	 */
	public static final String DELETE_AFTER = "delete_after";

	/**
	 * Each side holds a MonoConversionType constant name, which the getter parses back with
	 * valueOf.
	 */
	public static final String K_OPTIMIZATION_FRONT = "image.front.monochrome_optimization";
	public static final String K_OPTIMIZATION_BACK = "image.back.monochrome_optimization";

	/**
	 * Ribbon panel intensities, one key per colour and side, written as decimal integer text; the
	 * k-resin keys serve the Black panel type.
	 */
	public static final String YELLOW_PANEL_INTENSITY_FRONT = "imaging_parameters.user_power_adjustments.front.yellow";
	public static final String MAGENTA_PANEL_INTENSITY_FRONT = "imaging_parameters.user_power_adjustments.front.magenta";
	public static final String CYAN_PANEL_INTENSITY_FRONT = "imaging_parameters.user_power_adjustments.front.cyan";
	public static final String KRESIN_PANEL_INTENSITY_FRONT = "imaging_parameters.user_power_adjustments.front.k-resin";
	public static final String YELLOW_PANEL_INTENSITY_BACK = "imaging_parameters.user_power_adjustments.back.yellow";
	public static final String MAGENTA_PANEL_INTENSITY_BACK = "imaging_parameters.user_power_adjustments.back.magenta";
	public static final String CYAN_PANEL_INTENSITY_BACK = "imaging_parameters.user_power_adjustments.back.cyan";
	public static final String KRESIN_PANEL_INTENSITY_BACK = "imaging_parameters.user_power_adjustments.back.k-resin";

	/**
	 * The mag keys shown here are read and written through the job-control object only after a mag
	 * feature check has run.
	 */
	public static final String MAG_ENCODE_SIDE = "mag.side";
	public static final String MAG_COERCIVITY = "mag.coercivity";
	public static final String MAG_ENCODING_TYPE = "mag.encoding_type";
	public static final String MAG_VERIFY = "mag.verify";
	public static final String MAG_TRACK_1_DENSITY = "mag.track1.density";
	public static final String MAG_TRACK_2_DENSITY = "mag.track2.density";
	public static final String MAG_TRACK_3_DENSITY = "mag.track3.density";

	/**
	 * For each smart-card entry the side is written first, then the type.
	 */
	public static final String SMART_CARD_SIDE = "smart_card.side";
	public static final String SMART_CARD_TYPE = "smart_card.type";

	public static final String JOB_ID = "job_id";
	public static final String COPIES_REQUESTED = "copies_requested";
	public static final String COPIES_COMPLETED = "copies_completed";

	public static final String RIBBON_DESCRIPTION = "ribbon_description";

	public static final String MAG_ENCODE_ONLY = "mag_only";
	public static final String SMARTCARD_ENCODE_ONLY = "smartcard_only";

	public static final String HALF_PANEL_OFFSET_FRONT = "offset_front";
	public static final String HALF_PANEL_OFFSET_BACK = "offset_back";

	public static final String PRINT_TYPE = "print_type";
	public static final String DUAL_SIDED = "dual_sided";

	public static final String MAG_TRACK_1_DATA = "mag.track1.data";
	public static final String MAG_TRACK_2_DATA = "mag.track2.data";
	public static final String MAG_TRACK_3_DATA = "mag.track3.data";

}
