/*
 * Defines the string keys that name card printer settings, each one a public static final
 * constant, so callers pass a shared literal instead of typing the text again. The class adds
 * these keys to the set inherited from ZebraCardSettingNames, and callers reach all of them
 * through this class name without making an instance. Most keys are dotted paths whose leading
 * segments group related settings, such as ribbon_tension_settings or lamination. A few, such as
 * CUSTOM_CARD_1 and CAL_LUT_1, end in a dot and act as prefixes: appending a tail key such as
 * CAL_LUT_TYPE gives cal_luts.cal_lut[1].type. There are no methods and no mutable state, so no
 * call order applies.
 */
package com.zebra.sdk.zmotif.settings;

import com.zebra.sdk.common.card.settings.ZebraCardSettingNames;

/**
 * Extending the base name class lets code write ZebraCardSettingNamesZmotif.NAME for both
 * inherited and added keys. If a field added here ever shares a name with a base field, it hides
 * the base one for references made through this class.
 */
public class ZebraCardSettingNamesZmotif extends ZebraCardSettingNames {

    /**
     * Each clock part has its own key, so a full date and time spans five separate settings:
     * month, day, year, hour and minute, all under the clock. prefix.
     */
    public static final String CLOCK_MONTH = "clock.month";
    public static final String CLOCK_DAY = "clock.day";
    public static final String CLOCK_YEAR = "clock.year";
    public static final String CLOCK_HOUR = "clock.hour";
    public static final String CLOCK_MINUTE = "clock.minute";
    /**
     * This key uses underscores and sits outside the wireless. group that the other wireless keys
     * share, so filtering keys by the wireless. prefix would not find it.
     */
    public static final String WIRELESS_MAC = "wireless_physical_address";
    /**
     * The Java names start with WIRED_, but the literals start with ethernet.; match on the
     * literal, not the constant name, when comparing against setting text.
     */
    public static final String WIRED_SNMP = "ethernet.snmp";
    public static final String WIRED_DNS_NAME = "ethernet.dns_name";
    public static final String WIRED_IPV6_ADDRESS = "ethernet.ipv6_addr";

    /**
     * These keys mirror the wired ones where both exist, with wireless. in place of ethernet.; for
     * example WIRELESS_SNMP is wireless.snmp beside ethernet.snmp.
     */
    public static final String WIRELESS_SNMP = "wireless.snmp";
    public static final String WIRELESS_DHCP = "wireless.dhcp";
    public static final String WIRELESS_ADDRESS = "wireless.ip_address";
    public static final String WIRELESS_SUBNET = "wireless.subnet_mask";
    public static final String WIRELESS_GATEWAY = "wireless.gateway";
    public static final String WIRELESS_BSSID = "wireless.bssid";
    public static final String WIRELESS_CHANNEL = "wireless.channel";
    public static final String WIRELESS_COUNTRY = "wireless.country";
    public static final String WIRELESS_CRYPTO = "wireless.crypto";
    public static final String WIRELESS_RADIO = "wireless.radio";
    public static final String WIRELESS_SECURITY = "wireless.security";
    public static final String WIRELESS_SSID = "wireless.ssid";
    public static final String WIRELESS_KEY = "wireless.key";

    //
    // USB interface settings
    //
    public static final String USB_READ_TIMEOUT = "usb_timeout.read";
    /**
     * The two timeout keys share the usb_timeout. group, while USB_SPEED is a top-level key with
     * an underscore, so the USB keys have no single common prefix.
     */
    public static final String USB_WRITE_TIMEOUT = "usb_timeout.write";
    public static final String USB_SPEED = "usb_speed";

    /**
     * A string for setting the <code>PRINTER_SPEED</code> variable
     */
    public static final String PRINTER_SPEED = "printer_speed";

    //
    // OCP language settings
    //
    /**
     * Language type specified in card settings
     */
    public static final String OCP_LANGUAGE_TYPE = "ocp_language.type";
    /**
     * Language name specified in card settings
     */
    public static final String OCP_LANGUAGE_NAME = "ocp_language.name";


    // Error control level setting
    public static final String ERROR_CONTROL_LEVEL = "error_control";
    // Total number of lines printed, as per the printer's internal counters
    public static final String TOTAL_LINES_PRINTED = "usage_counters.num_lines_printed";
    /**
     * Top-level key with no group segment, like printer_speed and error_control above it.
     */
    public static final String STANDBY_TIMEOUT = "standby_timeout";


