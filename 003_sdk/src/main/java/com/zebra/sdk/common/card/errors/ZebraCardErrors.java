/*
 * Defines integer status codes, one public constant per condition, laid out in blocks so that a
 * code's value divided by 1000 tells which block it belongs to. Zero is the no-error value and the
 * system block runs from 1 to 8. Every later block N starts at N*1000+1, for example 7001 for the
 * print engine, and the SDK block starts at 65001. The class holds no state and no methods;
 * callers compare an int code against these fields. Because every field is a compile-time
 * constant, Java copies its value into each class that uses it, so a changed number only reaches
 * dependents once they are recompiled.
 */
package com.zebra.sdk.common.card.errors;

/**
 * Declares only static int fields, so it is used by its name and never needs an instance. Every
 * value is distinct, since the blocks use disjoint ranges and values only rise inside each block.
 * That lets any set of these constants serve as case labels in one switch without a
 * duplicate-label compile error. Within a block, numbers are not always contiguous, so code must
 * not assume that every value between a block's first and last constant is defined.
 */
public class ZebraCardErrors {

    // *************************
    // System Level Errors
    // *************************
    public static final int SYSTEM_NO_ERROR                             = 0;

    /**
     * This is nonzero like every code after it, so a plain "not zero" test treats it the same as
     * the failures that follow. Compare against this constant when it must be told apart.
     */
    public static final int SYSTEM_POWERING_UP                          = 1;

    public static final int SYSTEM_BOOT_INTEGRITY_ERROR                 = 2;

    public static final int SYSTEM_PROGRAM_INTEGRITY_ERROR              = 3;

    public static final int SYSTEM_WATCHDOG_TIMER_ERROR                 = 4;

    public static final int SYSTEM_INCOMPATIBLE_FIRMWARE_UPGRADE        = 5;

    public static final int SYSTEM_EP_DIAG_MODE_ERROR                   = 6;

    public static final int SYSTEM_FIRMWARE_UPGRADE_ERROR               = 7;

    /**
     * This is the last system code. Values 0 to 8 all give 0 when divided by 1000, the same block
     * number as SYSTEM_NO_ERROR, so a block test alone cannot separate success from these codes.
     */
    public static final int SYSTEM_CRITICAL_ERROR                       = 8;

    // *************************
    // ZMJ Errors
    // *************************
    public static final int ZMJ_INVALID_CMD                             = 1001;

    /**
     * Every member of this block lies between 1001 and 1013, so integer division by 1000 gives 1,
     * for example 1013 / 1000 = 1.
     */
    public static final int ZMJ_CMD_PROC_ERROR                          = 1002;

    public static final int ZMJ_JOB_CNTRL_PARSE_ERROR                   = 1003;

    public static final int ZMJ_JOB_ALREADY_OPEN                        = 1004;

    public static final int ZMJ_INVALID_JOB_ID                          = 1005;

    public static final int ZMJ_INVALID_ZMOTIF_VERSION                  = 1006;

    public static final int ZMJ_COPIES_OUT_OF_RANGE                     = 1007;

    public static final int ZMJ_MISSING_CMD_ID                          = 1008;

    public static final int ZMJ_NO_DATA_RCVD                            = 1009;

    public static final int ZMJ_NO_JOB_TYPE                             = 1010;

    public static final int ZMJ_UNKNOWN_JOB_TYPE                        = 1011;

    public static final int ZMJ_DECRYPTION_ERROR                        = 1012;

    /**
     * This shares its last three digits with SDK_SMARTCARD_ENCODER_NOT_AVAILABLE: 1013 % 1000 = 13
     * and 65013 % 1000 = 13. Matching on the remainder alone would therefore mix up unrelated
     * conditions; compare whole values.
     */
    public static final int ZMJ_MAG_ENCODER_NOT_AVAILABLE               = 1013;

    // *************************
    // Imaging Errors
    // *************************
    public static final int IMAGING_IMAGE_TO_PRINT_AREA_ERROR           = 2001;

