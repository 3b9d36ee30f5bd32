package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the device reservation action, the sub-command of the device reservation command.
 */
public enum ZMCReservation {
    /**
     * request a reservation
     */
    zZMCRsrvReservePending (0),
    /**
     * release a reservation
     */
    zZMCRsrvRelease (1);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCReservation(int value) {
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
