/*
 * Names printer error flags, each tied to a segment number, a single bit within that segment's
 * integer, and a display string returned by toString. getEnumSetFromBitmask collects every
 * constant whose segment matches and whose bit is set in the given value. intToEnum finds a
 * constant only by an exact match on both segment and value.
 */
package com.zebra.sdk.printer.discovery.internal;

import java.util.EnumSet;
import java.util.Set;

/**
 * The PrinterError enumeration.
 */
public enum PrinterError {
	/**
	 * NONE has bit value 0, so getEnumSetFromBitmask never adds it; it serves only as the fallback
	 * result of intToEnum.
	 */
	NONE(0, 0, "None"),
	MEDIA_OUT(2, 1, "Media Out"),
	RIBBON_OUT(2, 2, "Ribbon Out"),
	HEAD_OPEN(2, 4, "Head Open"),
	PAPER_FEED_ERROR(2, 16384, "Paper Feed");

    private final int bitFieldValue;
    private final int segment;
    private final String printErrorString;

    PrinterError(int segment, int bitFieldValue, String printErrorString) {
        this.bitFieldValue = bitFieldValue;
        this.segment = segment;
        this.printErrorString = printErrorString;
    }

    public int bitFieldValue() {
        return bitFieldValue;
    }

    public int segment() {
        return segment;
    }

    @Override
    public String toString() {
        return printErrorString;
    }

    /**
     * Needs an exact match on both segment and value, so a combined mask such as (2, 5) returns
     * NONE rather than either error.
     */
    public static PrinterError intToEnum(int segment, int intValue) {
        for (PrinterError i: values()) {
            if (i.bitFieldValue() == intValue && i.segment() == segment) {
                return i;
            }
        }
        return PrinterError.NONE;
    }

    /**
     * The EnumSet iterates in declaration order; a segment with no matching constants gives an
     * empty set.
     */
    public static Set<PrinterError> getEnumSetFromBitmask(int segment, int bitFieldValue) {
        PrinterError[] enumArray = PrinterError.values();
        Set<PrinterError> printerErrorSet = EnumSet.noneOf(PrinterError.class);

        for (PrinterError tempPrinterErrorEnum : enumArray) {
            if ((bitFieldValue & tempPrinterErrorEnum.bitFieldValue()) != 0 && tempPrinterErrorEnum.segment() == segment) {
                printerErrorSet.add(tempPrinterErrorEnum);
            }
        }

        return printerErrorSet;
    }
}
