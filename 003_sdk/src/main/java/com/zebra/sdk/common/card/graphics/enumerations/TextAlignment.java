package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * The TextAlignment enumerated type places text inside its box: Left, Center and Right
 * horizontally, Top, Center and Bottom vertically.
 */
public enum TextAlignment {

    /** Left edge of the box */
    Left,

    /** Middle of the box, in either direction */
    Center,

    /** Right edge of the box */
    Right,

    /** Top edge of the box */
    Top,

    /** Bottom edge of the box */
    Bottom
}