    public static final int IMAGING_PRINT_TO_MEDIA_AREA_ERROR           = 2002;

    public static final int IMAGING_FONT_RENDER_ERROR                   = 2003;

    public static final int IMAGING_DRAWING_RENDER_ERROR                = 2004;

    public static final int IMAGING_INVALID_IMAGE_DATA                  = 2005;

    public static final int IMAGING_RECEIVE_IMAGE_DATA_ERROR            = 2006;

    public static final int IMAGING_JOB_SCHEDULER_ERROR                 = 2007;

    public static final int IMAGING_INCOMPLETE_IMAGE_DATA_RCVD          = 2008;

    /**
     * This value is distinct from JOB_ABORTED (13007), even though both names end in an abort;
     * each must be checked by its own constant.
     */
    public static final int IMAGING_IMAGE_PROCESSING_ABORTED            = 2009;

    // *************************
    // ZMC Errors
    // *************************
    public static final int ZMC_PRINTER_OFFLINE                         = 3001;

    public static final int ZMC_PRINTER_BUSY                            = 3002;

    /**
     * The name matches ZMJ_INVALID_CMD in its ending, but the value is 3003 rather than 1001. A
     * check written against one will not catch the other.
     */
    public static final int ZMC_INVALID_CMD                             = 3003;

    public static final int ZMC_INVALID_SUB_CMD                         = 3004;

    /**
     * The three parameter codes are consecutive, so parameter n from 1 to 3 maps to 3004 + n. For
     * example, n = 2 gives 3006, which is ZMC_INVALID_PARAMETER_2.
     */
    public static final int ZMC_INVALID_PARAMETER_1                     = 3005;

    public static final int ZMC_INVALID_PARAMETER_2                     = 3006;

    public static final int ZMC_INVALID_PARAMETER_3                     = 3007;

    /**
     * This value is separate from ZMJ_CMD_PROC_ERROR (1002), which has a similar name in a
     * different block.
     */
    public static final int ZMC_CMD_PROCESSING_ERROR                    = 3008;

    public static final int ZMC_RESPONSE_TOO_LARGE                      = 3009;

    public static final int ZMC_READ_EXPECTED                           = 3010;

    public static final int ZMC_WRITE_EXPECTED                          = 3011;

    /**
     * This pairs with the next constant: 3012 is the less-than case and 3013 the more-than case
     * for a length mismatch.
     */
    public static final int ZMC_DATA_LESS_THAN_SPECIFIED                = 3012;

    public static final int ZMC_DATA_MORE_THAN_SPECIFIED                = 3013;

    public static final int ZMC_COMM_SYNCH_ERROR                        = 3014;

    public static final int ZMC_END_ACTION_ERROR                        = 3015;

    public static final int ZMC_CANCEL_ACTION_ERROR                     = 3016;

    public static final int ZMC_NO_START_ACTION                         = 3017;

    public static final int ZMC_DUP_START_ACTION                        = 3018;

    public static final int ZMC_JOB_DATA_ERROR                          = 3019;

    /**
     * This is one of three allocation codes with different values: 3020 here,
     * MEMORY_MEM_POOL_ALLOC_ERROR at 6015 and SDK_MEMORY_ALLOC_ERROR at 65021.
     */
    public static final int ZMC_MEM_POOL_ALLOC_ERROR                    = 3020;

    /**
     * This is distinct from SDK_XML_PARSE_ERROR (65010). The block number, 3 here and 65 there, is
     * the only thing that separates the two parse failures.
     */
    public static final int ZMC_XML_PARSE_ERROR                         = 3021;

    public static final int ZMC_INVALID_PAYLOAD_LENGTH                  = 3022;

    /**
     * This differs from SECURITY_INVALID_HMAC (16005); a missing value and an invalid one have
     * separate codes in separate blocks.
     */
    public static final int ZMC_HMAC_MISSING                            = 3023;

    public static final int ZMC_INVALID_PAYLOAD_CONTENT                 = 3024;

