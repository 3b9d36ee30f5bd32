/*
 * Enumerates rotate and flip combinations, each paired with an integer code that code in this
 * package reads through getValue.
 */
package com.zebra.sdk.zxp.enumeration.internal;

/**
 * Rotate/Flip options for the ZXP printer.
 */
public enum RotateFlipType {
    Rotate90FlipNone    (1),
    Rotate270FlipNone   (3),
    RotateNoneFlipX     (4),
    Rotate180FlipX      (6),
    Rotate180FlipY      (4),
    ;

    private int value;

    RotateFlipType(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
