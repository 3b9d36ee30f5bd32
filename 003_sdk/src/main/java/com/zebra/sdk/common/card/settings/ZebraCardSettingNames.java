/*
 * Groups the printer setting keys as constants. Most are dotted paths naming a settings group and
 * a member, such as ethernet.ip_address, while WIRED_MAC and LCD_CONTRAST are undotted.
 */
package com.zebra.sdk.common.card.settings;

/**
 * Printer setting keys that every card printer family shares. The strings are the keys.
 */
public class ZebraCardSettingNames {

	/**
	 * Maps to physical_address rather than to an ethernet-prefixed key like the other WIRED names.
	 */
	public static final String WIRED_MAC = "physical_address";
	public static final String WIRED_DHCP = "ethernet.dhcp";
	public static final String WIRED_ADDRESS = "ethernet.ip_address";
	public static final String WIRED_SUBNET = "ethernet.subnet_mask";
	public static final String WIRED_GATEWAY = "ethernet.gateway";
	public static final String WIRELESS_PASSPHRASE = "wireless.key";
	public static final String TOTAL_CARDS_PRINTED = "usage_counters.num_cards_printed";
	public static final String PRINTHEAD_RESISTANCE = "imaging_parameters.printhead_resistance";
	/**
	 * Both offset keys sit under mech_adjustments.
	 */
	public static final String MAG_X_OFFSET = "mech_adjustments.card_mag_x_offset";
	public static final String SMARTCARD_X_OFFSET = "mech_adjustments.card_smart_card_x_offset";
	/**
	 * The ribbon keys all sit under media_info.ribbon, and RIBBON_OEM maps to oem_country.
	 */
	public static final String RIBBON_TYPE = "media_info.ribbon.type";
	public static final String RIBBON_DESCRIPTION = "media_info.ribbon.description";
	public static final String RIBBON_OEM = "media_info.ribbon.oem_country";
	public static final String RIBBON_INITIAL_SIZE = "media_info.ribbon.initial_size";
	public static final String RIBBON_PANELS_REMAINING = "media_info.ribbon.panels_remaining";
	public static final String LCD_CONTRAST = "lcd_contrast";
	public static final String CLEAN_X_CARD_PATH = "cleaning_thresholds.x_direction_card_path";
	public static final String INTERNAL_ENCODER_CONTACT_ENCODING = "internal_encoder.contact_encoding";
	public static final String INTERNAL_ENCODER_CONTACTLESS_ENCODER = "internal_encoder.contactless_encoder";
	/**
	 * Its last segment is in mixed case, unlike every other key here.
	 */
	public static final String INTERNAL_ENCODER_SERIAL_NUMBER = "internal_encoder.SerialNumber";
}
