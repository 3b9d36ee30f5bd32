package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the type of status needed.
 */
public enum ZMCGetStatus {
    /**
     *  reservation status
     */
    zZMCReservationStatus (0),
    /**
     * job status
     */
    zZMCJobStatus (2),
    /**
     * job queue
     */
    zZMCJobQueue (3),
    /**
     * ram space
     */
    zZMCRAMSpace (4),
    /**
     * flash space
     */
    zZMCFlashSpace (5),
    /**
     *  media status
     */
    zZMCMediaStatus (6),
    /**
     *  sensor status
     */
    zZMCSensorStatus (7),
    /**
     * card impression count
     */
    zZMCCardImpCount (8),
    /**
     *  printer general status
     */
    zZMCGeneral (10),
    /**
     *  wireless general status
     */
    zZMCWireless (12),
    /**
     * radio status
     */
    zZMCRadio (13),
    /**
     *  wireless scan status
     */
    zZMCWirelessScan (14),
    /**
     *  I2C error status
     */
    zZMCI2CErrStats (15);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCGetStatus(int value) {
        // The codes have gaps (1, 9 and 11 are unused), so position in the list does not give the
        // code. For example, zZMCGeneral is ordinal 8 but value 10. Always use getValue().
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
