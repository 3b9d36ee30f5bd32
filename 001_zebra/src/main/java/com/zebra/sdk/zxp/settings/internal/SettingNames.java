package com.zebra.sdk.zxp.settings.internal;

/*
 * 
 * This class contains internal Settings Names for ZXP Printers.
 * 
 */
public class SettingNames
{

  // Network Settings
  /**
   * The mac address setting.
   */
  public final static String WIRED_MAC                             = "physical_address";

  /**
   * The DHCP setting.
   */
  public final static String WIRED_DHCP                            = "ethernet.dhcp";

  /**
   * The network address setting.
   */
  public final static String WIRED_ADDRESS                         = "ethernet.ip_address";

  /**
   * The subnet mask setting.
   */
  public final static String WIRED_SUBNET                          = "ethernet.subnet_mask";

  /**
   * The gateway address setting.
   */
  public final static String WIRED_GATEWAY                         = "ethernet.gateway";

  /**
   * The ATM Mode setting.
   */
  public final static String ATM_MODE                              = "card.atm_mode";

  /**
   * The Prefeed Mode setting.
   */
  public final static String PREFEED_MODE                          = "card.prefeed_mode";

  // Usage Settings
  /**
   * The total cards printed setting.
   */
  public final static String TOTAL_CARDS_PRINTED                   = "usage_counters.num_cards_printed";

  /**
   * The total panels printed setting.
   */
  public final static String TOTAL_PANELS_PRINTED                  = "usage_counters.num_panels_printed";

  // Advance Card Build Settings
  /**
   * The print optimization setting.
   */
  public final static String PRINT_OPTIMIZATION                    = "imaging_parameters.print_optimization";

  /**
   * The printhead resistance setting.
   */
  public final static String PRINTHEAD_RESISTANCE                  = "imaging_parameters.printhead_resistance";

  /**
   * The monochrome bias setting.
   */
  public final static String MONOCHROME_BIAS                       = "imaging_parameters.monochrome_bias";

  /**
   * The X offset of the front of the card.
   */
  public final static String X_OFFSET_FRONT                        = "mech_adjustments.card_x_offset_front";

  /**
   * The X offset of the back of the card.
   */
  public final static String X_OFFSET_BACK                         = "mech_adjustments.card_x_offset_back";

  /**
   * The Y offset of the front of the card.
   */
  public final static String Y_OFFSET_FRONT                        = "mech_adjustments.card_y_offset_front";

  /**
   * The Y offset of the back of the card.
   */
  public final static String Y_OFFSET_BACK                         = "mech_adjustments.card_y_offset_back";

  /**
   * The end of card offset.
   */
  public final static String END_OF_CARD_OFFSET                    = "mech_adjustments.card_end_of_print";

  /**
   * Smart card X offset. It sits in the same mech_adjustments group as the card X, Y and end of
   * print offsets.
   */
  public final static String SMART_CARD_OFFSET                     = "mech_adjustments.card_smart_card_x_offset";

  /** The Encoding settings for the Contact station of the internal encoder. */
  public final static String INTERNAL_ENCODER_CONTACT_ENCODING     = "internal_encoder.contact_encoding";

  /** The Encoding settings for the Contactless station of the internal encoder. */
  public final static String INTERNAL_ENCODER_CONTACTLESS_ENCODER  = "internal_encoder.contactless_encoder";

  /**
   * Unlike the internal encoder keys, this name has no group prefix before a dot. It is therefore
   * addressed as a top-level setting name, not under internal_encoder.
   */
  public final static String EXTERNAL_ENCODER_CONTACT_ENCODING     = "contact_station";

  /** The serial number of the internal encoder. */
  public final static String INTERNAL_ENCODER_SERIAL_NUMBER        = "internal_encoder.SerialNumber";

  /**
   * Read into MagneticEncoderOffsetInfo.xOffset by getMagneticEncoderOffsets. Renaming the key
   * changes which printer setting that field reports.
   */
  public final static String MAG_X_OFFSET                          = "mech_adjustments.card_mag_x_offset";

  //@formatter:off
  public final static String MAG_QUIET_ZONE                        = "mech_adjustments.card_mag_quiet_zone";
                                                                   
  /**
   * The three start sentinel keys differ only in their trailing track name.
   * getMagneticEncoderOffsets reads each one by its own constant and stores it under the matching
   * TrackNumber.
   */
  public final static String MAG_TRACK_1_START_SENTINEL_POSITION   = "mag_start_sentinel_corrections.track1";
                                                                   
  /**
   * Stored under TrackNumber.Track2 by getMagneticEncoderOffsets.
   */
  public final static String MAG_TRACK_2_START_SENTINEL_POSITION   = "mag_start_sentinel_corrections.track2";
                                                                   
  /**
   * Stored under TrackNumber.Track3 by getMagneticEncoderOffsets.
   */
  public final static String MAG_TRACK_3_START_SENTINEL_POSITION   = "mag_start_sentinel_corrections.track3";
  //@formatter:on
                                                                   
  // Ribbon Settings                                               
  /**                                                              
   * The ribbon type setting.                                      
   */                                                              
  public final static String RIBBON_TYPE                           = "media_info.ribbon.type";
                                                                   
  /**                                                              
   * The ribbon description setting.                               
   */                                                              
  public final static String RIBBON_DESCRIPTION                    = "media_info.ribbon.description";

  /**
   * The ribbon OEM setting.
   */
  public final static String RIBBON_OEM                            = "media_info.ribbon.oem_country";

  /**
   * The ribbon initial size setting.
   */
  public final static String RIBBON_INITIAL_SIZE                   = "media_info.ribbon.initial_size";

  /**
   * The panels remaining setting.
   */
  public final static String RIBBON_PANELS_REMAINING               = "media_info.ribbon.panels_remaining";

  // LCD Settings
  /**
   * The LCD panel brightness setting.
   */
  public final static String LCD_BRIGHTNESS                        = "lcd.brightness";

  /**
   * The LCD panel contrast setting.
   */
  public final static String LCD_CONTRAST                          = "lcd.contrast";

  /**
   * The setting used to tell the printer to clean the card path between holes in the X direction.
   */
  public final static String CLEAN_X_CARD_PATH                     = "cleaning_thresholds.x_direction_card_path";

}
