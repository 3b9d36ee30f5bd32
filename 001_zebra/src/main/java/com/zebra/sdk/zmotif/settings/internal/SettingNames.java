/*
 * Maps Java identifiers to the exact dotted path strings of printer settings, grouped by area:
 * clock, network, USB, imaging power, ribbon motor and tension, mechanical offsets, media, cards,
 * transfer, cleaning, lamination, encoder, and calibration tables. There are no methods and no
 * mutable state; each member is a string literal, so callers read the value directly and nothing
 * needs to be called first. Most values are full paths, but `CUSTOM_CARD_1`, `CUSTOM_CARD_2`,
 * `CAL_LUT_1` and `CAL_LUT_2` end in a dot and only form a full path when a relative suffix from
 * the same file is appended to them. Because every field is a `static final` String with a literal
 * initializer, it is a compile-time constant that Java inlines into referencing classes, so
 * changing a value needs those classes recompiled too.
 */
package com.zebra.sdk.zmotif.settings.internal;

/**
 * <p>
 * Nomenclature for SGD NODES that will be used for settings
 * </p>
 */
public class SettingNames {
    /**
     * Date and time are split into five separate nodes, one per field, so setting the clock means
     * reading or writing each path on its own; the file holds no combined date-time node.
     */
    public final static String CLOCK_MONTH = "clock.month";
    public final static String CLOCK_DAY = "clock.day";
    public final static String CLOCK_YEAR = "clock.year";
    public final static String CLOCK_HOUR = "clock.hour";
    public final static String CLOCK_MINUTE = "clock.minute";

    /**
     * Both hardware address names are flat, with no dot, so a prefix match on "ethernet." or
     * "wireless." does not pick them up even though they belong to those interfaces.
     */
    public final static String WIRED_MAC = "physical_address";
    public final static String WIRELESS_MAC = "wireless_physical_address";
    /**
     * The wired interface nodes all sit under the "ethernet." prefix; the Java names say WIRED,
     * but the path segment is "ethernet", and callers must use the string value rather than the
     * constant name.
     */
    public final static String WIRED_SNMP = "ethernet.snmp";
    public final static String WIRED_DHCP = "ethernet.dhcp";
    public final static String WIRED_ADDRESS = "ethernet.ip_address";
    public final static String WIRED_SUBNET = "ethernet.subnet_mask";
    public final static String WIRED_GATEWAY = "ethernet.gateway";
    public final static String WIRED_DNS_NAME = "ethernet.dns_name";
    /**
     * Only the wired group has an IPv6 address node and a DNS name node; the wireless group below
     * has no matching entries.
     */
    public final static String WIRED_IPV6_ADDRESS = "ethernet.ipv6_addr";
    /**
     * The first five wireless entries use the same leaf names as the wired ones (snmp, dhcp,
     * ip_address, subnet_mask, gateway), so only the prefix differs between the two groups.
     */
    public final static String WIRELESS_SNMP = "wireless.snmp";
    public final static String WIRELESS_DHCP = "wireless.dhcp";
    public final static String WIRELESS_ADDRESS = "wireless.ip_address";
    public final static String WIRELESS_SUBNET = "wireless.subnet_mask";
    public final static String WIRELESS_GATEWAY = "wireless.gateway";
    /**
     * These nodes exist only for the wireless interface and have no wired equivalent.
     */
    public final static String WIRELESS_BSSID = "wireless.bssid";
    public final static String WIRELESS_CHANNEL = "wireless.channel";
    public final static String WIRELESS_COUNTRY = "wireless.country";
    public final static String WIRELESS_CRYPTO = "wireless.crypto";
    public final static String WIRELESS_RADIO = "wireless.radio";
    public final static String WIRELESS_SECURITY = "wireless.security";
    public final static String WIRELESS_SSID = "wireless.ssid";
    /**
     * The constant is called PASSPHRASE, but the leaf it points to is "key"; any code that builds
     * paths from leaf names must use "key".
     */
    public final static String WIRELESS_PASSPHRASE = "wireless.key";

    /**
     * Read and write timeouts share the "usb_timeout." parent, while USB_SPEED below is a separate
     * flat node and is not part of that group.
     */
    public final static String USB_READ_TIMEOUT = "usb_timeout.read";
    public final static String USB_WRITE_TIMEOUT = "usb_timeout.write";

    /**
     * A flat, single-segment node with no parent group.
     */
    public final static String USB_SPEED = "usb_speed";

    /**
     * A flat, single-segment node that is separate from the per-colour and mechanical speed
     * adjustments further down.
     */
    public final static String PRINTER_SPEED = "printer_speed";