    //
    // Imaging parameters
    //

    //
    // MFG Settings
    // Power adjustments
    public static final String MFG_PANEL_POWER_ADJ_YELLOW = "imaging_parameters.mfg_power_adjustments" +
            ".yellow";
    /**
     * Joining two literals with + is a compile-time constant, so the value is the single string
     * imaging_parameters.mfg_power_adjustments.magenta. Java copies such constants into the code
     * that uses them, so after a literal changes, the callers must be recompiled to see the new
     * text.
     */
    public static final String MFG_PANEL_POWER_ADJ_MAGENTA = "imaging_parameters.mfg_power_adjustments" +
            ".magenta";
    public static final String MFG_PANEL_POWER_ADJ_CYAN = "imaging_parameters.mfg_power_adjustments" +
            ".cyan";
    /**
     * The literal is split at a different point here, after mfg_power_, but it joins to
     * imaging_parameters.mfg_power_adjustments.k-resin_front. When editing, check that the two
     * pieces together hold exactly one separator, with none doubled or dropped.
     */
    public static final String MFG_PANEL_POWER_ADJ_KRESIN_FRONT = "imaging_parameters.mfg_power_" +
            "adjustments.k-resin_front";
    public static final String MFG_PANEL_POWER_ADJ_KRESIN_BACK = "imaging_parameters.mfg_power_" +
            "adjustments.k-resin_back";
    /**
     * The split falls inside a word, mfg_power_adj plus ustments.k-dye, and still joins to
     * imaging_parameters.mfg_power_adjustments.k-dye.
     */
    public static final String MFG_PANEL_POWER_ADJ_KDYE = "imaging_parameters.mfg_power_adj" +
            "ustments.k-dye";
    public static final String MFG_PANEL_POWER_ADJ_OVERLAY = "imaging_parameters.mfg_power_adjustments" +
            ".overlay";
    /**
     * The tails use an underscore in front and back forms such as uv_front, but a hyphen inside
     * panel names such as k-resin and x-resin, so build these tails from the literals and not from
     * the Java names.
     */
    public static final String MFG_PANEL_POWER_ADJ_UV_FRONT = "imaging_parameters.mfg_power_adjustments" +
            ".uv_front";
    public static final String MFG_PANEL_POWER_ADJ_UV_BACK = "imaging_parameters.mfg_power_adjustments" +
            ".uv_back";
    public static final String MFG_PANEL_POWER_ADJ_INHIBIT = "imaging_parameters.mfg_power_adjustments" +
            ".inhibit";
    public static final String MFG_PANEL_POWER_ADJ_HELPER = "imaging_parameters.mfg_power_adjustments" +
            ".helper";
    /**
     * The Java name has X_RESIN with an underscore, while the literal tail is x-resin with a
     * hyphen.
     */
    public static final String MFG_PANEL_POWER_ADJ_X_RESIN = "imaging_parameters.mfg_power_adjustments" +
            ".x-resin";

    // User Adjustments
    public static final String USER_PANEL_POWER_ADJ_YELLOW = "imaging_parameters.user_power_adjustments" +
            ".yellow";
    /**
     * The user group repeats the twelve panel tails of the mfg group, yellow through x-resin, with
     * user_power_adjustments in place of mfg_power_adjustments. Both groups must change together
     * if a panel is added.
     */
    public static final String USER_PANEL_POWER_ADJ_MAGENTA = "imaging_parameters.user_power_adjustments" +
            ".magenta";
    public static final String USER_PANEL_POWER_ADJ_CYAN = "imaging_parameters.user_power_adjustments" +
            ".cyan";
    public static final String USER_PANEL_POWER_ADJ_KRESIN_FRONT = "imaging_parameters.user_power_" +
            "adjustments.k-resin_front";
    public static final String USER_PANEL_POWER_ADJ_KRESIN_BACK = "imaging_parameters.user_power_" +
            "adjustments.k-resin_back";
    /**
     * As in the mfg group, the split falls inside a word and joins to
     * imaging_parameters.user_power_adjustments.k-dye.
     */
    public static final String USER_PANEL_POWER_ADJ_KDYE = "imaging_parameters.user_power_adj" +
            "ustments.k-dye";
    public static final String USER_PANEL_POWER_ADJ_OVERLAY = "imaging_parameters.user_power_adjustments" +
            ".overlay";
    public static final String USER_PANEL_POWER_ADJ_UV_FRONT = "imaging_parameters.user_power_adjustments" +
            ".uv_front";
    public static final String USER_PANEL_POWER_ADJ_UV_BACK = "imaging_parameters.user_power_adjustments" +
            ".uv_back";
    public static final String USER_PANEL_POWER_ADJ_INHIBIT = "imaging_parameters.user_power_adjustments" +
            ".inhibit";
    public static final String USER_PANEL_POWER_ADJ_HELPER = "imaging_parameters.user_power_adjustments" +
            ".helper";
    public static final String USER_PANEL_POWER_ADJ_X_RESIN = "imaging_parameters.user_power_adjustments" +
            ".x-resin";