    /**
     * This is the last code of its block, so the block spans 3001 to 3025 with no gaps.
     */
    public static final int ZMC_DEVICE_RESERVATION_ERROR                = 3025;

    // *************************
    // Media Errors
    // *************************
    public static final int MEDIA_OUT_OF_CARDS                          = 4001;

    public static final int MEDIA_INVALID_CARD_TYPE                     = 4002;

    /**
     * This is the one jam code in the media block. The print engine, laminator and other blocks
     * carry their own jam codes with different values.
     */
    public static final int MEDIA_CARD_JAM                              = 4003;

    /**
     * The numbering jumps here from 4003 to 4010, so 4004 to 4009 are not defined by this class.
     */
    public static final int MEDIA_OUT_OF_RETRANSFER_MEDIA               = 4010;

    public static final int MEDIA_INVALID_RETRANSFER_MEDIA              = 4011;

    public static final int MEDIA_RETRANSFER_MEDIA_JAM                  = 4012;

    public static final int MEDIA_RETRANSFER_MEDIA_MOTION_ERROR         = 4013;

    public static final int MEDIA_CARD_NOT_DETECTED                     = 4014;

    public static final int MEDIA_INSERT_CARD_TIMEOUT                   = 4015;

    public static final int MEDIA_CARD_FEEDER_EMPTY                     = 4016;

    /**
     * This pairs by name with DONOR_INVALID_RIBBON_MAC (5008), yet the two sit in different blocks
     * with unrelated offsets: 17 and 8.
     */
    public static final int MEDIA_INVALID_RETRANSFER_MEDIA_MAC          = 4017;

    // *************************
    // Ribbon Errors
    // *************************
    public static final int DONOR_OUT_OF_RIBBON                         = 5001;

    public static final int DONOR_INVALID_RIBBON                        = 5002;

    public static final int DONOR_RIBBON_JAM                            = 5003;

    public static final int DONOR_RIBBON_MOTION_ERROR                   = 5004;

    /**
     * The donor block runs from 5001 to 5008 without gaps, so dividing any of its codes by 1000
     * gives 5.
     */
    public static final int DONOR_RIBBON_ADC_ERROR                      = 5005;

    public static final int DONOR_RIBBON_BEMF_ERROR                     = 5006;

    public static final int DONOR_RIBBON_COLOR_DETECT_ERROR             = 5007;

    public static final int DONOR_INVALID_RIBBON_MAC                    = 5008;

    // *************************
    // Memory Errors
    // *************************
    public static final int MEMORY_OUT_OF_RAM                           = 6001;

    public static final int MEMORY_OUT_OF_EXT_FLASH                     = 6002;

    public static final int MEMORY_OUT_OF_INT_FLASH                     = 6003;

    public static final int MEMORY_OUT_OF_NVM                           = 6004;

    public static final int MEMORY_DATA_STORE_ERROR                     = 6005;

    public static final int MEMORY_DATA_DELETE_ERROR                    = 6006;

    public static final int MEMORY_FONT_STORE_ERROR                     = 6007;

    public static final int MEMORY_FONT_DELETE_ERROR                    = 6008;

    /**
     * The programming and erasing codes alternate in pairs: odd values program and even values
     * erase. This gives 6009 and 6010 here, 6011 and 6012, and 6013 and 6014.
     */
    public static final int MEMORY_PROGRAM_FPGA_ERROR                   = 6009;

    public static final int MEMORY_ERASE_FPGA_ERROR                     = 6010;

    public static final int MEMORY_PROGRAM_EP_ERROR                     = 6011;

    public static final int MEMORY_ERASE_EP_ERROR                       = 6012;

    public static final int MEMORY_PROGRAM_IP_ERROR                     = 6013;

    public static final int MEMORY_ERASE_IP_ERROR                       = 6014;

    public static final int MEMORY_MEM_POOL_ALLOC_ERROR                 = 6015;

    public static final int MEMORY_MEM_POOL_DEALLOC_ERROR               = 6016;

    public static final int MEMORY_NVM_EP_COMM_ERROR                    = 6017;