    /**
     * Type and name share the "ocp_language." parent, so they can be read as a pair under one
     * prefix.
     */
    public final static String OCP_LANGUAGE_TYPE = "ocp_language.type";

    public final static String OCP_LANGUAGE_NAME = "ocp_language.name";

    /**
     * A flat, single-segment node.
     */
    public final static String ERROR_CONTROL_LEVEL = "error_control";

    /**
     * Both counters share the "usage_counters." parent; their leaves start with "num_", which sets
     * them apart from the adjustable settings around them.
     */
    public final static String TOTAL_CARDS_PRINTED = "usage_counters.num_cards_printed";
    public final static String TOTAL_LINES_PRINTED = "usage_counters.num_lines_printed";

    /**
     * A flat, single-segment node.
     */
    public final static String STANDBY_TIMEOUT = "standby_timeout";

    /**
     * Sits directly under "imaging_parameters.", alongside the two power adjustment subgroups
     * below rather than inside either of them.
     */
    public final static String PRINTHEAD_RESISTANCE = "imaging_parameters.printhead_resistance";
    /**
     * This factory set and the user set below use the same twelve leaf names; only the middle
     * segment differs ("mfg_power_adjustments" or "user_power_adjustments"). Several leaves
     * contain hyphens, such as "k-resin_front", and must be kept as written.
     */
    public final static String MFG_PANEL_POWER_ADJ_YELLOW = "imaging_parameters.mfg_power_adjustments.yellow";
    public final static String MFG_PANEL_POWER_ADJ_MAGENTA = "imaging_parameters.mfg_power_adjustments.magenta";
    public final static String MFG_PANEL_POWER_ADJ_CYAN = "imaging_parameters.mfg_power_adjustments.cyan";
    public final static String MFG_PANEL_POWER_ADJ_KRESIN_FRONT = "imaging_parameters.mfg_power_adjustments.k-resin_front";
    public final static String MFG_PANEL_POWER_ADJ_KRESIN_BACK = "imaging_parameters.mfg_power_adjustments.k-resin_back";
    public final static String MFG_PANEL_POWER_ADJ_KDYE = "imaging_parameters.mfg_power_adjustments.k-dye";
    public final static String MFG_PANEL_POWER_ADJ_OVERLAY = "imaging_parameters.mfg_power_adjustments.overlay";
    public final static String MFG_PANEL_POWER_ADJ_UV_FRONT = "imaging_parameters.mfg_power_adjustments.uv_front";
    public final static String MFG_PANEL_POWER_ADJ_UV_BACK = "imaging_parameters.mfg_power_adjustments.uv_back";
    public final static String MFG_PANEL_POWER_ADJ_INHIBIT = "imaging_parameters.mfg_power_adjustments.inhibit";
    public final static String MFG_PANEL_POWER_ADJ_HELPER = "imaging_parameters.mfg_power_adjustments.helper";
    /**
     * The leaf is "x-resin", with a hyphen, unlike the underscore-joined Java name.
     */
    public final static String MFG_PANEL_POWER_ADJ_X_RESIN = "imaging_parameters.mfg_power_adjustments.x-resin";

    /**
     * Each entry mirrors the factory entry with the same suffix above it; keep the two lists in
     * step when adding a panel, so every leaf exists in both groups.
     */
    public final static String USER_PANEL_POWER_ADJ_YELLOW = "imaging_parameters.user_power_adjustments.yellow";
    public final static String USER_PANEL_POWER_ADJ_MAGENTA = "imaging_parameters.user_power_adjustments.magenta";
    public final static String USER_PANEL_POWER_ADJ_CYAN = "imaging_parameters.user_power_adjustments.cyan";
    public final static String USER_PANEL_POWER_ADJ_KRESIN_FRONT = "imaging_parameters.user_power_adjustments.k-resin_front";
    public final static String USER_PANEL_POWER_ADJ_KRESIN_BACK = "imaging_parameters.user_power_adjustments.k-resin_back";
    public final static String USER_PANEL_POWER_ADJ_KDYE = "imaging_parameters.user_power_adjustments.k-dye";
    public final static String USER_PANEL_POWER_ADJ_OVERLAY = "imaging_parameters.user_power_adjustments.overlay";
    public final static String USER_PANEL_POWER_ADJ_UV_FRONT = "imaging_parameters.user_power_adjustments.uv_front";
    public final static String USER_PANEL_POWER_ADJ_UV_BACK = "imaging_parameters.user_power_adjustments.uv_back";
    public final static String USER_PANEL_POWER_ADJ_INHIBIT = "imaging_parameters.user_power_adjustments.inhibit";
    public final static String USER_PANEL_POWER_ADJ_HELPER = "imaging_parameters.user_power_adjustments.helper";
    public final static String USER_PANEL_POWER_ADJ_X_RESIN = "imaging_parameters.user_power_adjustments.x-resin";

