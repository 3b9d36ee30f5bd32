package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies what a cancel action command cancels.
 */
public enum ZMCCancelType {
    /**
     * cancel one action, given by its id
     */
    ActionID (0),
    /**
     * cancel all actions
     */
    All (1);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCCancelType(int value) {
        // With ActionID the action id travels in param3 of the header.
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
