package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the kind of job sent to the printer.
 */
public enum ZMCJobType {
    /**
     * print job (also used to begin every job that is not a firmware upgrade)
     */
    zZMCPrint (1),
    /**
     * firmware upgrade
     */
    zZMCUpgradeFirmware (2),
    /**
     * calibration table
     */
    zZMCCalibrationTable (3);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCJobType(int value) {
        // zZMCPrint goes into the job packet header as a 16-bit value, so values stay below 0x80.
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
