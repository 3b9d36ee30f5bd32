/*
 * Groups the job setting keys as constants. Most are dotted paths whose first segment names the
 * area (card, image, mag, smart_card), while DATA_SOURCE and DELETE_AFTER are undotted.
 */
package com.zebra.sdk.common.card.jobSettings;

/**
 * Job setting keys that every card printer family shares. The strings are the keys.
 */
public class ZebraCardJobSettingNames {

	public static final String CARD_SOURCE = "card.source";
	public static final String CARD_DESTINATION = "card.destination";
	public static final String DATA_SOURCE = "data_source";
	public static final String DELETE_AFTER = "delete_after";
	/**
	 * The K_OPTIMIZATION names map to monochrome_optimization keys, and the front and back keys
	 * differ only in the side segment.
	 */
	public static final String K_OPTIMIZATION_FRONT = "image.front.monochrome_optimization";
	public static final String K_OPTIMIZATION_BACK = "image.back.monochrome_optimization";
	public static final String MAG_ENCODE_SIDE = "mag.side";
	public static final String MAG_COERCIVITY = "mag.coercivity";
	public static final String MAG_ENCODING_TYPE = "mag.encoding_type";
	public static final String MAG_VERIFY = "mag.verify";
	/**
	 * There is one density key per magnetic track, numbered 1 to 3 within the key.
	 */
	public static final String MAG_TRACK_1_DENSITY = "mag.track1.density";
	public static final String MAG_TRACK_2_DENSITY = "mag.track2.density";
	public static final String MAG_TRACK_3_DENSITY = "mag.track3.density";
	/**
	 * There are four smart card keys: contact and contactless for each side.
	 */
	public static final String SMART_CARD_FRONT_CONTACT = "smart_card.front.contact";
	public static final String SMART_CARD_FRONT_CONTACTLESS = "smart_card.front.contactless";
	public static final String SMART_CARD_BACK_CONTACT = "smart_card.back.contact";
	public static final String SMART_CARD_BACK_CONTACTLESS = "smart_card.back.contactless";
}