    /**
     * Three colour channels plus a "clear_to_color" node, all under "tricolor_setting.".
     */
    public final static String TRICOLOR_RED = "tricolor_setting.red";
    public final static String TRICOLOR_GREEN = "tricolor_setting.green";
    public final static String TRICOLOR_BLUE = "tricolor_setting.blue";
    public final static String TRICOLOR_CLEAR_TO_COLOR = "tricolor_setting.clear_to_color";

    /**
     * The eight takeup motor leaves use mixed case ("S0", "Kb", "VtoI"). Java string equality is
     * case-sensitive, so "Kb" and "kb" are different keys to any equals-based lookup.
     */
    public final static String RIBBON_MOTOR_TAKEUP_S0 = "ribbon_motor_parameters.takeup_motor.S0";
    public final static String RIBBON_MOTOR_TAKEUP_K0 = "ribbon_motor_parameters.takeup_motor.K0";
    public final static String RIBBON_MOTOR_TAKEUP_KB = "ribbon_motor_parameters.takeup_motor.Kb";
    public final static String RIBBON_MOTOR_TAKEUP_KA = "ribbon_motor_parameters.takeup_motor.Ka";
    public final static String RIBBON_MOTOR_TAKEUP_M0 = "ribbon_motor_parameters.takeup_motor.M0";
    public final static String RIBBON_MOTOR_TAKEUP_MB = "ribbon_motor_parameters.takeup_motor.Mb";
    public final static String RIBBON_MOTOR_TAKEUP_MA = "ribbon_motor_parameters.takeup_motor.Ma";
    public final static String RIBBON_MOTOR_TAKEUP_VTOI = "ribbon_motor_parameters.takeup_motor.VtoI";
    /**
     * Two flat nodes with no parent group, placed between the motor coefficients and the tension
     * table.
     */
    public final static String RIBBON_SENSOR_OFFSET = "ribbon_sensor_offset";
    public final static String BEMF_POTENTIOMETER = "bemf_potentiometer";
    /**
     * The tension table has six panel groups (ymc_panels, k_panel, uv_panel, i_panel, o_panel,
     * h_panel) with eight leaves each, 48 entries in all. Six leaves are takeup values for
     * pre_print, print and post_print, each in a full and an empty form; the other two are
     * takeup_idle and payout_idle.
     */
    public final static String RIBBON_TENSION_YMC_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.ymc_panels.takeup_pre_print_full";
    public final static String RIBBON_TENSION_YMC_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.ymc_panels.takeup_pre_print_empty";
    public final static String RIBBON_TENSION_YMC_TAKEUP_PRINT_FULL = "ribbon_tension_settings.ymc_panels.takeup_print_full";
    public final static String RIBBON_TENSION_YMC_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.ymc_panels.takeup_print_empty";
    public final static String RIBBON_TENSION_YMC_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.ymc_panels.takeup_post_print_full";
    public final static String RIBBON_TENSION_YMC_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.ymc_panels.takeup_post_print_empty";
    /**
     * Idle tension is stored for both the takeup and the payout side; these two are the only
     * payout leaves in each panel group.
     */
    public final static String RIBBON_TENSION_YMC_TAKEUP_IDLE = "ribbon_tension_settings.ymc_panels.takeup_idle";
    public final static String RIBBON_TENSION_YMC_PAYOUT_IDLE = "ribbon_tension_settings.ymc_panels.payout_idle";
    /**
     * From here on, each group repeats the same eight leaves in the same order as the ymc_panels
     * block, changing only the second segment.
     */
    public final static String RIBBON_TENSION_K_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.k_panel.takeup_pre_print_full";
    public final static String RIBBON_TENSION_K_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.k_panel.takeup_pre_print_empty";
    public final static String RIBBON_TENSION_K_TAKEUP_PRINT_FULL = "ribbon_tension_settings.k_panel.takeup_print_full";
    public final static String RIBBON_TENSION_K_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.k_panel.takeup_print_empty";
    public final static String RIBBON_TENSION_K_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.k_panel.takeup_post_print_full";
    public final static String RIBBON_TENSION_K_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.k_panel.takeup_post_print_empty";
    public final static String RIBBON_TENSION_K_TAKEUP_IDLE = "ribbon_tension_settings.k_panel.takeup_idle";
    public final static String RIBBON_TENSION_K_PAYOUT_IDLE = "ribbon_tension_settings.k_panel.payout_idle";
    public final static String RIBBON_TENSION_UV_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.uv_panel.takeup_pre_print_full";
    public final static String RIBBON_TENSION_UV_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.uv_panel.takeup_pre_print_empty";
    public final static String RIBBON_TENSION_UV_TAKEUP_PRINT_FULL = "ribbon_tension_settings.uv_panel.takeup_print_full";
    public final static String RIBBON_TENSION_UV_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.uv_panel.takeup_print_empty";
    public final static String RIBBON_TENSION_UV_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.uv_panel.takeup_post_print_full";
    public final static String RIBBON_TENSION_UV_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.uv_panel.takeup_post_print_empty";
    public final static String RIBBON_TENSION_UV_TAKEUP_IDLE = "ribbon_tension_settings.uv_panel.takeup_idle";
    public final static String RIBBON_TENSION_UV_PAYOUT_IDLE = "ribbon_tension_settings.uv_panel.payout_idle";
    public final static String RIBBON_TENSION_I_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.i_panel.takeup_pre_print_full";
    public final static String RIBBON_TENSION_I_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.i_panel.takeup_pre_print_empty";
    public final static String RIBBON_TENSION_I_TAKEUP_PRINT_FULL = "ribbon_tension_settings.i_panel.takeup_print_full";
    public final static String RIBBON_TENSION_I_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.i_panel.takeup_print_empty";
    public final static String RIBBON_TENSION_I_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.i_panel.takeup_post_print_full";
    public final static String RIBBON_TENSION_I_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.i_panel.takeup_post_print_empty";
    public final static String RIBBON_TENSION_I_TAKEUP_IDLE = "ribbon_tension_settings.i_panel.takeup_idle";
    public final static String RIBBON_TENSION_I_PAYOUT_IDLE = "ribbon_tension_settings.i_panel.payout_idle";
    public final static String RIBBON_TENSION_O_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.o_panel.takeup_pre_print_full";
    public final static String RIBBON_TENSION_O_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.o_panel.takeup_pre_print_empty";
    public final static String RIBBON_TENSION_O_TAKEUP_PRINT_FULL = "ribbon_tension_settings.o_panel.takeup_print_full";
    public final static String RIBBON_TENSION_O_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.o_panel.takeup_print_empty";
    public final static String RIBBON_TENSION_O_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.o_panel.takeup_post_print_full";
    public final static String RIBBON_TENSION_O_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.o_panel.takeup_post_print_empty";
    public final static String RIBBON_TENSION_O_TAKEUP_IDLE = "ribbon_tension_settings.o_panel.takeup_idle";
    public final static String RIBBON_TENSION_O_PAYOUT_IDLE = "ribbon_tension_settings.o_panel.payout_idle";
    public final static String RIBBON_TENSION_H_TAKEUP_PREPRINT_FULL = "ribbon_tension_settings.h_panel.takeup_pre_print_full";
    public final static String RIBBON_TENSION_H_TAKEUP_PREPRINT_EMPTY = "ribbon_tension_settings.h_panel.takeup_pre_print_empty";
    public final static String RIBBON_TENSION_H_TAKEUP_PRINT_FULL = "ribbon_tension_settings.h_panel.takeup_print_full";
    public final static String RIBBON_TENSION_H_TAKEUP_PRINT_EMPTY = "ribbon_tension_settings.h_panel.takeup_print_empty";
    public final static String RIBBON_TENSION_H_TAKEUP_POSTPRINT_FULL = "ribbon_tension_settings.h_panel.takeup_post_print_full";
    public final static String RIBBON_TENSION_H_TAKEUP_POSTPRINT_EMPTY = "ribbon_tension_settings.h_panel.takeup_post_print_empty";
    public final static String RIBBON_TENSION_H_TAKEUP_IDLE = "ribbon_tension_settings.h_panel.takeup_idle";
    public final static String RIBBON_TENSION_H_PAYOUT_IDLE = "ribbon_tension_settings.h_panel.payout_idle";

