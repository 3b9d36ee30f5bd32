package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the kind of job being built.
 */
public enum JobType {
    /**
     * print job
     */
    Print (0),
    /**
     * magnetic encoding job
     */
    Mag (1),
    /**
     * smart card job
     */
    SmartCard (2);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    JobType(int value) {
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