    /**
     * The NVM-related codes run consecutively from 6017 to 6025.
     */
    public static final int MEMORY_NVM_CRC_ERROR                        = 6018;

    public static final int MEMORY_NVM_ACCESS_ERROR                     = 6019;

    public static final int MEMORY_NVM_INIT_ERROR                       = 6020;

    public static final int MEMORY_NVM_BACKUP_ERROR                     = 6021;

    public static final int MEMORY_NVM_RESTORE_ERROR                    = 6022;

    /**
     * Referenced by this exact spelling, trailing underscore included; callers must use the name
     * as declared.
     */
    public static final int MEMORY_NVM_OPEN_CLOSE_ERROR_                = 6023;

    public static final int MEMORY_NVM_PROGRAM_BACKUP_ERROR             = 6024;

    /**
     * This is the highest memory code, so the block spans 6001 to 6025 with no gaps.
     */
    public static final int MEMORY_NVM_ERASE_BACKUP_ERROR               = 6025;

    // *************************
    // Print Engine Errors
    // *************************
    public static final int ENGINE_CARD_FEED_ERROR                      = 7001;

    public static final int ENGINE_CARD_CLEANING_ERROR                  = 7002;

    public static final int ENGINE_PRINTHEAD_CABLE_DISCONNECTED         = 7003;

    public static final int ENGINE_CARD_EJECT_ERROR                     = 7004;

    public static final int ENGINE_PRINTHEAD_TEMP_TOO_HIGH              = 7005;

    public static final int ENGINE_PRINTHEAD_TEMP_TOO_LOW               = 7006;

    public static final int ENGINE_PROTOCOL_ERROR                       = 7007;

    /**
     * This is separate from ENGINE_FEEDER_DOOR_OPEN (7028) and LAMINATOR_DOOR_OPEN (17038). Each
     * door condition has its own value.
     */
    public static final int ENGINE_DOOR_OPEN                            = 7008;

    public static final int ENGINE_INVALID_EP_SCRIPT                    = 7009;

    public static final int ENGINE_PRINTHEAD_CAM_HOME_ERROR             = 7010;

    public static final int ENGINE_TRANSFER_ROLLERS_TEMP_TOO_HIGH       = 7011;

    public static final int ENGINE_TRANSFER_ROLLERS_TEMP_TOO_LOW        = 7012;

    public static final int ENGINE_MOTOR_VOLTAGE_RANGE_ERROR            = 7013;

    public static final int ENGINE_EP_SCRIPT_PROC_ERROR                 = 7014;

    public static final int ENGINE_MAG_RETRACE_ERROR                    = 7015;

    public static final int ENGINE_CARD_TRANSFER_ERROR                  = 7016;

    public static final int ENGINE_CARD_REJECT_ERROR                    = 7017;

    public static final int ENGINE_SMARTCARD_POS_ERROR                  = 7018;

    public static final int ENGINE_EP_SCRIPT_CONTENT_ERROR              = 7019;

    public static final int ENGINE_EP_SCRIPT_TRANS_ERROR                = 7020;

    /**
     * This is easily confused with ENGINE_INIT_PRINT_PATH_ERROR, whose words are reordered; the
     * values differ, 7021 here and 7042 there.
     */
    public static final int ENGINE_PRINT_PATH_INIT_ERROR                = 7021;

    /**
     * This has a reordered twin, ENGINE_INIT_FLIPPER_ERROR: 7022 here and 7040 there.
     */
    public static final int ENGINE_FLIPPER_INIT_ERROR                   = 7022;

    public static final int ENGINE_SMARTCARD_CAM_ERROR                  = 7023;

    public static final int ENGINE_OPTIONS_MODULE_CARD_JAM              = 7024;

    /**
     * This has a reordered twin, ENGINE_CARD_JAM_PRINT_PATH: 7025 here and 7036 there.
     */
    public static final int ENGINE_PRINT_PATH_CARD_JAM                  = 7025;