    /**
     * The mechanical offsets all sit under "mech_adjustments.", and several leaf names differ from
     * their Java names, so use the string values when matching.
     */
    public final static String FILM_PRINT_X_OFFSET = "mech_adjustments.film_print_x_offset";
    public final static String FILM_PRINT_Y_OFFSET = "mech_adjustments.film_print_y_offset";
    public final static String FILM_TRANSFER_START_OFFSET = "mech_adjustments.film_transfer_start_offset";
    public final static String CARD_CENTER_X_OFFSET = "mech_adjustments.card_center_x_offset";
    /**
     * The Java name is MAG_X_OFFSET, but the leaf is "card_mag_x_offset".
     */
    public final static String MAG_X_OFFSET = "mech_adjustments.card_mag_x_offset";
    /**
     * The Java name is SMARTCARD_X_OFFSET, but the leaf is "card_smart_card_x_offset", with
     * "smart" and "card" split by an underscore.
     */
    public final static String SMARTCARD_X_OFFSET = "mech_adjustments.card_smart_card_x_offset";
    public final static String CARD_CENTER_Y_OFFSET = "mech_adjustments.card_center_y_offset";
    public final static String CARD_TRANSFER_START_Y_OFFSET = "mech_adjustments.card_transfer_start_y_offset";
    public final static String CARD_TRANSFER_END_Y_OFFSET = "mech_adjustments.card_transfer_end_y_offset";
    public final static String CARD_TRANSFER_ROLL_Y_OFFSET = "mech_adjustments.card_transfer_roll_y_offset";
    public final static String FILM_END_ROLL_TRANSFER_OFFSET = "mech_adjustments.film_end_roll_transfer_offset";
    public final static String FILM_EXTRA_TRANSFER_TAKEUP_MOVE = "mech_adjustments.film_extra_transfer_takeup_move";
    public final static String FLUX_CORRECTION = "mech_adjustments.flux_correction";
    public final static String FLIPPER_SENSOR_OFFSET = "mech_adjustments.flipper_sensor_offset";
    public final static String PLATEN_TEMPERATURE_OFFSET = "mech_adjustments.platen_temp_offset";
    /**
     * The factory value uses the plain leaf "print_speed_adjust", and the user value appends
     * "_user" to it; the two share a prefix, so a startsWith test on the factory leaf also matches
     * the user one.
     */
    public final static String MFG_PRINT_SPEED_ADJUST = "mech_adjustments.print_speed_adjust";
    public final static String USER_PRINT_SPEED_ADJUST = "mech_adjustments.print_speed_adjust_user";
    public final static String MAG_ENCODE_SPEED_ADJUST = "mech_adjustments.mag_encode_speed_adjust";