    //
    // Various
    //
    public static final String TRICOLOR_RED = "tricolor_setting.red";
    /**
     * These four keys share the tricolor_setting. group: red, green, blue and clear_to_color.
     */
    public static final String TRICOLOR_GREEN = "tricolor_setting.green";
    public static final String TRICOLOR_BLUE = "tricolor_setting.blue";
    public static final String TRICOLOR_CLEAR_TO_COLOR = "tricolor_setting.clear_to_color";


    /**
     * The last segment of these eight keys keeps mixed case, such as Kb, Ma and VtoI. A
     * case-sensitive comparison such as String.equals treats kb and Kb as different keys, so the
     * case must be kept.
     */
    public static final String RIBBON_MOTOR_TAKEUP_S0 = "ribbon_motor_parameters.takeup_motor.S0";
    public static final String RIBBON_MOTOR_TAKEUP_K0 = "ribbon_motor_parameters.takeup_motor.K0";
    public static final String RIBBON_MOTOR_TAKEUP_KB = "ribbon_motor_parameters.takeup_motor.Kb";
    public static final String RIBBON_MOTOR_TAKEUP_KA = "ribbon_motor_parameters.takeup_motor.Ka";
    public static final String RIBBON_MOTOR_TAKEUP_M0 = "ribbon_motor_parameters.takeup_motor.M0";
    public static final String RIBBON_MOTOR_TAKEUP_MB = "ribbon_motor_parameters.takeup_motor.Mb";
    public static final String RIBBON_MOTOR_TAKEUP_MA = "ribbon_motor_parameters.takeup_motor.Ma";
    public static final String RIBBON_MOTOR_TAKEUP_VTOI = "ribbon_motor_parameters.takeup_motor.VtoI";

    /**
     * These two keys are top-level and sit outside ribbon_motor_parameters, even though they sit
     * next to it here.
     */
    public static final String RIBBON_SENSOR_OFFSET = "ribbon_sensor_offset";
    public static final String BEMF_POTENTIOMETER = "bemf_potentiometer";

    /**
     * The ribbon tension keys form six groups: ymc_panels, k_panel, uv_panel, i_panel, o_panel and
     * h_panel. Each group has the same eight tails. Only the ymc head is plural, so building a key
     * as ribbon_tension_settings. + letter + _panel. + tail works for k, uv, i, o and h but not
     * for ymc.
     */
    public static final String RIBBON_TENSION_YMC_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.ymc_panels.takeup_pre_print_full";
    public static final String RIBBON_TENSION_YMC_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.ymc_panels.takeup_pre_print_empty";
    public static final String RIBBON_TENSION_YMC_TAKEUP_PRINT_FULL = "ribbon_tension_settings.ymc_panels.takeup_print_full";
    public static final String RIBBON_TENSION_YMC_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.ymc_panels.takeup_print_empty";
    public static final String RIBBON_TENSION_YMC_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.ymc_panels.takeup_post_print_full";
    public static final String RIBBON_TENSION_YMC_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.ymc_panels.takeup_post_print_empty";
    public static final String RIBBON_TENSION_YMC_TAKEUP_IDLE = "ribbon_tension_settings.ymc_panels.takeup_idle";
    /**
     * In each of the six tension groups, payout_idle is the only tail that starts with payout; the
     * other seven start with takeup.
     */
    public static final String RIBBON_TENSION_YMC_PAYOUT_IDLE = "ribbon_tension_settings.ymc_panels.payout_idle";

