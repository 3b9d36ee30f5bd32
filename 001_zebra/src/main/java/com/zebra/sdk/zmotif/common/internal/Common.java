package com.zebra.sdk.zmotif.common.internal;

/// <summary>
///   Constants and byte-order helpers shared by the ZMotif printer code.
/// </summary>
public class Common {

    public static final int zZMCMagicNumber = 826494298; // "ZMC1" read as a little-endian int
    public static final int zZMJMagicNumber = 827474522; // "ZBR1" read as a little-endian int

    public static final byte ZMC_HEADER_SIZE = 16;
    public static final byte ZMC_RESPONSE_HEADER = 32; //Length of Response Header in Bytes

    /**
     * Reverses the byte order, e.g. 0x11223344 becomes 0x44332211; masking the shifted-down bytes
     * keeps sign bits out.
     */
    public static int swapInt(int value) {

        return (int) ((value << 24) | (value & 0xFF00) << 8 | (value & 0x00FF0000) >> 8 | (value >> 24) & 0xFF);

    }

    /**
     * Reverses the two bytes, e.g. 0x1234 becomes 0x3412.
     */
    public static short swapShort(short value) {

        return (short) (value << 8 | (value >> 8) & 0xFF);
    }

}