    public static final int ENGINE_FLIPPER_CARD_JAM                     = 7026;

    public static final int ENGINE_MEDIA_DRAWER_OPEN                    = 7027;

    public static final int ENGINE_FEEDER_DOOR_OPEN                     = 7028;

    public static final int ENGINE_FLIPPER_MOVE_ERROR                   = 7029;

    /**
     * The numbering skips from 7029 to 7032, so 7030 and 7031 have no constant.
     */
    public static final int ENGINE_ATM_CARD_JAM                         = 7032;

    /**
     * Value 7033 is skipped, so this sits at 7034.
     */
    public static final int ENGINE_REJECT_BIN_FULL                      = 7034;

    public static final int ENGINE_MAG_ENCODER_CARD_JAM                 = 7035;

    public static final int ENGINE_CARD_JAM_PRINT_PATH                  = 7036;

    public static final int ENGINE_PRINT_SYNCH_CARD_JAM                 = 7037;

    public static final int ENGINE_PRINT_ENTRANCE_CARD_JAM              = 7038;

    public static final int ENGINE_PRINT_EXIT_CARD_JAM                  = 7039;

    public static final int ENGINE_INIT_FLIPPER_ERROR                   = 7040;

    public static final int ENGINE_PRINTHEAD_INIT_ERROR                 = 7041;

    public static final int ENGINE_INIT_PRINT_PATH_ERROR                = 7042;

    public static final int ENGINE_OPTIONS_MODULE_INIT_ERROR            = 7043;

    /**
     * This is the highest engine code; the block spans 7001 to 7044, with 7030, 7031 and 7033
     * missing.
     */
    public static final int ENGINE_SMARTCARD_INIT_ERROR                 = 7044;

    // *************************
    // OCP Errors
    // *************************
    public static final int OCP_UNRESPONSIVE                            = 8001;

    /**
     * The block holds only 8001 and 8002.
     */
    public static final int OCP_TRANSMIT_ERROR                          = 8002;

    // *************************
    // Mag stripe Errors
    // *************************
    public static final int MAG_READ_ERROR                              = 9001;

    public static final int MAG_WRITE_VERIFICATION_ERROR                = 9002;

    public static final int MAG_RECV_ERROR                              = 9003;

    public static final int MAG_NO_STRIPE_DETECTED                      = 9004;

    /**
     * This breaks the 900x pattern of its block, but 9105 / 1000 = 9 still places it in the same
     * block. A range check such as 9001 to 9099 would miss it, while dividing by 1000 would not.
     */
    public static final int MAG_NO_DATA_READ                            = 9105;

    // *************************
    // Contact Smartcard Errors
    // *************************
    public static final int CONTACT_READ_ERROR                          = 10001;

    /**
     * The block holds only 10001 and 10002. Dividing by 1000 gives 10, so block numbers reach two
     * digits from here on.
     */
    public static final int CONTACT_WRITE_VERIFICATION_ERROR            = 10002;

    // *************************
    // Contactless Smartcard Errors
    // *************************
    public static final int CONTACTLESS_READ_ERROR                      = 11001;

    public static final int CONTACTLESS_WRITE_VERIFICATION_ERROR        = 11002;

    /**
     * This sits between the read and write codes above and the module codes that follow, and it
     * takes the next free number, 11003.
     */
    public static final int CONTACTLESS_NO_READER_INSTALLED             = 11003;

    public static final int CONTACTLESS_INVALID_REGION_CODE             = 11004;

    public static final int CONTACTLESS_CHECKSUM_ERROR                  = 11005;

    public static final int CONTACTLESS_FLASH_READ_ERROR                = 11006;

    public static final int CONTACTLESS_FLASH_WRITE_ERROR               = 11007;

    public static final int CONTACTLESS_RF_CONFIG_ERROR                 = 11008;

    /**
     * This is the last code of its block, which runs from 11001 to 11009 without gaps.
     */
    public static final int CONTACTLESS_UNKNOWN_MODULE_ERROR            = 11009;