    /**
     * Example of the shared layout: ribbon_tension_settings. + k_panel + .takeup_idle gives
     * ribbon_tension_settings.k_panel.takeup_idle, the value of RIBBON_TENSION_K_TAKEUP_IDLE.
     */
    public static final String RIBBON_TENSION_K_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.k_panel.takeup_pre_print_full";
    public static final String RIBBON_TENSION_K_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.k_panel.takeup_pre_print_empty";
    public static final String RIBBON_TENSION_K_TAKEUP_PRINT_FULL = "ribbon_tension_settings.k_panel.takeup_print_full";
    public static final String RIBBON_TENSION_K_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.k_panel.takeup_print_empty";
    public static final String RIBBON_TENSION_K_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.k_panel.takeup_post_print_full";
    public static final String RIBBON_TENSION_K_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.k_panel.takeup_post_print_empty";
    public static final String RIBBON_TENSION_K_TAKEUP_IDLE = "ribbon_tension_settings.k_panel.takeup_idle";
    public static final String RIBBON_TENSION_K_PAYOUT_IDLE = "ribbon_tension_settings.k_panel.payout_idle";

    public static final String RIBBON_TENSION_UV_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.uv_panel.takeup_pre_print_full";
    public static final String RIBBON_TENSION_UV_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.uv_panel.takeup_pre_print_empty";
    public static final String RIBBON_TENSION_UV_TAKEUP_PRINT_FULL = "ribbon_tension_settings.uv_panel.takeup_print_full";
    public static final String RIBBON_TENSION_UV_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.uv_panel.takeup_print_empty";
    public static final String RIBBON_TENSION_UV_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.uv_panel.takeup_post_print_full";
    public static final String RIBBON_TENSION_UV_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.uv_panel.takeup_post_print_empty";
    public static final String RIBBON_TENSION_UV_TAKEUP_IDLE = "ribbon_tension_settings.uv_panel.takeup_idle";
    public static final String RIBBON_TENSION_UV_PAYOUT_IDLE = "ribbon_tension_settings.uv_panel.payout_idle";

    public static final String RIBBON_TENSION_I_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.i_panel.takeup_pre_print_full";
    public static final String RIBBON_TENSION_I_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.i_panel.takeup_pre_print_empty";
    public static final String RIBBON_TENSION_I_TAKEUP_PRINT_FULL = "ribbon_tension_settings.i_panel.takeup_print_full";
    public static final String RIBBON_TENSION_I_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.i_panel.takeup_print_empty";
    public static final String RIBBON_TENSION_I_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.i_panel.takeup_post_print_full";
    public static final String RIBBON_TENSION_I_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.i_panel.takeup_post_print_empty";
    public static final String RIBBON_TENSION_I_TAKEUP_IDLE = "ribbon_tension_settings.i_panel.takeup_idle";
    public static final String RIBBON_TENSION_I_PAYOUT_IDLE = "ribbon_tension_settings.i_panel.payout_idle";

    public static final String RIBBON_TENSION_O_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.o_panel.takeup_pre_print_full";
    public static final String RIBBON_TENSION_O_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.o_panel.takeup_pre_print_empty";
    public static final String RIBBON_TENSION_O_TAKEUP_PRINT_FULL = "ribbon_tension_settings.o_panel.takeup_print_full";
    public static final String RIBBON_TENSION_O_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.o_panel.takeup_print_empty";
    public static final String RIBBON_TENSION_O_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.o_panel.takeup_post_print_full";
    public static final String RIBBON_TENSION_O_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.o_panel.takeup_post_print_empty";
    public static final String RIBBON_TENSION_O_TAKEUP_IDLE = "ribbon_tension_settings.o_panel.takeup_idle";
    public static final String RIBBON_TENSION_O_PAYOUT_IDLE = "ribbon_tension_settings.o_panel.payout_idle";

    public static final String RIBBON_TENSION_H_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.h_panel.takeup_pre_print_full";
    public static final String RIBBON_TENSION_H_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.h_panel.takeup_pre_print_empty";
    public static final String RIBBON_TENSION_H_TAKEUP_PRINT_FULL = "ribbon_tension_settings.h_panel.takeup_print_full";
    public static final String RIBBON_TENSION_H_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.h_panel.takeup_print_empty";
    public static final String RIBBON_TENSION_H_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.h_panel.takeup_post_print_full";
    public static final String RIBBON_TENSION_H_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.h_panel.takeup_post_print_empty";
    public static final String RIBBON_TENSION_H_TAKEUP_IDLE = "ribbon_tension_settings.h_panel.takeup_idle";
    public static final String RIBBON_TENSION_H_PAYOUT_IDLE = "ribbon_tension_settings.h_panel.payout_idle";