    /**
     * Speed adjustments come per colour code (y, m, c, k_color, k_mono, o, uv); the single letters
     * in the paths do not match the full words in the Java names.
     */
    public final static String YELLOW_SPEED_ADJUST = "color_specific_speed_adjust.y";
    public final static String MAGENTA_SPEED_ADJUST = "color_specific_speed_adjust.m";
    public final static String CYAN_SPEED_ADJUST = "color_specific_speed_adjust.c";
    public final static String K_COLOR_SPEED_ADJUST = "color_specific_speed_adjust.k_color";
    public final static String K_MONO_SPEED_ADJUST = "color_specific_speed_adjust.k_mono";
    public final static String OVERLAY_SPEED_ADJUST = "color_specific_speed_adjust.o";
    public final static String UV_SPEED_ADJUST = "color_specific_speed_adjust.uv";
    /**
     * Same seven leaves as the speed group above, under "color_specific_x_offset." instead, so the
     * two groups pair up one-to-one by suffix.
     */
    public final static String YELLOW_X_OFFSET = "color_specific_x_offset.y";
    public final static String MAGENTA_X_OFFSET = "color_specific_x_offset.m";
    public final static String CYAN_X_OFFSET = "color_specific_x_offset.c";
    public final static String K_COLOR_X_OFFSET = "color_specific_x_offset.k_color";
    public final static String K_MONO_X_OFFSET = "color_specific_x_offset.k_mono";
    public final static String OVERLAY_X_OFFSET = "color_specific_x_offset.o";
    public final static String UV_X_OFFSET = "color_specific_x_offset.uv";

    /**
     * Ribbon and film media each expose the same five leaves (type, description, oem_country,
     * initial_size, panels_remaining) under "media_info.ribbon." and "media_info.film.".
     */
    public final static String RIBBON_TYPE = "media_info.ribbon.type";
    public final static String RIBBON_DESCRIPTION = "media_info.ribbon.description";
    public final static String RIBBON_OEM = "media_info.ribbon.oem_country";
    public final static String RIBBON_INITIAL_SIZE = "media_info.ribbon.initial_size";
    public final static String RIBBON_PANELS_REMAINING = "media_info.ribbon.panels_remaining";
    /**
     * Mirrors the ribbon entries above with "film" as the middle segment.
     */
    public final static String FILM_TYPE = "media_info.film.type";
    public final static String FILM_DESCRIPTION = "media_info.film.description";
    public final static String FILM_OEM = "media_info.film.oem_country";
    public final static String FILM_INITIAL_SIZE = "media_info.film.initial_size";
    public final static String FILM_PANELS_REMAINING = "media_info.film.panels_remaining";

