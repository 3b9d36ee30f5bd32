package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the capabilities requested, the sub-command of the get capabilities command.
 */
public enum ZMCCapabilities {
    /**
     * standard printer capabilities
     */
    zZMCStandard (0),
    /**
     * media (card types) capabilities
     */
    zZMCMedia (1);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCCapabilities(int value) {
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
