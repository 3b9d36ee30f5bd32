package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies how job data is encrypted.
 */
public enum EncryptionType {
    /**
     * no encryption
     */
    None (0),
    /**
     * AES encryption
     */
    AES (1);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    EncryptionType(int value) {
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