    /**
     * The keys from here through MAG_ENCODE_SPEED_ADJUST all sit in the mech_adjustments. group,
     * covering film, card, flux, flipper, platen and speed values.
     */
    public static final String FILM_PRINT_X_OFFSET = "mech_adjustments.film_print_x_offset";
    public static final String FILM_PRINT_Y_OFFSET = "mech_adjustments.film_print_y_offset";
    public static final String FILM_TRANSFER_START_OFFSET = "mech_adjustments.film_transfer_start_offset";

    public static final String CARD_CENTER_X_OFFSET = "mech_adjustments.card_center_x_offset";
    public static final String CARD_CENTER_Y_OFFSET = "mech_adjustments.card_center_y_offset";
    public static final String CARD_TRANSFER_START_Y_OFFSET = "mech_adjustments.card_transfer_start_y_offset";
    public static final String CARD_TRANSFER_END_Y_OFFSET = "mech_adjustments.card_transfer_end_y_offset";
    /**
     * The three card transfer tails differ only in start, end or roll before _y_offset, so a typo
     * between them still gives a valid-looking key.
     */
    public static final String CARD_TRANSFER_ROLL_Y_OFFSET = "mech_adjustments.card_transfer_roll_y_offset";

    public static final String FILM_END_ROLL_TRANSFER_OFFSET = "mech_adjustments.film_end_roll_transfer_offset";
    public static final String FILM_EXTRA_TRANSFER_TAKEUP_MOVE = "mech_adjustments.film_extra_transfer_takeup_move";

    public static final String FLUX_CORRECTION = "mech_adjustments.flux_correction";
    public static final String FLIPPER_SENSOR_OFFSET = "mech_adjustments.flipper_sensor_offset";
    public static final String PLATEN_TEMPERATURE_OFFSET = "mech_adjustments.platen_temp_offset";
    public static final String MFG_PRINT_SPEED_ADJUST = "mech_adjustments.print_speed_adjust";
    /**
     * The user key is the mfg key with _user appended. A prefix match on
     * mech_adjustments.print_speed_adjust therefore matches both, while an exact match picks one.
     */
    public static final String USER_PRINT_SPEED_ADJUST = "mech_adjustments.print_speed_adjust_user";
    public static final String MAG_ENCODE_SPEED_ADJUST = "mech_adjustments.mag_encode_speed_adjust";

    /**
     * The speed group and the x-offset group below use the same seven tails: y, m, c, k_color,
     * k_mono, o and uv. The color letters are single characters, while k_color, k_mono and uv are
     * spelled out.
     */
    public static final String YELLOW_SPEED_ADJUST = "color_specific_speed_adjust.y";
    public static final String MAGENTA_SPEED_ADJUST = "color_specific_speed_adjust.m";
    public static final String CYAN_SPEED_ADJUST = "color_specific_speed_adjust.c";
    public static final String K_COLOR_SPEED_ADJUST = "color_specific_speed_adjust.k_color";
    public static final String K_MONO_SPEED_ADJUST = "color_specific_speed_adjust.k_mono";
    public static final String OVERLAY_SPEED_ADJUST = "color_specific_speed_adjust.o";
    public static final String UV_SPEED_ADJUST = "color_specific_speed_adjust.uv";

    /**
     * Each tail here matches one in the speed group, so YELLOW_X_OFFSET and YELLOW_SPEED_ADJUST
     * differ only in their group head.
     */
    public static final String YELLOW_X_OFFSET = "color_specific_x_offset.y";
    public static final String MAGENTA_X_OFFSET = "color_specific_x_offset.m";
    public static final String CYAN_X_OFFSET = "color_specific_x_offset.c";
    public static final String K_COLOR_X_OFFSET = "color_specific_x_offset.k_color";
    public static final String K_MONO_X_OFFSET = "color_specific_x_offset.k_mono";
    public static final String OVERLAY_X_OFFSET = "color_specific_x_offset.o";
    public static final String UV_X_OFFSET = "color_specific_x_offset.uv";