    /**
     * These two are prefixes, not full paths: they end in "." and include an indexed segment.
     * Appending a relative suffix from below gives a full path, e.g. CUSTOM_CARD_1 +
     * CUSTOM_CARD_COERCIVITY gives "cards.card[1].information.coercivity".
     */
    public final static String CUSTOM_CARD_1 = "cards.card[1].";
    public final static String CUSTOM_CARD_2 = "cards.card[2].";
    /**
     * The entries from here to CUSTOM_CARD_LAM_ADJ_SPEED are relative suffixes. On their own they
     * are not full paths, so they need one of the two card prefixes in front of them.
     */
    public final static String CUSTOM_CARD_COERCIVITY = "information.coercivity";
    public final static String CUSTOM_CARD_CONTACT_ENCODE = "information.contact_encode";
    public final static String CUSTOM_CARD_CONTACTLESS_ENCODE = "information.non_contact_encode";
    public final static String CUSTOM_CARD_DESCRIPTION = "information.description";
    public final static String CUSTOM_CARD_MAG_STRIPE = "information.mag_stripe";
    public final static String CUSTOM_CARD_THICKNESS = "information.thickness";
    public final static String CUSTOM_CARD_TYPE = "information.type";
    /**
     * Also a relative suffix under "information.", even though its Java name lacks the
     * CUSTOM_CARD_ prefix of its neighbours; it still needs a card prefix in front of it.
     */
    public final static String CARD_PART_NUMBER = "information.zebra_part_number";
    /**
     * Per-card transfer temperatures use the same "transfer_temps.*" leaves as the printer-wide
     * group below. Prepending "transfer_settings." to this value gives exactly
     * TRANSFER_TEMPERATURE_TOP_SINGLE.
     */
    public final static String CUSTOM_CARD_XFER_TEMP_TOP_SINGLE = "transfer_temps.top_single";
    public final static String CUSTOM_CARD_XFER_TEMP_BOTTOM_SINGLE = "transfer_temps.bot_single";
    public final static String CUSTOM_CARD_XFER_TEMP_TOP_DOUBLE = "transfer_temps.top_double";
    public final static String CUSTOM_CARD_XFER_TEMP_BOTTOM_DOUBLE = "transfer_temps.bot_double";
    /**
     * Input and output speeds come in single and double forms here, and the next four repeat them
     * with a "_uv" suffix, giving eight transfer speed suffixes in all.
     */
    public final static String CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE = "transfer_speeds.input_single";
    public final static String CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE = "transfer_speeds.output_single";
    public final static String CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE = "transfer_speeds.input_double";
    public final static String CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE = "transfer_speeds.output_double";
    /**
     * The same four speeds as the lines above, each with "_uv" appended to the leaf.
     */
    public final static String CUSTOM_CARD_XFER_SPEED_INPUT_SINGLE_UV = "transfer_speeds.input_single_uv";
    public final static String CUSTOM_CARD_XFER_SPEED_OUTPUT_SINGLE_UV = "transfer_speeds.output_single_uv";
    public final static String CUSTOM_CARD_XFER_SPEED_INPUT_DOUBLE_UV = "transfer_speeds.input_double_uv";
    public final static String CUSTOM_CARD_XFER_SPEED_OUTPUT_DOUBLE_UV = "transfer_speeds.output_double_uv";
    /**
     * Card-level laminator tweaks use "bot_" in the leaf where the Java name says BOTTOM.
     */
    public final static String CUSTOM_CARD_LAM_ADJ_TOP_TEMP = "laminator_adjustments.top_temp_adjust";
    public final static String CUSTOM_CARD_LAM_ADJ_BOTTOM_TEMP = "laminator_adjustments.bot_temp_adjust";
    public final static String CUSTOM_CARD_LAM_ADJ_SPEED = "laminator_adjustments.speed_adjust";