    // *************************
    // USB Errors
    // *************************
    public static final int USB_LOCKED                                  = 12001;

    public static final int USB_OPEN_FAILED                             = 12002;

    public static final int USB_HANDLE_ERROR                            = 12003;

    public static final int USB_SHORT_MESSAGE                           = 12004;

    public static final int USB_MESSAGE_ERROR                           = 12005;

    public static final int USB_PAYLOAD_PENDING                         = 12006;

    /**
     * This sits next to USB_PAYLOAD_PENDING (12006) and ZMC_INVALID_PAYLOAD_LENGTH (3022), which
     * are separate values for related payload conditions.
     */
    public static final int USB_PAYLOAD_TOO_BIG                         = 12007;

    public static final int USB_RESTART_ERROR                           = 12008;

    public static final int USB_SYNCH_ERROR                             = 12009;

    // *************************
    // Job Errors
    // *************************
    public static final int JOB_CREATE_JOB_ERROR                        = 13001;

    public static final int JOB_QUEUE_ERROR                             = 13002;

    public static final int JOB_ID_NOT_FOUND                            = 13003;

    public static final int JOB_INSUFFICIENT_MEMORY_AVAILABLE           = 13004;

    public static final int JOB_EP_PROCESSING_ERROR                     = 13005;

    public static final int JOB_CANCELLED                               = 13006;

    /**
     * JOB_CANCELLED (13006) and this code are adjacent but distinct, so a test for one does not
     * match the other.
     */
    public static final int JOB_ABORTED                                 = 13007;

    /**
     * This is the last job code; the block spans 13001 to 13008.
     */
    public static final int JOB_BUFFER_FULL                             = 13008;

    // *************************
    // HCB Errors
    // *************************
    public static final int HCB_CONTROL_BOARD_MISSING                   = 14001;

    public static final int HCB_BULB_ERROR                              = 14002;

    public static final int HCB_SENSOR_ERROR                            = 14003;

    /**
     * This is one of four bootloader codes, each in its own block: 14004 here, MAB_BOOTLOADER_MODE
     * 15002, LAMINATOR_BOOTLOADER_MODE 17041 and LAMINATOR_MAB_BOOTLOADER_MODE 17042.
     */
    public static final int HCB_BOOTLOADER_MODE                         = 14004;

    // *************************
    // MAB Errors
    // *************************
    public static final int MAB_CONTROL_BOARD_MISSING                   = 15001;

    /**
     * The block holds only 15001 and 15002.
     */
    public static final int MAB_BOOTLOADER_MODE                         = 15002;

    // *************************
    // Security Errors
    // *************************
    public static final int SECURITY_INVALID_PASSKEY                    = 16001;

    public static final int SECURITY_INVALID_CRYPTO_KEY                 = 16002;

    public static final int SECURITY_AUTHENTICATION_FAILED              = 16003;

    public static final int SECURITY_INVALID_PRINTER_DATA               = 16004;

    public static final int SECURITY_INVALID_HMAC                       = 16005;

    /**
     * This is the last security code; the block spans 16001 to 16006.
     */
    public static final int SECURITY_UNSUPPORTED_ACTION                 = 16006;

    // *************************
    // Laminator Errors
    // *************************
    public static final int LAMINATOR_MISSING                           = 17001;

    public static final int LAMINATOR_INIT_ERROR                        = 17002;

    public static final int LAMINATOR_UNKNOWN_ERROR                     = 17003;

    /**
     * This is distinct from MAB_CONTROL_BOARD_MISSING (15001), which has a similar name in another
     * block.
     */
    public static final int LAMINATOR_MAB_MISSING                       = 17004;

    public static final int LAMINATOR_TOP_LAMINATE_FEED_ERROR           = 17005;

    public static final int LAMINATOR_BOTTOM_LAMINATE_FEED_ERROR        = 17006;

    public static final int LAMINATOR_TOP_LAMINATE_REG_ERROR            = 17007;

    public static final int LAMINATOR_STAGING_ERROR                     = 17008;