    /**
     * These five keys share the media_info.film. group and are full keys, not prefixes.
     */
    public static final String FILM_TYPE = "media_info.film.type";
    public static final String FILM_DESCRIPTION = "media_info.film.description";
    public static final String FILM_OEM = "media_info.film.oem_country";
    public static final String FILM_INITIAL_SIZE = "media_info.film.initial_size";
    public static final String FILM_PANELS_REMAINING = "media_info.film.panels_remaining";

    /**
     * The two card prefixes end in a dot and carry the bracketed index as part of the literal. For
     * example, CUSTOM_CARD_1 + CUSTOM_CARD_THICKNESS gives cards.card[1].information.thickness.
     */
    public static final String CUSTOM_CARD_1 = "cards.card[1].";
    public static final String CUSTOM_CARD_2 = "cards.card[2].";

    /**
     * These tail keys have no cards.card[n]. head, so on their own they name only the end of a
     * path. CARD_PART_NUMBER lacks the CUSTOM_ prefix in its Java name but is in the same
     * information. group as the others.
     */
    public static final String CUSTOM_CARD_COERCIVITY = "information.coercivity";
    public static final String CUSTOM_CARD_CONTACT_ENCODE = "information.contact_encode";
    public static final String CUSTOM_CARD_CONTACTLESS_ENCODE = "information.non_contact_encode";
    public static final String CUSTOM_CARD_DESCRIPTION = "information.description";
    public static final String CUSTOM_CARD_MAG_STRIPE = "information.mag_stripe";
    public static final String CUSTOM_CARD_THICKNESS = "information.thickness";
    public static final String CUSTOM_CARD_TYPE = "information.type";
    public static final String CARD_PART_NUMBER = "information.zebra_part_number";
    /**
     * The literals shorten bottom to bot, while the Java names spell out BOTTOM; the same holds
     * for every transfer_temps and laminator tail below.
     */
    public static final String CUSTOM_CARD_XFER_TEMP_TOP_SINGLE = "transfer_temps.top_single";
    public static final String CUSTOM_CARD_XFER_TEMP_BOTTOM_SINGLE = "transfer_temps.bot_single";

    public static final String CUSTOM_CARD_XFER_TEMP_TOP_DOUBLE = "transfer_temps.top_double";
    public static final String CUSTOM_CARD_XFER_TEMP_BOTTOM_DOUBLE = "transfer_temps.bot_double";

    /**
     * The speed tails pair input and output with single or double, giving four combinations.
     */
    public static final String CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE = "transfer_speeds.input_single";
    public static final String CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE = "transfer_speeds.output_single";

    public static final String CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE = "transfer_speeds.input_double";
    public static final String CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE = "transfer_speeds.output_double";


    /**
     * The UV variants append _uv to the four speed tails; for example, input_single becomes
     * input_single_uv.
     */
    public static final String CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE_UV = "transfer_speeds.input_single_uv";
    public static final String CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE_UV = "transfer_speeds.output_single_uv";
    public static final String CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE_UV = "transfer_speeds.input_double_uv";
    public static final String CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE_UV = "transfer_speeds.output_double_uv";

    /**
     * These three tails sit in the laminator_adjustments. group and, like the card tails above,
     * have no cards head.
     */
    public static final String CUSTOM_CARD_LAM_ADJ_TOP_TEMP = "laminator_adjustments.top_temp_adjust";
    public static final String CUSTOM_CARD_LAM_ADJ_BOTTOM_TEMP = "laminator_adjustments.bot_temp_adjust";
    public static final String CUSTOM_CARD_LAM_ADJ_SPEED = "laminator_adjustments.speed_adjust";

    /**
     * These are full keys. TRANSFER_TEMPERATURE_TOP_SINGLE is transfer_settings. followed by the
     * same tail as CUSTOM_CARD_XFER_TEMP_TOP_SINGLE, so the two constants name different keys
     * despite the shared ending.
     */
    public static final String TRANSFER_TYPE = "transfer_settings.transfer_type";
    public static final String TRANSFER_TEMPERATURE_TOP_SINGLE = "transfer_settings.transfer_temps.top_single";
    public static final String TRANSFER_TEMPERATURE_BOTTOM_SINGLE = "transfer_settings.transfer_temps.bot_single";
    public static final String TRANSFER_TEMPERATURE_TOP_DOUBLE = "transfer_settings.transfer_temps.top_double";
    public static final String TRANSFER_TEMPERATURE_BOTTOM_DOUBLE = "transfer_settings.transfer_temps.bot_double";

