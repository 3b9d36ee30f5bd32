/*
 * Holds the string keys for job settings, adding card, imaging and magnetic stripe names to the
 * inherited base set. The keys are dotted paths grouped by area, and per-side and per-track names
 * differ only in their side or track part.
 */
package com.zebra.sdk.zmotif.job;

import com.zebra.sdk.common.card.jobSettings.ZebraCardJobSettingNames;

/**
 * Keys used for the various job setting names.
 */
public class ZebraCardJobSettingNamesZmotif extends ZebraCardJobSettingNames {
	
	/**
	 * Card stock keys share the card prefix.
	 */
	public static final String CARD_TYPE				= "card.type";
	public static final String CARD_THICKNESS			= "card.thickness";
	
    /**
     * The only key here without a dotted prefix.
     */
    public static final String OCP_REPRINT              = "ocp_reprint";
	
    /**
     * Color preheat has a single key, while the five image keys below repeat once for front and
     * once for back with the same suffixes.
     */
    public static final String COLOR_PREHEAT 			= "image.color_preheat";
	public static final String ORIENTATION_FRONT 		= "image.front.orientation";
	public static final String ROTATION_FRONT 			= "image.front.rotation";
	public static final String K_OVERWRITE_FRONT 		= "image.front.monochrome_overwrite";
	public static final String K_PREHEAT_FRONT 			= "image.front.monochrome_preheat";
	public static final String SHARPENING_FRONT 		= "image.front.sharpening";
	public static final String ORIENTATION_BACK 		= "image.back.orientation";
	public static final String ROTATION_BACK 			= "image.back.rotation";
	public static final String K_OVERWRITE_BACK 		= "image.back.monochrome_overwrite";
	public static final String K_PREHEAT_BACK 			= "image.back.monochrome_preheat";
	public static final String SHARPENING_BACK 			= "image.back.sharpening";
		
	//Mag base setting names
	public static final String MAG_TRACK_1_FORMAT          = "mag.track1.data_format";
	/**
	 * Each of the three tracks has six keys, namely format, bits, parity and three sentinel keys,
	 * and they differ only in the track number, so a new per-track key must be added to all three
	 * groups.
	 */
	public static final String MAG_TRACK_1_BITS            = "mag.track1.bits";
	public static final String MAG_TRACK_1_PARITY          = "mag.track1.parity";
	/**
	 * Start, end and format sentinel keys sit under a shared sentinel segment of the path.
	 */
	public static final String MAG_TRACK_1_SENTINEL_START  = "mag.track1.sentinel.start";
	public static final String MAG_TRACK_1_SENTINEL_END    = "mag.track1.sentinel.end";
	public static final String MAG_TRACK_1_SENTINEL_FORMAT = "mag.track1.sentinel.format";
	public static final String MAG_TRACK_2_FORMAT          = "mag.track2.data_format";
	public static final String MAG_TRACK_2_BITS            = "mag.track2.bits";
	public static final String MAG_TRACK_2_PARITY          = "mag.track2.parity";
	public static final String MAG_TRACK_2_SENTINEL_START  = "mag.track2.sentinel.start";
	public static final String MAG_TRACK_2_SENTINEL_END    = "mag.track2.sentinel.end";
	public static final String MAG_TRACK_2_SENTINEL_FORMAT = "mag.track2.sentinel.format";
	public static final String MAG_TRACK_3_FORMAT          = "mag.track3.data_format";
	public static final String MAG_TRACK_3_BITS            = "mag.track3.bits";
	public static final String MAG_TRACK_3_PARITY          = "mag.track3.parity";
	public static final String MAG_TRACK_3_SENTINEL_START  = "mag.track3.sentinel.start";
	public static final String MAG_TRACK_3_SENTINEL_END    = "mag.track3.sentinel.end";
	public static final String MAG_TRACK_3_SENTINEL_FORMAT = "mag.track3.sentinel.format";

}
