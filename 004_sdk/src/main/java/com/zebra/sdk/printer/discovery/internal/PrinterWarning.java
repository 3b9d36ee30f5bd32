/*
 * Names printer warning flags by segment and bit in the same shape as PrinterError, but defines
 * only NONE. Because NONE's bit value is 0, getEnumSetFromBitmask always returns an empty set, and
 * intToEnum returns NONE for every input.
 */
package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * The PrinterWarning enumeration.
 */
public enum PrinterWarning {
    /**
     * A bit value of 0 means this constant matches no mask; only constants with a nonzero bit and
     * a segment from 0 to 2 can appear in the decoder's WARNINGS output.
     */
    NONE(0, 0, "None");

    private final int bitFieldValue;
    private final int segment;
    private final String printerWarningString;

    PrinterWarning(int segment, int bitFieldValue, String printerWarningString) {
        this.bitFieldValue = bitFieldValue;
        this.segment = segment;
        this.printerWarningString = printerWarningString;
    }

    public int bitFieldValue() {
        return bitFieldValue;
    }

    public int segment() {
        return segment;
    }

    @Override
    public String toString() {
        return printerWarningString;
    }

    /**
     * Requires an exact match on segment and value; (0, 0) matches NONE, and every other input
     * falls back to NONE as well.
     */
    public static PrinterWarning intToEnum(int segment, int intValue) {
        for (PrinterWarning i: values()) {
            if (i.bitFieldValue() == intValue && i.segment() == segment) {
                return i;
            }
        }
        return PrinterWarning.NONE;
    }

    /**
     * The loop variable shares its name with the one in PrinterError but holds PrinterWarning
     * values; the set starts empty and stays empty unless a constant's bit overlaps the mask.
     */
    public static Set<PrinterWarning> getEnumSetFromBitmask(int segment, int bitFieldValue) {
        PrinterWarning[] enumArray = PrinterWarning.values();
        Set<PrinterWarning> printerWarningSet = EnumSet.noneOf(PrinterWarning.class);

        for (PrinterWarning tempPrinterErrorEnum : enumArray) {
            if ((bitFieldValue & tempPrinterErrorEnum.bitFieldValue()) != 0 && tempPrinterErrorEnum.segment() == segment) {
                printerWarningSet.add(tempPrinterErrorEnum);
            }
        }

        return printerWarningSet;
    }
}