    /**
     * Each offset key is one of the four temperature keys above with _offset appended; for
     * example, top_single becomes top_single_offset.
     */
    public static final String TRANSFER_TEMPERATURE_TOP_SINGLE_OFFSET = "transfer_settings.transfer_temps.top_single_offset";
    public static final String TRANSFER_TEMPERATURE_BOTTOM_SINGLE_OFFSET = "transfer_settings.transfer_temps.bot_single_offset";
    public static final String TRANSFER_TEMPERATURE_TOP_DOUBLE_OFFSET = "transfer_settings.transfer_temps.top_double_offset";
    public static final String TRANSFER_TEMPERATURE_BOTTOM_DOUBLE_OFFSET = "transfer_settings.transfer_temps.bot_double_offset";

    /**
     * The calibration and tilt keys name the top and bottom sides only, with no single or double
     * split.
     */
    public static final String TRANSFER_TOP_TEMPERATURE_CALIBRATION = "transfer_settings.transfer_temps.top_temp_cal";
    public static final String TRANSFER_BOTTOM_TEMPERATURE_CALIBRATION = "transfer_settings.transfer_temps.bot_temp_cal";

    public static final String TRANSFER_TOP_TEMPERATURE_TILT= "transfer_settings.transfer_temps.top_temp_tilt";
    public static final String TRANSFER_BOTTOM_TEMPERATURE_TILT= "transfer_settings.transfer_temps.bot_temp_tilt";


    /**
     * The cleaning keys share the cleaning_thresholds. group; the laminator ones add a lam_ part
     * inside the tail.
     */
    public static final String CLEAN_Y_CARD_PATH = "cleaning_thresholds.y_direction_card_path";
    public static final String CLEAN_TRANSFER_ROLLERS = "cleaning_thresholds.transfer_rollers";
    public static final String CLEAN_LAMINATOR_X_CARD_PATH = "cleaning_thresholds.lam_x_direction_card_path";
    public static final String CLEAN_LAMINATOR_HEATED_ROLLERS = "cleaning_thresholds.lam_heated_rollers";
    /**
     * The two lapping keys have different literals: the _ENABLE name maps to printhead_lapping and
     * the other maps to ph_lapping. Swapping them would address the other setting.
     */
    public static final String CLEAN_PRINTHEAD_LAPPING_ENABLE = "cleaning_thresholds.printhead_lapping";
    public static final String CLEAN_PRINTHEAD_LAPPING = "cleaning_thresholds.ph_lapping";
    public static final String CLEAN_PRE_WARNING_THRESHOLD = "cleaning_thresholds.pre_warning";

    /**
     * These four keys sit in laminate_common, apart from the top_laminate and bottom_laminate
     * groups below.
     */
    public static final String LAMINATE_ADJ_PATCH_LEN = "lamination.laminate_common.patch_length_adj";
    public static final String LAMINATE_ADJ_COARSE_X_OFFSET = "lamination.laminate_common.coarse_x_offset";
    public static final String LAMINATE_ADJ_SPEED = "lamination.laminate_common.speed_adjust";
    public static final String LAMINATE_ADJ_PASSTHRU_SPEED = "lamination.laminate_common.passthru_speed_adj";

    /**
     * The eight installed-laminate tails for the top side are repeated for the bottom side below,
     * with bottom_laminate in place of top_laminate.
     */
    public static final String LAMINATE_TOP_TYPE = "lamination.top_laminate.laminate_installed.type";
    public static final String LAMINATE_TOP_DESCRIPTION = "lamination.top_laminate.laminate_installed.description";
    public static final String LAMINATE_TOP_THICKNESS = "lamination.top_laminate.laminate_installed.thickness";
    public static final String LAMINATE_TOP_WIDTH = "lamination.top_laminate.laminate_installed.width";
    public static final String LAMINATE_TOP_REGISTRATION = "lamination.top_laminate.laminate_installed.registration";
    public static final String LAMINATE_TOP_OEM = "lamination.top_laminate.laminate_installed.oem_country";
    public static final String LAMINATE_TOP_INITIAL_SIZE = "lamination.top_laminate.laminate_installed.initial_size";
    public static final String LAMINATE_TOP_PANELS_REMAINING = "lamination.top_laminate.laminate_installed.panels_remaining";

