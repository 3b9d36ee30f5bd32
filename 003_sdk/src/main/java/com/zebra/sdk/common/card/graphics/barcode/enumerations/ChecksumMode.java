package com.zebra.sdk.common.card.graphics.barcode.enumerations;

/**
 * The ChecksumMode enumerated type specifies how a barcode treats its check digit.
 */
public enum ChecksumMode {

    /** The symbology's own default */
    Auto,

    /** No check digit is added or checked */
    Ignore,

    /** A check digit is computed and added to the data */
    Add,

    /** The data's last character is checked as the check digit */
    Check
}