    /**
     * Printer-wide transfer nodes are full paths under "transfer_settings.", unlike the
     * card-relative suffixes above, and need no prefix.
     */
    public final static String TRANSFER_TYPE = "transfer_settings.transfer_type";
    /**
     * The four base temperatures use the leaves top_single, bot_single, top_double and bot_double;
     * the next four append "_offset" to those same leaves.
     */
    public final static String TRANSFER_TEMPERATURE_TOP_SINGLE = "transfer_settings.transfer_temps.top_single";
    public final static String TRANSFER_TEMPERATURE_BOTTOM_SINGLE = "transfer_settings.transfer_temps.bot_single";
    public final static String TRANSFER_TEMPERATURE_TOP_DOUBLE = "transfer_settings.transfer_temps.top_double";
    public final static String TRANSFER_TEMPERATURE_BOTTOM_DOUBLE = "transfer_settings.transfer_temps.bot_double";
    /**
     * Each offset leaf is the matching base temperature leaf plus "_offset", e.g. "top_single"
     * becomes "top_single_offset".
     */
    public final static String TRANSFER_TEMPERATURE_TOP_SINGLE_OFFSET = "transfer_settings.transfer_temps.top_single_offset";
    public final static String TRANSFER_TEMPERATURE_BOTTOM_SINGLE_OFFSET = "transfer_settings.transfer_temps.bot_single_offset";
    public final static String TRANSFER_TEMPERATURE_TOP_DOUBLE_OFFSET = "transfer_settings.transfer_temps.top_double_offset";
    public final static String TRANSFER_TEMPERATURE_BOTTOM_DOUBLE_OFFSET = "transfer_settings.transfer_temps.bot_double_offset";
    /**
     * Calibration and tilt come in top and bottom forms only, with no single or double split like
     * the temperatures above.
     */
    public final static String TRANSFER_TOP_TEMPERATURE_CALIBRATION = "transfer_settings.transfer_temps.top_temp_cal";
    public final static String TRANSFER_BOTTOM_TEMPERATURE_CALIBRATION = "transfer_settings.transfer_temps.bot_temp_cal";
    public final static String TRANSFER_TOP_TEMPERATURE_TILT = "transfer_settings.transfer_temps.top_temp_tilt";
    public final static String TRANSFER_BOTTOM_TEMPERATURE_TILT = "transfer_settings.transfer_temps.bot_temp_tilt";

    /**
     * A flat, single-segment node.
     */
    public final static String LCD_CONTRAST = "lcd_contrast";
    /**
     * All cleaning thresholds share the "cleaning_thresholds." parent; the two laminator entries
     * use a "lam_" leaf prefix.
     */
    public final static String CLEAN_X_CARD_PATH = "cleaning_thresholds.x_direction_card_path";
    public final static String CLEAN_Y_CARD_PATH = "cleaning_thresholds.y_direction_card_path";
    public final static String CLEAN_TRANSFER_ROLLERS = "cleaning_thresholds.transfer_rollers";
    public final static String CLEAN_LAMINATOR_X_CARD_PATH = "cleaning_thresholds.lam_x_direction_card_path";
    public final static String CLEAN_LAMINATOR_HEATED_ROLLERS = "cleaning_thresholds.lam_heated_rollers";
    /**
     * Two distinct leaves: the ENABLE constant maps to "printhead_lapping" and the plain one to
     * "ph_lapping". Swapping them would address the other node.
     */
    public final static String CLEAN_PRINTHEAD_LAPPING_ENABLE = "cleaning_thresholds.printhead_lapping";
    public final static String CLEAN_PRINTHEAD_LAPPING = "cleaning_thresholds.ph_lapping";
    public final static String CLEAN_PRE_WARNING_THRESHOLD = "cleaning_thresholds.pre_warning";