    /**
     * The control keys repeat top or bot inside their tail, as in top_x_adj_fine_offset. Replacing
     * only the head with bottom_laminate therefore does not turn this into the bottom key.
     */
    public static final String LAMINATE_ADJ_TOP_X_FINE_OFFSET = "lamination.top_laminate.laminate_control.top_x_adj_fine_offset";
    public static final String LAMINATE_ADJ_TOP_TEMP = "lamination.top_laminate.laminate_control.top_temp_adjust";

    public static final String LAMINATE_BOTTOM_TYPE = "lamination.bottom_laminate.laminate_installed.type";
    public static final String LAMINATE_BOTTOM_DESCRIPTION = "lamination.bottom_laminate.laminate_installed.description";
    public static final String LAMINATE_BOTTOM_THICKNESS = "lamination.bottom_laminate.laminate_installed.thickness";
    public static final String LAMINATE_BOTTOM_WIDTH = "lamination.bottom_laminate.laminate_installed.width";
    public static final String LAMINATE_BOTTOM_REGISTRATION = "lamination.bottom_laminate.laminate_installed.registration";
    public static final String LAMINATE_BOTTOM_OEM = "lamination.bottom_laminate.laminate_installed.oem_country";
    public static final String LAMINATE_BOTTOM_INITIAL_SIZE = "lamination.bottom_laminate.laminate_installed.initial_size";
    public static final String LAMINATE_BOTTOM_PANELS_REMAINING = "lamination.bottom_laminate.laminate_installed.panels_remaining";

    public static final String LAMINATE_ADJ_BOTTOM_X_FINE_OFFSET = "lamination.bottom_laminate.laminate_control.bot_x_adj_fine_offset";
    public static final String LAMINATE_ADJ_BOTTOM_TEMP = "lamination.bottom_laminate.laminate_control.bot_temp_adjust";

    /**
     * The channel key uses underscores throughout and sits outside the internal_encoder. group
     * used by the next five keys.
     */
    public static final String INTERNAL_ENCODER_CHANNEL = "internal_encoder_comms_channel";
    /**
     * These tails keep mixed case, such as VendorID and DeviceClass, which case-sensitive string
     * comparison requires to match exactly.
     */
    public static final String INTERNAL_ENCODER_VENDOR_ID = "internal_encoder.VendorID";
    public static final String INTERNAL_ENCODER_PRODUCT_ID = "internal_encoder.ProductID";
    public static final String INTERNAL_ENCODER_DEVICE_CLASS = "internal_encoder.DeviceClass";
    public static final String INTERNAL_ENCODER_MANUFACTURER = "internal_encoder.Manufacturer";
    public static final String INTERNAL_ENCODER_PRODUCT = "internal_encoder.Product";

    /**
     * The three sentinel keys differ only in their track number, 1 to 3.
     */
    public static final String MAG_TRACK_1_START_SENTINEL_CORRECTION = "mag_start_sentinel_corrections.track1";
    public static final String MAG_TRACK_2_START_SENTINEL_CORRECTION = "mag_start_sentinel_corrections.track2";
    public static final String MAG_TRACK_3_START_SENTINEL_CORRECTION = "mag_start_sentinel_corrections.track3";


    /**
     * The LUT prefixes end in a dot and take one of the three tails below. For example, CAL_LUT_2
     * + CAL_LUT_CURRENT_NAME gives cal_luts.cal_lut[2].current_name.
     */
    public static final String CAL_LUT_1 ="cal_luts.cal_lut[1].";
    public static final String CAL_LUT_2 ="cal_luts.cal_lut[2].";
    /**
     * These tails have no group head at all, so on their own they do not form a cal_luts key.
     */
    public static final String CAL_LUT_TYPE = "type";
    public static final String CAL_LUT_DEFAULT_NAME = "default_name";
    public static final String CAL_LUT_CURRENT_NAME = "current_name";
    /**
     * This is a full key, not a prefix, and is not meant to be joined with the tails above.
     */
    public static final String ACTIVE_LUT = "cal_luts.active_lut";
}