    public static final int LAMINATOR_EARLY_CARD_JAM                    = 17009;

    public static final int LAMINATOR_MID_CARD_JAM                      = 17010;

    public static final int LAMINATOR_LATE_CARD_JAM                     = 17011;

    /**
     * This is separate from MEDIA_INSERT_CARD_TIMEOUT (4015) and SDK_OPERATION_TIMEOUT (65026);
     * each timeout has its own value.
     */
    public static final int LAMINATOR_POLL_TIMEOUT                      = 17012;

    public static final int LAMINATOR_TOP_HEATER_ERROR                  = 17013;

    public static final int LAMINATOR_BOTTOM_HEATER_ERROR               = 17014;

    public static final int LAMINATOR_TOP_HEATER_OVER_TEMP              = 17015;

    public static final int LAMINATOR_BOTTOM_HEATER_OVER_TEMP           = 17016;

    public static final int LAMINATOR_TOP_CUTTER_STALL                  = 17017;

    public static final int LAMINATOR_BOTTOM_CUTTER_STALL               = 17018;

    public static final int LAMINATOR_TOP_CUTTER_ERROR                  = 17019;

    public static final int LAMINATOR_BOTTOM_CUTTER_ERROR               = 17020;

    public static final int LAMINATOR_TOP_SENSOR_ERROR                  = 17021;

    public static final int LAMINATOR_BOTTOM_SENSOR_ERROR               = 17022;

    public static final int LAMINATOR_FAN_ERROR                         = 17023;

    public static final int LAMINATOR_EEPROM_CORRUPT                    = 17024;

    /**
     * Value 17025 is skipped. The both-sides case has its own value rather than being formed from
     * 17027 and 17028, because the codes are plain counts, not bit flags.
     */
    public static final int LAMINATOR_OUT_OF_TOP_AND_BOTTOM_LAMINATE    = 17026;

    public static final int LAMINATOR_OUT_OF_TOP_LAMINATE               = 17027;

    public static final int LAMINATOR_OUT_OF_BOTTOM_LAMINATE            = 17028;

    public static final int LAMINATOR_INVALID_TOP_LAMINATE              = 17029;

    public static final int LAMINATOR_INVALID_BOTTOM_LAMINATE           = 17030;

    public static final int LAMINATOR_BOTTOM_LAMINATE_REG_ERROR         = 17031;

    public static final int LAMINATOR_REMOVE_TOP_LAMINATE               = 17032;

    public static final int LAMINATOR_REMOVE_BOTTOM_LAMINATE            = 17033;

    /**
     * Used under this exact spelling. It completes the trio with 17032 and 17033, with the
     * both-sides case last here, unlike the out-of-laminate trio where it comes first.
     */
    public static final int LAMINATOR_REMOIVE_TOP_AND_BOTTOM_LAMINATE   = 17034;

    /**
     * Values 17035 to 17037 are skipped here.
     */
    public static final int LAMINATOR_DOOR_OPEN                         = 17038;

    /**
     * Value 17039 is skipped, so this follows LAMINATOR_DOOR_OPEN at 17040.
     */
    public static final int LAMINATOR_INITIALIZING                      = 17040;

    public static final int LAMINATOR_BOOTLOADER_MODE                   = 17041;

    /**
     * This is the highest laminator code. The block spans 17001 to 17042, with 17025, 17035 to
     * 17037 and 17039 undefined.
     */
    public static final int LAMINATOR_MAB_BOOTLOADER_MODE               = 17042;

    // *************************
    // Ethernet Errors
    // *************************
    public static final int ETHERNET_OPEN_ERROR                         = 18001;

    // *************************
    // WiFi Errors
    // *************************
    public static final int WIFI_OPEN_ERROR                             = 19001;

    /**
     * The Ethernet block above holds a single code, 18001; this block continues at 19002.
     */
    public static final int WIFI_ACCESS_POINT_MISSING                   = 19002;

    public static final int WIFI_LINK_LOST                              = 19003;

    public static final int WIFI_INCOMPATIBLE_CONFIG                    = 19004;

