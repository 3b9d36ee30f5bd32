/*
 * Holds the string keys for job settings as public constants, with no state or behavior beyond
 * them. Each key is a dot-separated path whose first segment groups it into card, image, magnetic
 * or smart card settings, and whose later segments pick a card side or a track. Every field is a
 * compile-time constant string, so code that reads one gets the value inlined when it is compiled;
 * changing a key therefore means rebuilding the code that uses it.
 */
package com.zebra.sdk.zmotif.job;

public class ZmotifJobSettingNames {

    public static final String CARD_TYPE = "card.type";
    public static final String CARD_THICKNESS = "card.thickness";
    public static final String CARD_SOURCE = "card.source";
    public static final String CARD_DESTINATION = "card.destination";
    /**
     * Unlike the four card keys above, data_source, delete_after and ocp_reprint sit at the top
     * level with no group segment.
     */
    public static final String DATA_SOURCE = "data_source";
    public static final String DELETE_AFTER = "delete_after";
    public static final String OCP_REPRINT = "ocp_reprint";

    /**
     * The color preheat key has no side segment, while every other image key comes as a front and
     * back pair.
     */
    public static final String COLOR_PREHEAT = "image.color_preheat";
    /**
     * Front and back keys differ only in their second segment, so each of the six front constants
     * has a back twin with the same suffix.
     */
    public static final String ORIENTATION_FRONT = "image.front.orientation";
    public static final String ROTATION_FRONT = "image.front.rotation";
    public static final String K_OPTIMIZATION_FRONT = "image.front.monochrome_optimization";
    public static final String K_OVERWRITE_FRONT = "image.front.monochrome_overwrite";
    public static final String K_PREHEAT_FRONT = "image.front.monochrome_preheat";
    public static final String SHARPENING_FRONT = "image.front.sharpening";
    public static final String ORIENTATION_BACK = "image.back.orientation";
    public static final String ROTATION_BACK = "image.back.rotation";
    public static final String K_OPTIMIZATION_BACK = "image.back.monochrome_optimization";
    public static final String K_OVERWRITE_BACK = "image.back.monochrome_overwrite";
    public static final String K_PREHEAT_BACK = "image.back.monochrome_preheat";
    public static final String SHARPENING_BACK = "image.back.sharpening";

    /**
     * These four keys apply to the whole magnetic encode rather than to one track.
     */
    public static final String MAG_ENCODE_SIDE = "mag.side";
    public static final String MAG_COERCIVITY = "mag.coercivity";
    public static final String MAG_ENCODING_TYPE = "mag.encoding_type";
    public static final String MAG_VERIFY = "mag.verify";
    /**
     * Each of the three tracks has seven keys under mag.trackN with the same suffixes, and a
     * track's sentinel is split into separate start, end and format keys.
     */
    public static final String MAG_TRACK_1_FORMAT = "mag.track1.data_format";
    public static final String MAG_TRACK_1_DENSITY = "mag.track1.density";
    public static final String MAG_TRACK_1_BITS = "mag.track1.bits";
    public static final String MAG_TRACK_1_PARITY = "mag.track1.parity";
    public static final String MAG_TRACK_1_SENTINEL_START = "mag.track1.sentinel.start";
    public static final String MAG_TRACK_1_SENTINEL_END = "mag.track1.sentinel.end";
    public static final String MAG_TRACK_1_SENTINEL_FORMAT = "mag.track1.sentinel.format";
    public static final String MAG_TRACK_2_FORMAT = "mag.track2.data_format";
    public static final String MAG_TRACK_2_DENSITY = "mag.track2.density";
    public static final String MAG_TRACK_2_BITS = "mag.track2.bits";
    public static final String MAG_TRACK_2_PARITY = "mag.track2.parity";
    public static final String MAG_TRACK_2_SENTINEL_START = "mag.track2.sentinel.start";
    public static final String MAG_TRACK_2_SENTINEL_END = "mag.track2.sentinel.end";
    public static final String MAG_TRACK_2_SENTINEL_FORMAT = "mag.track2.sentinel.format";
    public static final String MAG_TRACK_3_FORMAT = "mag.track3.data_format";
    public static final String MAG_TRACK_3_DENSITY = "mag.track3.density";
    public static final String MAG_TRACK_3_BITS = "mag.track3.bits";
    public static final String MAG_TRACK_3_PARITY = "mag.track3.parity";
    public static final String MAG_TRACK_3_SENTINEL_START = "mag.track3.sentinel.start";
    public static final String MAG_TRACK_3_SENTINEL_END = "mag.track3.sentinel.end";
    public static final String MAG_TRACK_3_SENTINEL_FORMAT = "mag.track3.sentinel.format";


    /**
     * Each key pairs a side, front or back, with a contact or contactless interface, giving four
     * combinations.
     */
    public static final String SMART_CARD_FRONT_CONTACT = "smart_card.front.contact";
    public static final String SMART_CARD_FRONT_CONTACTLESS = "smart_card.front.contactless";
    public static final String SMART_CARD_BACK_CONTACT = "smart_card.back.contact";
    public static final String SMART_CARD_BACK_CONTACTLESS = "smart_card.back.contactless";
}