    /**
     * The common lamination adjustments apply to both laminate sides and sit under
     * "lamination.laminate_common.".
     */
    public final static String LAMINATE_ADJ_PATCH_LEN = "lamination.laminate_common.patch_length_adj";
    public final static String LAMINATE_ADJ_COARSE_X_OFFSET = "lamination.laminate_common.coarse_x_offset";
    public final static String LAMINATE_ADJ_SPEED = "lamination.laminate_common.speed_adjust";
    public final static String LAMINATE_ADJ_PASSTHRU_SPEED = "lamination.laminate_common.passthru_speed_adj";
    /**
     * Top laminate media details sit under "laminate_installed" (eight leaves), and its two
     * adjustments sit under "laminate_control".
     */
    public final static String LAMINATE_TOP_TYPE = "lamination.top_laminate.laminate_installed.type";
    public final static String LAMINATE_TOP_DESCRIPTION = "lamination.top_laminate.laminate_installed.description";
    public final static String LAMINATE_TOP_THICKNESS = "lamination.top_laminate.laminate_installed.thickness";
    public final static String LAMINATE_TOP_WIDTH = "lamination.top_laminate.laminate_installed.width";
    public final static String LAMINATE_TOP_REGISTRATION = "lamination.top_laminate.laminate_installed.registration";
    public final static String LAMINATE_TOP_OEM = "lamination.top_laminate.laminate_installed.oem_country";
    public final static String LAMINATE_TOP_INITIAL_SIZE = "lamination.top_laminate.laminate_installed.initial_size";
    public final static String LAMINATE_TOP_PANELS_REMAINING = "lamination.top_laminate.laminate_installed.panels_remaining";
    /**
     * Control leaves carry a side prefix ("top_"), unlike the unprefixed "laminate_installed"
     * leaves above.
     */
    public final static String LAMINATE_ADJ_TOP_X_FINE_OFFSET = "lamination.top_laminate.laminate_control.top_x_adj_fine_offset";
    public final static String LAMINATE_ADJ_TOP_TEMP = "lamination.top_laminate.laminate_control.top_temp_adjust";
    /**
     * Mirrors the top laminate block with "bottom_laminate" as the side segment; its control
     * leaves use "bot_" rather than "bottom_".
     */
    public final static String LAMINATE_BOTTOM_TYPE = "lamination.bottom_laminate.laminate_installed.type";
    public final static String LAMINATE_BOTTOM_DESCRIPTION = "lamination.bottom_laminate.laminate_installed.description";
    public final static String LAMINATE_BOTTOM_THICKNESS = "lamination.bottom_laminate.laminate_installed.thickness";
    public final static String LAMINATE_BOTTOM_WIDTH = "lamination.bottom_laminate.laminate_installed.width";
    public final static String LAMINATE_BOTTOM_REGISTRATION = "lamination.bottom_laminate.laminate_installed.registration";
    public final static String LAMINATE_BOTTOM_OEM = "lamination.bottom_laminate.laminate_installed.oem_country";
    public final static String LAMINATE_BOTTOM_INITIAL_SIZE = "lamination.bottom_laminate.laminate_installed.initial_size";
    public final static String LAMINATE_BOTTOM_PANELS_REMAINING = "lamination.bottom_laminate.laminate_installed.panels_remaining";
    public final static String LAMINATE_ADJ_BOTTOM_X_FINE_OFFSET = "lamination.bottom_laminate.laminate_control.bot_x_adj_fine_offset";
    public final static String LAMINATE_ADJ_BOTTOM_TEMP = "lamination.bottom_laminate.laminate_control.bot_temp_adjust";

    /**
     * A flat node joined by underscores, not under "internal_encoder.", so a prefix match on that
     * group misses it.
     */
    public final static String INTERNAL_ENCODER_CHANNEL = "internal_encoder_comms_channel";
    /**
     * The two encoding entries use lowercase leaves, while the six identity leaves below use mixed
     * case.
     */
    public final static String INTERNAL_ENCODER_CONTACT_ENCODING = "internal_encoder.contact_encoding";
    public final static String INTERNAL_ENCODER_CONTACTLESS_ENCODER = "internal_encoder.contactless_encoder";
    /**
     * Identity leaves such as "VendorID" and "SerialNumber" are mixed case and must match exactly
     * under case-sensitive string comparison.
     */
    public final static String INTERNAL_ENCODER_VENDOR_ID = "internal_encoder.VendorID";
    public final static String INTERNAL_ENCODER_PRODUCT_ID = "internal_encoder.ProductID";
    public final static String INTERNAL_ENCODER_DEVICE_CLASS = "internal_encoder.DeviceClass";
    public final static String INTERNAL_ENCODER_MANUFACTURER = "internal_encoder.Manufacturer";
    public final static String INTERNAL_ENCODER_PRODUCT = "internal_encoder.Product";
    public final static String INTERNAL_ENCODER_SERIAL_NUMBER = "internal_encoder.SerialNumber";

    /**
     * One start-sentinel correction node per magnetic track, numbered 1 to 3 under
     * "mag_start_sentinel_corrections.".
     */
    public final static String MAG_TRACK_1_START_SENTINEL_CORRECTION = "mag_start_sentinel_corrections.track1";
    public final static String MAG_TRACK_2_START_SENTINEL_CORRECTION = "mag_start_sentinel_corrections.track2";
    public final static String MAG_TRACK_3_START_SENTINEL_CORRECTION = "mag_start_sentinel_corrections.track3";

    /**
     * Like the card prefixes, these end in "." and need a suffix: CAL_LUT_2 + CAL_LUT_CURRENT_NAME
     * gives "cal_luts.cal_lut[2].current_name".
     */
    public final static String CAL_LUT_1 = "cal_luts.cal_lut[1].";
    public final static String CAL_LUT_2 = "cal_luts.cal_lut[2].";
    /**
     * Bare single-segment suffixes that are only meaningful after CAL_LUT_1 or CAL_LUT_2.
     */
    public final static String CAL_LUT_TYPE = "type";
    public final static String CAL_LUT_DEFAULT_NAME = "default_name";
    public final static String CAL_LUT_CURRENT_NAME = "current_name";
    /**
     * A full path, not a prefix; it sits beside the two indexed tables under "cal_luts." and needs
     * nothing appended.
     */
    public final static String ACTIVE_LUT = "cal_luts.active_lut";

}