    public static final int WIFI_ASSOCIATION_ERROR                      = 19005;

    /**
     * Used under this exact spelling, prefix included. Its value 19006 still divides to block 19
     * like the other WiFi codes.
     */
    public static final int WIFIF_CONNECTION_ERROR                      = 19006;

    // *************************
    // Barcode Errors
    // *************************
    public static final int BARCODE_INIT_ERROR                          = 20001;

    public static final int BARCODE_INVALID_INCOMPLETE_DATA_READ        = 20002;

    /**
     * This is separate from MAG_NO_DATA_READ (9105); each reader reports an empty read with its
     * own value.
     */
    public static final int BARCODE_NO_DATA_READ                        = 20003;

    // *************************
    // SDK Errors
    // *************************
    public static final int SDK_DEVICE_NOT_OPEN                         = 65001;

    /**
     * The SDK block starts at 65001, far above the other blocks. Dividing by 1000 gives 65, so it
     * never collides with block numbers 0 to 20.
     */
    public static final int SDK_DEVICE_ALREADY_OPEN                     = 65002;

    public static final int SDK_DEVICE_NOT_AVAILABLE                    = 65003;

    public static final int SDK_DEVICE_NOT_RESPONDING                   = 65004;

    public static final int SDK_INVALID_CMD_SIGNATURE                   = 65005;

    public static final int SDK_INVALID_CMD_ECHO                        = 65006;

    public static final int SDK_INSUFFICIENT_DATA_RCVD                  = 65007;

    /**
     * This is a general argument code and a different value from the ZMC parameter codes at 3005
     * to 3007.
     */
    public static final int SDK_INVALID_ARGUMENT                        = 65008;

    public static final int SDK_XML_ELEMENT_NOT_FOUND                   = 65009;

    public static final int SDK_XML_PARSE_ERROR                         = 65010;

    public static final int SDK_INVALID_DATA_STRUCTURE                  = 65011;

    public static final int SDK_BUFFER_OVERFLOW                         = 65012;

    public static final int SDK_SMARTCARD_ENCODER_NOT_AVAILABLE         = 65013;

    public static final int SDK_ENCRYPTION_ERROR                        = 65014;

    public static final int SDK_JOB_STATUS_ERROR                        = 65015;

    public static final int SDK_INVALID_TRANSFER_TYPE                   = 65016;

    public static final int SDK_MUTEX_ERROR                             = 65017;

    /**
     * This is one of several device-state codes at 65001 to 65004 and 65018. They share no bit
     * pattern, so compare each one exactly.
     */
    public static final int SDK_DEVICE_IN_SESSION                       = 65018;

    public static final int SDK_INVALID_DEVICE_TYPE                     = 65019;

    public static final int SDK_PASSPHRASE_OR_KEY_REQUIRED              = 65020;

    public static final int SDK_MEMORY_ALLOC_ERROR                      = 65021;

    public static final int SDK_NO_DEVICES_FOUND                        = 65022;

    public static final int SDK_DISCONNECT_ERROR                        = 65023;

    public static final int SDK_WIFI_NOT_AVAILABLE                      = 65024;

    public static final int SDK_INVALID_MEDIA                           = 65025;

    public static final int SDK_OPERATION_TIMEOUT                       = 65026;

    public static final int SDK_WRITE_DATA_ERROR                        = 65027;

    public static final int SDK_INVALID_OPERATION                       = 65028;

    /**
     * This is the last consecutive SDK code; values 65030 to 65534 are not defined by this class.
     */
    public static final int SDK_BARCODE_READER_NOT_AVAILABLE            = 65029;

    /**
     * 65535 is 0xFFFF, the largest unsigned 16-bit value, and every code here lies between 0 and
     * 65535. Java's short is signed, so casting this value to short gives -1: (short) 65535 == -1.
     * Keep codes in an int for comparisons. It also divides to 65, the SDK block.
     */
    public static final int SDK_UNEXPECTED_ERROR                        = 65535;
}
