package com.zebra.sdk.common.card.graphics.enumerations;

/**
 * Enumeration with supported printer models.
 */
public enum PrinterModel {
    /** Identifier of the ZXP Series 1 printer. */
    ZXPSeries1,
    /** Identifier of the ZXP Series 3 printer. */
    ZXPSeries3,
    /** Identifier of the ZXP Series 7 printer. */
    ZXPSeries7,
    /** Identifier of the ZXP Series 8 printer. */
    ZXPSeries8,
    /** Identifier of the ZXP Series 9 printer. */
    ZXPSeries9
}
