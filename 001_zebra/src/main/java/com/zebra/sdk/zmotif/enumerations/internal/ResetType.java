package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * The enum ResetType.
 */
public enum ResetType {
    /**
     * Warm.
     */
    Warm(1),
    /**
     * Full.
     */
    Full(2);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ResetType(int value) {
        // Codes start at 1, so ordinal() never matches: Warm is ordinal 0 but value 1.
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
